/*
 * Models one geofence: a circle centre (held as strings) and radius, optional rectangle corners, a
 * one-letter shape code and a one-letter alarm code. parser fills the circle fields from a
 * comma-separated device string. center4Baidu, center4Google and center4Gaode then turn the centre
 * into each map SDK's LatLng, using E2MxGeographic and the coordinate system named in curLatLng.
 * round2Wgs84 chooses its conversion by the integer gpsType instead. The object travels between
 * Android components as a Parcelable, and both parcel methods must list the fields in the same
 * order.
 */
package com.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lPoint;

public class FenceUtil implements Parcelable {

    /**
     * Used only as the default radius in reSet. parser does not enforce it as a minimum.
     */
    private static final int MIN_FENCE_SIZE = 300;

    private String m_szRoundLat, m_szRoundLng;
    private int m_iRadius;

    //中心点
    public static final String FENCE_CENTER_LAT = "0.000000";
    /**
     * These two "0.000000" strings are the default for every centre and corner coordinate, and
     * Double.parseDouble reads them as 0.0.
     */
    public static final String FENCE_CENTER_LNG = "0.000000";

    //告警类型
    public static final String FENCE_ALARM_IN = "I";//进
    /**
     * Alarm codes "I", "O" and "C". parser copies the alarm letter as it is and does not check it
     * against these values.
     */
    public static final String FENCE_ALARM_OUT = "O";//出
    public static final String FENCE_ALARM_CROSS = "C";//穿越

    //形状
    public static final String FENCE_SHAPE_ROUND = "R";//圆
    /**
     * Rectangle corners are set only by reSet, their setters and the parcel constructor. parser
     * never fills them. toString prints them whenever the shape is not "R".
     */
    private String m_szRectLat1, m_szRectLng1, m_szRectLat2, m_szRectLng2;

    private String m_szShape, m_szAlarm;
    public static final String TAG = "FenceUtil";
    /**
     * Read only by round2Wgs84. That method converts for the values 2 and 1 and passes other
     * values through unchanged.
     */
    private int m_eGpsType;
    private String position;//使用哪些位置

    private int index;//序号
    private String name;//围栏名称

    /**
     * Expected to equal WGS_84, GCJ_02 or BD_09LL. Any other value, including null, leaves the
     * centre unconverted in the center4* methods.
     */
    private String curLatLng;//经纬度的类型


    public static final String WGS_84 = "wgs_84";
    public static final String GCJ_02 = "gcj_02";
    public static final String BD_09LL = "bd_09ll";

    public FenceUtil(int g, String curLatLng) {
        reSet(g, curLatLng);
    }

    /**
     * Restores every field to its default: all coordinates "0.000000", radius 300, shape "R",
     * alarm "O", empty position and name, index 0. The gpsType and coordinate-system values come
     * from the arguments.
     */
    private void reSet(int g, String str) {
        roundLat(FENCE_CENTER_LAT);
        roundLng(FENCE_CENTER_LNG);
        roundRadius(MIN_FENCE_SIZE);
        rectLat1(FENCE_CENTER_LAT);
        rectLng1(FENCE_CENTER_LNG);
        rectLat2(FENCE_CENTER_LAT);
        rectLng2(FENCE_CENTER_LNG);
        shape(FENCE_SHAPE_ROUND);
        alarm(FENCE_ALARM_OUT);
        gpsType(g);
        setPosition("");
        setName("");
        setIndex(0);
        this.curLatLng = str;
    }

    public String roundLat() {
        return m_szRoundLat;
    }

    public String roundLng() {
        return m_szRoundLng;
    }

