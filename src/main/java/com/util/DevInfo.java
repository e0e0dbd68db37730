/*
 * Parses a device-information JSON string into public fields, then builds nested DevFunSet, DevCar
 * and DevHuman objects from the "mval", "car" and "man" entries. Parsing stops early unless the
 * "err" code reads as 0. Any JSONException is printed and ends parsing, leaving the remaining
 * fields at their defaults.
 */
package com.util;

import org.json.JSONException;
import org.json.JSONObject;

public class DevInfo {
    public static final String TAG = "DevInfo";

    private static final String KEY_ERR = "err";
    private static final String KEY_DID = "did";
    private static final String KEY_DNAME = "dname";
    private static final String KEY_DTYPE = "dtype";
    private static final String KEY_STATUS = "sta";
    private static final String KEY_ALIDS = "alids";
    private static final String KEY_LOGIN = "logon";
    private static final String KEY_CASH = "cash";
    private static final String KEY_VALID = "valid";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_MPN = "mpn";
    private static final String KEY_TZ = "tz";
    private static final String KEY_LANG = "lang";
    private static final String KEY_ICON = "pic";
    private static final String KEY_RMK = "rmk";
    private static final String KEY_MDL = "mdl";
    private static final String KEY_MNAME = "mname";
    private static final String KEY_MVAL = "mval";
    private static final String KEY_CAR = "car";
    private static final String KEY_MAN = "man";

    /**
     * Starts at -1, so a response without an "err" key counts as a failure and no other field is
     * filled.
     */
    public int m_iErr = -1;
    public String m_szDid;
    public String m_szName;
    public String m_szType;
    public String m_szStatus;
    public String m_szAlids;
    public String m_szTimeReg;
    public String m_szTimeCash;
    public String m_szTimeValid;
    public String m_szImei;
    public String m_szMpn;
    public String m_szTimeZone;
    public String m_szLang;
    public String m_szPic;
    public String m_szRmk;
    public String m_szMdl;
    public String m_szMName;
    public DevFunSet m_funSet;
    public DevCar m_car;/*车辆信息*/
    public DevHuman m_human;/*关联人信息*/

    /**
     * Callers should check that m_iErr is 0 before trusting any other field.
     */
    public DevInfo(String json){
        parser(json);
    }

    /**
     * If a present key holds a value its getter cannot convert, a JSONException is thrown and
     * caught below, so every field after it stays unset.
     */
    private void parser(String json){
        try {
            JSONObject jsonDevInfo = new JSONObject(json);
            if(jsonDevInfo.has(KEY_ERR)){
                m_iErr = jsonDevInfo.getInt(KEY_ERR);
            }
            // For example, {"err":3,"did":"x"} leaves m_szDid null, because the return happens
            // before any data key is read.
            if(0 != m_iErr){
                return;
            }

            if(jsonDevInfo.has(KEY_DID)){
                m_szDid = jsonDevInfo.getString(KEY_DID);
            }
            if(jsonDevInfo.has(KEY_DNAME)){
                m_szName = jsonDevInfo.getString(KEY_DNAME);
            }
            if(jsonDevInfo.has(KEY_DTYPE)){
                m_szType = jsonDevInfo.getString(KEY_DTYPE);
            }
            if(jsonDevInfo.has(KEY_STATUS)){
                m_szStatus = jsonDevInfo.getString(KEY_STATUS);
            }
            if(jsonDevInfo.has(KEY_ALIDS)){
                m_szAlids = jsonDevInfo.getString(KEY_ALIDS);
            }
            if(jsonDevInfo.has(KEY_LOGIN)){
                m_szTimeReg = jsonDevInfo.getString(KEY_LOGIN);
            }
            if(jsonDevInfo.has(KEY_CASH)){
                m_szTimeCash = jsonDevInfo.getString(KEY_CASH);
            }
            if(jsonDevInfo.has(KEY_VALID)){
                m_szTimeValid = jsonDevInfo.getString(KEY_VALID);
            }
            if(jsonDevInfo.has(KEY_IMEI)){
                m_szImei = jsonDevInfo.getString(KEY_IMEI);
            }
            if(jsonDevInfo.has(KEY_MPN)){
                m_szMpn = jsonDevInfo.getString(KEY_MPN);
            }
            if(jsonDevInfo.has(KEY_TZ)){
                m_szTimeZone = jsonDevInfo.getString(KEY_TZ);
            }
            if(jsonDevInfo.has(KEY_LANG)){
                m_szLang = jsonDevInfo.getString(KEY_LANG);
            }
            if(jsonDevInfo.has(KEY_ICON)){
                m_szPic = jsonDevInfo.getString(KEY_ICON);
            }
            if(jsonDevInfo.has(KEY_RMK)){
                m_szRmk = jsonDevInfo.getString(KEY_RMK);
            }
            if(jsonDevInfo.has(KEY_MDL)){
                m_szMdl = jsonDevInfo.getString(KEY_MDL);
            }
            if(jsonDevInfo.has(KEY_MNAME)){
                m_szMName = jsonDevInfo.getString(KEY_MNAME);
            }
            // Unlike the fields above, these three keys are read with getString and no has()
            // check, so a missing "mval" throws and skips the car and person entries. Each
            // reference is set to null before its check, so an empty-string entry such as "car":""
            // yields null and no object is built.
            m_funSet = null;
            if(!jsonDevInfo.getString(KEY_MVAL).equals("")) {
                m_funSet = new DevFunSet(jsonDevInfo.getJSONObject(KEY_MVAL));
            }
            m_car = null;
            if(!jsonDevInfo.getString(KEY_CAR).equals("")) {
                m_car = new DevCar(jsonDevInfo.getJSONObject(KEY_CAR));
            }
            m_human = null;
            // A non-empty value here must be a JSON object; otherwise getJSONObject throws and
            // parsing ends.
            if(!jsonDevInfo.getString(KEY_MAN).equals("")) {
                m_human = new DevHuman(jsonDevInfo.getJSONObject(KEY_MAN));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
