/*
 * Turns one JSON record for a tracking device (identity, model, service dates, last position and
 * motion) into a serializable object whose fields are all strings or flags. Each constructor first
 * calls reset, so every string field starts as INVALID_VAL, and then copies in only the keys the
 * record holds. After parsing, initExpireDay works out the days left until expiry. The getters
 * hand back the raw strings, and the *F getters turn them into numbers, giving 0 for INVALID_VAL.
 * cmpOther uses the Baidu coordinates and GPS times of two instances to work out distance, time
 * gap and an implied speed.
 */
package com.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taltarex.contxt;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Each TK_KEY_* constant is the JSON key that parser reads for the matching field, and INVALID_VAL
 * is the marker for a value that was never supplied.
 */
public class tracker implements Serializable {
	// 静态定义常量
	public static final String INVALID_VAL = "invalid";// 无效值

	// 终端键值
	public static final String TK_KEY_BMAP_LNG   = "b_lng";// 经度
	public static final String TK_KEY_BMAP_LAT   = "b_lat";// 维度
	public static final String TK_KEY_GMAP_LNG   = "g_lng";// 经度
	public static final String TK_KEY_GMAP_LAT   = "g_lat";// 维度
	public static final String TK_KEY_SPEED      = "spd";// 速度
	public static final String TK_KEY_DIRECTION  = "drct";// 方向
	public static final String TK_KEY_BAT        = "bat";// 电量
	public static final String TK_KEY_DEV_TAG    = "DevS";// 设备状态
	public static final String TK_KEY_GPS_TIME   = "GpsT";// GPS时间
	public static final String TK_KEY_TIME_UPLOAD    = "SrvT";// 服务时间
	
	public static final String TK_KEY_DID        = "did";// 终端ID
	public static final String TK_KEY_PERMISSION = "pms";// 权限
	public static final String TK_KEY_NAME       = "name";
	public static final String TK_KEY_PROTOCOL   = "ptc";// 终端协议
	public static final String TK_KEY_ZONE       = "tz";// 时区
	public static final String TK_KEY_LANG       = "lang";// 语言
	public static final String TK_KEY_STATUS     = "stt";// 状态
	public static final String TK_KEY_ALIASES    = "alids";// 辅助号
	public static final String TK_KEY_MODEL_ID   = "mdl";// 型号ID
	public static final String TK_KEY_MODEL_NAME = "mname";// 型号名称
	public static final String TK_KEY_MODEL_FUN  = "mval";// 型号属性
	
	public static final String TK_KEY_TIME_REG  = "t_lgn";// 登入时间
	public static final String TK_KEY_TIME_PAY  = "t_csh";// 支付时间
	public static final String TK_KEY_TIME_EXPIRED = "t_vld";// 到期时间
	public static final String TK_KEY_EXPIRE       = "end";// 已到期 0:未到期 1:已到期
	public static final String TK_KEY_SIGNAL_LEVEL = "rxlev";// 信号等级
	public static final String TK_KEY_ICON        = "pic";// 对象图标
	public static final String TK_KEY_CMD_VERSION = "cmd_v";// 读取指令版本
	public static final String TK_KEY_CMD_TMP_VERSION = "cmd_tmp";// 读取指令版本
	public static final String TK_KEY_GPS_TAG     = "GpsS";// GPS状态
	public static final String TK_KEY_EXT         = "ext";
	public static final String TK_KEY_MILEAGE     = "mil";
	public static final String TK_KEY_CONTACT     = "mpn";
	public static final String TK_KEY_MCCMNC      = "mm";

	public static final String TMP1 = "tmp1";
	public static final String TEMPERATURE = "temperature";
	public static final String LOCATION_WIFI = "W";       //wifi
	public static final String LOCATION_GPS_1 = "A";       //gps
	public static final String LOCATION_GPS_2 = "G";       //gps
	public static final String LOCATION_LBS_1 = "B";       //lbs ，base station
	public static final String LOCATION_LBS_2 = "L";       //lbs 
	public static final String MODEL_NAME_M8	= "M8";

