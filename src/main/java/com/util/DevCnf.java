/*
 * Splits a JSON configuration message into up to three sections, "pop", "cmd" and "alm". Each
 * section's JSON text is handed to the Bubble, Instruction or Alarm constructor. A section missing
 * from the message leaves its getter returning null, so callers must check each one. The three
 * objects travel through a Parcel as nested Parcelables.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DevCnf implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as pop, cmd, alm, the order the Parcel constructor reads them.
        dest.writeParcelable(this.pop, flags);
        dest.writeParcelable(this.cmd, flags);
        dest.writeParcelable(this.alm, flags);
    }
    private Bubble pop=null;
    private Instruction cmd=null;
    private Alarm alm=null;

    protected DevCnf(Parcel in) {
        // Each nested read passes that class's loader so its CREATOR can be found.
        this.pop = in.readParcelable(Bubble.class.getClassLoader());
        this.cmd = in.readParcelable(Instruction.class.getClassLoader());
        this.alm = in.readParcelable(Alarm.class.getClassLoader());
    }

    public static final Creator<DevCnf> CREATOR = new Creator<DevCnf>()
    {
        @Override
        public DevCnf createFromParcel(Parcel in)  {return new DevCnf(in);}

        @Override
        public DevCnf[] newArray(int size)  {return new DevCnf[size];}
    };

    public Bubble getPop() {
        return pop;
    }

    public Instruction getCmd() {
        return cmd;
    }

    public Alarm getAlm() {
        return alm;
    }

    public DevCnf(String msg)
    {
        try
        {
            JSONObject json = new JSONObject(msg);
            if(json.has("pop"))
            {
                // get(...).toString() turns the nested JSON value back into text for the section's
                // constructor.
                pop=new Bubble(json.get("pop").toString());
            }
            if(json.has("cmd"))
            {
                cmd=new Instruction(json.get("cmd").toString());
            }
            if(json.has("alm"))
            {
                alm=new Alarm(json.get("alm").toString());
            }
        }
        catch (JSONException e) {
            // Unparsable text discards every section, including any built before the failure.
            pop=null;
            cmd=null;
            alm=null;
        }
    }

}
