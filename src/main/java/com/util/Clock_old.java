/*
 * Models one alarm built from comma-separated text "switch,time,repeat[,tag]" plus a numeric id.
 * The repeat value is a hexadecimal bitmask that is expanded to a seven-character binary string;
 * from it the class derives display text and a list of set positions. It can also serialise the
 * alarm back into an "ALARM" command string. Instances can be parcelled and are ordered by id.
 */
package com.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvetix.tracker.R;

import java.util.ArrayList;
import java.util.List;

public class Clock_old implements Parcelable,Comparable{

	/**
	 * In the switch field "3" means on; any other value is read as off, and "0" is written when
	 * off.
	 */
	private static final String CLOCK_OPEN_FLAG = "3";
	private static final String CLOCK_CLOSE_FLAG = "0";
	
	/**
	 * Set by parser when the text matches one of two patterns, in which case "00:00" is rewritten
	 * to "01:00".
	 */
	private boolean new_clock = false;//原时间为“00:00”的闹钟
	private boolean cswitch;//开关
	private String ctime;//闹钟的时间
	private String crepeat;//重复周期
	private String ctag ;//标签
	private int cid;
	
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
	
	public boolean isOpen(){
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

	/**
	 * Splits "HH:MM" into hours and minutes, for example "07:30" gives {7, 30}. A missing colon or
	 * a non-numeric part falls back to {0, 0}.
	 */
	public int[] getTime(){
		String[] time = ctime.split(":");
		int[] rst;
		try {
			rst = new int[]{Integer.parseInt(time[0]),Integer.parseInt(time[1])};
		} catch (Exception e) {
			rst = new int[]{0,0};
		}
		return rst;
	}
	
	public String getTag(){
		return ctag;
	}

	/**获取重复周期的文字描述
	 * @param context	上下文，用于获取资源名称
	 * @return
	 */
	public String getRepeat(Context context) {
		// The preset codes "7F", "3E" and "41" (case-insensitive) return the swith_mode entry at
		// the same index, so the first three entries of that array must stay in this order.
		String[] strs = context.getResources().getStringArray(R.array.swith_mode);
		String[] listOptions = {"7F","3E","41"};

		for(int i=0; i<listOptions.length; i++)
		{
			if(listOptions[i].equalsIgnoreCase(crepeat)) 
				return strs[i];
		}
		
		// Otherwise each '1' in the padded binary string adds the clock_repeat name at that index.
		// For example "05" becomes "0000101" and yields the names at positions 4 and 6, joined by
		// a comma. "00", a non-hex value and a mask with no bits set all end in the catch and
		// return "".
		String binary = "";
		String rst = "";
		try {
			//判断闹钟是否关闭
			if("00".equals(crepeat))
				throw new Exception("clock is close");
			binary = getRepeatStr();
			
			String tag = "";
			String[] aWeek = context.getResources().getStringArray(R.array.clock_repeat);
			for(int i=0; i<binary.length(); i++){
				if(binary.charAt(i) == '1')
					tag += aWeek[i] + ",";
			}
			rst = tag.substring(0, tag.length()-1);
			
		} catch (Exception e) {}
		
		return rst;
	}
	
	/**
	 * Parses the repeat as hexadecimal and left-pads the binary form to seven characters, for
	 * example "3E" gives 62, then "111110", then "0111110". Longer values are not cut, and a
	 * non-hex value throws NumberFormatException.
	 */
	private String getRepeatStr(){
		int decimal = Integer.parseInt(crepeat,16);
		String binary = Integer.toBinaryString(decimal);
		for(int i = binary.length();i<7;i++){
			binary = "0" + binary;
		}
		return binary;
	}
	
	/**返回重复周期中置位的位置
	 * @return
	 */
	public List<Integer> getRepeat(){
		List<Integer> integers = new ArrayList<Integer>();
		String binary = getRepeatStr();
		// "00" has no bits set, so it is treated as all seven positions being set.
		if("00".equals(crepeat)){
			binary = "1111111";
		}
		
		// Scans from right to left, so positions come out in descending order: "41" becomes
		// "1000001" and gives [6, 0].
		for(int i=binary.length()-1; i>=0; i--){
			if(binary.charAt(i) == '1')
				integers.add(i);
		}
		return integers;
	}
	/**返回包含标签的选项的多个pos值
	 * @param res 标签选项
	 * @return
	 */
	public List<Integer> getTag(String[] res){
		List<Integer> integers = new ArrayList<Integer>();
		
		for(int i=0; i<res.length; i++){
			try {
				// A null ctag makes contains throw NullPointerException; the catch then adds 0 and
				// stops the loop, and any matches found earlier are kept.
				if(res[i].contains(ctag))
					integers.add(i);
			} catch (NullPointerException e) {
				integers.add(0);
				break;
			}
		}
		return integers;
	}
	
	/**转换成上传闹钟的指令
	 */
	public String toCommitCmd(){
		// Example: cid 2, on, "07:30", "7F" and tag "work" give ALARM2,3,07:30,7F,"work"#. An
		// empty or null tag ends the command with just "#".
		String rst = "ALARM"+ cid + ","
				+ (cswitch?CLOCK_OPEN_FLAG:CLOCK_CLOSE_FLAG) + "," + ctime + "," + crepeat + "," ;
		rst += ctag==null || "".equals(ctag)?"#":"\""+ctag + "\"#";
		return rst;
	}
	/**闹钟值参数解析
	 */
	private void parser(String clock){
		// Only a fourth field becomes the tag, and only when the text has exactly four fields;
		// with fewer than three fields the indexing throws ArrayIndexOutOfBoundsException.
		// replaceAll changes every "00:00" in the text, including any inside the tag.
		if(clock.contains("0,00:00,00,") || clock.contains("0,00:00,7F,")){
			new_clock = true;
			clock = clock.replaceAll("00:00", "01:00");
		}
		String[] ck = clock.split(",");
		cswitch = CLOCK_OPEN_FLAG.equals(ck[0]);
		ctime = ck[1];
		ctag = ck.length == 4?ck[3]:null;
		crepeat = ck[2];
	}
	
	public Clock_old(String clock, int cid){
		this.cid = cid;
		parser(clock);
	}
	
	
	/**
	 * Reads fields in the order writeToParcel writes them; the two must change together.
	 */
	protected Clock_old(Parcel in) {
		cswitch = in.readByte() != 0;
        ctime = in.readString();
        ctag = in.readString();
        crepeat = in.readString();
        cid = in.readInt();
        new_clock = in.readByte() != 0;
    }

    public static final Creator<Clock_old> CREATOR = new Creator<Clock_old>() {
        @Override
        public Clock_old createFromParcel(Parcel in) {
            return new Clock_old(in);
        }

        @Override
        public Clock_old[] newArray(int size) {
            return new Clock_old[size];
        }
    };

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (cswitch ? 1 : 0));
		dest.writeString(ctime);
		dest.writeString(ctag);
		dest.writeString(crepeat);
		dest.writeInt(cid);
		dest.writeByte((byte) (new_clock?1:0));
	}

	@Override
	public int compareTo(Object another) {
		// Orders alarms by ascending cid. Passing an object that is not a Clock_old throws
		// ClassCastException.
		return cid - ((Clock_old)another).cid;
	}
}