	public static final String MODEL_VAL_M8 = "61";       //m8
	public static final String MODEL_VAL_K30 = "14";       //k30
	public static final String MODEL_VAL_TPT02 = "22";       //tpt02
	public static final String MODEL_VAL_GPT12 = "23";       //gpt12
	public static final String MODEL_VAL_GPT18 = "21";       //gpt18
	public static final String MODEL_VAL_GPT09 = "10";       //gpt09
	public static final String MODEL_VAL_TK319_H = "29";       //tk319_h
	public static final String MODEL_VAL_GPT15 = "26";       //GPT15
	public static final String MODEL_VAL_TK121_S = "30";
	public static final String MODEL_VAL_K20 = "7";       //K20
	public static final String MODEL_VAL_GPT16 = "15";       //GPT16
	public static final String MODEL_VAL_GPT19 = "32";       //GPT19
	public static final String MODEL_VAL_TK119_T = "27";       //TK119_T
	public static final String MODEL_VAL_GPT26 = "16";       //GPT26
	public static final String MODEL_VAL_GPT06 = "19";       //GPT06
	public static final String MODEL_VAL_GPT06_3G = "28";       //GPT06_3G
	public static final String MODEL_VAL_TK115 = "1";       //TK115

	public static final String STATUS_ON_LINE = "1";       //在线
	public static final String STATUS_OFF_LINE   = "0";     //离线


	/**
	 * Holds the same text as TK_KEY_MODEL_FUN, and parser reads the model attribute through this
	 * constant.
	 */
	public static final String MAVAL      = "mval";
	// 终端信息
	private String m_sDid;                                  // 终端ID
	/**
	 * Set to true only when the pms value is exactly the string "31"; any other value or a missing
	 * key leaves it false.
	 */
	private boolean m_sPermission;                          // 终端权限 31:读取写入
	private String m_sName;
	private String m_sProtocol;                             // 终端协议
	private String m_sZone;                                 // 时区
	private String m_sLang;                                 // 语言
	private String m_sAliases;                              // 辅助号 手机号码
	private String m_sModelId;                              // 型号id
	private String m_sModelName;                            // 型号名称
	private String m_sModelFuntion;                         // 型号属性
	private String m_sTimeRegister;                         // 注册时间
	private String m_sTimePay;                              // 支付时间
	private String m_sTimeExpired;                          // 到期时间
	private boolean m_bExpire;                              // 是否过期
	private String m_sTimeUpload;                           // 上传时间
	private String m_sTimeGps;                              // Gps时间
	private String m_sStatus;                               // 状态
	private String m_sGpsTag;                               // Gps状态
	private String m_sBmapLongitude;                        // 百度经度
	private String m_sBmapLatitude;                         // 百度纬度
	private String m_sGmapLongitude;                        // 实际经度
	private String m_sGmapLatitude;                         // 实际纬度
	private String m_sSpeed;                                // 速度
	private String m_sDirection;                            // 方位
	/**
	 * reset does not set this field, so it stays null unless the record has an ext object that
	 * carries bat.
	 */
	private String m_bat;                                  // 电量
	private String m_sDevTag;                               // 设备标志
	private String m_sMileage;
	private String m_sContact;                             // 联系方式
	private String m_sIconUrl;                             // 图标文件
	private String m_sSignalLev;                           // 信号等级
	
	/**
	 * Left at 31 when permission is false, when the expiry string is empty, or when the expiry
	 * string fails to parse (the default INVALID_VAL fails to parse).
	 */
	private int expireDay = 31;
	
	/**
	 * Set from bit 0 of the command version number in parser.
	 */
	private boolean m_cmdVersion;

	/**
	 * Set from bit 2 (value 4) of the same command version number.
	 */
	private boolean m_isNewCmd;

	public int getExpireDay() {
		return expireDay;
	}

