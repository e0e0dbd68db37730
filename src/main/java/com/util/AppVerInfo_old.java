/*
 * Turns a JSON reply string into account and login fields and, when the mark passed in is "apk",
 * into app-update fields read from a nested "apk" object. The constructor first calls reset to
 * fill every field with a default and then runs parser, unless both the JSON and the mark are
 * empty strings. parser only overwrites fields whose keys are present, so any missing key keeps
 * its default. The accessors return the stored values. The whole record, including the OpenInfo
 * reference, can be written to and rebuilt from an Android Parcel, and that only works if both
 * sides keep the same field order.
 */
package com.util;

import android.os.Parcel;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class AppVerInfo_old implements android.os.Parcelable
{
	/**
	 * These strings are the JSON keys that parser reads and also the labels that toString prints;
	 * "apk" is in addition the mark value that turns on reading the nested update object.
	 */
	private static final String ENTER_CODE = "enter";
	private static final String APK_MARK = "apk";
	private static final String APP_PACKAGE = "package";
	private static final String APP_VERSIONCODE = "versionCode";
	private static final String APP_VERSIONNAME = "versionName";
	private static final String APP_MINSDKVERSION = "minSdkVersion";
	private static final String APP_URL = "url";
	private static final String APP_CHECKSUM = "checksum";
	private static final String LOGIN_USR = "uid";
	private static final String LOGIN_PASSW = "pwd";
	private static final String SVR_HOST = "host";
	private static final String ERR_CODE = "err";
	private static final String LOGIN_NICKNAME = "name";
	private static final String LOGIN_CONNECT_TYPE = "type";
	private static final String LOGIN_PIC_URL = "pic";
	private static final String LOGIN_OPEN_ID = "openid";
	private static final String LOGIN_BIND = "bind";
	private static final String LOGIN_FIRST_CONNECT = "fst";
	private static final String USER_POWER = "power";
	
	private int m_iErr;
	private boolean m_bEnter;
	private String m_szMark;
	private String m_szPackageName;
	private String m_szVersionCode;
	private String m_szVersionName;
	private String m_szMinSdkVersion;
	private String m_szUrl;
	private String m_szChecksum;
	private String m_szLoginUsr;
	private String m_szLoginPassW;//登录密码
	/**
	 * Holds the raw JSON text last given to parser; it travels through the parcel together with
	 * the parsed fields.
	 */
	private String m_szContext;
	private String m_szLoginType;//登录类型
	private String m_szNickName;//昵称
	private String m_szPic;
	private String m_szOpenId;
	private boolean m_bBind;
	private boolean m_bFirst;
	private int m_power;//用户权限
	
	/**
	 * Set by the JSON constructor or read back from a parcel; parser never assigns it.
	 */
	public OpenInfo m_openInfo;
	
	public int errCode()
	{
		return m_iErr;
	}
	
	public boolean enterCode()
	{
		return m_bEnter;
	}
	
	public int power(){
		return m_power;
	}
	
	public String packageName()
	{
		return m_szPackageName;
	}
	
	public String versionCode()
	{
		return m_szVersionCode;
	}
	
	public String versionName()
	{
		return m_szVersionName;
	}
	
	public String minSdkVersion()
	{
		return m_szMinSdkVersion;
	}
	
	public String url()
	{
		return m_szUrl;
	}
	
	public String checksum()
	{
		return m_szChecksum;
	}
	
	public String loginUsr()
	{
		return m_szLoginUsr;
	}
	
	public String loginPassW()
	{
		return m_szLoginPassW;
	}
	
	public String loginTypeName()
	{
		return m_szLoginType;
	}
	
	/**
	 * Maps the one-letter login type to a number: "Q" gives 1, "S" gives 2, "M" gives 3, and any
	 * other value gives 0, including the "AP" default that reset sets.
	 */
	public int loginTypeId()
	{
		if (m_szLoginType.equals("M"))
			return 3;
		else if (m_szLoginType.equals("Q"))
			return 1;
		else if (m_szLoginType.equals("S"))
			return 2;
		else
			return 0;
	}
	
	public String nickName()
	{
		return m_szNickName;
	}
	
	public String pic()
	{
		return m_szPic;
	}
	
	public String openId()
	{
		return m_szOpenId;
	}
	
	public boolean bind()
	{
		return m_bBind;
	}
	
	public boolean first()
	{
		return m_bFirst;
	}
	
	/**
	 * reset runs first, so even an instance made from two empty strings has every field set.
	 * Parsing is skipped only when both strings are empty, so empty JSON with a non-empty mark
	 * still goes through parser.
	 */
	public AppVerInfo_old(String szJson, String szMark, OpenInfo openInfo)
	{
		reset();
		m_openInfo = openInfo;
		
		if ("".equals(szJson) && "".equals(szMark))
			return;
		
		parser(szJson, szMark);
	}
	
	@Override
	public String toString()
	{
		// Builds a brace-wrapped list of "key: value" pairs using the JSON key names. The values
		// are not quoted, so the result is not valid JSON, and the raw text and m_openInfo are
		// left out.
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		buffer.append(ERR_CODE + ": " +m_iErr + ", ");
		buffer.append(ENTER_CODE + ": " +m_bEnter + ", ");
		buffer.append(APK_MARK + ": " +m_szMark + ", ");
		buffer.append(APP_PACKAGE + ": " + packageName() + ", ");
		buffer.append(APP_VERSIONCODE + ": " + versionCode() + ", ");
		buffer.append(APP_VERSIONNAME + ": " + versionName() + ", ");
		buffer.append(APP_MINSDKVERSION + ": " + minSdkVersion() + ", ");
		buffer.append(APP_URL + ": " + url() + ", ");
		buffer.append(APP_CHECKSUM + ": " + checksum() + ", ");
		buffer.append(USER_POWER + ": " + power() + ", ");
		buffer.append(LOGIN_USR + ": " + loginUsr() + ", ");
		buffer.append(LOGIN_PASSW + ": " + loginPassW() + ", ");
		buffer.append(LOGIN_NICKNAME + ": " + nickName() + ", ");
		buffer.append(LOGIN_PIC_URL + ": " + pic() + ", ");
		buffer.append(LOGIN_CONNECT_TYPE + ": " + loginTypeName() + ", ");
		buffer.append(LOGIN_BIND + ": " + bind() + ", ");
		buffer.append(LOGIN_FIRST_CONNECT + ": " + first() + ", ");
		buffer.append(LOGIN_OPEN_ID + ": " + openId());
		buffer.append("}");
		return buffer.toString();
	}
	
	/**
	 * Reads the top-level keys first. Only when the mark equals "apk" and the reply has an "apk"
	 * object does it also read the update fields from that object, and a nested "enter" then
	 * overrides the top-level one. Example: {"err":0,"apk":{"enter":true,"url":"u"}} with mark
	 * "apk" gives err 0, enter true and url "u". The same text with mark "" leaves enter false and
	 * url empty. Calling it again on an existing object does not reset anything, so keys missing
	 * from the new text keep their earlier values.
	 */
	public void parser(String szJson, String szMark)
	{
		m_szContext = szJson;
		m_szMark = szMark;
		
		try
		{
			JSONObject jsonObj = JSON.parseObject(m_szContext);
			// When parseObject returns null, every field keeps its earlier value.
			if (jsonObj == null)
				return;
			
			if (jsonObj.containsKey(USER_POWER))
			{
				m_power = jsonObj.getIntValue(USER_POWER);
				Log.i(USER_POWER, "power = " + m_power);
			}
			if (jsonObj.containsKey(ERR_CODE))
			{
				m_iErr = jsonObj.getIntValue(ERR_CODE);
			}
			
			if (jsonObj.containsKey(ENTER_CODE))
			{
				m_bEnter = jsonObj.getBoolean(ENTER_CODE);
			}
			
			if (jsonObj.containsKey(LOGIN_USR))
			{
				m_szLoginUsr = jsonObj.getString(LOGIN_USR);
			}
			
			if (jsonObj.containsKey(LOGIN_PASSW))
			{
				m_szLoginPassW = jsonObj.getString(LOGIN_PASSW);
			}
			
			if (jsonObj.containsKey(LOGIN_NICKNAME))
			{
				m_szNickName = jsonObj.getString(LOGIN_NICKNAME);
			}
			
			if (jsonObj.containsKey(LOGIN_PIC_URL))
			{
				m_szPic = jsonObj.getString(LOGIN_PIC_URL);
			}
			
			if (jsonObj.containsKey(LOGIN_CONNECT_TYPE))
			{
				m_szLoginType = jsonObj.getString(LOGIN_CONNECT_TYPE);
			}
			
			if (jsonObj.containsKey(LOGIN_OPEN_ID))
			{
				m_szOpenId = jsonObj.getString(LOGIN_OPEN_ID);
			}
			
			if (jsonObj.containsKey(LOGIN_BIND))
			{
				m_bBind = jsonObj.getBoolean(LOGIN_BIND);
			}
			
			if (jsonObj.containsKey(LOGIN_FIRST_CONNECT))
			{
				m_bFirst = jsonObj.getBoolean(LOGIN_FIRST_CONNECT);
			}
			
			if (m_szMark.equals(APK_MARK))
			{
				if (jsonObj.containsKey(APK_MARK))
				{
					JSONObject obj = jsonObj.getJSONObject(APK_MARK);
					if (obj.containsKey(ENTER_CODE))
					{
						m_bEnter = obj.getBoolean(ENTER_CODE);
					}
					if (obj.containsKey(APP_PACKAGE))
					{
						m_szPackageName = obj.getString(APP_PACKAGE);
					}
					if (obj.containsKey(APP_VERSIONCODE))
					{
						m_szVersionCode = obj.getString(APP_VERSIONCODE);
					}
					if (obj.containsKey(APP_VERSIONNAME))
					{
						m_szVersionName = obj.getString(APP_VERSIONNAME);
					}
					if (obj.containsKey(APP_MINSDKVERSION))
					{
						m_szMinSdkVersion = obj.getString(APP_MINSDKVERSION);
					}
					if (obj.containsKey(APP_URL))
					{
						m_szUrl = obj.getString(APP_URL);
					}
					if (obj.containsKey(APP_CHECKSUM))
					{
						m_szChecksum = obj.getString(APP_CHECKSUM);
					}
				}
			}
		}
		catch (JSONException e)
		{
			// A parse failure is only printed; fields assigned before the failing key keep their
			// new values.
			e.printStackTrace();
		}
	}
	
	/**
	 * err starts at -1, which marks that no "err" key was received; power starts at 1; and the
	 * login type starts as "AP", which loginTypeId maps to 0.
	 */
	private void reset()
	{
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
		dest.writeByte((byte) (this.m_bEnter ? 1 : 0));//boolean 以 byte 写入
		dest.writeInt(this.m_power);
		dest.writeString(this.m_szLoginUsr);
		dest.writeString(this.m_szLoginPassW);
		dest.writeString(this.m_szLoginType);
		dest.writeString(this.m_szNickName);
		dest.writeString(this.m_szPic);
		dest.writeString(this.m_szOpenId);
		dest.writeByte((byte) (this.m_bBind ? 1 : 0));
		dest.writeByte((byte) (this.m_bFirst ? 1 : 0));
		// m_openInfo is written last and is read back last, using OpenInfo's class loader.
		dest.writeParcelable(this.m_openInfo, 0);
	}
	
	public static final Creator<AppVerInfo_old> CREATOR = new Creator<AppVerInfo_old>()
	{
		@Override
		public AppVerInfo_old createFromParcel(Parcel source)
		{
			return new AppVerInfo_old(source);
		}
		
		@Override
		public AppVerInfo_old[] newArray(int size)
		{
			return new AppVerInfo_old[size];
		}
		
	};
	
	/**
	 * Rebuilds fields in writeToParcel's order without calling reset, so every value comes only
	 * from the parcel.
	 */
	protected AppVerInfo_old(Parcel in)
	{
		this.m_szContext = in.readString();
		this.m_szMark = in.readString();
		this.m_szPackageName = in.readString();
		this.m_szVersionCode = in.readString();
		this.m_szVersionName = in.readString();
		this.m_szMinSdkVersion = in.readString();
		this.m_szUrl = in.readString();
		this.m_szChecksum = in.readString();
		this.m_iErr = in.readInt();
		this.m_bEnter = in.readByte() != 0;//boolean 以 byte 读取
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
}
