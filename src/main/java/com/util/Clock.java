/*
 * Models one alarm slot. It parses a device's string fields into an on/off state, an "HH:mm" time,
 * a tag and a repeat code, and toCommitCmd turns the slot back into a comma command. The repeat
 * code is a seven-bit mask. By default it is read as hex (such as "7F"), or as decimal (such as
 * "127") after setM_cmdVersion(true). getRepeatStr expands it to a seven-character binary string
 * that both getRepeat overloads read, so the mode must be set before calling them or
 * writeToParcel. Clocks sort by id.
 */
package com.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvetix.tracker.R;

import java.util.ArrayList;
import java.util.List;

public class Clock implements Parcelable, Comparable{

    private boolean cswitch;//闹钟开关
    private String ctime;//时间
    private String ctag;//标签
    private String crepeat;//重复周期
    private int cid;//闹钟ID

    /**
     * Set by parser when the incoming fields describe an all-zero slot, and kept across
     * parcelling.
     */
    private boolean new_clock=false;
    /**
     * Chooses the base of crepeat: false reads it as hex, true as decimal.
     */
    private boolean m_cmdVersion=false;


    /**
     * Reads fields in exactly the order writeToParcel writes them. m_cmdVersion is never
     * parcelled, so a restored clock always parses repeat codes as hex (writeToParcel writes them so).
     */
    protected Clock(Parcel in) {
        cswitch = in.readByte() != 0;
        ctime = in.readString();
        ctag = in.readString();
        crepeat = in.readString();
        cid=in.readInt();
        new_clock= (in.readByte()!=0);

    }

    public static final Creator<Clock> CREATOR = new Creator<Clock>() {
        @Override
        public Clock createFromParcel(Parcel in) {
            return new Clock(in);
        }

        @Override
        public Clock[] newArray(int size) {
            return new Clock[size];
        }
    };

    /**
     * parser treats a clock as open only when field 0 equals "3". Any other value, not just "0",
     * leaves it closed.
     */
    private static final String CLOCK_OPEN_FLAG="3";
    private static final String CLOCK_CLOSE_FLAG="0";


    /**
     * clock_msg holds the flag, hour, minute, tag and repeat code at indices 0 to 4. Index 4 is
     * always read, so fewer than five entries throws ArrayIndexOutOfBoundsException. A non-numeric
     * hour or minute throws NumberFormatException.
     */
    public Clock(String[] clock_msg, int id){
        cid=id;
        parser(clock_msg);
    }
    private void parser(String[] clock_msg){
        // An unused slot arrives as flag "0", time 00:00 and repeat "00" or "127". It is flagged
        // new and its hour is rewritten to "1" in the caller's array, so {"0","00","00","","00"}
        // yields a closed clock at 01:00.
        if(CLOCK_CLOSE_FLAG.equals(clock_msg[0]) && "00".equals(clock_msg[1]) && "00".equals(clock_msg[2])
                && ("00".equals(clock_msg[4]) || "127".equals(clock_msg[4])))
        {
            new_clock=true;
            clock_msg[1]="1";
        }
        cswitch =CLOCK_OPEN_FLAG.equals(clock_msg[0]);
        // Pads both parts to two digits: "7" and "5" give "07:05".
        ctime=String.format("%02d",Integer.parseInt(clock_msg[1]))+":"+String.format("%02d",Integer.parseInt(clock_msg[2]));
        ctag=clock_msg.length > 3 ? clock_msg[3] :null;
        crepeat=clock_msg[4];
    }

    public void setCswitch(boolean cswitch) {
        this.cswitch = cswitch;
    }

    public void setCrepeat(String crepeat) {
        this.crepeat = crepeat;
    }