	public boolean isNewCmd() {
		return m_isNewCmd;
	}
	/**
	 * Treats a tracker as invalid if its did is INVALID_VAL or "0000000000", or if its name is
	 * "_empty", all compared ignoring case.
	 */
	public boolean isInvalid(){
	boolean bRet=false;
	bRet=(0==m_sDid.compareToIgnoreCase(INVALID_VAL));
	if(!bRet){
		bRet|=(0==m_sDid.compareToIgnoreCase("0000000000"));
		bRet|=(0==m_sName.compareToIgnoreCase("_empty"));
	}
	return bRet;
}
	// 构造函数
	public tracker() {
		reset();
	}
	
	/**
	 * If the text is not a JSON object, parser(String) prints the exception and every field keeps
	 * the value reset gave it.
	 */
	public tracker(String str) {
		reset();
		parser(str);
	}
	
	public tracker(JSONObject obj) {
		reset();
		parser(obj);
	}
	
	// 对比2个终端
	public trackerCmp cmpOther(tracker other) {
		// tCmp is returned with m_bValid left unset whenever either tracker is invalid or any of
		// the four Baidu coordinates is INVALID_VAL.
		trackerCmp tCmp = new trackerCmp();
		// 是否有效
		if (other == null || isInvalid() || other.isInvalid())
			return tCmp;
		// This check is needed because bLatF and bLngF would give 0 for a missing coordinate, and
		// a real-looking distance to the point (0,0) would come out.
		if (m_sBmapLatitude.equalsIgnoreCase(INVALID_VAL) || m_sBmapLongitude.equalsIgnoreCase(INVALID_VAL)
				|| other.bLat().equalsIgnoreCase(INVALID_VAL) || other.bLng().equalsIgnoreCase(INVALID_VAL))
			return tCmp;

		// 数据有效
		tCmp.m_bValid = true;
		
		// 距离
		tCmp.m_distance = contxt.getFlatternDistance(bLatF(), bLngF(),
				other.bLatF(), other.bLngF());

		// 时间
		if (0 != m_sTimeGps.compareToIgnoreCase(INVALID_VAL)
				&& 0 != other.timeGps().compareToIgnoreCase(INVALID_VAL)) {
			// Both GPS time strings go through timeConversion.parseTimeStr2Date, and the absolute
			// difference between them is in milliseconds, so the order of the two trackers does
			// not matter.
			Date date1 = timeConversion.parseTimeStr2Date(m_sTimeGps);
			Date date2 = timeConversion.parseTimeStr2Date(other.timeGps());
			tCmp.m_time = Math.abs(date1.getTime() - date2.getTime());
		} else {
			// A missing GPS time on either side gives a time gap of 0, which in turn forces the
			// speed to 0.
			tCmp.m_time = 0;
		}

		// 计算速度
		if (0 == tCmp.m_time) {
			// The zero branch keeps the division below from dividing by zero.
			tCmp.m_speed = 0;
		} else {
			// Distance times 3600, divided by the millisecond gap. For example, a distance of 1000
			// over a gap of 360000 ms gives 1000*3600/360000 = 10.
			tCmp.m_speed = (float) (tCmp.m_distance * 3600) / tCmp.m_time;
		}

		return tCmp;
	}

	public String timeUpload() {
		return m_sTimeUpload;
	}

	public String did() {
		return m_sDid;
	}

	public boolean  permission() {
		return m_sPermission;
	}
	public boolean cmdVersion() {
		return m_cmdVersion;
	}

	public String name() {
		return m_sName;
	}
	
	public String protocol() {
		return m_sProtocol;
	}
	
	public String timeZone() {
		return m_sZone;
	}
	
	/**
	 * The tz value counts quarter hours, so it is divided by 4. For example, "32" gives 8.0 and
	 * "-14" gives -3.5. Float.parseFloat throws NumberFormatException if tz is still INVALID_VAL.
	 */
	public float timeZoneF(){
		String sZone = timeZone();
		float fZone = Float.parseFloat(sZone)/4.0f;
		return fZone;
	}

	public String lang() {
		return m_sLang;
	}
	
	public String status() {
		return m_sStatus;
	}
	
	public void setStatus(String status){
		m_sStatus = status;
	}
	
	public String aliases() {
		return m_sAliases;
	}

	public String modelId() {
		return m_sModelId;
	}

