/*
 * Wraps an AsyncHttpClient so that each server call is one method. The method cancels pending
 * work, packs its arguments into form fields, records the target URL and posts asynchronously.
 * Results reach the caller only through the supplied response handler. Endpoint URLs are static
 * fields built from one base address by setSvrBase, so a base change made through any instance is
 * seen by all instances. The constructor sets a default base before any request can be made. Every
 * request method calls cancelRequests first, so starting a new request cancels what this client
 * still has running for the same context.
 */
package com.evraRex;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

public class SvrRequestParams {

	/**
	 * Form-field names sent to the server. Several groups reuse the same wire name, such as "uid"
	 * or "did", so these constants differ only in which request they belong to.
	 */
	private static final String	KEY_RESET_PASSW_EMAIL					= "em";
	private static final String	KEY_RESET_PASSW_UID						= "uid";

	private static final String	KEY_DEV_REGISTER_EXTRAS_IMEI			= "imei";
	private static final String	KEY_DEV_REGISTER_EXTRAS_CODE			= "code";
	
	private static final String	KEY_DEV_REGISTER_EXTRAS					= "json";
	private static final String	KEY_DEV_REGISTER_UID					= "uid";

	private static final String	KEY_USR_REGISTER_EXTRAS					= "json";
	private static final String	KEY_USR_REGISTER_UID					= "uid";
	
	private static final String	KEY_EMAIL								= "t";

	private static final String	KEY_LOGIN_OPEN							= "open";
	private static final String	KEY_LOGIN_MARK							= "mrk";
	private static final String	KEY_LOGIN_TYPE							= "type";
	private static final String	KEY_LOGIN_USR							= "uid";
	private static final String	KEY_LOGIN_PASSWORD						= "pwd";

	private static final String	KEY_QUERY_PLAYBACK_DURATION_FROM		= "st";
	private static final String	KEY_QUERY_PLAYBACK_DURATION_TO			= "et";
	private static final String	KEY_QUERY_PLAYBACK_DID					= "did";

	private static final String	KEY_QUERY_OBD_INFO_USR					= "uid";
	private static final String	KEY_QUERY_OBD_INFO_DID					= "did";
	private static final String	KEY_QUERY_OBD_INFO_DTP					= "dtp";

	private static final String	KEY_OBD_HISTORY_USR						= "uid";
	private static final String	KEY_OBD_HISTORY_DTP						= "dtp";
	private static final String	KEY_OBD_HISTORY_END_TIME				= "et";
	private static final String	KEY_OBD_HISTORY_DID						= "did";
	private static final String	KEY_OBD_HISTORY_START_TIME				= "st";

	private static final String	KEY_OBD_NOTE_USR						= "uid";
	private static final String	KEY_OBD_NOTE_DID						= "did";
	private static final String	KEY_OBD_NOTE_END_TIME					= "et";
	private static final String	KEY_OBD_NOTE_START_TIME					= "st";

	public static final String	KEY_GET_ALL_DEV_NAME					= "uid";
	public static final String	KEY_QUERY_TRACK_DID						= "dl";
	private static final String	KEY_QUERY_USR_NAME						= "uid";

	
	private static final String	KEY_GET_DEV_INFO_PAR_UID				= "uid";
	private static final String	KEY_GET_DEV_INFO_PAR_DID				= "did";

	private static final String	KEY_SET_DEV_INFO_PAR_JSON				= "json";
	private static final String KEY_SET_DEV_INFO_PAR_DID				= "did";
	private static final String KEY_SET_DEV_INFO_PAR_UID				= "uid";
	/**
	 * Name of a field inside the JSON text, not a form field. It is public so code outside this
	 * class can use it when building the JSON string that ahcToSetDevInfo posts.
	 */
	public static final String 	KEY_SET_DEV_INFO_PAR_JSON_SUB_NAME		= "dname";

