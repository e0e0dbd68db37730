/*
 * Parses a JSON response string once, in the constructor, into an error code, a message and a
 * host, which the accessors then return unchanged. Keys that are absent keep their defaults: -1,
 * an empty message and a null host. If the text is not valid JSON, or a value has the wrong type,
 * the stack trace is printed and parsing stops at that key, so later keys keep their defaults.
 */
package com.evraRex;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

	private int m_iErr = -1;
	private String m_szMsg = "";
	private String m_host;
	private String m_szResponse;
	
	/**
	 * 定义常量
	 */
	public static final String RSP_KEY_ERR = "err";	
	public static final String RSP_KEY_MSG = "msg";
	public static final String RSP_KEY_HOST = "host";
	
	public ResponseParser(String response) {
		
		m_szResponse = response;
		
		parser();
		
	}
	
	public int err() {
		
		return m_iErr;
		
	}
	
	public String msg() {
		
		return m_szMsg;
		
	}
	
	public String host() {
		
		return m_host;
		
	}
	
	@Override
	public String toString() {
		
		return "{err: " + m_iErr + ", msg: " + m_szMsg + "}";
	}
	
	private void parser() {
		
		try {
			
			JSONObject jsonRsp
				= new JSONObject(m_szResponse);
			
			if (jsonRsp.has(RSP_KEY_ERR)) {
				
				m_iErr = jsonRsp.getInt(RSP_KEY_ERR);
				
			}
			
			if (jsonRsp.has(RSP_KEY_MSG)) {
				
				m_szMsg = jsonRsp.getString(RSP_KEY_MSG);
				
			}
			
			if (jsonRsp.has(RSP_KEY_HOST)) {
				
				m_host = jsonRsp.getString(RSP_KEY_HOST);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
	}
}
