/*
 * Wraps a JSON reply and copies its known keys into fields: token data (ret, pay_token, pf,
 * openid, expires_in, pfkey, msg, access_token) and profile data (nickname, gender, level, vip
 * flags, picture urls). The constructor does all the parsing once, and the accessors only return
 * the copied values without touching the JSON again. A missing key leaves "" for strings and -1
 * for the two integers, so callers test for these values rather than for null.
 */
package com.util;

import org.json.JSONException;
import org.json.JSONObject;

public class QqConnectJson {
	/**
	 * These are the key names looked up in the reply. The INT_ prefix marks the two keys read with
	 * getInt; the rest are read with getString.
	 */
	public static final String INT_RET = "ret";
	public static final String STR_PAY_TOKEN = "pay_token";
	public static final String STR_PF = "pf";
	public static final String STR_OPEN_ID = "openid";
	public static final String STR_EXPIRES_IN = "expires_in";
	public static final String STR_PF_KEY = "pfkey";
	public static final String STR_MSG = "msg";
	public static final String STR_ACCESS_TOKEN = "access_token";

	public static final String STR_USR_INFO_is_yellow_year_vip = "is_yellow_year_vip";
	public static final String STR_USR_INFO_figureurl_qq_1 = "figureurl_qq_1";
	public static final String STR_USR_INFO_figureurl_qq_2 = "figureurl_qq_2";
	public static final String STR_USR_INFO_nickname = "nickname";
	public static final String STR_USR_INFO_yellow_vip_level = "yellow_vip_level";
	public static final String INT_USR_INFO_is_lost = "is_lost";
	public static final String STR_USR_INFO_figureurl = "figureurl";
	public static final String STR_USR_INFO_figureurl_1 = "figureurl_1";
	public static final String STR_USR_INFO_figureurl_2 = "figureurl_2";
	public static final String STR_USR_INFO_vip = "vip";
	public static final String STR_USR_INFO_level = "level";
	public static final String STR_USR_INFO_is_yellow_vip = "is_yellow_vip";
	public static final String STR_USR_INFO_gender = "gender";
	
	/**
	 * Kept only so toString can print the whole reply.
	 */
	private JSONObject m_json;
	private int m_iRet;
	private String m_szPayToken;
	private String m_szPf;
	private String m_szOpenId;
	private String m_szExpiresIn;
	private String m_szPfKey;
	private String m_szMsg;
	private String m_szAccessToken;
	
	private String m_sz_is_yellow_year_vip;
	private String m_sz_figureurl_qq_1;
	private String m_sz_figureurl_qq_2;
	private String m_sz_nickname;
	private String m_sz_yellow_vip_level;
	private int m_i_is_lost;
	private String m_sz_figureurl;
	private String m_sz_figureurl_1;
	private String m_sz_figureurl_2;
	private String m_sz_vip;
	private String m_sz_level;
	private String m_sz_is_yellow_vip;
	private String m_sz_gender;
	