    public int roundRadius() {
        return m_iRadius;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String shape() {
        return m_szShape;
    }

    public String alarm() {
        return m_szAlarm;
    }

    public void roundLat(String szLat) {
        m_szRoundLat = szLat;
    }

    public void roundLng(String szLng) {
        m_szRoundLng = szLng;
    }

    public String getCurLatLng() {
        return curLatLng;
    }

    public void setCurLatLng(String curLatLng) {
        this.curLatLng = curLatLng;
    }

    public void roundRadius(int iRadius) {
        m_iRadius = iRadius;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void rectLat1(String szLat) {
        m_szRectLat1 = szLat;
    }

    public void rectLat2(String szLat) {
        m_szRectLat2 = szLat;
    }

    public void rectLng1(String szLng) {
        m_szRectLng1 = szLng;
    }

    public void rectLng2(String szLng) {
        m_szRectLng2 = szLng;
    }

    public void shape(String szShape) {
        m_szShape = szShape;
    }

    public void alarm(String szAlarm) {
        m_szAlarm = szAlarm;
    }

    public void gpsType(int eGpsType) {
        m_eGpsType = eGpsType;
    }

    public int gpsType() {
        return m_eGpsType;
    }

    /**
     * 返回百度地图最后显示的点
     *
     * @return
     */
    public LatLng center4Baidu() {
        // Double.parseDouble throws if a centre string is null or not numeric, so parser or
        // roundLat/roundLng must have stored numbers first.
        double tmpLat = Double.parseDouble(m_szRoundLat), tmpLng = Double.parseDouble(m_szRoundLng);
        E2lPoint tmpP = null;

        // Converts only when mx_inChina, called with 1, accepts the point. For example, with
        // "wgs_84" the point goes through mx_wgs2bd, and with "bd_09ll" it is used as is.
        if (E2MxGeographic.mx_inChina(tmpLat, tmpLng, 1)) {//在1地图内
            if (WGS_84.equals(this.curLatLng)) {//wgs_84
                tmpP = E2MxGeographic.mx_wgs2bd(new E2lPoint(tmpLat, tmpLng));
            } else if (GCJ_02.equals(this.curLatLng)) {//gcj_02
                tmpP = E2MxGeographic.mx_gcj2bd(new E2lPoint(tmpLat, tmpLng));
            } else if (BD_09LL.equals(this.curLatLng)) {//bd_09ll
                tmpP = new E2lPoint(tmpLat, tmpLng);
            }

        }

        // Covers a point that fails the region check or an unknown curLatLng: the raw parsed
        // centre is used.
        if(tmpP == null){
            tmpP = new E2lPoint(tmpLat, tmpLng);
        }

        return tmpP.point4Baidu();
    }

    /**
     * 返回谷歌地图最后显示的点
     * 2
     *
     * @return
     */
    public com.google.android.gms.maps.model.LatLng center4Google() {
        double tmpLat = Double.parseDouble(m_szRoundLat), tmpLng = Double.parseDouble(m_szRoundLng);
        E2lPoint tmpP = null;

        // Google's target is gcj_02: wgs_84 goes through mx_wgs2gcj, bd_09ll through mx_bd2gcj,
        // and gcj_02 passes unchanged. The region check is called with 2.
        if (E2MxGeographic.mx_inChina(tmpLat, tmpLng, 2)) {//在2地图内
            if (WGS_84.equals(this.curLatLng)) {//wgs_84
                tmpP = E2MxGeographic.mx_wgs2gcj(new E2lPoint(tmpLat, tmpLng));
            } else if (GCJ_02.equals(this.curLatLng)) {//gcj_02
                tmpP = new E2lPoint(tmpLat, tmpLng);
            } else if (BD_09LL.equals(this.curLatLng)) {//bd_09ll
                tmpP = E2MxGeographic.mx_bd2gcj(new E2lPoint(tmpLat, tmpLng));
            }

        }

        if(tmpP == null){
            tmpP = new E2lPoint(tmpLat, tmpLng);
        }

        return tmpP.point4Google();
    }

    /**
     * 返回高德地图最后显示的点
     * 3
     *
     * @return
     */
    public com.amap.api.maps.model.LatLng center4Gaode() {
        double tmpLat = Double.parseDouble(m_szRoundLat), tmpLng = Double.parseDouble(m_szRoundLng);
        E2lPoint tmpP = null;

        // Same conversions as center4Google, but the region check is called with 3 and the result
        // goes to point4Gaode.
        if (E2MxGeographic.mx_inChina(tmpLat, tmpLng, 3)) {//在3地图内
            if (WGS_84.equals(this.curLatLng)) {//wgs_84
                tmpP = E2MxGeographic.mx_wgs2gcj(new E2lPoint(tmpLat, tmpLng));
            } else if (GCJ_02.equals(this.curLatLng)) {//gcj_02
                tmpP = new E2lPoint(tmpLat, tmpLng);
            } else if (BD_09LL.equals(this.curLatLng)) {//bd_09ll
                tmpP = E2MxGeographic.mx_bd2gcj(new E2lPoint(tmpLat, tmpLng));
            }
        }

        if(tmpP == null){
            tmpP = new E2lPoint(tmpLat, tmpLng);
        }

        return tmpP.point4Gaode();
    }

    public E2lPoint round2Wgs84() {
        double tmpLat = Double.parseDouble(m_szRoundLat), tmpLng = Double.parseDouble(m_szRoundLng);
        E2lPoint tmpP = null;

        // m_eGpsType is both the third argument to the region check and the choice of conversion:
        // 2 means mx_gcj2wgs, 1 means mx_bd2wgs. Any other value returns the raw centre.
        if (E2MxGeographic.mx_inChina(tmpLat, tmpLng, m_eGpsType)) {
            if (m_eGpsType == 2)//gcj_02
                tmpP = E2MxGeographic.mx_gcj2wgs(new E2lPoint(tmpLat, tmpLng));
            else if (m_eGpsType == 1)//bd_09ll
                tmpP = E2MxGeographic.mx_bd2wgs(new E2lPoint(tmpLat, tmpLng));
        }

        return (tmpP == null) ? new E2lPoint(tmpLat, tmpLng) : tmpP;
    }

    /**
     * @param str
     * @return 解析字符串
     */
    public boolean parser(String str) {
        // Line breaks are removed first, so a trailing newline does not end up in the radius
        // field.
        str = str.replaceAll("\n", "").replaceAll("\r", "");

        String s[] = str.split(",");
        boolean isSucess = false;
        String szAlarm = null, szShape = null;

        // Takes at least four fields, but only exactly four with shape "R" count as success.
        // Otherwise the method returns false and no field is changed. Reading the last two
        // characters of s[0] throws if it is shorter than two characters.
        if (4 <= s.length) {
            szAlarm = "" + s[0].charAt(s[0].length() - 2);
            szShape = "" + s[0].charAt(s[0].length() - 1);

            // Example: "xxIR,113.9,22.5,800" gives alarm "I", shape "R", longitude "113.9",
            // latitude "22.5", radius 800. Note that longitude comes before latitude.
            if (szShape.endsWith(FENCE_SHAPE_ROUND) && 4 == s.length) {
                m_szShape = szShape;
                m_szAlarm = szAlarm;
                m_szRoundLng = s[1];
                m_szRoundLat = s[2];
                // Shape, alarm and centre are already replaced at this point. If s[3] is not
                // numeric, the exception leaves them changed while the radius stays the same. The
                // cast truncates, so "800.9" becomes 800.
                int tmpR = (int) Double.parseDouble(s[3]);
                // Caps the radius at 50000, so "60000" is stored as 50000. Small or negative
                // values are kept as they are.
                m_iRadius = (50000 < tmpR) ? 50000 : tmpR;

                isSucess = true;
            }
        }
        return isSucess;
    }

    @Override
    public String toString() {
        String szRet = "";
        szRet = "{Alarm: " + m_szAlarm + ", ";
        szRet += "Shape: " + m_szShape + ", ";
        // Prints centre and radius for a round fence, and the two rectangle corners for any other
        // shape code.
        if (m_szShape.equals(FENCE_SHAPE_ROUND)) {
            szRet += "data: {center: {" + m_szRoundLat + ", " + m_szRoundLng + "}, " + "radius: " + m_iRadius + "}";
        } else {
            szRet += "data: {point1: {" + m_szRectLat1 + ", " + m_szRectLng1 + "}, " + "point2: {" + m_szRectLat2 + ", " + m_szRectLng2 + "}}";
        }
        szRet += "}";
        return szRet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel is written and read by position. This order must match the reads in
        // FenceUtil(Parcel) exactly, or fields end up swapped.
        dest.writeString(m_szRoundLat);
        dest.writeString(m_szRoundLng);
        dest.writeInt(m_iRadius);
        dest.writeString(position);
        dest.writeInt(index);
        dest.writeString(name);
        dest.writeString(m_szRectLat1);
        dest.writeString(m_szRectLng1);
        dest.writeString(m_szRectLat2);
        dest.writeString(m_szRectLng2);
        dest.writeString(m_szShape);
        dest.writeString(m_szAlarm);
        dest.writeInt(m_eGpsType);
        dest.writeString(curLatLng);
    }

    public static final Creator<FenceUtil> CREATOR = new Creator<FenceUtil>() {
        @Override
        public FenceUtil createFromParcel(Parcel in) {
            return new FenceUtil(in);
        }

        @Override
        public FenceUtil[] newArray(int size) {
            return new FenceUtil[size];
        }
    };

    /**
     * Reads in the same order writeToParcel wrote. A new field needs to go in both methods at the
     * same position.
     */
    protected FenceUtil(Parcel in) {
        m_szRoundLat = in.readString();
        m_szRoundLng = in.readString();
        m_iRadius = in.readInt();
        position = in.readString();
        index = in.readInt();
        name = in.readString();
        m_szRectLat1 = in.readString();
        m_szRectLng1 = in.readString();
        m_szRectLat2 = in.readString();
        m_szRectLng2 = in.readString();
        m_szShape = in.readString();
        m_szAlarm = in.readString();
        m_eGpsType = in.readInt();
        curLatLng = in.readString();
    }
}