	private static final String	KEY_SET_RELATION_PAR_JSON				= "json";
	private static final String	KEY_SET_RELATION_PAR_UID				= "uid";
	/**
	 * Field names inside the relation JSON that ahcToSetRelation posts as one opaque string. They
	 * are public for the same reason as the device-name key above.
	 */
	public static final String	KEY_SET_RELATION_PAR_JSON_SUB_ACT		= "action";
	public static final String	KEY_SET_RELATION_PAR_JSON_SUB_DATA		= "data";

	private static final String	KEY_SEND_CMD_CONTEXT					= "par";
	private static final String	KEY_SEND_CMD_USR						= "uid";
	private static final String	KEY_SEND_CMD_DEV_ID						= "did";
	private static final String	KEY_SEND_CMD_DEV_PROTOCOL				= "dtp";
	private static final String	KEY_SEND_CMD_ID							= "ord";
	private static final String KEY_SEND_CMD_DEVNAME					= "dname";
	private static final String KEY_SEND_CMD_TIME						= "time";
	private static final String KEY_SEND_CMD_NUMBER						= "cmdnumber";
	private static final String KEY_SEND_CMD_ACCTTYPE					= "acttype";
	private static final String KEY_SEND_CMD_PLATFORM					= "platform";
	
	private static final String KEY_BIND_ACCOUNT_TYPE					= "type";
	private static final String KEY_BIND_ACCOUNT_OPEN					= "open";
	private static final String KEY_BIND_ACCOUNT_USR					= "uid";
	private static final String KEY_BIND_ACCOUNT_PASSWORD				= "pwd";
	
	private static final String KEY_GET_DTC_LANG						= "lng";
	private static final String KEY_GET_DTC_DID							= "did";
	
  private static final String KEY_PUSH_DID                            = "did";
  private static final String KEY_PUSH_UID                            = "uid";
  private static final String KEY_PUSH_JSON                           = "json";

	private static final String KEY_DEV_TEL_NUM_TEL						= "tel";
	private static final String KEY_DEV_TEL_NUM_DID						= "did";
	private static final String KEY_DEV_TEL_NUM_UID						= "uid";
	/**
	 * Values of the "action" field that tell the single action.php endpoint whether to read or to
	 * write a device phone number.
	 */
	private static final String KEY_DEV_TEL_NUM_ACTION_SET				= "app_setdevtelnum";
	private static final String KEY_DEV_TEL_NUM_ACTION_GET				= "app_getdevtelnum";
	private static final String KEY_DEV_TEL_NUM_ACTION					= "action";
	
	/**
	 * 服务器接口
	 */
	public static final String XIANGGANG_SERVER                         = "http://a-hk.server.example";
	public static final String HANGZHOU_SERVER                         = "http://a-hk.server.example";
	/**
	 * Base address last passed to setSvrBase, shared by all instances. ahcToSendCmd checks it for
	 * "hk" to choose the command endpoint.
	 */
	private static String	SVR_BASE								= null;
	/**
	 * SVR_BASE_URL ends in "/data/sql/" and prefixes the per-script URLs. SVR_BASE_URL_2 is the
	 * single action.php endpoint, where the "action" field selects the operation.
	 */
	public static String	SVR_BASE_URL							= null;	
	private static String	SVR_BASE_URL_2							= null;
	private static String	KEY_ACTION								= "action";

