/*
 * Holds one location report as raw strings, filled from a JSON string, a JSONObject or a tracker.
 * Every field is first set to "invalid" by reset, so keys that are missing from the source stay
 * recognizable. The float accessors turn that marker into 0, and isInvalid, timeDiffGps and
 * cmpOther build on them to compare two reports by distance, time difference, heading and speed.
 * When a parsed report has state "W", its main coordinates are checked against the lbs_
 * coordinates and may be replaced by them. equals compares the text of toString, which covers only
 * a subset of the fields.
 */
package com.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taltarex.contxt;

import java.io.Serializable;
import java.util.Date;

public class trackerMonitor implements Cloneable, Serializable {
    /**
     * JSON keys read by the JSONObject parser. That parser also accepts alternate keys such as
     * "b_lat" and "GpsT", which are written inline there.
     */
    private static final String MONITOR_STA = "sta";
    private static final String MONITOR_DATETIME = "datetime";
    private static final String MONITOR_LASTTIME = "lasttime";
    private static final String MONITOR_STATE = "state";
    private static final String MONITOR_SPEED = "speed";
    private static final String MONITOR_DEGREE = "degree";
    private static final String MONITOR_ACC = "acc";
    private static final String MONITOR_BAT = "bat";
    private static final String MONITOR_BLNG = "blng";
    private static final String MONITOR_BLAT = "blat";
    private static final String MONITOR_GLNG = "glng";
    private static final String MONITOR_GLAT = "glat";
    private static final String LBS_B_LAT = "lbs_blat";
    private static final String LBS_B_LNG = "lbs_blng";
    private static final String LBS_G_LAT = "lbs_glat";
    private static final String LBS_G_LNG = "lbs_glng";

    /**
     * Each value is kept as the string the source supplied, and "invalid" marks a value that was
     * never set.
     */
    private String sta;
    private String datetime;
    private String lasttime;
    private String state;
    private String speed;
    private String degree;
    private String acc;
    private String bat;
    private String blng;
    private String blat;

    private String glng;
    private String glat;

    /**
     * Leaves every field at its reset value. It can only be called from inside this class.
     */
    private trackerMonitor() {
        reset();
    }

    public String isOnline() {
        return sta;
    }

    /**
     * xishu is the distance limit handed on to checkWIFIisAble. reset must run before parsing so
     * that keys absent from the JSON keep the "invalid" marker.
     */
    public trackerMonitor(String json, int xishu){
        reset();
        parser(json, xishu);
    }

    public trackerMonitor(JSONObject obj, int xishu){
        reset();
        parser(obj, xishu);
    }
    public trackerMonitor(tracker usr){
        reset();
        parser(usr);
    }

    /**
     * Sets every string field to "invalid" and clears m_abnormal. The float accessors and
     * isInvalid rely on exactly this marker, compared ignoring case.
     */
    private void reset() {
        sta       = "invalid";
        datetime  = "invalid";
        lasttime  = "invalid";
        state     = "invalid";
        speed     = "invalid";
        degree    = "invalid";
        acc       = "invalid";
        bat       = "invalid";
        blng      = "invalid";
        blat      = "invalid";
        glng      = "invalid";
        glat      = "invalid";
        m_abnormal = false;
        lbs_blat = "invalid";
        lbs_blng = "invalid";
        lbs_glat = "invalid";
        lbs_glng = "invalid";
    }

    public String timeGps() {
        return datetime;
    }

    public void timeGps(String time) {
        datetime = time;
    }

    public String gpsTag() {
        return state;
    }

    public String bLat() {
        return blat;
    }

    public String bLng() {
        return blng;
    }

    public String gLat() {
        return glat;
    }

    public String gLng() {
        return glng;
    }

    /**
     * Returns 0 for the "invalid" marker. Any other text that is not a number makes
     * Float.parseFloat throw NumberFormatException.
     */
    public float bLatF() {
        float blatF = 0;
        if (!blat.equalsIgnoreCase("invalid")) {
            blatF = Float.parseFloat(blat);
        }
        return blatF;
    }

    public float bLngF() {
        float blngF = 0;
        if (!blng.equalsIgnoreCase("invalid")) {
            blngF = Float.parseFloat(blng);
        }
        return blngF;
    }

