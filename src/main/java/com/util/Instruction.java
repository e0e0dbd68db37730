/*
 * Holds 24 integer settings, each defaulting to -1, built either from a JSON string or from a
 * Parcel. The JSON constructor copies each key that is present into the field of the same name, so
 * -1 marks a key the JSON did not carry. The Parcel constructor and writeToParcel move the same
 * fields in one fixed order, which lets instances pass between Android components. The getters
 * only read, and no method here changes a field after construction.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Instruction implements Parcelable {

    /**
     * Every field starts at -1, and the JSON constructor keeps that value for any key that is
     * absent or that comes after a parse failure, so callers can read -1 as not set.
     */
    private int rl = -1;
    private int ct = -1;
    private int sos = -1;
    private int ls = -1;
    private int wb = -1;
    private int sv = -1;
    private int alm = -1;
    private int pdm = -1;
    private int std = -1;
    private int fen = -1;
    private int sht = -1;
    private int sp = -1;
    private int mt = -1;
    private int s_t = -1;
    private int s_l = -1;
    private int gps = -1;
    private int gpio = -1;
    private int io = -1;
    private int clock = -1;
    private int sos1 = -1;
    private int gpio1 = -1;
    private int gps1 = -1;
    private int ble = -1;
    private int ibtn = -1;


    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in one method but not the other shifts every later value into the wrong
     * field.
     */
    protected Instruction(Parcel in) {
        rl = in.readInt();
        ct = in.readInt();
        sos = in.readInt();
        ls = in.readInt();
        wb = in.readInt();
        sv = in.readInt();
        alm = in.readInt();
        pdm = in.readInt();
        std = in.readInt();
        fen = in.readInt();
        sht = in.readInt();
        sp = in.readInt();
        mt = in.readInt();
        s_t = in.readInt();
        s_l = in.readInt();
        gps = in.readInt();
        gpio = in.readInt();
        io = in.readInt();
        clock = in.readInt();
        sos1 = in.readInt();
        gpio1 = in.readInt();
        gps1 = in.readInt();
        ble = in.readInt();
        ibtn = in.readInt();
    }

    /**
     * Writes all 24 fields as ints, in the same order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rl);
        dest.writeInt(ct);
        dest.writeInt(sos);
        dest.writeInt(ls);
        dest.writeInt(wb);
        dest.writeInt(sv);
        dest.writeInt(alm);
        dest.writeInt(pdm);
        dest.writeInt(std);
        dest.writeInt(fen);
        dest.writeInt(sht);
        dest.writeInt(sp);
        dest.writeInt(mt);
        dest.writeInt(s_t);
        dest.writeInt(s_l);
        dest.writeInt(gps);
        dest.writeInt(gpio);
        dest.writeInt(io);
        dest.writeInt(clock);
        dest.writeInt(sos1);
        dest.writeInt(gpio1);
        dest.writeInt(gps1);
        dest.writeInt(ble);
        dest.writeInt(ibtn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild instances from a Parcel, for example when an Instruction is
     * passed as an Intent extra or in a Bundle.
     */
    public static final Creator<Instruction> CREATOR = new Creator<Instruction>() {
        @Override
        public Instruction createFromParcel(Parcel in) {
            return new Instruction(in);
        }

        @Override
        public Instruction[] newArray(int size) {
            return new Instruction[size];
        }
    };

    /**
     * Parses result with org.json and fills only the keys that are present. A numeric string value
     * such as "5" is converted to 5 by getInt.
     */
    public Instruction(String result) {
        // One try block covers all keys, so the first JSONException stops parsing. For
        // {"rl":1,"sos":"x","ble":2}, rl becomes 1, getInt on "x" throws, and sos and ble stay -1.
        // An unparseable string leaves every field at -1, and the exception is swallowed without
        // any trace.
        try {
            JSONObject jsonObject = new JSONObject(result);
            // has() is true for a key mapped to JSON null, and getInt then throws, which ends
            // parsing the same way as a bad value.
            if (jsonObject.has("rl")) {
                rl = jsonObject.getInt("rl");
            }
            if (jsonObject.has("ct")) {
                ct = jsonObject.getInt("ct");
            }
            if (jsonObject.has("sos")) {
                sos = jsonObject.getInt("sos");
            }
            if (jsonObject.has("ls")) {
                ls = jsonObject.getInt("ls");
            }
            if (jsonObject.has("wb")) {
                wb = jsonObject.getInt("wb");
            }
            if (jsonObject.has("sv")) {
                sv = jsonObject.getInt("sv");
            }
            if (jsonObject.has("alm")) {
                alm = jsonObject.getInt("alm");
            }
            if (jsonObject.has("pdm")) {
                pdm = jsonObject.getInt("pdm");
            }
            if (jsonObject.has("std")) {
                std = jsonObject.getInt("std");
            }
            if (jsonObject.has("fen")) {
                fen = jsonObject.getInt("fen");
            }
            if (jsonObject.has("sht")) {
                sht = jsonObject.getInt("sht");
            }
            if (jsonObject.has("sp")) {
                sp = jsonObject.getInt("sp");
            }
            if (jsonObject.has("mt")) {
                mt = jsonObject.getInt("mt");
            }
            if (jsonObject.has("s_t")) {
                s_t = jsonObject.getInt("s_t");
            }
            if (jsonObject.has("s_l")) {
                s_l = jsonObject.getInt("s_l");
            }
            if (jsonObject.has("gps")) {
                gps = jsonObject.getInt("gps");
            }
            if (jsonObject.has("gpio")) {
                gpio = jsonObject.getInt("gpio");
            }
            if (jsonObject.has("io")) {
                io = jsonObject.getInt("io");
            }
            if (jsonObject.has("clock")) {
                clock = jsonObject.getInt("clock");
            }
            if (jsonObject.has("sos1")) {
                sos1 = jsonObject.getInt("sos1");
            }
            if (jsonObject.has("gpio1")) {
                gpio1 = jsonObject.getInt("gpio1");
            }
            if (jsonObject.has("gps1")) {
                gps1 = jsonObject.getInt("gps1");
            }
            if (jsonObject.has("ble")) {
                ble = jsonObject.getInt("ble");
            }
            if (jsonObject.has("ibtn")) {
                ibtn = jsonObject.getInt("ibtn");
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Each getter returns the stored value, which is -1 when the key was not set.
     */
    public int getIbtn() {
        return ibtn;
    }

    public int getBle() {
        return ble;
    }

    public int getGps1() {
        return gps1;
    }

    public int getGpio1() {
        return gpio1;
    }

    public int getSos1() {
        return sos1;
    }

    public int getClock() {
        return clock;
    }

    public int getRl() {
        return rl;
    }

    public int getCt() {
        return ct;
    }

    public int getSos() {
        return sos;
    }

    public int getLs() {
        return ls;
    }

    public int getWb() {
        return wb;
    }

    public int getSv() {
        return sv;
    }

    public int getAlm() {
        return alm;
    }

    public int getPdm() {
        return pdm;
    }

    public int getStd() {
        return std;
    }

    public int getFen() {
        return fen;
    }

    public int getSht() {
        return sht;
    }

    public int getSp() {
        return sp;
    }

    public int getMt() {
        return mt;
    }

    public int getS_t() {
        return s_t;
    }

    public int getS_l() {
        return s_l;
    }

    public int getGps() {
        return gps;
    }

    public int getGpio() {
        return gpio;
    }

    public int getIo() {
        return io;
    }
}
