/*
 * Holds an id, nickname and picture URL, passes them between Android components as a Parcelable,
 * and renders them through toString as a JSON object whose quotes are backslash-escaped.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenInfo implements Parcelable {
    public static final String JSON_KEY_ID="id";
    public static final String JSON_KEY_NICKNAME="name";
    public static final String JSON_KEY_PIC_URL="pic";

    public String m_szId="";
    public String m_szNickName="";
    public String m_szPicUrl="";

    /**
     * The id is always written, name and pic only when non-empty. Each quote comes out as a
     * backslash plus a quote, e.g. id 7 alone gives {\"id\":\"7\"}.
     */
    public String toString() {
        String json="{"+"\\\"id\\\":\\\""+m_szId+"\\\"";
        if(!m_szNickName.equals(""))
            json+=",\\\"name\\\":\\\""+m_szNickName+"\\\"";

        if(!m_szPicUrl.equals(""))
            json+=",\\\"pic\\\":\\\""+m_szPicUrl+"\\\"";

        json+="}";

        return json;
    }

    //Parcelable
    @Override public int describeContents(){return 0;}

    @Override
    public void writeToParcel(Parcel dest,int flag){
        dest.writeString(m_szId);
        dest.writeString(m_szNickName);
        dest.writeString(m_szPicUrl);
    }

    public static final Parcelable.Creator<OpenInfo> CREATOR = new Parcelable.Creator<OpenInfo>() {
        public OpenInfo createFromParcel(Parcel in) {
            return new OpenInfo(in);
        }

        public OpenInfo[] newArray(int size) {
            return new OpenInfo[size];
        }
    };

    public OpenInfo() {
    }

    /**
     * Reads the three strings in the order writeToParcel writes them; changing one order without
     * the other swaps the fields.
     */
    protected OpenInfo(Parcel in) {
        m_szId=in.readString();
        m_szNickName=in.readString();
        m_szPicUrl=in.readString();
    }
}
