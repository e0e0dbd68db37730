package com.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One announcement of the "msg" reply: a title and the address of the page to show.
 */
public class MsgDetail implements Parcelable {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    protected MsgDetail(Parcel in) {
        title = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgDetail> CREATOR = new Creator<MsgDetail>() {
        @Override
        public MsgDetail createFromParcel(Parcel in) {
            return new MsgDetail(in);
        }

        @Override
        public MsgDetail[] newArray(int size) {
            return new MsgDetail[size];
        }
    };
}