	public String modelName() {
		return m_sModelName;
	}

	public String modelFuntion() {
		return m_sModelFuntion;
	}
	
	public String timeRegister() {
		return m_sTimeRegister;
	}
	
	public String timePay() {
		return m_sTimePay;
	}
	
	public String timeExpired() {
		return m_sTimeExpired;
	}
	
	public boolean isExpire() {
		return m_bExpire;
	}

	public String signalLev() {
		return m_sSignalLev;
	}

	public String timeGps() {
		return m_sTimeGps;
	}

	public String gpsTag() {
		return m_sGpsTag;
	}

	public String bLat() {
		return m_sBmapLatitude;
	}

	public String bLng() {
		return m_sBmapLongitude;
	}

	public String gLat() {
		return m_sGmapLatitude;
	}

	public String gLng() {
		return m_sGmapLongitude;
	}

	// 百度经度
	public float bLatF() {
		// Gives 0 when the field is INVALID_VAL. Any other text that is not a number makes
		// Float.parseFloat throw. bLngF, gLatF and gLngF follow the same rule.
		float f = 0;
		if (!m_sBmapLatitude.equalsIgnoreCase(INVALID_VAL))
			f = Float.parseFloat(m_sBmapLatitude);
		
		return f;
	}
	
	public float bLngF() {
		float f = 0;
		if (!m_sBmapLongitude.equalsIgnoreCase(INVALID_VAL))
			f = Float.parseFloat(m_sBmapLongitude);
		
		return f;
	}
	
	// 实际经度
	public float gLatF(){
		float f = 0;
		if (!m_sGmapLatitude.equalsIgnoreCase(INVALID_VAL))
			f = Float.parseFloat(m_sGmapLatitude);
		
		return f;
	}
	
	public float gLngF(){
		float f = 0;
		if (!m_sGmapLongitude.equalsIgnoreCase(INVALID_VAL))
			f = Float.parseFloat(m_sGmapLongitude);
		
		return f;
	}

	public String speed() {
		return m_sSpeed;
	}

	public float speedF(){
		float f = 0;
		// The spd value is stored in tenths, so "125" becomes 12.5.
		if (!m_sSpeed.equalsIgnoreCase(INVALID_VAL))
			f = Float.parseFloat(m_sSpeed)/10.0f;
		
		return f;
	}
	
	public String direction() {
		return m_sDirection;
	}
	
	public float directionF(){
		float f = 0;
		// Dividing by 1.0f leaves the value unchanged, so "270" gives 270.0.
		if (!m_sDirection.equalsIgnoreCase(INVALID_VAL))
			f = Float.parseFloat(m_sDirection)/1.0f;
		
		return f;
	}
	
	public String bat() { 
		return m_bat;
	}

	public String devTag() {
		return m_sDevTag;
	}

	public String mileage() { 
		return m_sMileage;
	}

	public String contact() {
		return m_sContact;
	}

	public String iconUrl(){
		return m_sIconUrl;
	}

	/**
	 * Sets every string field except m_bat to INVALID_VAL and both flags to false. Each
	 * constructor calls this before parsing, so missing keys leave a marker that can be detected
	 * instead of null.
	 */
	private void reset() {
		// 重置数据
		m_sDid = INVALID_VAL;                            // 终端ID
		m_sPermission = false;                           // 终端权限 31:读取写入
		m_sName = INVALID_VAL;
		m_sProtocol = INVALID_VAL;                       // 终端协议
		m_sZone = INVALID_VAL;                           // 时区
		m_sLang = INVALID_VAL;                           // 语言
		m_sStatus = INVALID_VAL;                         // 状态
		m_sAliases = INVALID_VAL;                        // 辅助号 手机号码
		m_sModelId = INVALID_VAL;                        // 型号id
		m_sModelName = INVALID_VAL;                      // 型号名称
		m_sModelFuntion = INVALID_VAL;                   // 型号属性
		
		m_sTimeRegister = INVALID_VAL;                   // 注册时间
		m_sTimePay = INVALID_VAL;                        // 支付时间
		m_sTimeExpired = INVALID_VAL;                    // 到期时间
		m_bExpire = false;                               // 是否过期
		m_sSignalLev = INVALID_VAL;                      // 信号等级
		
		m_sTimeGps = INVALID_VAL;                        // Gps时间
		m_sGpsTag = INVALID_VAL;                         // Gps状态
		m_sBmapLongitude = INVALID_VAL;                  // 百度经度
		m_sBmapLatitude = INVALID_VAL;                   // 百度纬度
		m_sGmapLongitude = INVALID_VAL;                  // 实际经度
		m_sGmapLatitude = INVALID_VAL;                   // 实际纬度
		
		m_sSpeed = INVALID_VAL;                          // 速度
		m_sDirection = INVALID_VAL;                      // 方位
		m_sDevTag = INVALID_VAL;                         // 设备标志
		m_sMileage = INVALID_VAL;
		m_sContact = INVALID_VAL;
		m_sIconUrl = INVALID_VAL;                        // 图标文件
		m_sTimeUpload = INVALID_VAL;                     // 上传时间
	}

