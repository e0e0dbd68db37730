/*
 * Holds one tracked device's latest report as strings, parses them to numbers on demand, and
 * compares two reports for distance, elapsed time, direction and speed. Coordinates come in two
 * pairs, b and g, and each has a separate lbs pair that replaces it when checkWIFIisAble rejects a
 * W-state fix. Instances are built empty and filled by setters, copied from a PlaybackPoint, or
 * rebuilt from a Parcel, whose read order in Monitor(Parcel) mirrors writeToParcel. Time
 * comparisons go through timeConversion.parseTimeStr2Date, so datetime strings must be in the form
 * it accepts.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.contxt;

import java.math.BigDecimal;
import java.util.Date;

public class Monitor implements Cloneable,Parcelable {
	final static String TAG="Monitor";
	private String did = "", dname = "", cmnt="", sta="";
	private String pic = "0";
	private String end = "",datetime="", lasttime="";
	private String state = "", speed="", degree = "";	
	private String gps = "", acc = "", bat = "",isExtBat="";
	private String blat = "", blng = "", glat = "", glng = "";
	private String lbs_blng = "", lbs_blat = "", lbs_glng = "", lbs_glat = "", dtype = "", mdl="",pcode="";
	/**
	 * Command capability bits: cmd_tmp overrides cmd_v unless it is -1, as read by cmdVersion and
	 * isNewCmd.
	 */
	private int cmd_v = -1;
	private int cmd_tmp = -1;
	private String temperature = "";
	/**
	 * Temperature read by getTemperature(false); the temperature field is read when the flag is
	 * true.
	 */
	private String tmp1 = "";
	private String hmac = "";
	private String accesstime="";
	private String humidity="";
	private boolean m_abnormal = false;

	public String getPic() {
		return pic;
	}

	/**
	 * True only when hmac is exactly "1"; any other value, including the empty default, gives
	 * false.
	 */
	public boolean getHmac(){
		return hmac.equals("1");
	}

	public String getAccesstime() {
		return accesstime;
	}
	
	public String getCmnt() {
		return cmnt;
	}
	public void setCmnt(String cmnt) {
		this.cmnt = cmnt;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
	public void setMdl(String mdl) {
		this.mdl = mdl;
	}
	public void setDtype(String dtype) {
		this.dtype = dtype;
	}
	public boolean getAbnormal() {
		return m_abnormal;
	}

	public void setAbnormal(boolean m_abnormal) {
		this.m_abnormal = m_abnormal;
	}

public Monitor(){

	}

	/**
	 * An empty string maps to 0, while any other non-numeric text makes Float.parseFloat throw
	 * NumberFormatException. The other F accessors below follow the same rule.
	 */
	public float bLatF() {
		return !"".equals(blat) ? Float.parseFloat(blat) : 0;
	}

	public float bLngF() {
		return !"".equals(blng) ? Float.parseFloat(blng) : 0;
	}

	public float gLatF() {
		return !"".equals(glat) ? Float.parseFloat(glat) : 0;
	}

	public float gLngF() {
		return !"".equals(glng) ? Float.parseFloat(glng) : 0;
	}

	/**
	 * Stored speed is in tenths, so "123" yields 12.3; the PlaybackPoint constructor multiplies by
	 * 10 so this round trip returns the original value.
	 */
	public float speedF() {
		return !"".equals(speed) ? (Float.parseFloat(speed) / 10) : 0;
	}

	public float directionF() {
		return !"".equals(degree) ? (Float.parseFloat(degree) / 1) : 0;
	}

	public float lbs_blat_F() {
		return !"".equals(lbs_blat) ? Float.parseFloat(lbs_blat) : 0;
	}

	public float lbs_blng_F() {
		return !"".equals(lbs_blng) ? Float.parseFloat(lbs_blng) : 0;
	}

	public float lbs_glat_F() {
		return !"".equals(lbs_glat) ? Float.parseFloat(lbs_glat) : 0;
	}

	public float lbs_glng_F() {
		return !"".equals(lbs_glng) ? Float.parseFloat(lbs_glng) : 0;
	}

	public String getBlat() {
		return blat;
	}

	public String getBlng() {
		return blng;
	}

	public String getGlat() {
		return glat;
	}

	public void setGlat(String lat) {
		glat = lat;
	}

	public String getGlng() {
		return glng;
	}

	public String getSta() {
		return sta;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getLasttime() {
		return lasttime;
	}
	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}
	
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	
	public String getAcc() {
		return acc;
	}
	public String getBat() {
		return bat;
	}
	public boolean IsExtBat(){
		return isExtBat.equals("1");
	}
	public String getDtype() {
		return dtype;
	}
	public String getMdl() { return mdl; }
	public String getDid() {
		return did;
	}
	
	public void setDid(String did) { this.did = did; }

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	/**
	 * True only for the code "31".
	 */
	public boolean getPcode(){ return "31".equals(pcode); }

	/**
	 * Uses cmd_tmp when it is set and cmd_v otherwise, then tests bit 0. With the -1 defaults
	 * every bit is set, so this and isNewCmd both return true; cmd_v=5 gives true, and cmd_tmp=4
	 * gives false.
	 */
	public boolean cmdVersion(){
		int cmd = (-1 == cmd_tmp) ? cmd_v : cmd_tmp;
		return (cmd & 0x01) > 0;
	}

	/**
	 * Picks its source the same way as cmdVersion but tests bit 2 instead, so cmd_tmp=4 gives
	 * true.
	 */
	public boolean isNewCmd(){
		int cmd = (-1 == cmd_tmp) ? cmd_v : cmd_tmp;
		return (cmd & 0x04) > 0;
	}

	/**
	 * The flag picks temperature over tmp1. "-50" shows as "--", and text that does not parse is
	 * returned unchanged; otherwise the value is rounded half up to one decimal, so "21.26"
	 * becomes "21.3".
	 */
	public String getTemperature(boolean isHSMonitor) {
		String temp= isHSMonitor ? temperature : tmp1;
		if(temp.equals("-50"))
			return "--";
		double d = 0;
		try {
			d = Double.parseDouble(temp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return temp;
		}
		BigDecimal b = new BigDecimal(d);
		return "" + b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	/**
	 * Uses the same rounding as getTemperature, without the "-50" case and without logging a parse
	 * failure.
	 */
	public String getHumidity() {
		double d = 0;
		try {
			d = Double.parseDouble(humidity);
		} catch (NumberFormatException e) {
			return humidity;
		}
		BigDecimal b = new BigDecimal(d);
		return "" + b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	/**
	 * Treats an empty blng, a null blat, or the pair "0","0" as having no usable fix; only the b
	 * pair is checked.
	 */
	public boolean isInvalid()
	{
		return "".equals(blng) || (null == blat)|| ( "0".equals(blng) && "0".equals(blat) );
	}
	
    /**
     * Returns 0 at once when the two strings match ignoring case, skipping parsing. Otherwise it
     * returns the absolute gap in milliseconds, so fixes one minute apart give 60000.
     */
    public long timeDiffGps(String time2)
    {
    	long diff = 0;
    	if(datetime.equalsIgnoreCase(time2))
    		return 0;
    	
    	Date time1Date  = timeConversion.parseTimeStr2Date( datetime );	    
	    Date time2Date  = timeConversion.parseTimeStr2Date( time2 );
	    
	    diff = Math.abs( time1Date.getTime() - time2Date.getTime() );
	    
    	return diff;
    }
    
    /**
     * Makes a shallow field-by-field copy through Object.clone; the catch cannot run because the
     * class implements Cloneable.
     */
    @Override
	public Object clone(){
		try {
            Monitor point = (Monitor)super.clone();
            return point;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;	
	}


	/**
	 * Reads the same sequence that writeToParcel writes. tmp1, pcode, cmd_v, cmd_tmp and
	 * m_abnormal are not in that sequence, so they come back at their field initializers.
	 */
	protected Monitor(Parcel in) {
		this.cmnt = in.readString();
		this.sta = in.readString();
		this.pic = in.readString();
		this.end = in.readString();
		this.datetime = in.readString();
		this.lasttime = in.readString();
		this.state = in.readString();
		this.speed = in.readString();
		this.degree = in.readString();
		this.gps = in.readString();
		this.acc = in.readString();
		this.bat = in.readString();
		this.isExtBat = in.readString();
		this.blat = in.readString();
		this.blng = in.readString();
		this.glat = in.readString();
		this.glng = in.readString();
		this.lbs_blng = in.readString();
		this.lbs_blat = in.readString();
		this.lbs_glng = in.readString();
		this.lbs_glat = in.readString();
		this.dtype = in.readString();
		this.mdl = in.readString();
		this.temperature = in.readString();
		this.humidity = in.readString();
		this.dname = in.readString();
		this.did = in.readString();
		this.accesstime = in.readString();
		this.hmac = in.readString();
	}

	public static final Creator<Monitor> CREATOR = new Creator<Monitor>() {
		@Override
		public Monitor createFromParcel(Parcel in) {
			return new Monitor(in);
		}

		@Override
		public Monitor[] newArray(int size) {
			return new Monitor[size];
		}
	};


	/**
	 * Builds a report from a playback point by turning each number into a string. Speed is scaled
	 * by 10 so that speedF returns the original value, so 12.5 is stored as "125.0".
	 */
	public Monitor(PlaybackPoint p) {
		this.blat = ""+p.getBlat();
		this.blng = ""+p.getBlng();
		this.glat = ""+p.getGlat();
		this.glng = ""+p.getGlng();
		this.datetime = p.getGpsT();
		this.state = p.getGpsS();
		this.speed = ""+(p.getSpd() * 10.0f);
		this.degree = ""+p.getDrct();
		this.tmp1 = ""+p.getTmp1();
		this.temperature = ""+p.getTemperature();
		this.humidity = ""+p.getHumidity();
	}
    /**
     * The result keeps tmCmp's defaults unless pointB is non-null and neither point fails
     * isInvalid. Distances use the b and g pairs separately, and when pointB is in state W, the
     * distances from this point to pointB's lbs pairs are filled as well.
     */
    public tmCmp cmpOther(Monitor pointB)
    {
    	tmCmp cmp = new tmCmp();
    	
    	if((pointB != null) && (!this.isInvalid()) && (!pointB.isInvalid()))
    	{
    		cmp.m_bValid = true;
    		  		
    		cmp.m_distance = 
    				contxt.getFlatternDistance(this.bLatF(), this.bLngF(), 
    					pointB.bLatF(), pointB.bLngF() );
    	    	
	    	cmp.m_distanceg = 
	    				contxt.getFlatternDistance(this.gLatF(), this.gLngF(), 
	    					pointB.gLatF(), pointB.gLngF() );
    		if("W".equals(pointB.getState()))
    		{
	    		cmp.m_distance_wb 
	    		= contxt.getFlatternDistance
					(this.bLatF(), this.bLngF(),
					pointB.lbs_blat_F(), pointB.lbs_blng_F()  );
	    		
	    		cmp.m_distance_wg
				= contxt.getFlatternDistance
					(this.gLatF(), this.gLngF(),
					pointB.lbs_glat_F(), pointB.lbs_glng_F()  );
    		}
	    		
	    	// Time and direction need both datetime strings. The direction comes from whichever
	    	// point has the later time, and from pointB when the times are equal.
	    	if( (!"".equals(this.datetime))
					&& (!"".equals(pointB.getDatetime())) )
	    	{
	    		Date time1  = timeConversion.parseTimeStr2Date( datetime );	    
	    		Date time2  = timeConversion.parseTimeStr2Date( pointB.getDatetime() );
	    		
	    		cmp.m_time  = Math.abs( time1.getTime() - time2.getTime() );
	    		
	    		if(time1.getTime() > time2.getTime())
	    		{
	    			cmp.m_direction	= this.directionF();
	    		}
	    		else
	    		{
	    			cmp.m_direction	= pointB.directionF();
	    		}
	    	}
	    	else
	    		cmp.m_time = 0;
	    		
	    	// Zero elapsed time gives a speed of 0 instead of dividing by zero. Otherwise speed is
	    	// distance times 3600 over milliseconds, so 500 over 60000 ms gives 30; with distances
	    	// in metres this is km/h.
	    	if(0 == cmp.m_time)
	    		cmp.m_speed = 0;
	    	else
	    		cmp.m_speed		= (float)(cmp.m_distance * 3600.0) / (float)cmp.m_time;
    	} 
    	return cmp;
    }
    
    
    
    /**
     * For a W fix that is invalid or lies more than nDistanceMax from its LBS position, overwrites
     * both coordinate pairs with the lbs values and marks the state B. Any other state is left
     * alone.
     */
    public void checkWIFIisAble(int nDistanceMax)
    {
    	
    	if("W".equals(this.state)
    			&& ( this.isInvalid() || wifiCompareLbs(nDistanceMax) )
    		)
    	{
			this.blat = lbs_blat;
			this.blng = lbs_blng;
			this.glat = lbs_glat;
			this.glng = lbs_glng;
    		
    		this.state = "B";
    	}
    }

    /**
     * Compares only the b pair. The distance is truncated to int before the strict comparison, so
     * 100.9 against a limit of 100 counts as 100 and does not exceed it.
     */
    private boolean wifiCompareLbs(int nDistanceMax)
    {
    	int nDistanceWifi = (int) contxt.getFlatternDistance
							(lbs_blat_F(), lbs_blng_F(),
							this.bLatF(), this.bLngF()  );
    	return nDistanceWifi > nDistanceMax;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	// Order must match Monitor(Parcel)
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.cmnt);
		dest.writeString(this.sta);
		dest.writeString(this.pic);
		dest.writeString(this.end);
		dest.writeString(this.datetime);
		dest.writeString(this.lasttime);
		dest.writeString(this.state);
		dest.writeString(this.speed);
		dest.writeString(this.degree);
		dest.writeString(this.gps);
		dest.writeString(this.acc);
		dest.writeString(this.bat);
		dest.writeString(this.isExtBat);
		dest.writeString(this.blat);
		dest.writeString(this.blng);
		dest.writeString(this.glat);
		dest.writeString(this.glng);
		dest.writeString(this.lbs_blng);
		dest.writeString(this.lbs_blat);
		dest.writeString(this.lbs_glng);
		dest.writeString(this.lbs_glat);
		dest.writeString(this.dtype);
		dest.writeString(this.mdl);
		dest.writeString(this.temperature);
		dest.writeString(this.humidity);
		dest.writeString(this.dname);
		dest.writeString(this.did);
		dest.writeString(this.accesstime);
		dest.writeString(this.hmac);
	}


	/**
	 * Lists identity, time, state and coordinates only; temperature, humidity and battery fields
	 * are left out.
	 */
	@Override
	public String toString() {
		return "Monitor{" +
				"did='"+did+'\''+
				"dname='"+dname+'\''+
				"mdl='"+mdl+'\''+
				"cmnt='"+cmnt+'\''+
				"sta='"+sta+
				'\'' +
				", datetime='" + datetime + '\'' +
				", state='" + state + '\'' +
				", speed='" + speed + '\'' +
				", degree='" + degree + '\'' +
				", blat='" + blat + '\'' +
				", blng='" + blng + '\'' +
				", glat='" + glat + '\'' +
				", glng='" + glng + '\'' +
				", lbs_blng='" + lbs_blng + '\'' +
				", lbs_blat='" + lbs_blat + '\'' +
				", lbs_glng='" + lbs_glng + '\'' +
				", lbs_glat='" + lbs_glat + '\'' +
				", m_abnormal=" + m_abnormal +
				'}';
	}
}
