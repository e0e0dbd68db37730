/*
 * Holds the fields of a JSON server reply: an error code, an enter flag, a power level, login
 * account details and, when the mark is "apk", app update details read from a nested object. The
 * public constructor calls reset() and then parser(), so any key missing from the reply keeps its
 * default value. parser() reads each key on its own and overwrites a field only when that key is
 * present. The object is Parcelable, and writeToParcel and the Parcel constructor must handle the
 * same fields in the same order.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class AppVerInfo implements Parcelable {

	private static final String SVR_HOST = "host";

	/**
	 * JSON key names read by parser(); toString() also uses them as labels.
	 */
	private static final String LOGIN_OPEN_ID = "openid";
	private static final String LOGIN_BIND = "bind";
	private static final String LOGIN_FIRST_CONNECT = "fst";
	private static final String LOGIN_CONNECT_TYPE = "type";
	private static final String LOGIN_PIC_URL = "pic";
	private static final String LOGIN_NICKNAME = "name";
	private static final String LOGIN_PASSW = "pwd";
	private static final String LOGIN_USR = "uid";

	private static final String USER_POWER = "power";
	private static final String ENTER_CODE = "enter";
	private static final String ERR_CODE = "err";

	private static final String APK_MARK = "apk";
	private static final String APP_CHECKSUM = "checksum";
	private static final String APP_URL = "url";
	private static final String APP_MINSDKVERSION = "minSdkVersion";
	private static final String APP_VERSIONNAME = "versionName";
	private static final String APP_VERSIONCODE = "versionCode";
	private static final String APP_PACKAGE = "package";

	/**
	 * Raw reply text and mark from the last parser() call, kept so they can be written to a
	 * Parcel; the mark decides whether the nested "apk" block is read.
	 */
	private String m_szContext;
	private String m_szMark;

	public OpenInfo m_openInfo;

	private String m_szPackageName;
	private String m_szVersionCode;
	private String m_szVersionName;
	private String m_szMinSdkVersion;
	private String m_szUrl;
	private String m_szChecksum;

	/**
	 * Stays -1, the reset() default, unless the reply carries an "err" key.
	 */
	private int m_iErr;
	private boolean m_bEnter;
	private int m_power;

	private String m_szLoginUsr;
	private String m_szLoginPassW;
	private String m_szLoginType;

	private String m_szNickName;
	private String m_szPic;
	private String m_szOpenId;
	private boolean m_bBind;
	private boolean m_bFirst;


	/**
	 * reset() runs first so every field has a default before parsing. Parsing is skipped only when
	 * both arguments are empty strings: ("", "") parses nothing, while ("{...}", "") still reads
	 * the top-level keys but not the "apk" block.
	 */
	public AppVerInfo(String szContext, String szMark, OpenInfo openInfo) {
		reset();
		m_openInfo =openInfo;
		if (!"".equals(szContext) || !"".equals(szMark))
			parser(szContext, szMark);
	}

	public int errCode() {
		return m_iErr;
	}

	public boolean enterCode() {
		return m_bEnter;
	}

	public int power() {
		return m_power;
	}

	public String packageName() {
		return m_szPackageName;
	}

	public String versionCode() {
		return m_szVersionCode;
	}

	public String versionName() {
		return m_szVersionName;
	}

	public String minSdkVersion() {
		return m_szMinSdkVersion;
	}

	public String url() {
		return m_szUrl;
	}

	public String checksum() {
		return m_szChecksum;
	}

	public String loginUsr() {
		return m_szLoginUsr;
	}

	public void loginUsr(String usr) {
		m_szLoginUsr = usr;
	}

	public String loginPassW() {
		return m_szLoginPassW;
	}

	public String loginTypeName() {
		return m_szLoginType;
	}

	public void loginTypeName(String  _szName) {
		m_szLoginType = _szName;
	}

	/**
	 * Maps the login type letter to a number: "M" gives 3, "Q" gives 1, "S" gives 2, and anything
	 * else, including the reset() default "AP", gives 0.
	 */
	public int loginTypeId() {
		if (m_szLoginType.equals("M"))
			return 3; //手机
		else if (m_szLoginType.equals("Q"))
			return 1;//QQ
		else if (m_szLoginType.equals("S"))
			return 2;//微博
		else
			return 0;//普通帐号
	}


	public String nickName() {
		return m_szNickName;
	}

	public void nickName(String nickName) {
		m_szNickName = nickName;
	}

	public String pic() {
		return m_szPic;
	}

	public void pic(String szPic) {
		m_szPic = szPic;
	}

	public String openId() {
		return m_szOpenId;
	}
	public void openId(String uId) {
		m_szOpenId = uId;
	}

	public boolean bind() {
		return m_bBind;
	}
	public void bind(boolean b) {
		m_bBind = b;
	}

	public boolean first() {
		return m_bFirst;
	}


	/**
	 * Builds a brace-wrapped "key: value" list in a fixed order, using the JSON key names as
	 * labels. Keys and strings are not quoted, so the result is not JSON that can be parsed back.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		sb.append(ERR_CODE + ": " + m_iErr + ", ");
		sb.append(ENTER_CODE + ": " + m_bEnter + ", ");

		sb.append(APK_MARK + ": " + m_szMark + ", ");

		sb.append(APP_PACKAGE + ": " + packageName() + ", ");
		sb.append(APP_VERSIONCODE + ": " + versionCode() + ", ");
		sb.append(APP_VERSIONNAME + ": " + versionName() + ", ");
		sb.append(APP_MINSDKVERSION + ": " + minSdkVersion() + ", ");
		sb.append(APP_URL + ": " + url()+ ", ");
		sb.append(APP_CHECKSUM + ": " + checksum() + ", ");

		sb.append(USER_POWER + ": " + power() + ", ");

		sb.append(LOGIN_USR + ": " + loginUsr() + ", ");
		sb.append(LOGIN_PASSW + ": " + loginPassW() + ", ");
		sb.append(LOGIN_NICKNAME + ": " + nickName() + ", ");
		sb.append(LOGIN_PIC_URL + ": " + pic() + ", ");
		sb.append(LOGIN_CONNECT_TYPE + ": " + loginTypeName() + ", ");
		sb.append(LOGIN_BIND + ": " + bind() + ", ");
		sb.append(LOGIN_FIRST_CONNECT + ": " + first() + ", ");
		sb.append(LOGIN_OPEN_ID + ": " + openId());
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Stores the raw text and mark, then parses the text with fastjson. If parsing yields null,
	 * the method returns and leaves every other field as it was. Each field is assigned only when
	 * its key exists, so calling this a second time merges the new reply over the old values.
	 */
	public void parser(String szContext, String szMark) {
		m_szContext = szContext;
		m_szMark = szMark;

		try {
			JSONObject obj = JSON.parseObject(szContext);
			if (obj == null)
				return;

			if (obj.containsKey(USER_POWER)) {
				m_power = obj.getIntValue(USER_POWER);
				Log.i("power", "power = "+ m_power);
			}

			if (obj.containsKey(ERR_CODE)) {
				m_iErr = obj.getIntValue(ERR_CODE);
			}

			// The top-level "enter" value set here can be overwritten later by an "enter" inside
			// the "apk" block.
			if (obj.containsKey(ENTER_CODE)) {
				m_bEnter = obj.getBoolean(ENTER_CODE);
			}

			if (obj.containsKey(LOGIN_USR)) {
				m_szLoginUsr = obj.getString(LOGIN_USR);
			}

			if (obj.containsKey(LOGIN_PASSW)) {
				m_szLoginPassW = obj.getString(LOGIN_PASSW);
			}

			if (obj.containsKey(LOGIN_NICKNAME)) {
				m_szNickName = obj.getString(LOGIN_NICKNAME);
			}

			if (obj.containsKey(LOGIN_PIC_URL)) {
				m_szPic = obj.getString(LOGIN_PIC_URL);
			}

			if (obj.containsKey(LOGIN_CONNECT_TYPE)) {
				m_szLoginType = obj.getString(LOGIN_CONNECT_TYPE);
			}

			if (obj.containsKey(LOGIN_OPEN_ID)) {
				m_szOpenId = obj.getString(LOGIN_OPEN_ID);
			}

			if (obj.containsKey(LOGIN_BIND)) {
				m_bBind = obj.getBoolean(LOGIN_BIND);
			}

			if (obj.containsKey(LOGIN_FIRST_CONNECT)) {
				m_bFirst = obj.getBoolean(LOGIN_FIRST_CONNECT);
			}

			// The nested block is read only when the mark equals "apk" and the reply has that key,
			// and szMark must not be null for this check. A nested "enter" value wins over the
			// top-level one.
			if (m_szMark.equals(APK_MARK) && obj.containsKey(APK_MARK)) {
				JSONObject appObj = obj.getJSONObject(APK_MARK);

				if (appObj.containsKey(ENTER_CODE)) {
					m_bEnter = appObj.getBoolean(ENTER_CODE);
				}

				if (appObj.containsKey(APP_PACKAGE)) {
					m_szPackageName = appObj.getString(APP_PACKAGE);
				}

				if (appObj.containsKey(APP_VERSIONCODE)) {
					m_szVersionCode = appObj.getString(APP_VERSIONCODE);
				}

				if (appObj.containsKey(APP_VERSIONNAME)) {
					m_szVersionName = appObj.getString(APP_VERSIONNAME);
				}

				if (appObj.containsKey(APP_MINSDKVERSION)) {
					m_szMinSdkVersion = appObj.getString(APP_MINSDKVERSION);
				}

				if (appObj.containsKey(APP_URL)) {
					m_szUrl = appObj.getString(APP_URL);
				}

				if (appObj.containsKey(APP_CHECKSUM)) {
					m_szChecksum = appObj.getString(APP_CHECKSUM);
				}
			}

		} catch (JSONException e) {
			// A JSONException stops parsing at the failing key. Fields assigned before it keep
			// their new values, and the rest keep their previous ones.
			e.printStackTrace();
		}
	}

	/**
	 * Defaults used before parsing: strings are empty, the error code is -1, power is 1 and the
	 * login type is "AP", which loginTypeId() maps to 0. m_openInfo is not touched here.
	 */
	private void reset() {
		m_szContext = "";
		m_szMark = "";

		m_szPackageName = "";
		m_szVersionCode = "";
		m_szVersionName = "";
		m_szMinSdkVersion = "";
		m_szUrl = "";
		m_szChecksum = "";

		m_iErr = -1;
		m_bEnter = false;
		m_power = 1;

		m_szLoginUsr = "";
		m_szLoginPassW = "";
		m_szLoginType = "AP";

		m_szNickName = "";
		m_szPic = "";
		m_szOpenId = "";
		m_bBind = false;
		m_bFirst = false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.m_szContext);
		dest.writeString(this.m_szMark);
		dest.writeString(this.m_szPackageName);
		dest.writeString(this.m_szVersionCode);
		dest.writeString(this.m_szVersionName);
		dest.writeString(this.m_szMinSdkVersion);
		dest.writeString(this.m_szUrl);
		dest.writeString(this.m_szChecksum);
		dest.writeInt(this.m_iErr);
		dest.writeByte(this.m_bEnter ? (byte) 1 : (byte) 0);
		dest.writeInt(this.m_power);
		dest.writeString(this.m_szLoginUsr);
		dest.writeString(this.m_szLoginPassW);
		dest.writeString(this.m_szLoginType);
		dest.writeString(this.m_szNickName);
		dest.writeString(this.m_szPic);
		dest.writeString(this.m_szOpenId);
		dest.writeByte(this.m_bBind ? (byte) 1 : (byte) 0);
		dest.writeByte(this.m_bFirst ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.m_openInfo, 0);
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them and does not call reset(), so every
	 * field comes from the parcel. The OpenInfo class loader is passed so the nested parcelable
	 * can be rebuilt.
	 */
	protected AppVerInfo(Parcel in) {
		this.m_szContext = in.readString();
		this.m_szMark = in.readString();
		this.m_szPackageName = in.readString();
		this.m_szVersionCode = in.readString();
		this.m_szVersionName = in.readString();
		this.m_szMinSdkVersion = in.readString();
		this.m_szUrl = in.readString();
		this.m_szChecksum = in.readString();
		this.m_iErr = in.readInt();
		this.m_bEnter = in.readByte() != 0;
		this.m_power = in.readInt();
		this.m_szLoginUsr = in.readString();
		this.m_szLoginPassW = in.readString();
		this.m_szLoginType = in.readString();
		this.m_szNickName = in.readString();
		this.m_szPic = in.readString();
		this.m_szOpenId = in.readString();
		this.m_bBind = in.readByte() != 0;
		this.m_bFirst = in.readByte() != 0;
		this.m_openInfo = in.readParcelable(OpenInfo.class.getClassLoader());
	}

	/**
	 * Android uses this to rebuild instances, and arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<AppVerInfo> CREATOR = new Parcelable.Creator<AppVerInfo>() {
		@Override
		public AppVerInfo createFromParcel(Parcel source) {
			return new AppVerInfo(source);
		}

		@Override
		public AppVerInfo[] newArray(int size) {
			return new AppVerInfo[size];
		}
	};
}