	/**
	 * Full endpoint URLs, null until setSvrBase or setLoginBase fills them. Being static, they are
	 * shared by every instance.
	 */
	private static String	URL_LOGIN_PHP							= null;
	public static String	URL_GET_ALL_DEV_PHP						= null;
	public static String	URL_QUERY_TRACK_PHP						= null;
	private static String	URL_QUERY_PLAYBACK_PHP					= null;
	public static String	URL_USR_REGISTER_PHP					= null;
	private static String	URL_DEV_REGISTER_PHP					= null;
	private static String	URL_RESET_PASSW_PHP						= null;
	private static String	URL_GET_DEV_INFO_PHP					= null;
	private static String	URL_SET_DEV_INFO_PHP					= null;
	private static String	URL_SET_RELATION_PHP					= null;
	private static String	URL_QUERY_USR_PHP						= null;
	public static String	URL_SEND_CMD_PHP						= null;
	public static String	URL_SEND_CMD_NEW_PHP					= null;
	public static String	URL_SEND_CMD_PHP_UDP					= null;
	private static String	URL_QUERY_OBD_INFO_PHP					= null;
	private static String	URL_OBD_HISTORY_PHP						= null;
	private static String	URL_OBD_NOTE_PHP						= null;
	private static String	URL_BIND_ACCOUNT_PHP					= null;
	private static String	URL_GET_DTC_PHP							= null;
	private static String 	URL_PUSH_GET_PHP						= null;
	private static String 	URL_PUSH_SET_PHP						= null;
	public static String	URL_CHECK_EMAIL							= null;
	public static String	URL_UPDATE_PASSWORD						= null;
	/**
	 * Time in epoch milliseconds of the last cancelRequests call, or of construction.
	 * cancelRequests compares against it to decide whether to replace the client.
	 */
	private long last_request = 0;
	private AsyncHttpClient	m_asyncHttpClient						= null;
	private Context			m_context								= null;
	/**
	 * URL of the most recent request, assigned just before each post.
	 */
	private String			m_szLastUrl								= "";
	/**
	 * Timeout in seconds, kept so that a replacement client created in cancelRequests gets the
	 * same value.
	 */
	private int				m_nTimeOut								= 35;

	/**
	 * Creates the client, then applies a 35-second timeout and the default base. setSvrBase is
	 * static, so constructing an instance also resets the shared URLs seen by every other
	 * instance.
	 */
	public SvrRequestParams(Context context) {
		last_request = System.currentTimeMillis();
		m_asyncHttpClient = new AsyncHttpClient();
		setContext(context);
		setTimeOut(35);
		setSvrBase(HANGZHOU_SERVER);
	}
	
	/**
	 * 设置超时时间
	 * @param nSeconds
	 */
	public void setTimeOut(int nSeconds) {
		// The client takes milliseconds, so for example 35 seconds becomes 35000.
		m_nTimeOut = nSeconds;
		m_asyncHttpClient.setTimeout(nSeconds*1000);
	}

	/**
	 * 设置Context
	 * @param context
	 */
	public void setContext(Context context) {
		// Context passed with every post and used as the key when pending requests are cancelled.
		m_context = context;
	}

	/**
	 * 取消请求
	 */
	public void cancelRequests() {
		// The path taken depends on the gap since the previous call. More than 120 seconds
		// (120*1000 ms) cancels and then discards the whole client; otherwise the existing client
		// is kept. Example: calls at 0 s and 130 s take the first path, and calls at 0 s and 60 s
		// take the second.
		long cur = System.currentTimeMillis();
		if( cur - last_request > 120*1000 ) {
			m_asyncHttpClient.cancelRequests(m_context, true);
			// A fresh client starts with default settings, so the stored timeout must be reapplied
			// straight after creating it.
			m_asyncHttpClient = new AsyncHttpClient();
			setTimeOut(m_nTimeOut);
		}
		else {
			if(!"".equals(m_szLastUrl)) {
				m_szLastUrl = "";
				m_asyncHttpClient.delete(m_context, m_szLastUrl, new AsyncHttpResponseHandler() {
					
				});
			}
			
			// The true flag asks the client to interrupt requests that are already running, not
			// only queued ones.
			m_asyncHttpClient.cancelRequests(m_context, true);
		}
		// Updated on both paths, so the 120-second window is measured from the previous call, not
		// from the last client replacement.
		last_request = cur;
	}

