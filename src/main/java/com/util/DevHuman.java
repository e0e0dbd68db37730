/*
 * Holds owner and driver contact fields plus a memo, read from the JSON object given to the
 * constructor. A field is filled only when its key is present, so any absent key leaves that field
 * null.
 */
package com.util;

import org.json.JSONException;
import org.json.JSONObject;

public class DevHuman {
    public static final String TAG = "DevHuman";

    private static final String KEY_OWNER_NAME = "c_name";
    private static final String KEY_OWNER_TEL = "c_tel";
    private static final String KEY_OWNER_EMAIL = "c_email";
    private static final String KEY_DRIVER_NAME = "d_name";
    private static final String KEY_DRIVER_TEL = "d_tel";
    private static final String KEY_DRIVER_EMAIL = "d_email";
    private static final String KEY_MEMO = "memo";

    public String m_szOwnerName;
    public String m_szOwnerTel;
    public String m_szOwnerEmail;
    public String m_szDriverName;
    public String m_szDriverTel;
    public String m_szDriverEmail;
    public String m_szMemo;

    /**
     * A null object leaves every field null. The constructor never throws a JSONException because
     * parser catches it.
     */
    public DevHuman(JSONObject human){
        parser(human);
    }

    private void parser(JSONObject human) {
        if(null == human) {
            return;
        }

        // Keys are read in a fixed order: owner name, email and tel, then driver name, email and
        // tel, then memo. If one read throws, the catch ends parsing, so fields read earlier keep
        // their values and later ones stay null.
        try {
            if(human.has(KEY_OWNER_NAME)){
                m_szOwnerName = human.getString(KEY_OWNER_NAME);
            }
            if(human.has(KEY_OWNER_EMAIL)){
                m_szOwnerEmail = human.getString(KEY_OWNER_EMAIL);
            }
            if(human.has(KEY_OWNER_TEL)){
                m_szOwnerTel = human.getString(KEY_OWNER_TEL);
            }
            if(human.has(KEY_DRIVER_NAME)){
                m_szDriverName = human.getString(KEY_DRIVER_NAME);
            }
            if(human.has(KEY_DRIVER_EMAIL)){
                m_szDriverEmail = human.getString(KEY_DRIVER_EMAIL);
            }
            if(human.has(KEY_DRIVER_TEL)){
                m_szDriverTel = human.getString(KEY_DRIVER_TEL);
            }
            if(human.has(KEY_MEMO)){
                m_szMemo = human.getString(KEY_MEMO);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