    public float gLatF() {
        float glatF = 0;
        if (!glat.equalsIgnoreCase("invalid")) {
            glatF = Float.parseFloat(glat);
        }
        return glatF;
    }

    public float gLngF() {
        float glngF = 0;
        if (!glng.equalsIgnoreCase("invalid")) {
            glngF = Float.parseFloat(glng);
        }
        return glngF;
    }

    // 速度需要再次除以10
    public float speedF() {
        // For example, a speed of "655" gives 65.5.
        float speedF = 0;
        if (!speed.equalsIgnoreCase("invalid")) {
            speedF = Float.parseFloat(speed);
            speedF /= 10;
        }
        return speedF;
    }

    /**
     * cmpOther uses this value to pick the heading of whichever report is later.
     */
    public float directionF() {
        float directionF = 0;
        if (!degree.equalsIgnoreCase("invalid")) {
            directionF = Float.parseFloat(degree);
            directionF /= 1;
        }
        return directionF;
    }

    public String getAcc() {
        return acc;
    }

    public String getBat() {
        return bat;
    }

    public String timeUpload() {
        return lasttime;
    }

    public void timeUpload(String time) { lasttime = time; }

    /**
     * Set only from outside through setAbnormal. toString includes it, so it takes part in equals.
     */
    private boolean m_abnormal;

    public boolean getAbnormal() {
        return m_abnormal;
    }
    public void setAbnormal(boolean b) {
        m_abnormal = b;
    }

    /**
     * Two time strings that are equal ignoring case give 0 without parsing. Otherwise the result
     * is the absolute difference of the two parsed dates in milliseconds, so the order of the
     * reports does not matter.
     */
    public long timeDiffGps(String strTime) {
        long delt = 0;
        if(datetime.equalsIgnoreCase(strTime)){
            delt = 0;
        } else {
            Date d1 = timeConversion.parseTimeStr2Date(datetime);
            Date d2 = timeConversion.parseTimeStr2Date(strTime);
            delt = Math.abs(d1.getTime() - d2.getTime());
        }
        return delt;
    }

    /**
     * A second set of coordinates read from the lbs_ keys. checkWIFIisAble may copy them over the
     * main coordinates. The tracker parser never sets them.
     */
    private String lbs_blat;
    private String lbs_blng;
    private String lbs_glat;
    private String lbs_glng;

    public float lbs_blat_F() {
        float lbs_blatF = 0;
        if (!lbs_blat.equalsIgnoreCase("invalid")) {
            lbs_blatF = Float.parseFloat(lbs_blat);
        }
        return lbs_blatF;
    }

    public float lbs_blng_F() {
        float lbs_blngF = 0;
        if (!lbs_blng.equalsIgnoreCase("invalid")) {
            lbs_blngF = Float.parseFloat(lbs_blng);
        }
        return lbs_blngF;
    }

    public float lbs_glat_F() {
        float lbs_glatF = 0;
        if (!lbs_glat.equalsIgnoreCase("invalid")) {
            lbs_glatF = Float.parseFloat(lbs_glat);
        }
        return lbs_glatF;
    }

    public float lbs_glng_F() {
        float lbs_glngF = 0;
        if (!lbs_glng.equalsIgnoreCase("invalid")) {
            lbs_glngF = Float.parseFloat(lbs_glng);
        }
        return lbs_glngF;
    }