    public void setCtag(String ctag) {
        this.ctag = ctag;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public int getCid() {
        return cid;
    }

    public boolean isOpen() {
        return cswitch;
    }

    public String getCtime() {
        return ctime;
    }

    public boolean isNew_clock() {
        return new_clock;
    }

    public void setNew_clock(boolean new_clock) {
        this.new_clock = new_clock;
    }

    public void setM_cmdVersion(boolean m_cmdVersion) {
        this.m_cmdVersion = m_cmdVersion;
    }

    /**
     * Splits ctime at the colon. A missing or non-numeric part is caught and returns {0, 0}.
     */
    public int[] getTime(){
        String[] time=ctime.split(":");
        try{
            return new int[]{Integer.parseInt(time[0]),Integer.parseInt(time[1])};
        }catch (Exception e){
            return new int[]{0,0};
        }
    }
    public String getTag(){
        return ctag;
    }

    /**
     * Three whole-mask codes map straight to the first three labels of swith_mode: 0x7F = 127
     * (1111111), 0x3E = 62 (0111110) and 0x41 = 65 (1000001). Any other code lists one
     * clock_repeat1 label per set bit, left to right. A code of "00", a mask with no set bit
     * (substring gets end -1) or an unparsable code returns "".
     */
    public String getRepeat(Context activity){

        String[] modes=activity.getResources().getStringArray(R.array.swith_mode);


        String[] choice;

        if(m_cmdVersion)
            choice=new String[]{"127","62","65"};
        else
            choice = new String[]{"7F", "3E", "41"};

        // equalsIgnoreCase also matches the lowercase "3e" a restored clock holds.
        for(int i=0;i<choice.length;i++){
            if(choice[i].equalsIgnoreCase(crepeat)){
                return modes[i];
            }
        }
        try{
            if("00".equals(crepeat))
                throw new Exception("clock is close");
            StringBuilder str= new StringBuilder();
            String choice_str=getRepeatStr();

            modes =activity.getResources().getStringArray(R.array.clock_repeat1);

            for(int i = 0; i< choice_str.length(); i++){
                if(choice_str.charAt(i)=='1') str.append(modes[i]).append(",");
            }
            // Drops the trailing comma. For example, hex "05" gives 0000101, so the labels at
            // indices 4 and 6 are joined by one comma.
            return str.substring(0, str.length() - 1);
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Parses crepeat in base 10 or 16, then left-pads the binary form to seven characters: hex
     * "3E" is 62, binary 111110, padded to 0111110. A non-numeric code throws
     * NumberFormatException.
     */
    private  String getRepeatStr(){
        int radix=m_cmdVersion ?10:16;
        String choice_str=Integer.toBinaryString(Integer.parseInt(crepeat,radix));
        for(int i=choice_str.length();i<7;i++){
            choice_str="0"+choice_str;
        }
        return choice_str;
    }

    /**
     * Returns set-bit positions scanning from the right, so they come out descending: "3E" gives
     * [5, 4, 3, 2, 1]. A code of "00" counts as all seven positions.
     */
    public List<Integer> getRepeat(){
        List<Integer> list=new ArrayList<>();
        String str=getRepeatStr();
        if("00".equals(crepeat))
            str="1111111";

        for(int i=str.length()-1;i>=0;i--){
            if(str.charAt(i)=='1')
                list.add(i);
        }
        return list;
    }
    /**
     * Collects the index of every entry containing ctag, so an empty tag matches all entries. A
     * null array, or a null ctag with a non-empty array, throws a NullPointerException that is
     * caught, and index 0 is added.
     */
    public List<Integer> getTag(String[] tags){
        List<Integer> list=new ArrayList<>();
        try {
            for (int i = 0; i < tags.length; i++) {
                if (tags[i].contains(ctag)) {
                    list.add(i);
                }
            }
        }catch (NullPointerException e){
            list.add(0);
        }
        return list;
    }

    /**
     * Uses the repeat code in whichever base it was parsed. For example, id 2, open, "07:30", "3E"
     * and tag "work" give "2,3,07:30,3E,work". A null or empty tag leaves the trailing comma.
     */
    public String toCommitCmd(){
        String cmd = cid+","+(cswitch ? "3":"0")+","+ctime+","+crepeat+",";
        cmd += (ctag==null || "".equals(ctag)) ? "":ctag;
        return cmd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor field for field. A decimal repeat code goes in hex,
     * the form a restored clock reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (cswitch ? 1 : 0));
        dest.writeString(ctime);
        dest.writeString(ctag);
        // Decimal "62" becomes "3e", while "00" is written unchanged.
        dest.writeString(m_cmdVersion && !"00".equals(crepeat) ? Integer.toHexString(Integer.parseInt(crepeat)) : crepeat);
        dest.writeInt(cid);
        dest.writeByte((byte) (new_clock?1:0));
    }

    @Override
    public int compareTo(Object another) {
        // Orders by ascending id. The argument must be a Clock, or a ClassCastException follows.
        return cid-((Clock)another).cid;
    }
}
