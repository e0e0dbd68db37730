/*
 * Holds a set of integer fields parsed from a JSON object by short key names, each starting at -1
 * when its key is absent. Most getters turn a field into a boolean that is true only when the
 * value is exactly 1. getHb returns its value raw, and isTemp and getSensorT combine the t and t1
 * fields. The class is Parcelable and writes the fields as ints in a fixed order.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Bubble implements Parcelable {

	private int dt;
	private int st;
	private int ba;
	private int gs;
	private int lev;
	private int t;
	private int l;
	private int sim;
	private int pb;
	private int tb;
	private int cb;
	private int lb;
	private int fb;
	private int acc;
	private int ds;
	private int oc;
	private int t1;
	private int h;
	private int hb;
	private int at;
	private int gps;

	/**
	 * Every field is set to -1 first, so a missing key or a failed parse leaves -1, which the
	 * boolean getters report as false. Parsing uses org.json. A JSONException from malformed text
	 * or a non-integer value is swallowed, and fields read before it keep their values.
	 */
	public Bubble(String json) {
		dt = -1;
		st = -1;
		ba = -1;
		gs = -1;
		lev = -1;
		t = -1;
		l = -1;
		sim = -1;
		pb = -1;
		tb = -1;
		cb = -1;
		lb = -1;
		fb = -1;
		acc = -1;
		ds = -1;
		oc = -1;
		t1 = -1;
		h = -1;
		hb = -1;
		at = -1;
		gps = -1;

		try {
			JSONObject jobj = new JSONObject(json);

			if (jobj.has("dt")) {
				dt = jobj.getInt("dt");
			}
			if (jobj.has("st")) {
				st = jobj.getInt("st");
			}

			if (jobj.has("ba")) {
				ba = jobj.getInt("ba");
			}
			if (jobj.has("gs")) {
				gs = jobj.getInt("gs");
			}

			if (jobj.has("lev")) {
				lev = jobj.getInt("lev");
			}
			if (jobj.has("t")) {
				t = jobj.getInt("t");
			}
			if (jobj.has("l")) {
				l = jobj.getInt("l");
			}

			if (jobj.has("sim")) {
				sim = jobj.getInt("sim");
			}
			if (jobj.has("pb")) {
				pb = jobj.getInt("pb");
			}

			if (jobj.has("dt")) {
				dt = jobj.getInt("dt");
			}
			if (jobj.has("tb")) {
				tb = jobj.getInt("tb");
			}
			if (jobj.has("cb")) {
				cb = jobj.getInt("cb");
			}

			if (jobj.has("lb")) {
				lb = jobj.getInt("lb");
			}
			if (jobj.has("fb")) {
				fb = jobj.getInt("fb");
			}

			if (jobj.has("acc")) {
				acc = jobj.getInt("acc");
			}

			if (jobj.has("ds")) {
				ds = jobj.getInt("ds");
			}
			if (jobj.has("oc")) {
				oc = jobj.getInt("oc");
			}

			if (jobj.has("t1")) {
				t1 = jobj.getInt("t1");
			}
			if (jobj.has("h")) {
				h = jobj.getInt("h");
			}

			if (jobj.has("hb")) {
				hb = jobj.getInt("hb");
			}

			if (jobj.has("at")) {
				at = jobj.getInt("at");
			}
			if (jobj.has("gps")) {
				gps = jobj.getInt("gps");
			}

		} catch (JSONException e) {

		}
	}

	/**
	 * True when either t1 or t equals 1.
	 */
	public boolean isTemp(){
		if( 1==t1 || 1 == t){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns 1 when t1 is 1, 2 when only t is 1, and 0 otherwise. t1 is checked first, so a value
	 * of 1 in both fields gives 1.
	 */
	public int getSensorT(){
		if (t1 == 1){
			return 1;
		}else if ( t == 1){
			return 2;
		}else{
			return 0;
		}
	}

	/**
	 * Like the getters below it, this returns true only for the exact value 1; -1 (absent), 0 and
	 * any other number all give false.
	 */
	public boolean getAt(){

		if(1 == at)
			return true;
		else
			return false;
	}

	public boolean getGps(){

		if(1 == gps)
			return true;
		else
			return false;
	}

	public boolean getDt() {
		if (dt == 1)
			return true;
		else
			return false;
	}

	public boolean getSt() {
		if (st == 1)
			return true;
		else
			return false;
	}

	public boolean getBa() {
		if (ba == 1)
			return true;
		else
			return false;
	}

	public boolean getGs() {
		if (1 == gs)
			return true;
		else
			return false;
	}

	public boolean getLev() {
		if (lev == 1)
			return true;
		else
			return false;
	}

	public boolean getT() {
		if ( t == 1)
			return true;
		else
			return false;
	}

	public boolean getL() {
		if (l == 1)
			return true;
		else
			return false;
	}

	public boolean getSim() {
		if (sim == 1)
			return true;
		else
			return false;
	}

	public boolean getPb() {
		if (pb == 1)
			return true;
		else
			return false;
	}

	public boolean getTb() {
		if (tb == 1)
			return true;
		else
			return false;
	}

	public boolean getCb() {
		if (cb == 1)
			return true;
		else
			return false;
	}

	public boolean getLb() {
		if (lb == 1)
			return true;
		else
			return false;

	}

	public boolean getFb() {
		if (fb == 1)
			return true;
		else
			return false;
	}

	public boolean getAcc() {
		if (acc == 1)
			return true;
		else
			return false;
	}

	public boolean getDs() {
		if (ds == 1)
			return true;
		else
			return false;
	}

	public boolean getOc() {
		if (oc == 1)
			return true;
		else
			return false;
	}

	public boolean getT1() {
		if (t1 == 1)
			return true;
		else
			return false;
	}

	public boolean getH() {
		if (h == 1)
			return true;
		else
			return false;
	}

	/**
	 * Unlike the boolean getters, this returns the stored int unchanged, which is -1 when "hb" was
	 * absent.
	 */
	public int getHb() {
		return hb;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.dt);
		dest.writeInt(this.st);
		dest.writeInt(this.ba);
		dest.writeInt(this.gs);
		dest.writeInt(this.lev);
		dest.writeInt(this.t);
		dest.writeInt(this.l);
		dest.writeInt(this.sim);
		dest.writeInt(this.pb);
		dest.writeInt(this.tb);
		dest.writeInt(this.cb);
		dest.writeInt(this.lb);
		dest.writeInt(this.fb);
		dest.writeInt(this.acc);
		dest.writeInt(this.ds);
		dest.writeInt(this.oc);
		dest.writeInt(this.t1);
		dest.writeInt(this.h);
		dest.writeInt(this.hb);
		dest.writeInt(this.at);
		dest.writeInt(this.gps);
	}

	/**
	 * Reads the 21 ints in the order writeToParcel wrote them, without the -1 defaults the JSON
	 * constructor sets.
	 */
	protected Bubble(Parcel in) {
		this.dt = in.readInt();
		this.st = in.readInt();
		this.ba = in.readInt();
		this.gs = in.readInt();
		this.lev = in.readInt();
		this.t = in.readInt();
		this.l = in.readInt();
		this.sim = in.readInt();
		this.pb = in.readInt();
		this.tb = in.readInt();
		this.cb = in.readInt();
		this.lb = in.readInt();
		this.fb = in.readInt();
		this.acc = in.readInt();
		this.ds = in.readInt();
		this.oc = in.readInt();
		this.t1 = in.readInt();
		this.h = in.readInt();
		this.hb = in.readInt();
		this.at = in.readInt();
		this.gps = in.readInt();
	}

	public static final Parcelable.Creator<Bubble> CREATOR = new Parcelable.Creator<Bubble>() {
		@Override
		public Bubble createFromParcel(Parcel source) {
			return new Bubble(source);
		}

		@Override
		public Bubble[] newArray(int size) {
			return new Bubble[size];
		}
	};
}
