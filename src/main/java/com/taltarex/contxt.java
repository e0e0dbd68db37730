/*
 * Holds app-wide constants plus a few static helpers that match text against regexes, compute MD5
 * hex digests of strings and files, and estimate the ground distance between two coordinates. The
 * helpers are independent static methods with no mutable state; the distance method uses the
 * private degree-to-radian conversion, and the regex helpers pair with the patterns in the nested
 * regex class. The nested classes and interfaces group key strings and numeric codes: stored and
 * passed keys, request, result and message codes, command codes, endpoint names, timeouts and
 * defaults. Every field is a static final constant, so no call order is needed.
 */
package com.taltarex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.regex.Pattern;

public final class contxt {

    /**
     * The private constructor, together with the final class, means no instance or subclass can be
     * made; every member is reached statically.
     */
    private contxt() {
        //工具类
    }

    /**
     * SVR_FMT_TIME extends this date part, so editing it changes both patterns.
     */
    public static final String SVR_TIME = "yyyy-MM-dd";
    /**
     * With fixed-width fields the date part is 4+1+2+1+2 = 10 characters and the time part
     * 2+1+2+1+2 = 8, joined by one space.
     */
    public static final String SVR_FMT_TIME = SVR_TIME + " HH:mm:ss";
    /**
     * 19 is the length of text in SVR_FMT_TIME's layout: 10 date characters, 1 space and 8 time
     * characters; it must be kept in step if that pattern changes.
     */
    public static final int SVR_TIME_STR_LEN = 19;
    /******************************************************/
    public static final float DistanceKm = 1000;                 //米与公里求边长制常量
    public static final float speedCriticalVal = 5.0F;           //速度临界值>speedCriticalVal 为行驶  <=speedCriticalVal为熄火
    public static final String APP_DIR = "Keelin";               //文件夹名称
    /****************************************************/
    public static final String DEVICE_OWNER = "31";
    public static final String CRYPTO_KEY = "YOUR_KEY";          //加密key

    /**
     * Whether the whole input matches the regex; false if the regex is invalid.
     */
    public static final boolean isPatternMatch(String str, String regex) {
        // Starts false so that any failure inside the try falls through to a false result.
        boolean matched = false;
        try {
            // matches() needs the whole input to match: "abc" against regex "b" is false even
            // though "b" occurs inside it. A null str or regex, or a PatternSyntaxException, is
            // caught below and also gives false.
            matched = Pattern.compile(regex).matcher(str).matches();
        } catch (Exception e) {
        }
        return matched;
    }

    /**
     * Whether the input consists only of matches of the regex (null counts as true).
     */
    public static final boolean strIsAllSubStr(String str, String regex) {
        // A null input returns true, the same answer an empty string gets, since nothing is left
        // after removal.
        if (str == null) {
            return true;
        }
        // Deletes every match and checks that nothing remains: "aaa" with regex "a" leaves "" and
        // gives true, while "aab" leaves "b" and gives false. Unlike isPatternMatch, an invalid
        // regex is not caught here, so PatternSyntaxException reaches the caller.
        return str.replaceAll(regex, "").length() == 0;
    }

