/*
 * Holds a device's status, battery, signal and two IO readings, parsed from JSON text or a JSON
 * object. init sets every reading to -1 before parsing. A key missing from the input, or a parse
 * failure, therefore leaves -1 for that reading. The getters return these ints unchanged.
 */
package com.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DevExt {

    /**
     * Marks a reading that was not supplied.
     */
    public static final int INT_INVAILD = -1;
    public static final String TAG = "DevExt";

    public static final String KEY_STATUS = "sta";
    public static final String KEY_BATTERY = "bat";
    public static final String KEY_SIGNAL = "rxl";
    public static final String KEY_IO1 = "IO1";
    public static final String KEY_IO2 = "IO2";

    private int m_iStatus;
    private int m_iBattery;
    private int m_iSignal;
    private int m_iIO1;
    private int m_iIO2;

    public DevExt() {
        init();
    }

    /**
     * init must run before parser so absent keys keep -1 rather than 0.
     */
    public DevExt(String jExt) {
        init();
        parser(jExt);
    }

    public DevExt(JSONObject jExt) {
        init();
        parser(jExt);
    }

    public int status() {
        return m_iStatus;
    }

    public int battery() {
        return m_iBattery;
    }

    public int signal() {
        return m_iSignal;
    }

    public int iO1() {
        return m_iIO1;
    }

    public int iO2() {
        return m_iIO2;
    }

    /**
     * Example output: {sta: 1, bat: 80, rxl: -1, IO1: -1, IO2: -1}.
     */
    @Override
    public String toString() {
        String result = "{";
        result += KEY_STATUS + ": " + m_iStatus + ", ";
        result += KEY_BATTERY + ": " + m_iBattery + ", ";
        result += KEY_SIGNAL + ": " + m_iSignal + ", ";
        result += KEY_IO1 + ": " + m_iIO1 + ", ";
        result += KEY_IO2 + ": " + m_iIO2;
        result += "}";
        return result;
    }

    private void init() {
        m_iStatus = INT_INVAILD;
        m_iBattery = INT_INVAILD;
        m_iSignal = INT_INVAILD;
        m_iIO1 = INT_INVAILD;
        m_iIO2 = INT_INVAILD;
    }

    /**
     * Parses only text that is non-null, at least five characters long and wrapped in braces;
     * anything else leaves all readings at -1. Malformed JSON is logged and ignored.
     */
    private void parser(String jExt) {
        if (null != jExt && jExt.length() >= 5 &&
                '{' == jExt.charAt(0) && '}' == jExt.charAt(jExt.length() - 1)) {
            try {
                parser(new JSONObject(jExt));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads sta, bat, rxl, IO1, IO2 in that order. A value getInt cannot convert throws, so
     * readings before it keep their values and the rest stay -1.
     */
    private void parser(JSONObject jExt) {
        if (null == jExt) return;
        try {
            if (jExt.has(KEY_STATUS)) m_iStatus = jExt.getInt(KEY_STATUS);
            if (jExt.has(KEY_BATTERY)){
                m_iBattery = jExt.getInt(KEY_BATTERY);
                Log.i(TAG,"DevExt140电池电量: "+m_iBattery);}
            if (jExt.has(KEY_SIGNAL)) m_iSignal = jExt.getInt(KEY_SIGNAL);
            if (jExt.has(KEY_IO1)) m_iIO1 = jExt.getInt(KEY_IO1);
            if (jExt.has(KEY_IO2)) m_iIO2 = jExt.getInt(KEY_IO2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
