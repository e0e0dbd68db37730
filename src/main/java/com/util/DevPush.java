/*
 * Holds per-event push notification switches for a device and writes them back as a 1/0 JSON
 * string. Fourteen switches live in push_item by fixed index, while travel, ACC-off and ACC-on
 * have their own fields. Both constructors call init first, so every switch starts on. parser then
 * overwrites only the keys the JSON contains, and any switch it does not mention stays on. The
 * named getters and setters and the index accessors read and write the same state that toJson
 * serialises.
 */
package com.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DevPush {
    public static final String TAG = DevPush.class.getSimpleName();

    public static final String KEY_SOS           = "sos";
    public static final String KEY_BATTERY_LOW   = "bat_low";
    public static final String KEY_ACC_OFF       = "accoff";
    public static final String KEY_POWER_SHUT    = "pw_shut";
    public static final String KEY_MOTION        = "motion";
    public static final String KEY_FALL          = "fall";
    public static final String KEY_CRASH         = "crash";
    public static final String KEY_SPEED         = "speed";
    public static final String KEY_FENCE         = "fence";
    public static final String KEY_SHIFT         = "shift";
    public static final String KEY_TRAVEL        = "travel";
    public static final String KEY_tempor        = "tempor";
    public static final String KEY_humidity      = "humidity";
    public static final String KEY_light         = "light";
    public static final String KEY_co2           = "co2";
    public static final String KEY_probe         = "probe";
    public static final String KEY_ACC_ON        = "accon";

    private boolean m_bTravel;
    private boolean m_bAccOff;
    private boolean m_bAccOn;
    /**
     * The index map used by parser, toJson and the named accessors is: 0 sos, 1 pw_shut, 2
     * bat_low, 3 motion, 4 crash, 5 fall, 6 speed, 7 shift, 8 fence, 9 tempor, 10 probe, 11
     * humidity, 12 light, 13 co2. The accessors do not follow key declaration order: Motion uses
     * 3, Shift uses 7 and Fence uses 8.
     */
    private boolean[] push_item = new boolean[14];


    /**
     * init must run before parser so that keys absent from the JSON keep their enabled default
     * instead of Java's false.
     */
    public DevPush(String json) {
        init();
        parser(json);
    }

    /**
     * Gives a set with every switch on, as init leaves it.
     */
    public DevPush() {
        init();
    }

    public boolean Sos() {
        return push_item[0];
    }
    public void Sos(boolean push) {  push_item[0]= push;  }

    public boolean Motion() {
        return push_item[3];
    }
    public void Motion(boolean push) {  push_item[3]= push;  }

    public boolean PowerShut() { return push_item[1]; }
    public void PowerShut(boolean push) {  push_item[1]= push;  }

    public boolean BatteryLow() { return push_item[2]; }
    public void BatteryLow(boolean push)  {  push_item[2]= push;  }

    public boolean Crash(){
        return push_item[4];
    }
    public void Crash(boolean push){  push_item[4]= push;  }

    public boolean Fall(){
        return push_item[5];
    }
    public void Fall(boolean push){  push_item[5]= push;  }

    public boolean Speed(){
        return push_item[6];
    }
    public void Speed(boolean push){  push_item[6]= push;  }

    public boolean Fence(){
        return push_item[8];
    }
    public void Fence(boolean push){  push_item[8]= push;  }

    public boolean Shift(){
        return push_item[7];
    }
    public void Shift(boolean push){  push_item[7] = push;  }

    /**
     * Travel, AccOff and AccOn are stored outside push_item, so the index accessors cannot reach
     * them.
     */
    public boolean Travel(){
        return m_bTravel;
    }
    public void Travel(boolean push){  m_bTravel = push;  }

    public boolean AccOff(){
        return m_bAccOff;
    }
    public void AccOff(boolean push){  m_bAccOff = push;  }

    public boolean AccOn(){
        return m_bAccOn;
    }
    public void AccOn(boolean push){  m_bAccOn = push;  }

    /**
     * index must be 0 to 13; any other value throws ArrayIndexOutOfBoundsException. Indices 9 to
     * 13, the sensor keys, have no named accessor and are reachable only through this method and
     * getValByIndex.
     */
    public void setValByIndex(boolean push, int index) {
        push_item[index] = push;
    }

    public boolean getValByIndex(int index) {
        return push_item[index];
    }


    /**
     * Produces a readable list of unquoted key:value pairs, which is not valid JSON, and leaves
     * out indices 9 to 13; toJson gives the full set.
     */
    @Override
    public String toString(){
        String jsonString = "{";

        jsonString += KEY_SOS          + ":" + push_item[0] + ", ";
        jsonString += KEY_MOTION       + ":" + push_item[3] + ", ";
        jsonString += KEY_POWER_SHUT   + ":" + push_item[1] + ", ";
        jsonString += KEY_BATTERY_LOW  + ":" + push_item[2] + ", ";
        jsonString += KEY_CRASH        + ":" + push_item[4] + ", ";
        jsonString += KEY_FALL         + ":" + push_item[5] + ", ";
        jsonString += KEY_SPEED        + ":" + push_item[6] + ", ";
        jsonString += KEY_FENCE        + ":" + push_item[8] + ", ";
        jsonString += KEY_SHIFT        + ":" + push_item[7] + ", ";
        jsonString += KEY_TRAVEL       + ":" + m_bTravel    + ", ";
        jsonString += KEY_ACC_OFF      + ":" + m_bAccOff    + ", ";
        jsonString += KEY_ACC_ON       + ":" + m_bAccOn ;

        jsonString += "}";

        return jsonString;
    }

    /**
     * Each switch becomes 1 or 0 under its quoted key; for example, Sos on and Fence off give
     * "sos":1 and "fence":0. All 14 array entries and the three separate flags appear once, and
     * the result is also logged at info level.
     */
    public String toJson(){
        String jsonString = "{";

        jsonString += "\"" + KEY_SOS          + "\":" + (push_item[0] ? 1 : 0) + ", ";
        jsonString += "\"" + KEY_MOTION       + "\":" + (push_item[3] ? 1 : 0) + ", ";
        jsonString += "\"" + KEY_POWER_SHUT   + "\":" + (push_item[1] ? 1 : 0) + ", ";
        jsonString += "\"" + KEY_BATTERY_LOW  + "\":" + (push_item[2] ? 1 : 0) + ", ";
        jsonString += "\"" + KEY_CRASH        + "\":" + (push_item[4] ? 1 : 0) + ", ";
        jsonString += "\"" + KEY_FALL         + "\":" + (push_item[5] ? 1 : 0) + ", ";
        jsonString += "\"" + KEY_SPEED        + "\":" + (push_item[6] ? 1 : 0) + ", ";
        jsonString += "\"" + KEY_FENCE        + "\":" + (push_item[8] ? 1 : 0) + ", ";
        jsonString += "\"" + KEY_SHIFT        + "\":" + (push_item[7] ? 1 : 0) + ", ";
        jsonString += "\"" + KEY_TRAVEL       + "\":" + (m_bTravel ? 1 : 0)    + ", ";
        jsonString += "\"" + KEY_ACC_OFF      + "\":" + (m_bAccOff ? 1 : 0)    + ", ";


        // The sensor switches are written as tempor, humidity, light, co2, probe, which is not
        // their index order; the key, not the position, ties each one to its index.
        jsonString += "\"" + KEY_tempor       + "\":" + (push_item[9] ? 1 : 0) + ", ";
        jsonString += "\"" + KEY_humidity     + "\":" + (push_item[11] ? 1 : 0) + ", ";
        jsonString += "\"" + KEY_light        + "\":" + (push_item[12] ? 1 : 0) + ", ";
        jsonString += "\"" + KEY_co2          + "\":" + (push_item[13] ? 1 : 0) + ", ";
        jsonString += "\"" + KEY_probe        + "\":" + (push_item[10] ? 1 : 0) + ", ";

        jsonString += "\"" + KEY_ACC_ON       + "\":" + (m_bAccOn ? 1 : 0) ;

        jsonString += "}";
        Log.i(TAG, jsonString);
        return jsonString;
    }


    /**
     * Every switch starts enabled.
     */
    private void init() {
        push_item[0]=true;
        push_item[1]=true;
        push_item[2]=true;
        push_item[3]=true;
        push_item[4]=true;
        push_item[5]=true;
        push_item[6]=true;
        push_item[7]=true;
        push_item[8]=true;
        push_item[9]=true;
        push_item[10]=true;
        push_item[11]=true;
        push_item[12]=true;
        push_item[13]=true;
        m_bTravel=true;
        m_bAccOff=true;
        m_bAccOn=true;
    }

    private void parser(String jsonString) {
        // Null or strings shorter than five characters, such as "{}", are ignored, leaving all
        // switches enabled. The brace check then rejects anything not shaped like one object
        // before JSONObject parses it.
        if(null == jsonString || jsonString.length() < 5) {
            return;
        }

        if('{' != jsonString.charAt(0) || '}' != jsonString.charAt(jsonString.length()-1)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            parser(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parser(JSONObject json) {
        if(null == json) {
            return;
        }

        try {
            // A reply wrapped as {"errorcode":0,"data":{...}} is unwrapped to its data object, and
            // a non-zero errorcode returns before any switch changes. An object without errorcode
            // is read directly.
            if (json.has("errorcode")) {
                int errorcode = json.getInt("errorcode");
                if (0 != errorcode) {
                    return;
                }
                json = json.getJSONObject("data");
            }
            // Only the integer 1 turns a switch on; any other number, such as 0 or 2, turns it
            // off. If getInt cannot read a value it throws, the catch stops parsing, and later
            // keys keep their previous values.
            if(json.has(KEY_SOS)) {
                push_item[0] = ( 1 == json.getInt(KEY_SOS) );
            }
            if(json.has(KEY_POWER_SHUT)) {
                push_item[1] = ( 1 == json.getInt(KEY_POWER_SHUT) );
            }
            if(json.has(KEY_BATTERY_LOW)) {
                push_item[2] = ( 1 == json.getInt(KEY_BATTERY_LOW) );
            }
            if(json.has(KEY_MOTION)) {
                push_item[3] = ( 1 == json.getInt(KEY_MOTION) );
            }
            if(json.has(KEY_CRASH)) {
                push_item[4] = ( 1 == json.getInt(KEY_CRASH) );
            }
            if(json.has(KEY_FALL)) {
                push_item[5] = ( 1 == json.getInt(KEY_FALL) );
            }
            if(json.has(KEY_SPEED)) {
                push_item[6] = ( 1 == json.getInt(KEY_SPEED) );
            }
            if(json.has(KEY_SHIFT)) {
                push_item[7] = ( 1 == json.getInt(KEY_SHIFT) );
            }
            if(json.has(KEY_FENCE)) {
                push_item[8] = ( 1 == json.getInt(KEY_FENCE) );
            }
            if(json.has(KEY_tempor)) {
                push_item[9] = ( 1 == json.getInt(KEY_tempor) );
            }
            if(json.has(KEY_probe)) {
                push_item[10] = ( 1 == json.getInt(KEY_probe) );
            }
            if(json.has(KEY_humidity)) {
                push_item[11] = ( 1 == json.getInt(KEY_humidity) );
            }
            if(json.has(KEY_light)) {
                push_item[12] = ( 1 == json.getInt(KEY_light) );
            }
            if(json.has(KEY_co2)) {
                push_item[13] = ( 1 == json.getInt(KEY_co2) );
            }
            if(json.has(KEY_TRAVEL)) {
                m_bTravel = ( 1 == json.getInt(KEY_TRAVEL) );
            }
            if(json.has(KEY_ACC_OFF)) {
                m_bAccOff = ( 1 == json.getInt(KEY_ACC_OFF) );
            }
            if(json.has(KEY_ACC_ON)) {
                m_bAccOn = ( 1 == json.getInt(KEY_ACC_ON) );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