    /**
     * Flat approximation of the distance in metres between two points.
     */
    public static final double getFlatternDistance(double lat1, double lng1, double lat2, double lng2) {
        // Identical points return 0 before any trigonometry; the formula below would also give 0
        // for them.
        if (lat1 == lat2 && lng1 == lng2) {
            return 0.0;
        }
        // Treats the patch between the points as flat. The north-south leg is the latitude
        // difference in radians times a 6367000 m radius, and the east-west leg is the longitude
        // difference scaled by the cosine of the mean latitude, because meridians draw together
        // toward the poles.
        double latDiff = lat1 - lat2;
        double latAvg = (lat1 + lat2) / 2.0;
        // Example: two points on latitude 0 that are 1 degree apart in longitude give dx =
        // 0.0174533 × 6367000 × 1 ≈ 111125 m. At latitude 60 the same gap is about 55563 m,
        // because cos 60° = 0.5.
        double dx = toRadians(lng1 - lng2) * 6367000.0 * Math.cos(toRadians(latAvg));
        double dy = toRadians(latDiff) * 6367000.0;
        // Pythagoras on the two legs: with dx = 3000 and dy = 4000 the result is 5000 m.
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * MD5 of the string; each char is truncated to one byte.
     */
    public static final String MD5(String str) {
        // If the MD5 algorithm cannot be obtained, the method prints the stack trace and returns
        // "", so callers get an empty string rather than an exception.
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // str is dereferenced without a null check, so a null input throws NullPointerException.
        char[] chars = str.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // The cast keeps only the low 8 bits of each UTF-16 char. ASCII text hashes the same
            // as its UTF-8 bytes would, but for any char above U+007F the digest differs from a
            // UTF-8 hash; for example, U+4E2D becomes the byte 0x2D.
            bytes[i] = (byte) chars[i];
        }
        byte[] digest = md5.digest(bytes);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xff turns a signed byte such as -1 into 255, so it prints as "ff"
            // rather than "ffffffff".
            int val = digest[i] & 0xff;
            // Pads values below 16: a byte of 10 prints as "0a" rather than "a". The 16-byte
            // digest therefore always yields exactly 32 lowercase hex characters.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * MD5 of the file content, or null on failure.
     */
    public static String Md5File(File file) {
        // Stays null if any step throws, and that null is what the caller receives on failure.
        String value = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Maps the whole file read-only. A missing or unreadable file fails at open or here,
            // and FileChannel.map rejects a size above Integer.MAX_VALUE, so files over about 2 GB
            // also give null.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // update(ByteBuffer) consumes the buffer from its position to its limit, which here
            // covers the full file length.
            md5.update(byteBuffer);
            // The signum of 1 makes BigInteger read the digest as unsigned. toString(16) drops
            // leading zeros, so a digest starting with byte 0x0f yields 31 characters, whereas
            // MD5() above always pads to 32. Comparing results from the two methods needs that in
            // mind.
            value = new BigInteger(1, md5.digest()).toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether hashing succeeded or not; in is null only when the
            // FileInputStream constructor threw.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Same formula as Math.toRadians: 180 degrees gives π and 90 gives π/2.
     */
    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    /**
     * BundleData Variable Item
     */
    public static final class BundleItems {
        /**
         * The key text is each constant's value, not its field name. Code that stores an entry and
         * code that reads it must use the same constant.
         */
        public static final String errorcode = "errorcode";
        public static final String from = "from";
        public static final String origin = "origin";
        /**
         * Writing "final static" instead of "static final" changes nothing; the modifiers mean the
         * same in either order.
         */
        public final static String actTitle = "actTitle";
        public final static String isBleService = "isBleService";  //蓝牙服务提示

        public static final String fromAlarm = "fromAlarm";
        public static final String permission = "permission";

        /**
         * PositionGroup and positionGroup differ only in the case of their first letter. Keys
         * compare case-sensitively, so they name two separate entries.
         */
        public static final String PositionGroup = "PositionGroup"; // 定位主界面当前分组
        public static final String positionGroup = "positionGroup"; // 报警主界面当前分组
        public static final String positionChild = "positionChild"; // 定位主界面当前设备

        /**
         * The three Phone_ keys belong together and their values equal their field names, unlike
         * several keys further down.
         */
        public static final String Phone_id = "Phone_id";           // 手机号
        public static final String Phone_name = "Phone_name";       // 手机联系人姓名
        public static final String Phone_phone = "Phone_phone";     // 手机联系人手机号
        public static final String SIMNUM = "SIMNUM";

        /**
         * DEVOUTLIST and DEVSOONLIST pair with SIMOUTLIST and SIMSOONLIST below; each is a
         * distinct key, and they hold separate lists.
         */
        public static final String DEVOUTLIST = "DEVOUTLIST";
        public static final String DEVSOONLIST = "DEVSOONLIST";

        public static final String devDialogTitle = "devDialogTitle";
        public static final String devDialogText = "devDialogText";
        public static final String devList = "devList";
        public static final String state = "state";
        public static final String update_state = "update_state";
        public static final String count_down = "count_down";
        public static final String devStatus = "devStatus";
        public static final String devDid = "devDid";
        public static final String devExt = "devExt";
        public static final String devImei = "devImei";
        public static final String devFrequency = "devFrequency";
        public static final String devAcc = "devAcc";
        public static final String devName = "devName";
        public static final String devSn = "devSn";
        public static final String devTerminalNum = "devTerminalNum";
        public static final String devVersion = "devVersion";
        public static final String devGmapLng = "devGmapLng";
        public static final String devGmapLat = "devGmapLat";
        public static final String devTime = "devTime";
        public static final String devExtBat = "devExtBat";
        public static final String devBmapLat = "devBmapLat";
        public static final String devBmapLng = "devBmapLng";
        public static final String devListenNum = "devListenNum";
        public static final String devPic = "devPic";
        public static final String devMileage = "devMileage";
        public static final String devSpeed = "devSpeed";
        public static final String devPowerSave = "devPowerSave";
        public static final String devProtocol = "devProtocol";
        public static final String devCarType = "devCarType";
        public static final String devLang = "devLang";
        public static final String devSosNum01 = "devSosNum01";
        public static final String devSosNum02 = "devSosNum02";
        public static final String devSosNum03 = "devSosNum03";
        /**
         * From here some key texts are upper case and differ from their field names: csName stores
         * under "CSNAME" and csRemak under "CSREMAK".
         */
        public static final String csName = "CSNAME";          //联系人姓名
        public static final String csPhone = "CSPHONE";
        public static final String csAddress = "CSADDRESS";
        public static final String csRemak = "CSREMAK";
        public static final String address = "address";

        public static final String device = "device";
        public static final String usrId = "usrId";

        public static final String loginUsr = "loginUsr";
        public static final String loginPassW = "loginPassW";
        public static final String gname = "gname";
        public static final String smart = "smart";

        public static final String cmdVersion = "cmdVersion";
        public static final String isNewCmd = "isNewCmd";

        public static final String cmdScript = "script";
        public static final String groupNameAry = "groupNameAry";


        public static final String pushMsg = "pushMsg";
        public static final String isExpire = "isExpire";
        public static final String shtreName = "shtreName";
        public static final String share_p = "share_p";

        public static final String to = "to";

        public static final String loginType = "loginType";  //登陆类型

        public static final String openId = "openId";
        public static final String openBind = "openBind";
        public static final String openNickName = "openNickName";
        public static final String openIconUrl = "openIconUrl";

        public static final String registered = "registered";  //QQ登陆获取新账号信息
        public static final String curSub = "curSub";  //用户管理

        /**
         * BINDMAX and BINDPUT are separate keys for the limit and the current count, so each value
         * is stored and read on its own.
         */
        public static final String BINDMAX = "BINDMAX";        //绑定设备最大数
        public static final String BINDPUT = "BINDPUT";        //当前绑定设备数
        public static final String SIMSOONLIST = "SIMSOONLIST";//sim卡即将到期设备列表
        public static final String SIMOUTLIST = "SIMOUTLIST";  //sim卡已到期设备列表

        public static final String timeExpired = "timeExpired";               //设备到期时间
        public static final String timePay = "timePay";
        public static final String timeGps = "timeGps";
        public static final String timeRegister = "timeRegister";
        public static final String timeZone = "timeZone";

        public static final String tabId = "tabId";          //tab页标签，进入不同的页面

        public static final String open_monitor = "open_monitor";   //是否监听

        public static final String websocket_type = "websocket_type";
        public static final String websocket_origin = "websocket_origin";
        public static final String websocket_message = "websocket_message";
        public static final String websocket_url = "websocket_url";

        /**
         * isReadRemind's key text is "read_key" and message_detail's below is "msg_det", so
         * searching stored data for the field name will not find them.
         */
        public static final String isReadRemind = "read_key";         //提示语句

        public static final String user_parcelable = "USER_PARCELABLE";

        public static final String message_detail = "msg_det";
        public static final String Bundle_type = "Bundle_type";

        public static final String editOneDlgTitle = "editOneDlgTitle";       // 修改名称
        public static final String editOneDlgHint = "editOneDlgHint";
        public static final String editOneDlgLeft = "editOneDlgLeft";
        public static final String editOneDlgRight = "editOneDlgRight";

        public static final String editOneDlgDetails = "editOneDlgDetails";  // 修改密码
        public static final String editOneDlgTip = "editOneDlgTip";
        public static final String editOneDlgDetailsOne = "editOneDlgDetailsOne";
        public static final String editOneDlgDetailsTwo = "editOneDlgDetailsTwo";
        public static final String admim_user_pwd = "admim_user_pwd";

        public static final String admin_user_name = "admin_user_name";       // 注册用户名与ID
        public static final String admin_user_type = "admin_user_type";

        public static final String status = "status";

        /**
         * The order_ keys and the _val keys just after them store under upper-case text such as
         * "ORDER_NUM", while modelId, modelName and modelFun keep their field names.
         */
        public static final String order_type = "ORDER_TYPE";   //订单类型
        public static final String order_num = "ORDER_NUM";     //订单编号
        public static final String order_info = "ORDER_INFO";   //订单信息
        public static final String order_remark = "ORDER_REMARK"; //订单备注
        public static final String expiration_val = "EXPIRATION_VAL";  //缴费到期时间设置
        public static final String model_val = "MODEL_VAL";      //型号
        public static final String modelId = "modelId";
        public static final String modelName = "modelName";
        public static final String modelFun = "modelFun";
        public static final String group_val = "GROUP_VAL";

        public static final String userPower = "user_power";  //子账户列表权限关闭打开

        public static final String subuser_items = "subuser_items";  //子用户数据

        /**
         * Field devdCnf holds "devCnf", so a lookup written as a literal must use the value rather
         * than the field name.
         */
        public static final String devdCnf = "devCnf";

        public static final String mapZoomLevel = "mapZoomLevel";
        public static final String mapType = "mapType";

        public static final String tag_user = "TAG_USER";
        public static final String hours_cnt = "hours_cnt";
        /**
         * The start fields use shorter key text than their names: durYearStart is "durYear",
         * durMonthStart is "durMonth" and durDayStart is "durDay", while the hour and minute start
         * keys keep "Start".
         */
        public static final String durYearStart = "durYear";
        public static final String durYearEnd = "durYearEnd";
        public static final String durMonthStart = "durMonth";
        public static final String durMonthEnd = "durMonthEnd";
        public static final String durDayStart = "durDay";
        public static final String durDayEnd = "durDayEnd";
        public static final String durHourStart = "durHourStart";
        public static final String durHourEnd = "durHourEnd";
        public static final String durMinutesStart = "durMinutesStart";
        public static final String durMinutesEnd = "durMinutesEnd";
    }

    /**
     * BundleData Value Start
     */
    public static final class BundleVal {
        /**
         * 0x010B is 267 in decimal, well below the 1280-and-up range of the req_ codes.
         */
        public static final int to_share_menu = 0x010B; // 分享menu
        /**
         * Request codes are not in declaration order; for example, req_set_durtion 1281 is
         * declared after 1287. Any new code must be checked against every value in this class,
         * since two equal codes could not be told apart by code that compares them.
         */
        public static final int req_none = 1280;
        public static final int req_login = 1284;

        public static final int req_opt_menu = 1285;
        public static final int req_share_menu = 1286;
        public static final int req_share_app = 1287;

        public static final int req_set_durtion = 1281;
        public static final int req_details = 1288;
        public static final int req_guide = 1289;

        /**
         * req_tip 1298 is the highest of the codes declared in this block; later req_ codes run
         * higher, up to 1554.
         */
        public static final int req_tip = 1298;

        public static final int req_feedback = 1294;
        public static final int req_confirm = 1296;
        public static final int req_push = 1297;
        public static final int req_map_type = 1305;

        public static final int req_more = 1303;               // 更多
        public static final int req_setting = 1304;
        public static final int req_master_num = 1308;
        public static final int req_sos_num = 1309;
        public static final int req_contact = 1316;
        public static final int req_update = 1317;

        public static final int req_register = 1318;

        public static final int req_forgot = 1319;
        public static final int req_manage = 1320;
        public static final int req_manage_group = 1321;

        public static final int req_edit_one_line = 1322;
        public static final int req_barcode = 1323;
        public static final int req_map_offline = 1324;
        public static final int req_bind_foucs_query = 1325;
        public static final int req_bind_cancel_enable = 1326;
        public static final int req_examination = 1327;

        public static final int req_alarm = 1328;             // 报警
        public static final int req_listen = 1329;            // 监听
        public static final int req_carType = 1330;           // 车辆类型
        public static final int req_fence = 1331;             // 电子围栏
        public static final int req_powerSave = 1332;         // 省电设置
        public static final int req_standby_mode = 1334;      // 待机模式
        public static final int req_location_view = 1335;     // 定位模式
        public static final int req_shutdown = 1336;          // 远程断电
        public static final int req_timeSwith = 1337;         // 时间调节
        public static final int req_trace = 1348;
        public static final int req_network_settings = 1349;  // 网络设置
        public static final int req_clock_settings = 1350;    // 闹钟设置
        public static final int req_send_sms = 1351;
        public static final int req_fence_add = 1352;         // 添加围栏
        public static final int req_fence_upd = 1353;         // 修改围栏
        public static final int req_pedometer = 1346;         // 计步器
        public static final int req_terminalnumber = 1345;
        public static final int req_shift = 1360;             // 换挡
        public static final int req_sensor_playback = 1361;

        public static final int req_install_permission = 1363;
        public static final int req_register_device = 1362;
        public static final int req_select_language = 1370;

        /**
         * req_cmd 1312, req_about 1290 and req_account 1295 sit inside the range already used
         * above, so any new value in that range has to be checked against them.
         */
        public static final int req_cmd = 1312; //远程命令
        public static final int req_about = 1290;   //关于
        public static final int req_account = 1295; //账户管理界面
        /**
         * The from_ codes form a separate small range from 1 to 20 and are also out of order:
         * from_more 2 is declared after from_guide 3.
         */
        public static final int from_guide = 3;
        public static final int from_more = 2;

        public static final int from_launch = 1;
        public static final int from_login = 4;
        public static final int from_main = 6;
        public static final int from_manage = 7;

        public static final int from_receiver = 13;
        public static final int from_message = 12;
        public static final int from_msg_details = 14;
        public static final int from_history = 15;
        public static final int from_push = 16;

        public static final int from_setting = 18;
        public static final int from_dev_list = 19;
        public static final int from_dev_list_lite = 20;
        /**
         * humidity 1536 and move_group 1537 below hold the same numbers as fixed.Export_success
         * and fixed.Export_failure.
         */
        public static final int humidity = 1536;
        public static final int loght = 1369;                    // 灯光调节

        public static final int add_group = 1368;
        public static final int move_group = 1537;

        public static final int add_white_list = 1366;
        public static final int del_white_list = 1367;
        public static final int update_white_list = 1365;
        public static final int req_white_list = 1364;

        public static final int req_cut_link = 1313;
        public static final int req_manage_button_new = 1539;
        public static final int req_manage_group_user = 1538;  // 用户对应的组
        public static final int Hardware_not_supported = 1540;
        public static final int req_ibutton = 1542;
        public static final int req_k20_model = 1543;
        public static final int req_user_model = 1544;
        public static final int req_manage_update_name = 1541;

        public static final int req_edit_remark_line = 1545;
        public static final int req_edit_remark_revocation_line = 1552;
        public static final int temp_at = 1553;
        public static final int temp_ex = 1554;

        public static final float aFloa = -273.15F;
    }

    /**
     * DialogFragment
     */
    public static final class DialogButtonId {
        /**
         * The four identifiers run 1 to 4 in the order declared.
         */
        public static final int NAVI_ID = 1;
        public static final int DURATION_PICKER_ID = 2;
        public static final int PLAYBACK_SPEED_SET_ID = 3;
        public static final int SELECT_SHEAR_SET_ID = 4;
    }

    /**
     * ErrorCode
     */
    public interface ErrorCode {
        /**
         * Interface fields are implicitly public static final. The codes are strings, so a server
         * code must be compared with equals, and "51000" never equals the int 51000.
         */
        public static final String wrong_server = "51000";
        public static final String dev_wrong_server = "52000";
        public static final String un_bind = "56000";
        public static final String account_inactive = "56200";
        public static final String expire_login = "10022";
        public static final String no_sid = "10030";
        public static final String no_message = "50340";
        public static final String logindealers = "49999";
        public static final String repeat_login = "50039";
        public static final String limited_authority = "50038";
        public static final String un_change = "60062";
    }

    /**
     * Braod -> Action
     */
    public static final class Action {
        /**
         * All the action strings share one package prefix. A receiver must use the identical text,
         * including case, for the action to match.
         */
        public static final String push2basecmd = "com.lorvetix.tracker.push2cmd";
        public static final String push2history = "com.lorvetix.tracker.push2history";
        public static final String pushReaded2history = "com.lorvetix.tracker.pushReaded2history";
        public static final String pushReaded2tab = "com.lorvetix.tracker.pushReaded2tab";
        public static final String push2tab = "com.lorvetix.tracker.push2tab";
        public static final String pushWhitecmd = "com.lorvetix.tracker.pushWhitecmd";
    }

    /**
     * Activity.setResult();
     */
    public static final class ResultCode {
        /**
         * 0x2000 is 8192, so these result codes span 8192 to 8198; SETTING_NEW_ACCOUNT holds the
         * lowest value even though it is declared second.
         */
        public static final int SETTING_BIND = 0x2001;
        public static final int SETTING_NEW_ACCOUNT = 0x2000;
        public static final int INPUT_ACCOUNT_INFO = 0x2002;
        public static final int PUTBINDMAC = 0x2003;
        public static final int UPDATEOK = 0x2004;
        /**
         * CURRENCY_ACTIVITY and FILTRATION also exist in RequestCode with other values (0x3009 and
         * 0x3012), so the same name in the two classes is not interchangeable.
         */
        public static final int CURRENCY_ACTIVITY = 0x2005;
        public static final int FILTRATION = 0x2006;
    }

    /**
     * Activity.startActivity
     */
    public static final class RequestCode {
        /**
         * The values are hexadecimal: after 0x3009 (12297) comes 0x3010 (12304), a step of 7
         * rather than 1, and 0x3012 is 12306.
         */
        public static final int BINDMESSAGE = 0x3001;
        public static final int BINDADD = 0x3002;
        public static final int UPDATEICON = 0x3003;
        public static final int DEVSHARE = 0x3004;
        public static final int IBUTTONSWITCH = 0x3005;
        public static final int RESETDEVICE = 0x3006;
        public static final int R_GETALLAPPS_NAVIGATION = 0x3007;   // 导航
        public static final int R_GETALLAPPS_SHARE = 0x3008;        // 分享
        public static final int CURRENCY_ACTIVITY = 0x3009;
        public static final int CURRENCY_DLG = 0x3010;
        public static final int RESET_PWD = 0x3011;
        public static final int FILTRATION = 0x3012;
    }

    /**
     * 对话框类型
     */
    public static final class DlgType {

        /**
         * The key texts differ from the field names: ItemType reads "DlgType" and ItemAttri reads
         * "DlgAttri".
         */
        public static final String ItemType = "DlgType";
        public static final String ItemAttri = "DlgAttri";
        public static final String ItemTitleTxt = "DlgTitleTxt";
        public static final String ItemRingAlarm = "DlgRingAlarm";
        public static final String ItemBtnOneTxt = "DlgBtnOneTxt";
        public static final String ItemBtnLeftTxt = "DlgBtnLeftTxt";
        public static final String ItemBtnRightTxt = "DlgBtnRightTxt";
        public static final String ItemContxtTxt = "DlgContxtTxt";

        /**
         * As bits, ATTRI_ERR 0x11 equals ATTRI_TIP 0x01 | ATTRI_WARN 0x10. A mask test such as
         * (attr & ATTRI_WARN) != 0 is therefore also true for ATTRI_ERR; comparing with == tells
         * the three apart.
         */
        public static final int ATTRI_TIP = 0x01;
        public static final int ATTRI_WARN = 0x10;
        public static final int ATTRI_ERR = 0x11;

        /**
         * 0x100, 0x102 and 0x103 are 256, 258 and 259 in decimal.
         */
        public static final int BUTTON_ONE = 0x100;
        public static final int BUTTON_LEFT = 0x102;
        public static final int BUTTON_RIGHT = 0x103;
    }

    public static final class SpKey {
        /**
         * Each value is the text under which a setting is stored. Changing a string leaves any
         * value saved under the old text unread.
         */
        public static final String SPKEY_FIRST_LAUNCH_APP = "SPKEY_FIRST_LAUNCH_APP";
        public static final String SPKEY_FIRST_LAUNCH_MAIN = "SPKEY_FIRST_LAUNCH_MAIN";
        public static final String SPKEY_FIRST_LOGIN_MAIN = "SPKEY_FIRST_LOGIN_MAIN";
        public static final String SPKEY_FIRST_LAUNCH_DEV_LIST = "SPKEY_FIRST_LAUNCH_DEV_LIST";

        /**
         * This key text ends in "6" while the field name does not, so readers and writers must
         * both go through this constant.
         */
        public static final String SPKEY_APP_SETTING_MAP_TYPE = "SPKEY_APP_SETTING_MAP_TYPE6";  //地图类型
        public static final String SPKEY_APP_SETTING_SOUND_VIBRATION = "SPKEY_APP_SETTING_SOUND_VIBRATION";
        public static final String SPKEY_APP_SETTING_OFFLILE_MAP = "SPKEY_APP_SETTING_OFFLILE_MAP";
        public static final String SPKEY_APP_DEV_MANAGE_GROUP = "SPKEY_APP_DEV_MANAGE_GROUP";

        public static final String SPKEY_APP_MORE_INFO_TABPUSH = "SPKEY_APP_MORE_INFO_TABPUSH";
    }

    /**
     * AppMsg ok never edit
     */
    public static final class AppMsg {

        //HandlerThread
        public static final int VALUE_INVALID = 0x200;

        /**
         * VALUE_INVALID 0x200 and VALUE_SUCCEED 0x201 lie just above the 0x100 range of the HMSG_
         * codes.
         */
        public static final int VALUE_SUCCEED = 0x201;

        /**
         * The HMSG_ codes take 0x100 to 0x103 and 0x105 to 0x109.
         */
        public static final int HMSG_LOGIN = 0x100;
        public static final int HMSG_QUERY_GPS = 0x101;
        public static final int HMSG_QUERY_TRACK = 0x102;
        public static final int HMSG_QUERY_PBACK = 0x103;

        public static final int HMSG_QUERY_DG_PIDS = 0x105;
        public static final int HMSG_QUERY_USER = 0x106;
        public static final int HMSG_QUERY_ALARM = 0x107;
        public static final int HMSG_QUERY_ZONE = 0x108;
        public static final int HMSG_DS_ZONE = 0x109;

        /**
         * 0x0110 is 272 and follows 0x109 (265). A leading zero in a hex literal does not change
         * the value, so 0x0313 is 0x313 (787).
         */
        public static final int BACKUPDATEOVERLAY = 0x0110;
        public static final int STOP_PLAYBACK = 0x0111;
        public static final int DRAW_PALYBACK_POINT = 0x0313;
        //Thread
        public static final int TMSG_BOOT = 0x302;
        /**
         * The TMSG_ values lie between 0x302 and 0x30E (782) and are declared out of order.
         */
        public static final int TMSG_PLAYBACK = 0x305;
        public static final int TMSG_MONITOR = 0x304;
        public static final int TMSG_QUERY_DG_PIDS = 0x309;
        public static final int TMSG_TRACKING = 0x30E;

        //Activity Main Msg  never edit
        public static final int CLOSE_MENU = 0X316;
        /**
         * An upper-case X in 0X is the same hex prefix as 0x. These codes sit between 0x311 and
         * 0x325, next to DRAW_PALYBACK_POINT at 0x313, so a new code here must avoid that value as
         * well.
         */
        public static final int FIND_LBS_MSG = 0X317;
        public static final int GOOGLE_ADDRESS = 0X318;
        public static final int lazy_load = 0X319;
        public static final int EXPORT_DATA = 0X321;
        public static final int EXPORT_STYPE = 0X322;
        public static final int POWER_SAVING_MODE = 0X320;

        public static final int MAPSTATUSCHANGE = 0X324;
        public static final int RESOLUTION_PLAYBACK_NEW = 0X323;
        public static final int WEBRECONNECTION = 0X325;
        public static final int PLAYBACK_START = 0X314;
        public static final int RESOLUTION_PLAYBACK = 0X312;
        public static final int UPDATE_BATTERYVIEW = 0X311;
    }

    public static final class Demo {
        /**
         * A single key text, kept in its own nested class.
         */
        public static final String push_data = "expire.push";
    }

    /**
     * Http通信外地址编号
     */
    public interface HttpNumber {
        /**
         * Values are short names, not addresses. Some carry an _http suffix in the value and some
         * do not: login_http is "login" but news_http is "news_http".
         */
        public static final String login_http = "login";
        public static final String login_get_source = "source";
        public static final String login_test_http = "test";
        public static final String register_http = "register";
        public static final String reset_http = "reset_http";
        public static final String register_share_http = "register_share";
        public static final String open_login = "open_login";
        public static final String password_http = "password";
        public static final String lostPw_http = "lostPw";
        public static final String sim_http = "sim";
        public static final String list_http = "list";
        public static final String search_http = "search";
        public static final String devices_http = "devices";
        public static final String group_http = "group";
        public static final String news_http = "news_http";
        public static final String cmd_http = "cmd";
        public static final String cmdSet_http = "cmdSet";
        public static final String deviceInfo_http = "deviceInfo";
        public static final String devFnfo_http = "devFnfo_http";
        public static final String addDevice_http = "addDevice";
        public static final String add_deviceInfo_http = "add_deviceInfo";
        public static final String add_devices_http = "add_devices";
        public static final String updateName_http = "updateName";
        public static final String checkPhoneExists_http = "checkPhoneExists";
        public static final String checkEmailExists_http = "checkEmailExists";
        public static final String checkMsmvc = "checkMsmvc";
        public static final String checkapp_http = "checkapp_http";
        public static final String orderUtime_http = "orderUtime_http";
        public static final String user_dealer_http = "user_dealer_http";

        public static final String oder_http = "oder_http";
        public static final String regch_http = "regch_http";
        public static final String regch_http_add = "regch_http_add";
        public static final String regch_http_info = "regch_http_info";

        public static final String orderInfo_http = "orderInfo_http";
        public static final String email_http = "email_http";

        public static final String monitor_http = "monitor";
        public static final String movement_http = "movement";
        public static final String playback_http = "playback";
        /**
         * playback_http, playback_http1 and playback_httpall hold three distinct texts:
         * "playback", "playback1" and "playbackall".
         */
        public static final String playback_http1 = "playback1";
        public static final String playback_httpall = "playbackall";
        public static final String websocket_http = "websocket_http";
        public static final String share_http = "share_http";
        public static final String msg_http = "msg_http";
        public static final String search_saler_http = "search_saler_http";
        public static final String lastestObd_http = "lastestObd";
        public static final String oneWeekObd_http = "oneWeekObd";
        public static final String pvc_register_http = "pvc_register";
        public static final String pvc_velidate_http = "pvc_velidate";

        public static final String testget_http = "testget";
        public static final String testget_test = "testtest";
        public static final String testdel_http = "testdel";
        public static final String testadd_http = "testadd";
        public static final String testset_http = "testset";
        public static final String testcmd_http = "testcmd";

        public static final String urp_http = "urp";
        public static final String trackSensor_http = "trackSensor_http";

        public static final String subuser_http = "subuser_http";
        public static final String subuser_delete_http = "subuser_delete_http";
        public static final String subuser_add_http = "subuser_add_http";
        public static final String subuser_edit_http = "subuser_edit_http";
        public static final String subuser_pwd_http = "subuser_pwd_http";

        public static final String pvc_http = "pvc";
        public static final String pw_get_http = "pw_get";
        public static final String pw_post_http = "pw_post";
        public static final String pw_put_http = "pw_put";

        public static final String userInfo_http = "userInfo";
        public static final String access_http = "access";
        public static final String sales_http = "sales_http";
        public static final String mapCnf_http = "mapCnf_http";
        public static final String filt_http = "filt_http";

        public static final String order_create_http = "order_create_http";
        public static final String order_list_http = "order_list_http";

        public static final String carico_http = "carico_http";
        public static final String share_delete = "share_delete";
        public static final String share_dev_to_uid = "share_dev_to_uid";

        public static final String ibutton_http_get = "ibutton_http_get";
        public static final String ibutton_http_set = "ibutton_http_set";
        public static final String ibutton_switch_http_get = "ibutton_switch_http_get";
        public static final String ibutton_switch_http_set = "ibutton_switch_http_set";

        public static final String expire_http = "expire";
        public static final String all_model_http = "all_model_http";

    }

    public interface CmdCode {
        /**
         * Interface fields are public static final without any modifiers. The codes are decimal
         * strings, so "9" and "09" count as different codes.
         */
        public String version = "1";
        public String status = "2";
        public String param = "3";
        public String lang = "4";
        public String center = "5";
        public String sos = "6";
        public String relay = "7";
        public String motion = "9";
        public String listen = "10";
        public String speed = "11";
        public String manager = "12";
        public String timer = "13";
        public String saving = "14";
        public String obd = "15";
        public String survive_gpt09 = "16";
        public String saving_gpt09 = "17";
        public String mtrace = "18";
        public String pdm = "19";
        public String alarm = "20";
        public String shutdown = "21";
        public String warning = "22";
        public String fence = "23";
        public String survive = "24";
        public String reset = "25";
        public String gps = "26";
        public String gpt18_manager = "27";
        public String sms = "28";
        public String sensor = "31";
        /**
         * shift "30" is declared after sensor "31"; the declaration order means nothing, only the
         * text does.
         */
        public String shift = "30";
        public String collect = "32";
        public String xlift = "33";
        public String white_list = "34";
        public String posttion = "36";
        /**
         * BLE "37" and bleBind "39" are separate codes, even though both names mention BLE.
         */
        public String BLE = "37";   // 普通蓝牙
        public String paging = "38";
        public String bleBind = "39";
        public String ibutton = "40";
        public String ibutton_switch = "41";
        public String sdzl = "99";
    }

    /**
     * refresh time
     */
    public static final class Durtion {
        /**
         * Plain int second counts; multiplying by MillisecondTo.second gives milliseconds, so
         * Sec_30 × 1000 = 30000.
         */
        public static final int Sec_10 = 10;
        public static final int Sec_20 = 20;
        public static final int Sec_30 = 30;
        public static final int Sec_40 = 40;
        public static final int Sec_50 = 50;
        public static final int Sec_60 = 60;

    }

    public static final class Div {
        /**
         * Being floats, dividing an int by them gives a float result: 125 / speed is 12.5 rather
         * than 12.
         */
        public final static float timeZone = 4.0F;
        public final static float speed = 10.0F;
        public final static float direction = 1.0F;
    }

    public static final class Zero {
        /**
         * Typed zeros, so a comparison or an assignment needs no literal suffix.
         */
        public final static float z_float = 0.0F;
        public final static double z_double = 0.0D;
    }

    /**
     * loginTypeId
     */
    public static final class loginTypeId {
        /**
         * Each id here has a constant with the same field name in loginTypeName; UNBIND_THREE_PART
         * 4 has no entry there.
         */
        public static final int ACCOUNT_PASSW = 0;
        public static final int QQ_CONNECT = 1;
        public static final int WEIBO_CONNECT = 2;
        public static final int MOBILE_CONNECT = 3;
        /**
         * 设置 三方账号登入 解绑使用
         */
        public static final int UNBIND_THREE_PART = 4;

    }

    /**
     * loginTypeName
     */
    public static final class loginTypeName {
        /**
         * The short codes cannot be derived from the field names: WEIBO_CONNECT is "S". Look a
         * code up through its constant.
         */
        public static final String ACCOUNT_PASSW = "AP";
        public static final String QQ_CONNECT = "Q";
        public static final String WEIBO_CONNECT = "S";
        public static final String MOBILE_CONNECT = "M";
    }

    /**
     * 网络超时、断连相关时间设置
     */
    public static final class timeout {
        public static final int http_conn_manager = 10000; // 1.请求链接池中链接的超时时间
        public static final int http_conn_link = 60000;    // 2.请求链接超时时间
        public static final int http_conn_request = 60000; // 3.读取数据超时时间
        public static final int max_period = 35;           // 4.最大静止时间阀值
        public static final int max_dev_period = 45;       // 5.最大断电阀值
    }

    public static final class MillisecondTo {
        /**
         * day = 24 × hour = 24 × 3600000 = 86400000. Because these are long, products stay exact
         * past the int limit: 30 × day is 2592000000, above Integer.MAX_VALUE 2147483647, and
         * would wrap in int arithmetic.
         */
        public static final long day = 86400000;
        public static final long hour = 3600000;
        public static final long minute = 60000;
        public static final long second = 1000;
    }

    /**
     * START AND END ACTIVITY
     *
     */
    public static final class ActivityName {
        /**
         * Plain strings that name components; nothing here binds them to real classes, so renaming
         * a class elsewhere leaves these texts unchanged.
         */
        public static final String activityName = "activityName";
        public static final String downService = "AppStandbyModeCountDownService";
        public static final String appContext = "AppContext";
    }


    public static final class ModeService {
        /**
         * The fixed choices are 10, 30, 40 and 60; countdowncustom uses 0, which lies outside
         * them.
         */
        public final static int countdown10 = 10;
        public final static int countdown30 = 30;
        public final static int countdown40 = 40;
        public final static int countdown60 = 60;
        public final static int countdowncustom = 0;
    }


    /**
     * Map Type
     */
    public static final class mapType {
        /**
         * none is 0, which is also the value of an int field that was never assigned.
         */
        public static final int none = 0;
        public static final int baidu = 1;
        public static final int google = 2;
        public static final int gaode = 3;
    }

    /**
     * show data format
     */
    public static final class DecimalFormat {
        /**
         * Float has six zeros after the point and Double has eleven. Inside contxt the simple name
         * DecimalFormat resolves to this nested class, so java.text.DecimalFormat must be written
         * out in full here.
         */
        public static final String Float = "0.000000";  //经纬度
        public static final String Double = "0.00000000000";
    }

    /**
     * AES cipher
     */
    public static final class AES {
        public static final String appName = "keelin";
    }

    /**
     * Invalid value
     */
    public static final class fixed {
        /**
         * The lower and upper length bounds are kept together, so checks that use both stay
         * consistent.
         */
        public static final int passw_min_length = 6;
        public static final int passw_max_length = 22;

        /**
         * 1536 and 1537 equal BundleVal.humidity and BundleVal.move_group, so a handler that
         * receives both pairs cannot tell them apart by value alone.
         */
        public static final int Export_success = 1536;
        public static final int Export_failure = 1537;

    }

    /**
     * Regex
     *
     */
    public static final class regex {
        /**
         * 判断输入是否为邮箱
         */

        public static final String email1 = "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*" +
                "@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";

        /**
         * Eleven digits in all: a three-digit prefix from the listed groups followed by \\d{8}.
         * "13812345678" passes through 13[0-9], while "14412345678" fails because 14[56789]
         * excludes 4. The pattern has no anchors, so isPatternMatch, whose matches() requires the
         * whole input, gives a full-string check.
         */
        public static final String mobileNumber = "(13[0-9]|14[56789]|15[0-35-9]|16[256]|17[0-8]|18[0-9]|19[13589])\\d{8}";


        /**
         * Matches a single hex digit, so isPatternMatch with it accepts only one-character input.
         * To test a whole string, use strIsAllSubStr: "0aF9" leaves "" and gives true, while "0g"
         * leaves "g" and gives false.
         */
        public static final String hexChar = "[0-9a-fA-F]";
    }

    /**
     * 降低依赖的判断地图APP是否安装的一些常量类
     */
    public static final class NaviApp {
        /**
         * Each map app has three entries: a display name, the same name with a download note for
         * when the app is absent, and the package name used in the installation check.
         */
        public static final String BAIDU_MAP_NAM = "百度地图";
        public static final String BAIDU_MAP_RECO = "百度地图（需下载）";
        public static final String BAIDU_MAP_PAC = "com.baidu.BaiduMap";

        public static final String GAODE_MAP_NAM = "高德地图";
        public static final String GAODE_MAP_RECO = "高德地图（需下载）";
        public static final String GAODE_MAP_PAC = "com.autonavi.minimap";

        public static final String GOOGLEMAP_NAM = "Google Map";
        public static final String GOOGLE_MAP_RECO = "Google Map(Download)";
        public static final String GOOGLE_MAP_PAC = "com.google.android.apps.maps";
    }

    /**
     * 设置界面在xml中对应的选择项下标
     */
    public static final class IconIndex {
        /**
         * Each constant equals its position, so IconIndex.three is 3.
         */
        public static final int zero = 0;
        public static final int one = 1;
        public static final int two = 2;
        public static final int three = 3;
        public static final int four = 4;
        public static final int five = 5;
        public static final int six = 6;
        public static final int seven = 7;
        public static final int eight = 8;
        public static final int nine = 9;
    }

    public static final class DefaultConfig {
        /**
         * The field names match those in Config, which holds key strings: Config.defaultZoom is
         * the key "defaultZoom" and DefaultConfig.defaultZoom is the value 16.
         */
        public static final int defaultZoom = 16;   //默认显示地图大小0-21
        public static final int defaultRadius = 300;//默认围栏半径
        //time config
        public static final int distance = 5000;     // 1. 定位距离阀值
        public static final int refreshRate = 30;    // 2.刷新频率阀值
        public static final int k30_time = 60;       // 3.k30警不限速阀值
        public static final int gpt26_time = 360;    // 4.gpt26LBS定位阀值(URL，TCP)
        //account
        public static final String demoAccount = "sample@account.example";       //默认账户
        public static final String demoPassword = "YOUR_DEMO_PASSWORD";      //默认密码
    }

    public static final class Config {
        /**
         * The key strings equal their field names except for the two account keys below.
         */
        public static final String defaultZoom = "defaultZoom";
        public static final String defaultRadius = "defaultRadius";   //默认围栏半径
        //time config
        public static final String distance = "distance";       // 1. 定位距离阀值
        public static final String refreshRate = "refreshRate";       // 2.刷新频率阀值
        public static final String k30_time = "k30_time";       // 3.k30警不限速阀值
        public static final String gpt26_time = "gpt26_time";       // 4.gpt26LBS定位阀值(URL，TCP)
        //account
        public static final String demoAccount = "demoAccount1";       //默认账户
        /**
         * Like demoAccount above, this key text ends in "1", so a lookup by the plain field name
         * text will not find it.
         */
        public static final String demoPassword = "demoPassword1";      //默认密码
    }
}
