/*
 * Read-only Parcelable record of four strings sim, limit, did and dname. They are written to a
 * Parcel and read back in that order.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

public class ExSim implements Parcelable {
    private String sim;
    private String limit;
    private String did;
    private String dname;

    public String getSim() {
        return sim;
    }

    public String getLimit() {
        return limit;
    }

    public String getDid() {
        return did;
    }

    public String getDname() {
        return dname;
    }
    /**
     * The only constructor reads from a Parcel, in the order writeToParcel writes. There are no
     * setters, so values are fixed once read.
     */
    protected ExSim(Parcel in) {
        sim = in.readString();
        limit = in.readString();
        did = in.readString();
        dname = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order sim, limit, did, dname must match the constructor's reads, or the fields come
        // back swapped.
        dest.writeString(sim);
        dest.writeString(limit);
        dest.writeString(did);
        dest.writeString(dname);
    }

    public static final Creator<ExSim> CREATOR = new Creator<ExSim>() {
        @Override
        public ExSim createFromParcel(Parcel in) {
            return new ExSim(in);
        }

        @Override
        public ExSim[] newArray(int size) {
            return new ExSim[size];
        }
    };
}