	@SuppressWarnings("unused")
	public void ahcToLogin(String szUsr, String szPassW, String szMark, String szType, String szOpen,
							AsyncHttpResponseHandler rspHdlr) {
		// szUsr, szPassW, szType and szOpen are each sent only when non-empty. They must not be
		// null, because equals is called on them. szMark is always sent.
		cancelRequests();
		RequestParams rParamsLogin = new RequestParams();
		if(!szUsr.equals("")) {
			rParamsLogin.add(KEY_LOGIN_USR, szUsr);
		}
		if(!szPassW.equals("")) {
			rParamsLogin.add(KEY_LOGIN_PASSWORD, szPassW);
		}
		rParamsLogin.add(KEY_LOGIN_MARK, szMark);
		if(!szType.equals("")) {
			rParamsLogin.add(KEY_LOGIN_TYPE, szType);
		}
		// A non-empty szOpen also resets the shared base to HANGZHOU_SERVER before the URL is read
		// below. That rebuilds URL_LOGIN_PHP and overrides any address set by setLoginBase.
		if(!szOpen.equals("")) {
			rParamsLogin.add(KEY_LOGIN_OPEN, szOpen);
			setSvrBase(HANGZHOU_SERVER);
		}
    m_szLastUrl = URL_LOGIN_PHP;
		m_asyncHttpClient.post(m_context, URL_LOGIN_PHP, rParamsLogin, rspHdlr);
	}

	public void ahcToGetAllDev(String szUsr, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_GET_ALL_DEV_NAME, szUsr); // 用户名