    /**
     * A report counts as unusable when blng is the "invalid" marker, or when both b coordinates
     * convert to 0. The second case also covers a blat of "invalid" together with a blng of "0".
     */
    public boolean isInvalid(){
        if(blng.equalsIgnoreCase("invalid")||(bLatF() == 0f && bLngF() == 0f)){
            return true;
        }
        return false;
    }
    /**
     * The tmCmp is returned as constructed unless other is non-null and both reports pass
     * isInvalid. Only in that case are the valid flag, the distances, the time, the heading and
     * the speed filled in.
     */
    public tmCmp cmpOther(trackerMonitor other) {
        tmCmp pandect = new tmCmp();
        if (other != null) {
            if (!this.isInvalid() && !other.isInvalid()) {
                pandect.m_bValid = true;
                // 计算距离
                pandect.m_distance = contxt.getFlatternDistance(bLatF(), bLngF(), other.bLatF(), other.bLngF());
                pandect.m_distanceg = contxt.getFlatternDistance(gLatF(), gLngF(), other.gLatF(), other.gLngF());
                // When other is in state "W", also measures from this report's coordinates to
                // other's lbs_ coordinates.
                if(other.gpsTag().equals("W")){
                    pandect.m_distance_wb = contxt.getFlatternDistance(bLatF(), bLngF(), other.lbs_blat_F(), other.lbs_blng_F());
                    pandect.m_distance_wg = contxt.getFlatternDistance(gLatF(), gLngF(), other.lbs_glat_F(), other.lbs_glng_F());
                }
                // If either GPS time is "invalid", m_time becomes 0, m_direction is left unset,
                // and the speed step below yields 0.
                if (datetime.compareToIgnoreCase("invalid") == 0 || other.timeGps().compareToIgnoreCase("invalid") == 0) {
                    pandect.m_time = 0;
                } else {
                    // 计算时间差
                    Date d1 = timeConversion.parseTimeStr2Date(datetime);
                    Date d2 = timeConversion.parseTimeStr2Date(other.timeGps());
                    pandect.m_time = Math.abs(d1.getTime() - d2.getTime());
                    // 计算角度
                    if (d1.getTime() > d2.getTime()) {
                        pandect.m_direction = this.directionF();
                    } else {
                        pandect.m_direction = other.directionF();
                    }
                }



                // 计算速率
                if (0 == pandect.m_time) {
                    pandect.m_speed = 0;
                } else {
                    // Worked example: an m_distance of 1000 and an m_time of 60000 ms give
                    // 1000*3600/60000 = 60.
                    pandect.m_speed = (float) (pandect.m_distance * 3600.) / pandect.m_time;
                }

            }
        }
        return pandect;
    }

    /**
     * The comparison ignores case and covers only the fields printed by toString. lasttime, acc
     * and bat therefore never affect the result.
     */
    public boolean equals(trackerMonitor other) {
        if(other == null)
            return false;
        return this.toString().equalsIgnoreCase(other.toString());
    }