	/**
	 * Any exception from JSON.parseObject is caught and printed. In that case parser(JSONObject)
	 * never runs, so expireDay stays at its default of 31.
	 */
	private void parser(String str) {		
		JSONObject obj;

		try {
			obj = JSON.parseObject(str);
			parser(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies each key only if the record holds it, so a missing key keeps the value reset gave. A
	 * JSONException part way through keeps the fields already copied and leaves the rest at their
	 * defaults.
	 */
	private void parser(JSONObject obj) {
		if (null != obj) {
			try {
				if (obj.containsKey(TK_KEY_DID))
					m_sDid = obj.getString(TK_KEY_DID);
				
				// Compares the value as a string, so the number 31 and the string "31" both match
				// once getString has turned the value into text.
				if (obj.containsKey(TK_KEY_PERMISSION))
					m_sPermission = "31".equals(obj.getString(TK_KEY_PERMISSION));
				
				if (obj.containsKey(TK_KEY_NAME))
					m_sName = obj.getString(TK_KEY_NAME);
				
				if (obj.containsKey(TK_KEY_PROTOCOL))
					m_sProtocol = obj.getString(TK_KEY_PROTOCOL);
				
				if (obj.containsKey(TK_KEY_STATUS))
					m_sStatus = obj.getString(TK_KEY_STATUS);
				
				if (obj.containsKey(TK_KEY_ZONE))
					m_sZone = obj.getString(TK_KEY_ZONE);
				
				if (obj.containsKey(TK_KEY_LANG))
					m_sLang = obj.getString(TK_KEY_LANG);

				if (obj.containsKey(TK_KEY_ALIASES))
					m_sAliases = obj.getString(TK_KEY_ALIASES);
				
				// 获取终端型号信息
				if (obj.containsKey(TK_KEY_MODEL_ID))
					m_sModelId = obj.getString(TK_KEY_MODEL_ID);
				
				if (obj.containsKey(TK_KEY_MODEL_NAME))
					m_sModelName = obj.getString(TK_KEY_MODEL_NAME);
				
				if (obj.containsKey(MAVAL))
					m_sModelFuntion = obj.getString(MAVAL);
				
				if (obj.containsKey(TK_KEY_TIME_REG))
					m_sTimeRegister = obj.getString(TK_KEY_TIME_REG);
				
				if (obj.containsKey(TK_KEY_TIME_PAY))
					m_sTimePay = obj.getString(TK_KEY_TIME_PAY);
				
				if (obj.containsKey(TK_KEY_TIME_EXPIRED))
					m_sTimeExpired = obj.getString(TK_KEY_TIME_EXPIRED);

				// Only the integer 1 marks the record as expired. 0, any other number, or an
				// absent value leaves it false.
				if (obj.containsKey(TK_KEY_EXPIRE))
					m_bExpire = (1 == obj.getIntValue(TK_KEY_EXPIRE));

				if (obj.containsKey(TK_KEY_SIGNAL_LEVEL))
					m_sSignalLev = obj.getString(TK_KEY_SIGNAL_LEVEL);
				
				if (obj.containsKey(TK_KEY_GPS_TIME))
		    		m_sTimeGps = obj.getString(TK_KEY_GPS_TIME);

				if (obj.containsKey(TK_KEY_GPS_TAG))
					m_sGpsTag = obj.getString(TK_KEY_GPS_TAG);
				
				if (obj.containsKey(TK_KEY_BMAP_LNG)) 
					m_sBmapLongitude = obj.getString(TK_KEY_BMAP_LNG);

				if (obj.containsKey(TK_KEY_BMAP_LAT))
					m_sBmapLatitude = obj.getString(TK_KEY_BMAP_LAT);

				if (obj.containsKey(TK_KEY_GMAP_LNG))
					m_sGmapLongitude = obj.getString(TK_KEY_GMAP_LNG);
				
				if (obj.containsKey(TK_KEY_GMAP_LAT))
					m_sGmapLatitude = obj.getString(TK_KEY_GMAP_LAT);

				if (obj.containsKey(TK_KEY_SPEED))
					m_sSpeed = obj.getString(TK_KEY_SPEED);

				if (obj.containsKey(TK_KEY_DIRECTION))
					m_sDirection = obj.getString(TK_KEY_DIRECTION);

				if (obj.containsKey(TK_KEY_DEV_TAG))
					m_sDevTag = obj.getString(TK_KEY_DEV_TAG);

				if (obj.containsKey(TK_KEY_MILEAGE))
					m_sMileage = obj.getString(TK_KEY_MILEAGE);

				if (obj.containsKey(TK_KEY_CONTACT))
					m_sContact = obj.getString(TK_KEY_CONTACT);

				if (obj.containsKey(TK_KEY_ICON))
					m_sIconUrl = obj.getString(TK_KEY_ICON);

				if (obj.containsKey((TK_KEY_TIME_UPLOAD)))
					m_sTimeUpload = obj.getString(TK_KEY_TIME_UPLOAD);
				// cmd_tmp takes priority over cmd_v, and cmd stays 0 when neither key is present.
				int cmd = 0;
				if (obj.containsKey(TK_KEY_CMD_TMP_VERSION))
					cmd = obj.getIntValue(TK_KEY_CMD_TMP_VERSION);
				else if (obj.containsKey(TK_KEY_CMD_VERSION))
					cmd = obj.getIntValue(TK_KEY_CMD_VERSION);
				Log.i("tracker",m_sName + "-----"+cmd );
				// Reads the bits on their own. For example, cmd=5 sets both flags, cmd=4 sets only
				// m_isNewCmd, and cmd=1 sets only m_cmdVersion.
				m_cmdVersion = ((cmd & 1) > 0);
				m_isNewCmd = ((cmd & 4) > 0);

				// The battery level is the one value read from the nested ext object rather than
				// from the top level.
				if (obj.containsKey(TK_KEY_EXT)) {
					JSONObject ext = obj.getJSONObject(TK_KEY_EXT);
					if (ext != null && ext.containsKey(TK_KEY_BAT))
						m_bat = ext.getString(TK_KEY_BAT);
				}			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs after the try block, so the day count is worked out even when parsing stops part
		// way or obj is null.
		initExpireDay();
	}
	
	/**
	 * Works out the whole days from now until the yyyy-MM-dd expiry date, but only for trackers
	 * whose permission flag is set.
	 */
	private void initExpireDay(){
		if(m_sPermission){
			String timeExpired = m_sTimeExpired;
			if(timeExpired == null || "".equals(timeExpired)){
				return;
			}
			// The parsed date is taken as midnight in the device's default time zone, so the day
			// count is measured against that moment.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			Date today = new Date();
			try {
				long time = simpleDateFormat.parse(m_sTimeExpired).getTime()-today.getTime();
				// The division drops any fraction and rounds toward zero. For example, 2.5 days
				// ahead gives 2, 0.4 days ahead gives 0, and a date 1.5 days past gives -1.
				expireDay = (int) (time/(24*60*60*1000));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
