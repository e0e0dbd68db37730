/*
 * Holds thirteen integer alarm settings parsed from a JSON object, and carries them between
 * Android components as a Parcelable. Each field starts at -1 and keeps that value when the JSON
 * lacks the key; the getters return the values unchanged. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so an added field must go into both at the same
 * position.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Alarm implements Parcelable {

    /**
     * -1 means the value was not present in the JSON; every field below uses the same default.
     */
    private int sos = -1;
    private int lb = -1;
    private int mt = -1;
    private int sp = -1;
    private int rl = -1;
    private int sht = -1;
    private int fe = -1;
    private int ck = -1;
    private int ld = -1;
    private int s_t = -1;
    private int s_h = -1;
    private int s_l = -1;
    private int co2 = -1;


    /**
     * Reads in the same order as writeToParcel; reordering either side shifts every later value
     * into the wrong field.
     */
    protected Alarm(Parcel in) {
        sos = in.readInt();
        lb = in.readInt();
        mt = in.readInt();
        sp = in.readInt();
        rl = in.readInt();
        sht = in.readInt();
        fe = in.readInt();
        ck = in.readInt();
        ld = in.readInt();
        s_t = in.readInt();
        s_h = in.readInt();
        s_l = in.readInt();
        co2 = in.readInt();
    }

    public Alarm(String alarm) {
        try {
            // If the text is not a JSON object, or a key holds a value getInt cannot turn into an
            // int, the exception is swallowed. Fields parsed before the failure keep their values
            // and the rest stay -1. For example, {"sos":1,"lb":"abc"} leaves sos at 1 and lb and
            // every later field at -1.
            JSONObject object = new JSONObject(alarm);
            if (object.has("sos")) {
                sos = object.getInt("sos");
            }
            if (object.has("lb")) {
                lb = object.getInt("lb");
            }
            if (object.has("mt")) {
                mt = object.getInt("mt");
            }
            if (object.has("sp")) {
                sp = object.getInt("sp");
            }
            if (object.has("rl")) {
                rl = object.getInt("rl");
            }
            if (object.has("sht")) {
                sht = object.getInt("sht");
            }
            if (object.has("fe")) {
                fe = object.getInt("fe");
            }
            if (object.has("ck")) {
                ck = object.getInt("ck");
            }
            if (object.has("ld")) {
                ld = object.getInt("ld");
            }
            if (object.has("s_t")) {
                s_t = object.getInt("s_t");
            }
            if (object.has("s_h")) {
                s_h = object.getInt("s_h");
            }
            if (object.has("s_l")) {
                s_l = object.getInt("s_l");
            }
            if (object.has("co2")) {
                co2 = object.getInt("co2");
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor, and
     * to size arrays of them.
     */
    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    public int getSos() {
        return sos;
    }

    public int getLb() {
        return lb;
    }

    public int getMt() {
        return mt;
    }

    public int getSp() {
        return sp;
    }

    public int getRl() {
        return rl;
    }

    public int getSht() {
        return sht;
    }

    public int getFe() {
        return fe;
    }

    public int getCk() {
        return ck;
    }

    public int getLd() {
        return ld;
    }

    public int getS_t() {
        return s_t;
    }

    public int getS_h() {
        return s_h;
    }

    public int getS_l() {
        return s_l;
    }

    public int getCo2() {
        return co2;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(sos);
        parcel.writeInt(lb);
        parcel.writeInt(mt);
        parcel.writeInt(sp);
        parcel.writeInt(rl);
        parcel.writeInt(sht);
        parcel.writeInt(fe);
        parcel.writeInt(ck);
        parcel.writeInt(ld);
        parcel.writeInt(s_t);
        parcel.writeInt(s_h);
        parcel.writeInt(s_l);
        parcel.writeInt(co2);
    }
}