		m_szLastUrl = URL_GET_ALL_DEV_PHP;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}

	public void ahcToQueryTrack(String szDid, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		Log.i("testMonitor", "szDid = "+szDid);
		RequestParams rParams = new RequestParams();
		// Sent under the literal key "did", not through KEY_QUERY_TRACK_DID.
		rParams.add("did", szDid);

		m_szLastUrl = URL_QUERY_TRACK_PHP;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}
	
	public void ahcToQueryLastObdInfo(String szUsr, String szDid, String szDevProtocol, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_QUERY_OBD_INFO_USR, szUsr);
		rParams.add(KEY_QUERY_OBD_INFO_DID, szDid);
		rParams.add(KEY_QUERY_OBD_INFO_DTP, szDevProtocol);

		m_szLastUrl = URL_QUERY_OBD_INFO_PHP;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}

	/**
	 * Start and end times are passed through as the caller's strings. No format or ordering check
	 * happens here.
	 */
	public void ahcToGetObdHistory(String szUsr, String szDid, String szDevProtocol, String szStartTime, String szEndTime, AsyncHttpResponseHandler rspHdlr){
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_OBD_HISTORY_USR, szUsr);
		rParams.add(KEY_OBD_HISTORY_DID, szDid);
		rParams.add(KEY_OBD_HISTORY_DTP, szDevProtocol);
		rParams.add(KEY_OBD_HISTORY_START_TIME, szStartTime);
		rParams.add(KEY_OBD_HISTORY_END_TIME, szEndTime);

		m_szLastUrl = URL_OBD_HISTORY_PHP;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}

	public void ahcToGetObdNote(String szUsr, String szDid, String szStartTime, String szEndTime, AsyncHttpResponseHandler rspHdlr){
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_OBD_NOTE_USR, szUsr);
		rParams.add(KEY_OBD_NOTE_DID, szDid);
		rParams.add(KEY_OBD_NOTE_START_TIME, szStartTime);
		rParams.add(KEY_OBD_NOTE_END_TIME, szEndTime);

		m_szLastUrl = URL_OBD_NOTE_PHP;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}

	public void ahcToQueryPlayBack(String szDid, String szTimeFrom, String szTimeTo, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_QUERY_PLAYBACK_DID, szDid);
		rParams.add(KEY_QUERY_PLAYBACK_DURATION_FROM, szTimeFrom);
		rParams.add(KEY_QUERY_PLAYBACK_DURATION_TO, szTimeTo);
		Log.i("SvrRequestParams","ahcToQueryPlayBack("+szDid+", "+szTimeFrom+", "+szTimeTo+")");
		m_szLastUrl = URL_QUERY_PLAYBACK_PHP;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}

	public void ahcToQueryUser(String szUsr, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_QUERY_USR_NAME, szUsr);

		m_szLastUrl = URL_QUERY_USR_PHP;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}

	public void ahcToSendCmd(String szUsr, String szDevId, String szDevProtocol, String szCmdContext, String szCmdId,
        AsyncHttpResponseHandler rspHdlr) {
	  ahcToSendCmd(szUsr, szDevId, szDevProtocol, szCmdContext, szCmdId, false, "", "", rspHdlr);
	}
												
	/**
	 * Always sends uid, did, dtp, par and ord; cmdVersion then chooses the endpoint and any extra
	 * fields.
	 */
	public void ahcToSendCmd(String szUsr, String szDevId, String szDevProtocol, String szCmdContext, String szCmdId, boolean cmdVersion,
												String szDevName, String cmdNumber, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_SEND_CMD_USR, szUsr);
		rParams.add(KEY_SEND_CMD_DEV_ID, szDevId);
		rParams.add(KEY_SEND_CMD_DEV_PROTOCOL, szDevProtocol);
		rParams.add(KEY_SEND_CMD_CONTEXT, szCmdContext);
		rParams.add(KEY_SEND_CMD_ID, szCmdId);
		long timemillis = System.currentTimeMillis();
		// With cmdVersion set and a base containing "hk", the UDP endpoint is used and none of the
		// extra fields are added. SVR_BASE must be non-null here, which the constructor ensures by
		// calling setSvrBase.
		if(cmdVersion && SVR_BASE.contains("hk")) {
		  m_szLastUrl = URL_SEND_CMD_PHP_UDP;
		} else if(cmdVersion) {
			// Other bases with cmdVersion set get five extra fields. acttype is "get" when the
			// command text contains "?" and "set" otherwise. For example, "ABC?" gives "get" and
			// "ABC,1" gives "set".
			rParams.add(KEY_SEND_CMD_DEVNAME, szDevName);
			rParams.add(KEY_SEND_CMD_NUMBER, cmdNumber);
			rParams.add(KEY_SEND_CMD_ACCTTYPE, szCmdContext.contains("?") ? "get" : "set");
			rParams.add(KEY_SEND_CMD_PLATFORM, "android");
			// Epoch milliseconds, taken once before branching, so the logged time matches the one
			// sent.
			rParams.add(KEY_SEND_CMD_TIME, timemillis+"");
			m_szLastUrl = URL_SEND_CMD_NEW_PHP;
		} else {
		  m_szLastUrl = URL_SEND_CMD_PHP;
		}
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
		
		// Logged after posting. The second line lists the fields by their wire names, including
		// extras that the other two branches did not send.
		Log.i("SvrRequestParams", "rParams=: "+rParams.toString() + "m_szLastUrl="+m_szLastUrl+"m_context="+m_context);
		Log.i("SvrRequestParams", "uid = "+szUsr+","+"did"+" = "+szDevId+","+"dtp"+" = "+szDevProtocol+","+
							"par"+" = "+szCmdContext+","+"ord"+" = "+szCmdId+","+"dname"+" = "+szDevName+","+
							"cmdnumber"+" = "+cmdNumber+","+"acttype"+" = "+(szCmdContext.contains("?") ? "get" : "set")+","+
							"time"+" = "+timemillis);
	}

	/**
	 * imei and key go under literal field names. szJsonExtras is posted as text the caller has
	 * already encoded.
	 */
	public void ahcToUsrRegister(String key, String imei, String szUsr, String szJsonExtras,
								AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_USR_REGISTER_UID, szUsr);
		rParams.add("imei", imei);
		rParams.add("key", key);
		rParams.add(KEY_USR_REGISTER_EXTRAS, szJsonExtras);

		m_szLastUrl = URL_USR_REGISTER_PHP;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}

	public void ahcToDevRegister(String szUsr, String szImei, String szCode, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		// The extras are assembled as JSON text by concatenation, with values inserted unchanged.
		// Example: imei "123" and code "9" give {"imei":"123","code":"9"}.
		String szJsonExtras = "";
		szJsonExtras += "{";
		szJsonExtras += "\"" + KEY_DEV_REGISTER_EXTRAS_IMEI + "\":\"" + szImei + "\",";
		szJsonExtras += "\"" + KEY_DEV_REGISTER_EXTRAS_CODE + "\":\"" + szCode + "\"";
		szJsonExtras += "}";

		RequestParams rParams = new RequestParams();
		rParams.add(KEY_DEV_REGISTER_UID, szUsr);
		rParams.add(KEY_DEV_REGISTER_EXTRAS, szJsonExtras);

		m_szLastUrl = URL_DEV_REGISTER_PHP;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}

	public void ahcToGetResetPassWordUrl(String szUsr, String szEmail, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_RESET_PASSW_UID, szUsr);
		rParams.add(KEY_RESET_PASSW_EMAIL, szEmail);

		m_szLastUrl = URL_RESET_PASSW_PHP;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}

	public void ahcToGetDevInfo(String szUsr, String szDevId, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_GET_DEV_INFO_PAR_UID, szUsr);
		rParams.add(KEY_GET_DEV_INFO_PAR_DID, szDevId);

		m_szLastUrl = URL_GET_DEV_INFO_PHP;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}
	
	/**
	 * Uses the shared action.php endpoint instead of a dedicated script. The action value
	 * app_getdevtelnum selects the read, and only the device id is needed.
	 */
	public void ahcToGetDevNum(String szDevId, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_DEV_TEL_NUM_DID, szDevId);
		rParams.add(KEY_DEV_TEL_NUM_ACTION, KEY_DEV_TEL_NUM_ACTION_GET);
		m_szLastUrl = SVR_BASE_URL_2;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}
	
	/**
	 * Same endpoint as ahcToGetDevNum. The set action also carries the user and the new number.
	 */
	public void ahcToSetDevNum(String szUsr, String szDevId,String szDevTel, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_DEV_TEL_NUM_DID, szDevId);
		rParams.add(KEY_DEV_TEL_NUM_UID, szUsr);
		rParams.add(KEY_DEV_TEL_NUM_TEL, szDevTel);
		rParams.add(KEY_DEV_TEL_NUM_ACTION, KEY_DEV_TEL_NUM_ACTION_SET);

		m_szLastUrl = SVR_BASE_URL_2;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}

	public void ahcToSetDevInfo(String szUsr, String szDevId, String szJsonInfo, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_SET_DEV_INFO_PAR_UID, szUsr);
		rParams.add(KEY_SET_DEV_INFO_PAR_DID, szDevId);
		rParams.add(KEY_SET_DEV_INFO_PAR_JSON, szJsonInfo);

		m_szLastUrl = URL_SET_DEV_INFO_PHP;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}

	public void ahcToSetRelation(String szUsr, String szJsonRelation, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_SET_RELATION_PAR_UID, szUsr);
		rParams.add(KEY_SET_RELATION_PAR_JSON, szJsonRelation);

		m_szLastUrl = URL_SET_RELATION_PHP;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}
	
	/**
	 * szOpenJson is sent as given under "open", the same field name the login request uses for its
	 * open value.
	 */
	public void ahcToOpenBindAccount(String szOpenJson, String szLoginType, String szBindUsr, String szBindPassW, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_BIND_ACCOUNT_USR, szBindUsr);
		rParams.add(KEY_BIND_ACCOUNT_PASSWORD, szBindPassW);
		rParams.add(KEY_BIND_ACCOUNT_TYPE, szLoginType);
		rParams.add(KEY_BIND_ACCOUNT_OPEN, szOpenJson);

		m_szLastUrl = URL_BIND_ACCOUNT_PHP;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}
	
	/**
	 * 诊断
	 * @param szDid
	 * @param langId
	 * @param rspHdlr
	 */
	public void ahcToDevExamination(String szDid, int langId, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_GET_DTC_DID, szDid);
		// langId is sent as its decimal text; for example, 2 becomes "2".
		rParams.add(KEY_GET_DTC_LANG, langId+"");

		m_szLastUrl = URL_GET_DTC_PHP;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}

	public void ahcToGetPush(String szUsr, String szDevId, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
    RequestParams rParams = new RequestParams();
    rParams.add(KEY_PUSH_UID, szUsr);
    rParams.add(KEY_PUSH_DID, szDevId);

    m_szLastUrl = URL_PUSH_GET_PHP;
    m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}

	public void ahcToSetPush(String szUsr, String szDevId, String szJsonInfo, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams rParams = new RequestParams();
		rParams.add(KEY_PUSH_UID, szUsr);
		rParams.add(KEY_PUSH_DID, szDevId);
		rParams.add(KEY_PUSH_JSON, szJsonInfo);
		m_szLastUrl = URL_PUSH_SET_PHP;
		m_asyncHttpClient.post(m_context, m_szLastUrl, rParams, rspHdlr);
	}

	public void ahcToCheckEmail(String email, AsyncHttpResponseHandler rspHdlr){
        cancelRequests();
        RequestParams rParams = new RequestParams();
        rParams.add(KEY_EMAIL,email);
        // The URL is recorded even when it is null, but the post only happens once setSvrBase or
        // setLoginBase has set URL_CHECK_EMAIL. Otherwise no request is made and rspHdlr is not
        // called.
        m_szLastUrl = URL_CHECK_EMAIL;
        if( URL_CHECK_EMAIL != null) {
		 m_asyncHttpClient.post(m_context, URL_CHECK_EMAIL, rParams, rspHdlr);
			}
	}

	/**
	 * Builds a GET URL instead of posting form fields. szOutputType becomes the last path segment,
	 * the language comes from the device's default locale, and the coordinates are inserted
	 * unchanged. Example: lat "30.1", lng "120.2" and type "json" under an English locale give
	 * .../geocode/json?...&latlng=30.1,120.2&language=en&sensor=false. The built URL is also
	 * returned.
	 */
	public String ahcToGoogleReverseGeocode(String szLat, String szLng, String szOutputType, AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		String szUrl = "https://maps.google.com/maps/api/geocode/" + szOutputType + "?"
						+ "key=YOUR_GOOGLE_MAPS_API_KEY"
						+ "&latlng=" + szLat + "," + szLng
						+ "&language=" + Locale.getDefault().getLanguage()
						+ "&sensor=false";
         m_szLastUrl = szUrl;
		m_asyncHttpClient.get( m_context, szUrl, rspHdlr );
		return szUrl;
	}

	/**
	 * Sent to action.php with action "pedometer". imei, st and et pass through as the caller's
	 * strings.
	 */
	public void ahcToPedometer(String imei, String st, String et , AsyncHttpResponseHandler rspHdlr) {
		cancelRequests();
		RequestParams params = new RequestParams();
		params.add(KEY_ACTION,"pedometer");
		params.add("imei",imei);
		params.add("st", st);
		params.add("et", et);
		m_szLastUrl = SVR_BASE_URL_2;
		m_asyncHttpClient.post(m_context,SVR_BASE_URL_2, params, rspHdlr);
	}

	/**
	 * uid goes under "uid" and pwj under "json". The target URL is set only by setSvrBase;
	 * setLoginBase does not touch it.
	 */
	public void ahcToModifyUserInfo(String uid, String pwj,AsyncHttpResponseHandler rspHdlr){
		cancelRequests();
		RequestParams params= new RequestParams();
		params.add(KEY_LOGIN_USR,uid);
		params.add("json",pwj);
		m_szLastUrl = URL_UPDATE_PASSWORD;
		m_asyncHttpClient.post(m_context,URL_UPDATE_PASSWORD,params,rspHdlr);
	}
	
	public void ahcToDeviceNote( String action , String version , String lang,AsyncHttpResponseHandler rspHdlr){
		cancelRequests();
		RequestParams params= new RequestParams();
		params.add(KEY_ACTION, action);
		params.add("version", version);
		params.add("lang", lang);
		m_szLastUrl = SVR_BASE_URL_2;
		// An exception thrown while starting the post is caught and dropped here, so it never
		// reaches the caller of this method.
		try{
		m_asyncHttpClient.post(m_context,SVR_BASE_URL_2,params,rspHdlr);
		}catch( Exception e ) {
		  
		}
	}
	
	  /**
	   * Points only the login, user-registration and e-mail-check URLs at a separate base. These
	   * are shared static fields. Any later setSvrBase call overwrites them, including the one in
	   * a new instance's constructor or in ahcToLogin with an open value.
	   */
	  public void setLoginBase( String svrBase ) {
	    // Now For Login
	    URL_LOGIN_PHP = svrBase+"/data/sql/qmLogon.php";

	    URL_USR_REGISTER_PHP = svrBase+"/data/sql/qmRegUser.php";

	    URL_CHECK_EMAIL = svrBase+"/data/sql/yz.php";
    }
  
	/**
	 * Rebuilds the shared base and script URLs from one address. Example: base B gives
	 * SVR_BASE_URL "B/data/sql/", SVR_BASE_URL_2 "B/data/action.php" and URL_LOGIN_PHP
	 * "B/data/sql/qmLogon.php".
	 */
	public static void setSvrBase( String svrBase ) {

		 SVR_BASE = svrBase;
		 SVR_BASE_URL = SVR_BASE+"/data/sql/";
		 SVR_BASE_URL_2 = SVR_BASE+"/data/action.php";

		URL_LOGIN_PHP = SVR_BASE_URL + "qmLogon.php";
		
		URL_GET_ALL_DEV_PHP = SVR_BASE_URL + "getDevAll.php";
		URL_QUERY_TRACK_PHP = SVR_BASE_URL + "tracking.php";
		URL_QUERY_PLAYBACK_PHP = SVR_BASE_URL + "playback.php";

		URL_USR_REGISTER_PHP = SVR_BASE_URL + "qmRegUser.php";

		URL_DEV_REGISTER_PHP = SVR_BASE_URL + "qmRegDev.php";

		URL_RESET_PASSW_PHP = SVR_BASE_URL + "qmGetPwd.php";

		URL_GET_DEV_INFO_PHP = SVR_BASE_URL + "qmGetDevInf.php";

		URL_SET_DEV_INFO_PHP = SVR_BASE_URL + "qmSetDevInf.php";

		URL_SET_RELATION_PHP = SVR_BASE_URL + "qmSetJoin.php";

		URL_QUERY_USR_PHP = SVR_BASE_URL + "qmGetUserInf.php";

		URL_SEND_CMD_PHP = SVR_BASE_URL + "qmControl.php";
		
		URL_SEND_CMD_PHP_UDP = SVR_BASE_URL + "qmGetUdpControl.php";

		URL_SEND_CMD_NEW_PHP = SVR_BASE_URL+"qmControlNew.php";
		
		URL_QUERY_OBD_INFO_PHP = SVR_BASE_URL + "qmGetOBD.php";

		URL_OBD_NOTE_PHP = SVR_BASE_URL + "qmOBDNote.php";

		URL_BIND_ACCOUNT_PHP = SVR_BASE_URL + "qmBindUser.php";
		
		URL_GET_DTC_PHP = SVR_BASE_URL + "qmGetDTC.php";

	    URL_PUSH_GET_PHP = SVR_BASE_URL+"qmGetPush.php";
	    
	    URL_PUSH_SET_PHP = SVR_BASE_URL+"qmSetPush.php";

        URL_CHECK_EMAIL = SVR_BASE_URL + "yz.php";

        URL_UPDATE_PASSWORD = SVR_BASE_URL + "qmSetUserInf.php";
	}
}
