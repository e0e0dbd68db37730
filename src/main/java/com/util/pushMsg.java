/*
 * Models one push message, typed by the MT_* codes and keyed by the JN_* names, and moves it into
 * the database as a nine-slot row or across Android parcels. The type field can carry extra
 * command data after a comma, as in "3,abc": getM_szType returns the part before it and getcData
 * falls back to the part after it, while toDbObject re-appends cData when it is set. The check
 * flag and sensor_type travel in neither form.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

public class pushMsg implements Parcelable{
	public static final String JN_IMEI  = "JN_IMEI";
	public static final String JN_ALERT = "alert";
	public static final String JN_ALIAS = "alias";
	public static final String JN_EXTRAS = "extras";
	public static final String JN_DATA	 = "data";
	public static final String JN_NAME  = "dname";
	public static final String JN_TIME	 = "time";
	public static final String JN_LAT = "lat";
	public static final String JN_LNG = "lng";
	public static final String JN_TYPE  = "mt";
	public static final String JN_NOTIFY = "notify"; 
	public static final String JN_SET  = "set"; 
	public static final String JN_GET  = "get";
	public static final String JN_ERRORCODE = "errorcode";
	
	public static final String MSG_CMD	= "cmd";
	public static final String MSG_SMS 	= "sms";
	public static final String JN_cData 	= "cData";

	public static final String MT_ALARM = "1";	//报警推送
	public static final String MT_REPORT = "2";
	public static final String MT_CMD 	= "3";
	public static final String MT_SMS	= "4";
	public static final int STATUS_READED = 1;//已读推送
	public static final int STATUS_UNREAD = 0;

	
	public String m_szId; 			//推送消息ID
	public String m_szAlias;		//推送用户
	public String m_szType;			//推送类型 见MT_*
	public String m_szTime;			//推送时间
	public String m_szDevName;		//设备名称
	public String m_szContxt;		//推送内容
	public String m_szLat;
	public String m_szLng;
	public int	  m_iStatus;		//推送消息已读未读
	public String cData = "";
	private boolean m_iCheck;
	/**
	 * Placeholder text fills each field, and status 0 equals STATUS_UNREAD.
	 */
	public pushMsg(){
		m_szId = "ncId";
		m_szAlias = "Usr";
		m_szType = "type";
		m_szTime = "yyyy-MM-dd HH:mm:ss";
		m_szDevName = "NAME";
		m_szContxt = "Context";
		m_szLat = "";
		m_szLng = "";
		m_iStatus = 0;
		
	}
	public pushMsg(String id,String usr,String type,String time,String devName,String context,
			String lat,String lng,int status)
	{
		m_szId = id;
		m_szAlias = usr;
		m_szType = type;
		m_szTime = time;
		m_szDevName = devName;
		m_szContxt = context;
		m_szLat = lat;
		m_szLng = lng;
		m_iStatus = status;
		
	}

	public void ncId(String ncIdL) { this.m_szId = ncIdL;}
	public void Usr(String Usr) {this.m_szAlias = Usr;}
	public void Type(String type){this.m_szType = type;}
	public void Time(String time){this.m_szTime = time;}
	public void DevName(String devName){this.m_szDevName = devName;}
	public void Contxt(String contxt){this.m_szContxt = contxt;}
	public void Status(int iStatus){this.m_iStatus = iStatus;}
	public boolean isM_iCheck() {
		return m_iCheck;
	}
	public void setM_iCheck(boolean m_iCheck) {
		this.m_iCheck = m_iCheck;
	}
	public Object [] toDbObject()
	{
		String a0= "";
		// cData must not be null here. It starts as an empty string and changes only through
		// setcData or a parcel.
		if(!cData.equals("")){
			a0= ","+cData;
		}
		
		Object [] object = new Object[9];
		object[0] = this.m_szId;
		object[1] = this.m_szAlias;
		// With m_szType "3,old" and cData "new", getM_szType gives 3 and the slot becomes "3,new".
		// With cData empty, the slot is just the type before any comma.
		object[2] = this.getM_szType()+a0;
		object[3] = this.m_szTime;
		object[4] = this.m_szDevName;
		object[5] = this.m_szContxt;
		object[6] = this.m_szLat;
		object[7] = this.m_szLng;
		
		object[8] = this.m_iStatus;
		return object;
	}
	public String getM_szType() {
		// split drops trailing empty strings, so "3," gives one element and is returned whole.
		// Only a value with text after its first comma is cut.
		if(m_szType.split(",").length>1){
			return m_szType.split(",")[0];
		}else {
			return m_szType;
		}	
	}
	public void setM_szType(String m_szType) {
		this.m_szType = m_szType;
	}
	public String getcData(){
		// An explicitly set cData wins. Only when it is empty is the second comma-separated part
		// of the type used, so "3,abc" yields abc.
		if("".equals(cData) && m_szType.split(",").length>1){
			return m_szType.split(",")[1];
		}
		return cData;
	}
	public void setcData(String cData){
		this.cData = cData;
	}
	 protected pushMsg(Parcel in) {
	        // Reads must follow the exact order and types that writeToParcel writes, so adding a
	        // field means changing both.
	        m_szId = in.readString();
	        m_szAlias = in.readString();
	        m_szType = in.readString();
	        m_szTime = in.readString();
	        m_szDevName = in.readString();
	        m_szContxt = in.readString();
	        m_szLat = in.readString();
	        m_szLng = in.readString();
			m_iStatus = in.readInt();
			cData = in.readString();
	    }

	    @Override
	    public int describeContents() {
	        return 0;
	    }
	public String sensor_type;
	public String getSensor_type() {
		return sensor_type;
	}


	public void setSensor_type(String sensor_type) {
		this.sensor_type = sensor_type;
	}
	@Override
	    public void writeToParcel(Parcel dest, int flags) {
	        dest. writeString(m_szId);
	        dest. writeString(m_szAlias);
	        dest. writeString(m_szType);
	        dest. writeString(m_szTime);
	        dest. writeString(m_szDevName);
	        dest. writeString(m_szContxt);
	        dest. writeString(m_szLat);
	        dest. writeString(m_szLng);
			dest. writeInt(m_iStatus);
			dest.writeString(cData);
	    }
	 public static final Parcelable.Creator<pushMsg> CREATOR = new Parcelable.Creator<pushMsg>() {
	        @Override
	        public pushMsg createFromParcel(Parcel in) {
	            return new pushMsg(in);
	        }

	        @Override
	        public pushMsg[] newArray(int size) {
	            return new pushMsg[size];
	        }
	    };

}
