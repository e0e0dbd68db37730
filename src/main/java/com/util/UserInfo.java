/*
 * Gson target for a user record; the JSON key time fills regTime, and power holds one of the
 * USER_* role codes.
 */
package com.util;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
	public static final String USER_POWER="user_power";
	private String uid;
	private String uname;
	@SerializedName("time")
	private String regTime;
	private String tel;
	private int power;//1正常用户 2演示用户 3,商家 4管理员 6集团超管 7集团子帐号
	private String logon;

	public static final String API_SERVER="serverbase";
	public static final int USER_NOMAL=1;
	public static final int USER_DEMO=2;//演示用户
	public static final int USER_SALER=3;
	public static final int USER_ADMIN=4;
	public static final int USER_GROUP_LORD = 6;//集团超管
	public static final int USER_GROUP_LOW = 7;//集团子账户

	public String getUname() {
		return uname;
	}

	/**
	 * Falls back to logon when regTime is null or empty, and to an empty string when both are
	 * missing, so the result is never null.
	 */
	public String getRegTime() {
		if(regTime==null || "".equals(regTime)) {
			if(logon!=null) return logon;
			return "";
		}
		return regTime;
	}

	public String getTel() {
		return tel;
	}
	public int getPower() {
		return power;
	}
	public String getUid() {
		return uid;
	}
}