    /**
     * Catches any Exception, including NumberFormatException thrown from the coordinate check.
     * Fields assigned before the failure keep their new values.
     */
    private void parser(String szMonitor, int xishu) {
        try {
            JSONObject monitor = JSON.parseObject(szMonitor);
            parser(monitor, xishu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only keys that are present overwrite fields. The alternate keys are read after the primary
     * ones, so when a JSON object has both "blat" and "b_lat", the value of "b_lat" wins.
     */
    private void parser(JSONObject monitor, int xishu) {
        if (monitor != null) {
            try {
                if (monitor.containsKey(MONITOR_STA)) {
                    sta = monitor.getString(MONITOR_STA);
                }
                if (monitor.containsKey(MONITOR_DATETIME)) {
                    datetime = monitor.getString(MONITOR_DATETIME);
                }
                if (monitor.containsKey(MONITOR_LASTTIME)) {
                    lasttime = monitor.getString(MONITOR_LASTTIME);
                }
                if (monitor.containsKey(MONITOR_STATE)) {
                    state = monitor.getString(MONITOR_STATE);
                }
                if (monitor.containsKey(MONITOR_SPEED)) {
                    speed = monitor.getString(MONITOR_SPEED);
                }
                if (monitor.containsKey(MONITOR_DEGREE)) {
                    degree = monitor.getString(MONITOR_DEGREE);
                }
                if (monitor.containsKey(MONITOR_ACC)) {
                    acc = monitor.getString(MONITOR_ACC);
                }
                if (monitor.containsKey(MONITOR_BAT)) {
                    bat = monitor.getString(MONITOR_BAT);
                }
                if (monitor.containsKey(MONITOR_BLNG)) {
                    blng = monitor.getString(MONITOR_BLNG);
                }
                if (monitor.containsKey(MONITOR_BLAT)) {
                    blat = monitor.getString(MONITOR_BLAT);
                }
                if (monitor.containsKey(MONITOR_GLNG)) {
                    glng = monitor.getString(MONITOR_GLNG);
                }
                if (monitor.containsKey(MONITOR_GLAT)) {
                    glat = monitor.getString(MONITOR_GLAT);
                }

                if (monitor.containsKey(LBS_B_LAT)) {
                    lbs_blat= monitor.getString(LBS_B_LAT);
                }

                if (monitor.containsKey(LBS_B_LNG)) {
                    lbs_blng = monitor.getString(LBS_B_LNG);
                }

                if (monitor.containsKey(LBS_G_LAT)) {
                    lbs_glat = monitor.getString(LBS_G_LAT);
                }

                if (monitor.containsKey(LBS_G_LNG)) {
                    lbs_glng = monitor.getString(LBS_G_LNG);
                }

                if (monitor.containsKey("b_lat")) {
                    blat = monitor.getString("b_lat");
                }
                if (monitor.containsKey("b_lng")) {
                    blng = monitor.getString("b_lng");
                }
                if (monitor.containsKey("g_lat")) {
                    glat = monitor.getString("g_lat");
                }
                if (monitor.containsKey("g_lng")) {
                    glng = monitor.getString("g_lng");
                }
                if (monitor.containsKey("GpsT")) {
                    datetime = monitor.getString("GpsT");
                }
                if (monitor.containsKey("GpsS")) {
                    state  = monitor.getString("GpsS");
                }
                if (monitor.containsKey("spd")) {
                    speed  = monitor.getString("spd");
                }
                if (monitor.containsKey("drct")) {
                    degree  = monitor.getString("drct");
                }

                // Runs after every key has been read, so the check sees the final coordinates and
                // lbs_ values.
                if("W".equals(state)){
                    checkWIFIisAble(xishu);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the main coordinates are unusable or lie farther than xishu from the lbs_ point, all four
     * are replaced by the lbs_ values and state becomes "B". Those values may themselves be
     * "invalid".
     */
    private void checkWIFIisAble(int xishu){
        if(isInvalid() || wifiCompareLbs(xishu)) {
            blat = lbs_blat;
            blng = lbs_blng;
            glat = lbs_glat;
            glng = lbs_glng;
            state = "B";
        }
    }
    /**
     * Worked example: with xishu 500, a distance of 620 returns true, while a distance of exactly
     * 500 returns false.
     */
    private boolean wifiCompareLbs(int xishu){
        float distance = (float) contxt.getFlatternDistance(this.lbs_blat_F(), this.lbs_blng_F(), this.bLatF(), this.bLngF());
        if(distance > xishu)
            return true;
        return false;
    }

    /**
     * Copies the tracker's values as they are. acc, the lbs_ coordinates and m_abnormal keep their
     * reset values, and no "W" check is made.
     */
    private void parser(tracker usr) {
        sta = usr.status();
        datetime = usr.timeGps();
        lasttime = usr.timeUpload();
        state = usr.gpsTag();
        speed = usr.speed();
        degree = usr.direction();
        bat = usr.bat();
        blat = usr.bLat();
        blng = usr.bLng();
        glat = usr.gLat();
        glng = usr.gLng();
    }

    /**
     * Object.clone makes a shallow copy. All fields are Strings or a boolean, so the copy shares
     * the same String instances.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();//Object 中的clone()识别出你要复制的是哪一个对象。
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public String toString() {
        return "trackerMonitor{" +
                "m_abnormal=" + m_abnormal +
                ", datetime='" + datetime + '\'' +
                ", state='" + state + '\'' +
                ", blat='" + blat + '\'' +
                ", blng='" + blng + '\'' +
                ", glat='" + glat + '\'' +
                ", glng='" + glng + '\'' +
                ", lbs_blat='" + lbs_blat + '\'' +
                ", lbs_blng='" + lbs_blng + '\'' +
                ", lbs_glat='" + lbs_glat + '\'' +
                ", lbs_glng='" + lbs_glng + '\'' +
                ", speed = "+speed+'\''+
                ", degree = "+degree+'\''+
                ", sta = "+sta+'\''+
                '}';
    }
}
