/*
 * Holds a device's feature and alarm settings as ints read from a JSON object, one field per key
 * of the same name. Each boolean accessor reports true only when its int is exactly 1. getSensorT
 * folds sensor_t and temp into one code. All 27 ints are parcelled in a fixed order that the
 * Parcel constructor mirrors.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DevFunSet implements Parcelable {

	/**
	 * SENSOR_BOTH equals SENSOR_INSIDE | SENSOR_OUTSIDE (1 | 2 = 3).
	 */
	public static final int SENSOR_BOTH = 3;
	public static final int SENSOR_INSIDE = 1;
	public static final int SENSOR_NONE = 0;
	public static final int SENSOR_OUTSIDE = 2;
	public static final String TAG = "DevFunSet";
	// GPS定位开关
	private int gps;
	// 防拆报警
	private int brk;
	// 监听开关
	private int lst;
	// ACC开关
	private int acc;
	// OBD开关
	private int obd;
	private int health;
	// 设置内电
	private int bat;
	// 断电报警
	private int epd;
	// 低电报警
	private int low;
	// 一键报警
	private int sos;
	// 超速报警
	private int spd;
	// 位移报警
	private int shf;
	// 碰撞报警
	private int crh;
	// 倾倒报警
	private int fall;
	// 震动报警
	private int vib;
	// 电子围栏
	private int efc;
	// 自动上传
	private int live;
	private int k30;
	private int pdm;

	/**
	 * Sensor switches, each on when 1. temp has no boolean accessor and is read through
	 * getSensorT.
	 */
	private int sensor_c;
	private int sensor_h;
	private int sensor_l;
	private int sensor_t;
	private int temp;


	private int wlist;

	private int smart;
	private int bluetooth;

	/**
	 * Unlike DevCar and DevExt, this passes JSONException to the caller. A value getInt cannot
	 * convert stops parsing at that key, leaving earlier fields set and later ones at 0.
	 */
	public DevFunSet(JSONObject jFs) throws JSONException {
		parser(jFs);
	}

	/**
	 * Every int stays 0, so each accessor returns false and getSensorT returns 0.
	 */
	public DevFunSet() {
	}

	/**
	 * A null object, or a missing key, leaves the field at 0.
	 */
	private void parser(JSONObject jFs) throws JSONException {
		if (null == jFs) return;
		if (jFs.has("gps")) gps = jFs.getInt("gps");
		if (jFs.has("brk")) brk = jFs.getInt("brk");
		if (jFs.has("lst")) lst = jFs.getInt("lst");
		if (jFs.has("acc")) acc = jFs.getInt("acc");
		if (jFs.has("obd")) obd = jFs.getInt("obd");
		// Read from the short lowercase key, like the other flags.
		if (jFs.has("health")) health = jFs.getInt("health");
		if (jFs.has("bat")) bat = jFs.getInt("bat");
		if (jFs.has("epd")) epd = jFs.getInt("epd");
		if (jFs.has("low")) low = jFs.getInt("low");
		if (jFs.has("sos")) sos = jFs.getInt("sos");
		if (jFs.has("spd")) spd = jFs.getInt("spd");
		if (jFs.has("shf")) shf = jFs.getInt("shf");
		if (jFs.has("crh")) crh = jFs.getInt("crh");
		if (jFs.has("fall")) fall = jFs.getInt("fall");
		if (jFs.has("vib")) vib = jFs.getInt("vib");
		if (jFs.has("efc")) efc = jFs.getInt("efc");
		// pdm is read before live and k30 here but parcelled after them. Only the write and read
		// parcel orders have to match each other.
		if (jFs.has("pdm")) pdm = jFs.getInt("pdm");
		if (jFs.has("live")) live = jFs.getInt("live");
		if (jFs.has("k30")) k30 = jFs.getInt("k30");
		if (jFs.has("smart")) smart = jFs.getInt("smart");
		if (jFs.has("wlist")) wlist = jFs.getInt("wlist");
		if (jFs.has("bluetooth")) bluetooth = jFs.getInt("bluetooth");

		if (jFs.has("sensor_c")) sensor_c = jFs.getInt("sensor_c");
		if (jFs.has("sensor_h")) sensor_h = jFs.getInt("sensor_h");
		if (jFs.has("sensor_l")) sensor_l = jFs.getInt("sensor_l");
		if (jFs.has("sensor_t")) sensor_t = jFs.getInt("sensor_t");
		if (jFs.has("temp")) temp = jFs.getInt("temp");

	}

	/**
	 * Values other than 1, such as 0 or 2, read as off.
	 */
	public boolean m_bGps() {
		return gps == 1;
	}
	public boolean m_bBrk() {
		return brk == 1;
	}
	public boolean m_bListen() {
		return lst == 1;
	}
	public boolean m_bAcc() {
		return acc == 1;
	}
	public boolean m_bObd() {
		return obd == 1;
	}
	public boolean m_bHealth() {
		return health == 1;
	}
	public boolean m_bBattery() {
		return bat == 1;
	}
	public boolean m_bAlarmEpd() {
		return epd == 1;
	}
	public boolean m_bAlarmLow() {
		return low == 1;
	}
	public boolean m_bAlarmSos() {return sos == 1;}
	public boolean m_bAlarmSpeed() {return spd == 1;}
	public boolean m_bAlarmShift() {return shf == 1;}
	public boolean m_bAlarmCollide() {
		return crh == 1;
	}
	public boolean m_bAlarmFall() {
		return fall == 1;
	}
	public boolean m_bAlarmVib() {
		return vib == 1;
	}
	public boolean m_bAlarmFence() {
		return efc == 1;
	}
	public boolean m_bLive() {
		return live == 1;
	}
	public boolean m_bluetooth() {
		return bluetooth == 1;
	}
	public boolean m_wlist() {
		return wlist == 1;
	}
	public boolean m_brainpower() {
		return smart == 1;
	}

	public boolean m_sensor_c() {
		return sensor_c == 1;
	}
	public boolean m_sensor_h() {
		return sensor_h == 1;
	}
	public boolean m_sensor_l() {
		return sensor_l == 1;
	}
	public boolean m_sensor_t() {
		return sensor_t == 1;
	}
	// 1: sensor_t 开启；2: temp 开启；0: 均未开启
	public int getSensorT(){
		if(1==sensor_t){
			return 1;
		}else {
			if(temp==1){
				return 2;
			}else {
				return 0;
			}
		}
	}

	public boolean m_bk30() {
		return k30 == 1;
	}

	public boolean m_pdm() {
		return pdm == 1;
	}


	/**
	 * Prints the flags from pdm back to gps. wlist, smart, bluetooth, the sensor fields and temp
	 * are not included.
	 */
	@Override
	public String toString() {
		return "DevFunSet{" +
				"pdm='" + pdm + '\'' +
				", k30='" + k30 + '\'' +
				", live='" + live + '\'' +
				", efc='" + efc + '\'' +
				", vib='" + vib + '\'' +
				", fall='" + fall + '\'' +
				", crh='" + crh + '\'' +
				", shf='" + shf + '\'' +
				", spd='" + spd + '\'' +
				", sos='" + sos + '\'' +
				", low='" + low + '\'' +
				", epd='" + epd + '\'' +
				", bat='" + bat + '\'' +
				", health='" + health + '\'' +
				", obd='" + obd + '\'' +
				", acc='" + acc + '\'' +
				", lst='" + lst + '\'' +
				", brk='" + brk + '\'' +
				", gps='" + gps + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence, not the declaration or parser order, is the parcel format. The Parcel
		// constructor reads the same 27 ints in this order, so a new field must go at the same
		// position on both sides.
		dest.writeInt(this.gps);
		dest.writeInt(this.brk);
		dest.writeInt(this.lst);
		dest.writeInt(this.acc);
		dest.writeInt(this.obd);
		dest.writeInt(this.health);
		dest.writeInt(this.bat);
		dest.writeInt(this.epd);
		dest.writeInt(this.low);
		dest.writeInt(this.sos);
		dest.writeInt(this.spd);
		dest.writeInt(this.shf);
		dest.writeInt(this.crh);
		dest.writeInt(this.fall);
		dest.writeInt(this.vib);
		dest.writeInt(this.efc);
		dest.writeInt(this.live);
		dest.writeInt(this.k30);
		dest.writeInt(this.pdm);
		dest.writeInt(this.wlist);
		dest.writeInt(this.smart);
		dest.writeInt(this.bluetooth);
		dest.writeInt(this.sensor_c);
		dest.writeInt(this.sensor_h);
		dest.writeInt(this.sensor_l);
		dest.writeInt(this.sensor_t);
		dest.writeInt(this.temp);
	}

	/**
	 * Reads back in writeToParcel's order. Any mismatch shifts values into the wrong fields
	 * without an error.
	 */
	protected DevFunSet(Parcel in) {
		this.gps = in.readInt();
		this.brk = in.readInt();
		this.lst = in.readInt();
		this.acc = in.readInt();
		this.obd = in.readInt();
		this.health = in.readInt();
		this.bat = in.readInt();
		this.epd = in.readInt();
		this.low = in.readInt();
		this.sos = in.readInt();
		this.spd = in.readInt();
		this.shf = in.readInt();
		this.crh = in.readInt();
		this.fall = in.readInt();
		this.vib = in.readInt();
		this.efc = in.readInt();
		this.live = in.readInt();
		this.k30 = in.readInt();
		this.pdm = in.readInt();
		this.wlist = in.readInt();
		this.smart = in.readInt();
		this.bluetooth = in.readInt();
		this.sensor_c = in.readInt();
		this.sensor_h = in.readInt();
		this.sensor_l = in.readInt();
		this.sensor_t = in.readInt();
		this.temp = in.readInt();
	}

	/**
	 * Restores instances through the Parcel constructor.
	 */
	public static final Creator<DevFunSet> CREATOR = new Creator<DevFunSet>() {
		@Override
		public DevFunSet createFromParcel(Parcel source) {
			return new DevFunSet(source);
		}

		@Override
		public DevFunSet[] newArray(int size) {
			return new DevFunSet[size];
		}
	};
}
