/*
 * Parses one hex-text packet into decoded readings. The constructor strips line breaks, init
 * builds the table of known item codes with their name and unit string ids, and calItems checks
 * the header through dataCheck before cutting the rest into ten-character items. Each item goes to
 * calc, which looks up its code with getUtil and turns the four following bytes into a display
 * string by a per-code formula. Items that are all zeros, fail the hex check, or have an unknown
 * or unhandled code are dropped. Results are read back through getItems, getItem and timeStamp,
 * and a rejected header yields an empty list.
 */
package com.util;

import android.util.Log;

import com.lorvetix.tracker.R;
import com.taltarex.contxt;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ObdParser {
    private final static String TAG = "ObdParser";

    /**
     * Item code values as they appear in the first byte of each ten-character item; calc switches
     * on them and init registers those that have a name and unit.
     */
    public final static int OBD_CODE_02=0x02;
    public final static int OBD_CODE_03=0x03;
    public final static int OBD_CODE_04=0x04;
    public final static int OBD_CODE_05=0x05;
    public final static int OBD_CODE_06=0x06;
    public final static int OBD_CODE_07=0x07;
    public final static int OBD_CODE_08=0x08;
    public final static int OBD_CODE_09=0x09;
    public final static int OBD_CODE_0A=0x0A;
    public final static int OBD_CODE_0B=0x0B;
    public final static int OBD_CODE_0C=0x0C;
    public final static int OBD_CODE_0D=0x0D;
    public final static int OBD_CODE_0F=0x0F;
    public final static int OBD_CODE_10=0x10;
    public final static int OBD_CODE_11=0x11;
    public final static int OBD_CODE_1C=0x1C;
    public final static int OBD_CODE_1F=0x1F;
    public final static int OBD_CODE_21=0x21;
    public final static int OBD_CODE_42=0x42;
    public final static int OBD_CODE_46=0x46;
    public final static int OBD_CODE_4D=0x4D;
    public final static int OBD_CODE_5C=0x5C;
    public final static int OBD_CODE_5E=0x5E;
    public final static int OBD_CODE_88=0x88;
    public final static int OBD_CODE_89=0x89;
    public final static int OBD_CODE_8A=0x8A;
    public final static int OBD_CODE_8B=0x8B;

    /**
     * Aliases with the same values as code constants, so getItem(PID_RPM) returns the item decoded
     * from code 0x0C.
     */
    public final static int PID_RPM=OBD_CODE_0C;
    public final static int PID_TEMP=OBD_CODE_05;
    public final static int PID_Engine_oil_temperature=OBD_CODE_5C;
    public final static int PID_FUEL_HOUR=OBD_CODE_88;
    public final static int PID_FUEL_100KM=OBD_CODE_89;
    public final static int PID_MILEAGE=OBD_CODE_8A;
    public final static int PID_OIL=OBD_CODE_8B;
    public final static int PID_Vehicle_speed=OBD_CODE_0D;
    public final static int PID_Control_module_voltage=OBD_CODE_42;

    /**
     * Every header and item field is parsed as base-16 text.
     */
    public final static int OBD_RADIX=16;
    /**
     * Width in characters of the leading length field, which also sets the width of the index
     * field and half the width of the timestamp field.
     */
    public final static int OBD_PACKET_LEN=4;
    public final static int OBD_PACKET_INDEX=OBD_PACKET_LEN;
    /**
     * Doubled where used, so the timestamp spans characters 8 to 15.
     */
    public final static int OBD_PACKET_TIME_STAMP=OBD_PACKET_LEN;
    // length field (4) + index field (4) + timestamp field (8)
    public final static int OBD_ITEM_START=OBD_PACKET_LEN+OBD_PACKET_INDEX+OBD_PACKET_TIME_STAMP*2;
    /**
     * Each item is two hex characters of code followed by four bytes a, b, c and d, two characters
     * each; the first item starts at character 16.
     */
    public final static int OBD_ITEM_LEN=10;

    /**
     * Byte count read from the length field; a valid packet has exactly four plus twice this many
     * characters.
     */
    private int m_iPacketLen=0;
    /**
     * Value of the index field, characters 4 to 7.
     */
    private int m_iPacketIndex=0;
    /**
     * Timestamp field times 1000; stays 0 when the header is too short or the length does not
     * match.
     */
    private long m_iTimestamp=0;
    /**
     * Lookup table of known codes, filled by init and searched by getUtil.
     */
    private List<ObdUtil> m_lstObdUtil;
    private List<ObdItem> m_lstObdItem;
    /**
     * Packet text with CR and LF removed, so all offsets count payload characters only.
     */
    private String m_data;

    public ObdParser(String data) {
        // Line breaks are removed before any offset is taken; init must run before calItems
        // because calc looks codes up in the table init builds.
        m_data=data.replaceAll("\r|\n","");
        init();
        calItems();
    }

    /**
     * Returns the list built by calItems itself; it is empty when dataCheck failed.
     */
    public List<ObdItem> getItems() {
        return m_lstObdItem;
    }

    /**
     * Linear search returning the first item whose code equals pid, or null when that reading was
     * absent, dropped, or the packet was rejected.
     */
    public ObdItem getItem(int pid) {
        for(int i=0;i<m_lstObdItem.size();i++)
            if(m_lstObdItem.get(i).m_pid==pid)
                return m_lstObdItem.get(i);

        return null;
    }

    public long timeStamp() {
        return m_iTimestamp;
    }

    /**
     * Validates the header and fills the three header fields. Example: with length field 000B (11
     * bytes) the text must be exactly 4 + 22 = 26 characters, which holds the 16-character header
     * and one item.
     */
    private boolean dataCheck() {
        // Shorter than the 16-character header: reject before any substring is taken.
        if(OBD_ITEM_START>m_data.length()) {
            Log.i(TAG,"OBD_ITEM_START > "+m_data.length());
            return false;
        }

        Log.i(TAG,"m_data.length() = "+m_data.length());

        String lenStr=m_data.substring(0,OBD_PACKET_LEN);
        // Integer.parseInt throws NumberFormatException on a non-hex field, and nothing here
        // catches it.
        m_iPacketLen=Integer.parseInt(lenStr,OBD_RADIX);
        Log.i(TAG,"substring(0, 4) = "+lenStr+", m_iPacketLen = "+m_iPacketLen);
        // The length counts bytes after the length field, two characters per byte; any other total
        // rejects the packet, leaving index and timestamp at 0.
        if(m_data.length()!=OBD_PACKET_LEN+m_iPacketLen*2)
            return false;

        String indexStr=m_data.substring(OBD_PACKET_LEN,OBD_PACKET_LEN+OBD_PACKET_INDEX);
        m_iPacketIndex=Integer.parseInt(m_data.substring(OBD_PACKET_LEN,OBD_PACKET_LEN+OBD_PACKET_INDEX),OBD_RADIX);
        Log.i(TAG,"substring(4, 8) = "+indexStr+", m_iPacketIndex = "+m_iPacketIndex);
        String timeStr=m_data.substring(OBD_PACKET_LEN*2,OBD_PACKET_LEN*2+OBD_PACKET_TIME_STAMP*2);
        m_iTimestamp=Integer.parseInt(timeStr,OBD_RADIX);
        // Scaling happens after parsing, e.g. field 00000064 (100) gives 100000.
        m_iTimestamp=m_iTimestamp*1000;
        Log.i(TAG,"substring(8, 16) = "+timeStr+", m_iTimestamp = "+m_iTimestamp);
        return true;
    }

    /**
     * Rebuilds the item list from scratch; returns early with an empty list when the header check
     * fails.
     */
    private void calItems() {
        m_lstObdItem=new ArrayList<ObdItem>();
        if(!dataCheck())
            return;

        int iCount=0;
        // Continues while a full ten characters remain past offset 16 + 10 * count; a shorter tail
        // is ignored. Example: 40 characters give items at 16 and 26, and the last four characters
        // are skipped.
        while(m_data.length()>OBD_ITEM_START+OBD_ITEM_LEN*iCount
            &&m_data.substring(OBD_ITEM_START+OBD_ITEM_LEN*iCount).length()>=OBD_ITEM_LEN) {
            String item=m_data.substring(OBD_ITEM_START+OBD_ITEM_LEN*iCount,OBD_ITEM_START+OBD_ITEM_LEN*iCount+OBD_ITEM_LEN);
            // The counter advances before the zero check, so a skipped all-zero item still moves
            // the offset to the next slot.
            iCount++;
            if (item.equals("0000000000"))
                continue;
            // Items that fail calc are left out without stopping the loop.
            ObdItem o=calc(item);
            if(o!=null)
                m_lstObdItem.add(o);
        }
    }

    /**
     * Decodes one ten-character item, or returns null when the pattern check fails or its code has
     * no table entry or no formula below.
     */
    private ObdItem calc(String data) {
        ObdItem o=new ObdItem();

        // Pattern of ten hex digits in either case, passed to contxt.isPatternMatch before any
        // parsing.
        if(!contxt.isPatternMatch(data,"[0-9a-fA-F]"+"{"+OBD_ITEM_LEN+"}"))
            return null;

        String codeStr=data.substring(0,2);
        String aStr=data.substring(2,4);
        String bStr=data.substring(4,6);
        String cStr=data.substring(6,8);
        String dStr=data.substring(8,10);


        // Each pair is one byte, so code and a through d range from 0 to 255.
        int code=Integer.parseInt(codeStr,OBD_RADIX);
        int a=Integer.parseInt(aStr,OBD_RADIX);
        int b=Integer.parseInt(bStr,OBD_RADIX);
        int c=Integer.parseInt(cStr,OBD_RADIX);
        int d=Integer.parseInt(dStr,OBD_RADIX);

        ObdUtil obdUtil=getUtil(code);
        if(obdUtil==null)
            return null;

        // Name and unit ids come from the table; case 0x8B replaces the unit id below.
        o.m_pid=obdUtil.m_code;
        o.m_nameId=obdUtil.m_nameId;
        o.m_unitId=obdUtil.m_utilId;

        switch (obdUtil.m_code) {
            case OBD_CODE_02:
                //The MIL ON/OFF
                o.m_szVal=aStr+bStr;
                break;

            case OBD_CODE_04:
                // Calculated load Value
                o.m_szVal=new DecimalFormat("0.0").format(100.0f*a/255f)+"";
                break;

            case OBD_CODE_1C:
                //OBD standards this vehicles
                o.m_szVal=getVal1C(a);
                break;

            case OBD_CODE_1F:
                //Run Time Since Engine Start
                o.m_szVal=a*256+b+"";
                break;

            case OBD_CODE_21:
                //Distance Traveled With MIL On
                o.m_szVal=a*256+b+"";
                break;

            case OBD_CODE_42:
                //Control Module Voltage
                o.m_szVal=new DecimalFormat("0.00").format((float)(a*256+b)/1000.0)+"";
                break;

            case OBD_CODE_46:
                //Ambient air temperature
                o.m_szVal=(a-40)+"";
                break;

            case OBD_CODE_4D:
                //Time run with MIL on
                o.m_szVal=(a*256+b)+"";
                break;

            case OBD_CODE_5C:
                //Engine oil temperature
                o.m_szVal=(a-40)+"";
                break;

            case PID_TEMP:
                //Engine coolant temperature
                o.m_szVal=(a-40)+"";
                break;

            case OBD_CODE_0A:
                //Fuel pressure
                o.m_szVal=a*3+"";
                break;

            case OBD_CODE_0B:
                //Intake manifold pressure
                o.m_szVal=a+"";
                break;

            case PID_RPM:
                //Engine RPM
                o.m_szVal=new DecimalFormat("0.00").format((a*256+b)/4.0f)+"";
                break;

            case PID_Vehicle_speed:
                //Vehicle speed
                o.m_szVal=a+"";
                break;

            case OBD_CODE_5E:
                //Engine fuel rate
                o.m_szVal=new DecimalFormat("0.00").format(0.05*(a*256+b))+"";
                break;

            case OBD_CODE_0F:
                //Intake air temperature
                o.m_szVal=(a-40)+"";
                break;

            case OBD_CODE_10:
                //Mass air flow rate
                o.m_szVal=new DecimalFormat("0.00").format((float)(a*256+b)/100.0)+"";
                break;

            case OBD_CODE_11:
                //Throttle position
                o.m_szVal=(a*100)/255+"";
                break;


            case OBD_CODE_88:
                //fuel / hour
            case OBD_CODE_89:
                //fuel /100 km
            case OBD_CODE_8A:
                //mileage
                o.m_szVal=((a<<24)+(b<<16)+(c<<8)+(d<<0))+"";
                break;

            case OBD_CODE_8B:
                //oil
                int oil=(a<<24)+(b<<16)+(c<<8)+(d<<0);
                double val;
                // Below 0x8000 the value is shown with unit units_2; from 0x8000 up, 0x8000 is
                // subtracted and units_1 is used. Example: 00 00 80 64 is 32868, less 32768 gives
                // 100, shown as 10.0 in units_1, while 00 00 00 64 shows 10.0 in units_2.
                if(0x8000>oil) {
                    val = oil / 10.0;
                    o.m_unitId = R.string.str_obd_code_8B_units_2;
                }
                else {
                    val = (oil - 0x8000) / 10.0;
                    o.m_unitId = R.string.str_obd_code_8B_units_1;
                }
                o.m_szVal=new DecimalFormat("0.0").format(val)+"";
                break;

            default:
                // Codes with a table entry but no case here yield null and are dropped by
                // calItems.
                o=null;
                break;
        }

        return o;
    }

    /**
     * Linear search of the table; the first entry with the code wins, and null makes calc discard
     * the item.
     */
    private ObdUtil getUtil(int code)
    {
        for(int i=0;i<m_lstObdUtil.size();i++)
            if(m_lstObdUtil.get(i).m_code==code)
                return m_lstObdUtil.get(i);

        return null;
    }

    /**
     * Resets both lists and the header fields, then registers decodable codes with their name and
     * unit string ids. A code needs an entry here and a case in calc to produce an item.
     */
    private void init() {
        m_lstObdItem=new ArrayList<ObdItem>();
        m_lstObdUtil=new ArrayList<ObdUtil>();

        m_lstObdUtil.add(new ObdUtil(OBD_CODE_02, R.string.str_obd_code_02_name, R.string.str_obd_code_02_units));
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_03, R.string.str_obd_code_03_name, R.string.str_obd_code_03_units));
        // Name: Calculated engine load value, Unit: %
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_04, R.string.str_obd_code_04_name, R.string.str_obd_code_04_units));
        // Name: Engine coolant temperature, Unit: C
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_05, R.string.str_obd_code_05_name, R.string.str_obd_code_05_units));
        // Name: Fuel pressure, Unit: kPa
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_0A, R.string.str_obd_code_0A_name, R.string.str_obd_code_0A_units));
        // Name: Intake manifold absolute pressure, Unit: kPa
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_0B, R.string.str_obd_code_0B_name, R.string.str_obd_code_0B_units));
        // Name: Engine speed, Unit: rpm
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_0C, R.string.str_obd_code_0C_name, R.string.str_obd_code_0C_units));
        // Name: Vehicle speed sensor, Unit: km/h
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_0D, R.string.str_obd_code_0D_name, R.string.str_obd_code_0D_units));
        // Name:: Intake air temperature, Unit: C
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_0F, R.string.str_obd_code_0F_name, R.string.str_obd_code_0F_units));
        // Name: Mass air flow sensor air flow rate, Unit: g/s
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_10, R.string.str_obd_code_10_name, R.string.str_obd_code_10_units));
        // Name: Throttle valve opening position, Unit: %
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_11, R.string.str_obd_code_11_name, R.string.str_obd_code_11_units));
        // Name: OBD standards the vehicle conforms to
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_1C, R.string.str_obd_code_1C_name, R.string.str_obd_code_1C_units));
        // Name: Run time from engine start, Unit: sec
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_1F, R.string.str_obd_code_1F_name, R.string.str_obd_code_1F_units));
        // Name: Distance traveled with malfunction indicator lamp(MIL) on, Unit:km
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_21, R.string.str_obd_code_21_name, R.string.str_obd_code_21_units));
        // Name: Control module voltage
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_42, R.string.str_obd_code_42_name, R.string.str_obd_code_42_units));
        // Name: Ambient air temperature, Unit: C
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_46, R.string.str_obd_code_46_name, R.string.str_obd_code_46_units));
        // Name: Time run with MIL on, Unit: min
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_4D, R.string.str_obd_code_4D_name, R.string.str_obd_code_4D_units));
        // Name: Engine oil temperature, Unit: C
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_5C, R.string.str_obd_code_5C_name, R.string.str_obd_code_5C_units));
        // Name: Engine fuel rate, Unit: L/h
        m_lstObdUtil.add(new ObdUtil(OBD_CODE_5E, R.string.str_obd_code_5E_name, R.string.str_obd_code_5E_units));

        //fuel / hour
        m_lstObdUtil.add(new ObdUtil(0x88, R.string.str_obd_code_88_name, R.string.str_obd_code_88_units));
        //fuel /100 km
        m_lstObdUtil.add(new ObdUtil(0x89, R.string.str_obd_code_89_name, R.string.str_obd_code_89_units));
        //mileage
        m_lstObdUtil.add(new ObdUtil(0x8A, R.string.str_obd_code_8A_name, R.string.str_obd_code_8A_units));
        m_lstObdUtil.add(new ObdUtil(0x8A, R.string.str_obd_code_8A_name, R.string.str_obd_code_8A_units));
        //oil
        m_lstObdUtil.add(new ObdUtil(0x8B, R.string.str_obd_code_8B_name, R.string.str_obd_code_8B_units_1));

        m_iPacketLen=0;
        m_iPacketIndex=0;
        m_iTimestamp=0;
    }

    /**
     * Table row pairing an item code with its name and unit string resource ids, copied into each
     * ObdItem by calc.
     */
    private class ObdUtil
    {
        public int m_code;
        public int m_nameId;
        /**
         * Unit string id handed to ObdItem.m_unitId.
         */
        public int m_utilId;

        public ObdUtil(int code,int nameId,int utilId) {
            m_code=code;
            m_nameId=nameId;
            m_utilId=utilId;
        }
    }

    //OBD standards the vehicle conforms to
    private String getVal1C(int num) {
        String b;
        // Labels for 1 to 13 and 17 to 29 come from the cases. The default sorts the rest: 14 to
        // 16 and 30 to 250 are reserved, 251 and up invalid, and anything else, which for a byte
        // means only 0, is un-know. Example: 6 gives EOBD, 15 gives reserved.
        switch (num) {
            case 1:
                b="OBD\u2161(California ARB)";
                break;

            case 2:
                b="OBD(US Federal EPA)";
                break;

            case 3:
                b="OBD and OBD\u2161";
                break;

            case 4:
                b="OBD \u2160";
                break;

            case 5:
                b="NO OBD";
                break;

            case 6:
                b="EOBD";
                break;

            case 7:
                b="EOBD and OBD\u2161";
                break;

            case 8:
                b="EOBD and OBD";
                break;

            case 9:
                b="EOBD,OBD and OBD \u2161";
                break;

            case 10:
                b="JOBD";
                break;

            case 11:
                b="JOBD and OBD\u2161";
                break;

            case 12:
                b="JOBD and EOBD";
                break;

            case 13:
                b="JOBD,EOBD,and OBD\u2161";
                break;

            case 21:
                b="WWH OBD";
                break;

            case 22:
            case 27:
                b="reserved";
                break;

            case 23:
                b="HD EOBD-\u2160";
                break;

            case 24:
                b="HD EOBD-\u2160N";
                break;

            case 25:
                b="HD EOBD-\u2161";
                break;

            case 26:
                b="HD EOBD-\u2161 N";
                break;

            case 17:
                b="EMD";
                break;

            case 18:
                b="EMD+";
                break;

            case 19:
                b="HD OBD-C";
                break;

            case 20:
                b="HD-OBD";
                break;

            case 28:
                b="OBDBr-1";
                break;

            case 29:
                b="OBDBr-2";
                break;

            default:
                if ((num>=14 && num<=16) || (num>=30 && num<=250))
                    b="reserved";
                else if (num>=251)
                    b="invalid";
                else
                    b="un-know";
                break;
        }

        return b;
    }
}