	/**
	 * Defaults are assigned before the null check, so a null reply still gives an object with
	 * every field empty or -1.
	 */
	public QqConnectJson(JSONObject obj) {
		m_json = obj;
		m_iRet = -1;
		m_szPayToken ="";
		m_szPf = "";
		m_szOpenId = "";
		m_szExpiresIn = "";
		m_szPfKey = "";
		m_szMsg = "";
		m_szAccessToken = "";
		
		m_sz_is_yellow_year_vip = "";
		m_sz_figureurl_qq_1 = ""; 
		m_sz_figureurl_qq_2 = "";
		m_sz_nickname = "";
		m_sz_yellow_vip_level = "";
		m_i_is_lost = -1;
		m_sz_figureurl = "";
	    m_sz_figureurl_1 = "";
	    m_sz_figureurl_2 = "";
	    m_sz_vip = "";
	    m_sz_level = "";
	    m_sz_is_yellow_vip = "";
	    m_sz_gender = "";
		
		if(null == obj)
			return;
		// Each key is copied only if has() reports it, so an absent key keeps its default. All
		// reads share one try block. If one read throws JSONException, for example getInt on a ret
		// that is not a number, the remaining keys are skipped and keep their defaults, while
		// those already read stay set.
		try {
			if(m_json.has(INT_RET))
				m_iRet = m_json.getInt(INT_RET);
			if(m_json.has(STR_PAY_TOKEN))
				m_szPayToken = m_json.getString(STR_PAY_TOKEN);
			if(m_json.has(STR_PF))
				m_szPf = m_json.getString(STR_PF);
			if(m_json.has(STR_OPEN_ID))
				m_szOpenId = m_json.getString(STR_OPEN_ID);
			if(m_json.has(STR_EXPIRES_IN))
				m_szExpiresIn = m_json.getString(STR_EXPIRES_IN);
			if(m_json.has(STR_PF_KEY))
				m_szPfKey = m_json.getString(STR_PF_KEY);
			if(m_json.has(STR_MSG))
				m_szMsg = m_json.getString(STR_MSG);
			if(m_json.has(STR_ACCESS_TOKEN))
				m_szAccessToken = m_json.getString(STR_ACCESS_TOKEN);
			
			//QQ_info
			if(m_json.has(STR_USR_INFO_is_yellow_year_vip))
				m_sz_is_yellow_year_vip = m_json.getString(STR_USR_INFO_is_yellow_year_vip);
			if(m_json.has(STR_USR_INFO_figureurl_qq_1))
				m_sz_figureurl_qq_1 = m_json.getString(STR_USR_INFO_figureurl_qq_1);
			if(m_json.has(STR_USR_INFO_figureurl_qq_2))
				m_sz_figureurl_qq_2 = m_json.getString(STR_USR_INFO_figureurl_qq_2);
			if(m_json.has(STR_USR_INFO_nickname))
				m_sz_nickname = m_json.getString(STR_USR_INFO_nickname);
			if(m_json.has(STR_USR_INFO_yellow_vip_level))
				m_sz_yellow_vip_level = m_json.getString(STR_USR_INFO_yellow_vip_level);
			if(m_json.has(INT_USR_INFO_is_lost))
				m_i_is_lost = m_json.getInt(INT_USR_INFO_is_lost);
			if(m_json.has(STR_USR_INFO_figureurl))
				m_sz_figureurl = m_json.getString(STR_USR_INFO_figureurl);
			if(m_json.has(STR_USR_INFO_figureurl_1))
				m_sz_figureurl_1 = m_json.getString(STR_USR_INFO_figureurl_1);
			if(m_json.has(STR_USR_INFO_figureurl_2))
				m_sz_figureurl_2 = m_json.getString(STR_USR_INFO_figureurl_2);
			if(m_json.has(STR_USR_INFO_vip))
				m_sz_vip = m_json.getString(STR_USR_INFO_vip);
			if(m_json.has(STR_USR_INFO_level))
				m_sz_level = m_json.getString(STR_USR_INFO_level);
			if(m_json.has(STR_USR_INFO_is_yellow_vip))
				m_sz_is_yellow_vip = m_json.getString(STR_USR_INFO_is_yellow_vip);
			if(m_json.has(STR_USR_INFO_gender))
				m_sz_gender = m_json.getString(STR_USR_INFO_gender);

		} catch (JSONException e) {
			// The error is only printed; the constructor returns normally and no exception reaches
			// the caller.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns -1 when ret was missing, when the reply was null, or when reading it failed.
	 */
	public int ret() {
		return m_iRet;
	}
	
	public String PayToken() {
		return m_szPayToken;
	}
	
	public String Pf() {
		return m_szPf;
	}
	
	public String OpenId() {
		return m_szOpenId;
	}
	
	public String ExpiresIn() {
		return m_szExpiresIn;
	}
	
	public String PfKey() {
		return m_szPfKey;
	}
	
	public String Msg() {
		return m_szMsg;
	}
	
	public String AccessToken() {
		return m_szAccessToken;
	}
	
	public String usrInfo_is_yellow_year_vip() {
		return m_sz_is_yellow_year_vip;
	}
	
	public String usrInfo_figureurl_qq_1() {
		return m_sz_figureurl_qq_1;
	}
	
	public String usrInfo_figureurl_qq_2() {
		return m_sz_figureurl_qq_2;
	}
	
	public String usrInfo_nickname() {
		return m_sz_nickname;
	}
	
	public String usrInfo_yellow_vip_level() {
		return m_sz_yellow_vip_level;
	}
	
	/**
	 * Returns -1 when is_lost was absent or could not be read.
	 */
	public int usrInfo_is_lost() {
		return m_i_is_lost;
	}
	
	public String usrInfo_figureurl() {
		return m_sz_figureurl;
	}
	
	public String usrInfo_figureurl_1() {
		return m_sz_figureurl_1;
	}
	
	public String usrInfo_figureurl_2() {
		return m_sz_figureurl_2;
	}
	
	public String usrInfo_vip() {
		return m_sz_vip;
	}
	
	public String usrInfo_level() {
		return m_sz_level;
	}
	
	public String usrInfo_is_yellow_vip() {
		return m_sz_is_yellow_vip;
	}
	
	public String usrInfo_gender() {
		return m_sz_gender;
	}
	
	/**
	 * Returns the same msg value as Msg(); there is no separate profile message field.
	 */
	public String usrInfo_msg() {
		return m_szMsg;
	}
	
	/**
	 * Returns the literal "null" for a null reply, otherwise the JSON text of the whole original
	 * object.
	 */
	@Override
	public String toString() {
    	if(null == m_json)
    		return "null";
    	else
    		return m_json.toString();
    }
}
