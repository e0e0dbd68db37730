/*
 * Carries six string values and a string array between Android components through a Parcel. Its
 * only constructor reads from a Parcel, and the class offers getters but no setters.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

public class MapCnf implements Parcelable {
    private String in;
    private String out;
    private String bd;
    private String gd;
    private String gg;
    private String os;
    private String[] map;

    /**
     * Reads the six strings and then the array, in the same order writeToParcel writes them. A
     * change to the order in one method must be copied in the other, or values land in the wrong
     * fields. Null strings and a null array come back as null.
     */
    protected MapCnf(Parcel in) {
        this.in = in.readString();
        this.out = in.readString();
        this.bd = in.readString();
        this.gd = in.readString();
        this.gg = in.readString();
        this.os = in.readString();
        this.map = in.createStringArray();
    }

    public String getIn() {
        return in;
    }

    public String getOut() {
        return out;
    }

    public String getBd() {
        return bd;
    }

    public String getGd() {
        return gd;
    }

    public String getGg() {
        return gg;
    }

    public String getOs() {
        return os;
    }

    public String[] getMap() {
        return map;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(in);
        dest.writeString(out);
        dest.writeString(bd);
        dest.writeString(gd);
        dest.writeString(gg);
        dest.writeString(os);
        dest.writeStringArray(map);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MapCnf> CREATOR = new Creator<MapCnf>() {
        @Override
        public MapCnf createFromParcel(Parcel in) {
            return new MapCnf(in);
        }

        @Override
        public MapCnf[] newArray(int size) {
            return new MapCnf[size];
        }
    };
}
