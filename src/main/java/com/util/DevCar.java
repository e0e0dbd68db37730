/*
 * Maps a JSON object describing a vehicle onto public string fields, one field per key constant.
 * Keys missing from the object, or a null object, leave their fields null. Nothing in this class
 * rewrites a field after construction, but the fields are public.
 */
package com.util;

import org.json.JSONException;
import org.json.JSONObject;

public class DevCar {

    public static final String TAG = "DevCar";

    /**
     * Wire keys read by parser; the care and contact entries use short keys such as "l_care" and
     * "i_tel".
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_COLOR = "color";
    private static final String KEY_BRAND = "brand";
    private static final String KEY_FACTORY = "factory";
    private static final String KEY_MODEL = "model";
    private static final String KEY_HEAVY = "heavy";
    private static final String KEY_PURCHASE = "purchase";
    private static final String KEY_CARELAST = "l_care";
    private static final String KEY_CARENEXT = "n_care";
    private static final String KEY_IC_NAME = "i_name";//联系人
    private static final String KEY_IC_TEL = "i_tel";//电话
    private static final String KEY_MEMO = "memo";

    public String m_szType;
    public String m_szColor;
    public String m_szBrand;
    public String m_szFactory;
    public String m_szModel;
    public String m_szHeavy;
    public String m_szPurchase;
    public String m_szCareLast;
    public String m_szCareNext;
    public String m_szCareIcName;
    public String m_szCareIcTel;
    public String m_szMemo;

    public DevCar(JSONObject jObj) {
        parser(jObj);
    }


    /**
     * Each key is checked with has before getString, so a missing key is skipped rather than
     * throwing. A JSONException stops at the failing key: earlier fields keep their values, later
     * ones stay null, and the trace is printed instead of rethrown.
     */
    private void parser(JSONObject jObj) {
        if (jObj == null) return;
        try {
            if (jObj.has(KEY_TYPE)) m_szType = jObj.getString(KEY_TYPE);
            if (jObj.has(KEY_COLOR)) m_szColor = jObj.getString(KEY_COLOR);
            if (jObj.has(KEY_BRAND)) m_szBrand = jObj.getString(KEY_BRAND);
            if (jObj.has(KEY_FACTORY)) m_szFactory = jObj.getString(KEY_FACTORY);
            if (jObj.has(KEY_MODEL)) m_szModel = jObj.getString(KEY_MODEL);
            if (jObj.has(KEY_HEAVY)) m_szHeavy = jObj.getString(KEY_HEAVY);
            if (jObj.has(KEY_PURCHASE)) m_szPurchase = jObj.getString(KEY_PURCHASE);
            if (jObj.has(KEY_CARELAST)) m_szCareLast = jObj.getString(KEY_CARELAST);
            if (jObj.has(KEY_CARENEXT)) m_szCareNext = jObj.getString(KEY_CARENEXT);
            if (jObj.has(KEY_IC_NAME)) m_szCareIcName = jObj.getString(KEY_IC_NAME);
            if (jObj.has(KEY_IC_TEL)) m_szCareIcTel = jObj.getString(KEY_IC_TEL);
            if (jObj.has(KEY_MEMO)) m_szMemo = jObj.getString(KEY_MEMO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
