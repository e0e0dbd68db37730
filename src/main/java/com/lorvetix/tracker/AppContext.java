/*
 * Application object that, on start, reads its private preferences, applies the chosen UI language
 * and opens the database helper, then acts as the shared hub other screens reach through the
 * application context. It keeps a list of open activities that screens add and remove themselves
 * from, so it can finish all of them, finish all but AppMain, or tell whether a given screen type
 * is open. Its fields hold typed preference access, a per-account config cached over the database,
 * login records and device config maps. Static methods pick server and websocket addresses, chosen
 * by the static isNewApi flag and, for the websocket methods, by the optional server_base
 * preference.
 */
package com.lorvetix.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.crash.CrashHandler;
import com.lanvovia.msgDlg;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zalneren.DbManger;
import com.util.CmdEntity;
import com.util.DevCnf;
import com.util.Tools;
import com.util.appcfg;
import com.util.loginUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class AppContext extends Application {
    // 设置界面APP语言
    public static final String LANGUAGE_APP  = "language_app";//app 语言
    /**
     * Values stored under LANGUAGE_APP. getLanguage maps 1 to Chinese and 2 to English; 0 or any
     * other number means the system language.
     */
    public static final int    LANGUAGE_AUTO = 0;
    public static final int    LANGUAGE_CH   = 1;
    public static final int    LANGUAGE_EN   = 2;

    /**
     * Open activities in the order addActivity saw them. Entries stay until removeActivity is
     * called, and the finish methods walk it from the end so the newest screen closes first.
     */
    private ArrayList<Activity> list           = new ArrayList<Activity>();

    /**
     * Map type of the last config passed to writeUsrCfg(appcfg). It is static, so every screen
     * reads the same value.
     */
    public static int MapType = 1;

    public String m_szVersion = "";
    /**
     * Set in onCreate to whether Google Play services report SUCCESS on this device.
     */
    public boolean m_isGmsAct = false; // 是否使用 谷歌地图
    public static String uuid = "";
    public static String sid = "";



    public static boolean add_devices = false;//是否 添加设备完成
    public static long time;
    public static boolean timebool = false;

    public static boolean timebool_n = false;
    public static   long time_n;

    public static int power = 0;

    public static String logUser = "";

    public static boolean bluetoothServiceType = false;


    public static int defaultMapType = 1;


    @Override
    public void onCreate() {
        super.onCreate();
        // The crash handler is registered first, ahead of push, preference and database setup.
        CrashHandler.getInstance().init(this);

        cn.jpush.android.api.JPushInterface.setDebugMode(false);
        cn.jpush.android.api.JPushInterface.init(getApplicationContext());

        // Preferences must be loaded here, before setResources, because getLanguage reads
        // LANGUAGE_APP through m_sharedata. Both override values stay null when their keys were
        // never written.
        m_sharedata = getSharedPreferences("AppContext", Context.MODE_PRIVATE);
        svrBase = m_sharedata.getString("server_base", null);
        smtpHost = m_sharedata.getString("smtp_host", null);

        setResources();

        try {
            // The version name gets a "V" prefix. If the package lookup fails, m_szVersion stays
            // empty.
            m_szVersion = "V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        m_db = new DbManger(this);
        m_isGmsAct = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * Replaces the resource configuration with defaults plus the locale from getLanguage. Call it
     * again after LANGUAGE_APP changes so later resource lookups use the new language.
     */
    public void setResources() {
        Resources resources = getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        configuration.locale = getLanguage();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private Locale getLanguage() {
        Locale locale;
        switch (getIntVal4Key(LANGUAGE_APP, LANGUAGE_AUTO)) {
            case LANGUAGE_CH:
                locale = Locale.CHINESE;
                break;
            case LANGUAGE_EN:
                locale = Locale.ENGLISH;
                break;
            default:
                locale = getDefaultLanguage();
                break;
        }
        return locale;
    }

    private Locale getDefaultLanguage() {
        Locale locale;
        // From API 24 the first entry of the system locale list is the preferred language. Older
        // versions only offer the single configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        } else {
            locale = this.getResources().getConfiguration().locale;
        }
        return locale;
    }

    public String getLangVal() {
        // Uses the system default, not the LANGUAGE_APP choice. A language code ending in "zh"
        // gives "zh-cn"; anything else gives "en".
        return this.getDefaultLanguage().getLanguage().endsWith("zh") ? "zh-cn" : "en";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any class outside the primary dex file is
        // loaded.
        MultiDex.install(this);
    }


    // 当前退出
    public void removeActivity( Activity it )
    {
        list.remove( it );
    }

    // 栈加压
    public void addActivity( Activity it )
    {
        list.add( it );
    }
    
    // 退出所有
    public void finishActivity(  )
    {
        // Walks backwards from the newest activity, finishing each non-null one with the slide
        // animation, then kills the process. The list entries themselves are not removed here.
        for (int i=list.size()-1; i>=0; i--)
        {
            Activity it = list.get(i);
            if (it != null)
            {
                it.finish();
                it.overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
            }
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Same backward walk as finishActivity, but every AppMain instance is kept and the process
     * keeps running.
     */
    public void finishActivity1(  )
    {
        for (int i=list.size()-1; i>=0; i--)
        {
            Activity it = list.get(i);
            if (it != null && !(it instanceof AppMain))
            {
                it.finish();
                it.overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
            }
        }
    }
    /**
     * Finishes the newest AppMain in the list and returns true. When none is registered it
     * finishes nothing and returns false.
     */
    public boolean isActivityAppMain(  )
    {
        for (int i=list.size()-1; i>=0; i--)
        {
            Activity it = list.get(i);
            if (it != null)
            {
                if (it instanceof AppMain) {
                    it.finish();
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns the number of registered activities; nothing is finished.
     */
    public int finishActivity11(){
            return list.size();
    }

    public void toAppMain() {
        // Finishes every activity that is not an AppMain, oldest first. If finishing took the
        // entry out of the list, later items shift down one slot, so i is stepped back to stay on
        // the same index; otherwise it moves on.
        for (int i=0; i<list.size();) {
            Activity it = list.get(i);
            if ((!(it instanceof AppMain))){
                it.finish();
                if (!list.contains(it)) i--;
            }
            i++;
        }
    }

    public boolean isExit( ) {

        // True when any registered activity is an AppMain. The next four methods run the same scan
        // for other screen types.
        Iterator<Activity> it = list.iterator();
        while(it.hasNext()) {
            if (it.next() instanceof AppMain)
                return true;
        }
        return false;
    }

    public boolean BluetoothisExit( ) {

        Iterator<Activity> it = list.iterator();
        while(it.hasNext()) {
            if (it.next() instanceof AppBluetooth)
                return true;
        }
        return false;
    }

    public boolean MsgisExit( ) {

        Iterator<Activity> it = list.iterator();
        while(it.hasNext()) {
            if (it.next() instanceof AppMoreInfoTab)
                return true;
        }
        return false;
    }

    public boolean DlgisExit( ) {

        Iterator<Activity> it = list.iterator();
        while(it.hasNext()) {
            if (it.next() instanceof AppUserShowDlg)
                return true;
        }
        return false;
    }


    public boolean msgDlgisExit( ) {

        Iterator<Activity> it = list.iterator();
        while(it.hasNext()) {
            if (it.next() instanceof msgDlg)
                return true;
        }
        return false;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Created in onCreate. The config and login helpers below all go through it, so they must not
     * run before onCreate.
     */
    public DbManger  m_db = null;           // 数据库接口类



    private SharedPreferences m_sharedata = null;

    /**
     * Typed accessors over the AppContext preferences file. The setters use commit, which writes
     * synchronously, and its success flag is not checked.
     */
    public boolean getBoolVal4Key( String key, boolean defVal )
    {
        return m_sharedata.getBoolean(key, defVal);
    }

    public void setBoolVal4Key( String key, boolean val )
    {
        SharedPreferences.Editor et = m_sharedata.edit();
        et.putBoolean(key, val);
        et.commit();
    }

    public void setStringVal4Key( String key, String val )
    {
    	SharedPreferences.Editor et = m_sharedata.edit();
        et.putString(key, val);
        et.commit();
    }
    
    public String getStringVal4Key( String key, String defVal )
    {
        return m_sharedata.getString(key, defVal);
    }

    public void setIntVal4Key( String key, int val )
    {
        SharedPreferences.Editor et = m_sharedata.edit();
        et.putInt(key, val);
        et.commit();
    }

    public int getIntVal4Key( String key, int defVal )
    {
        return m_sharedata.getInt(key, defVal);
    }



    public String getErrorTips( String err )
    {
        // Every error code is first written to ErrorTips.text in the log folder. err must be
        // non-null for the checks below.
        Tools.saveFile(Tools.getLogPath(this) + "ErrorTips.text", err);

        // Code 50039 opens the AppUserShowDlg screen instead of returning text, so callers get
        // null for it.
        if (err.equals("50039")) {
            OpenAppUserShowDlg(err);
            return null;
        }

        try
        {
            String  strKey = "err_" + err;
            Log.i("AppContext", "(Exception) -> " + err);
            // Example: err "1001" looks up the string resource err_1001. An unknown name gives
            // identifier 0, and getString(0) throws Resources.NotFoundException, which leads to
            // the generic message below.
            int     iKey   = getResources().getIdentifier(strKey, "string", getPackageName());
            String strReturn = getString(iKey);
            return strReturn;
        }
        catch (Resources.NotFoundException e)
        {
            Log.i("AppContext", "(Exception) ->网络不给力：错误码 " + err);//网络不给力：错误码
            Tools.saveFile(Tools.getLogPath(this) + "ErrorTips.text", err);
            // Unmatched codes are also appended, one per line, to the Network_anomaly log.
            Tools.saveFile(Tools.getLogPath(this) + "Network_anomaly", err + "\n", true);// 网络异常记录
            return getString(R.string.error_unknown);
        }
    }

    public appcfg readUsrCfg( String szAccount )
    {
        Log.i("AppContext", szAccount);

        // The cached config is reused only when it belongs to the same account. Otherwise the
        // database result replaces the cache, even when that result is null.
        if (m_cfg != null  && m_cfg.login_szUsr.equals(szAccount)) {
                return m_cfg;
        } else {
            try {
                 m_cfg = m_db.queryCfg( szAccount );
            } catch (Exception ex) {
                Log.i("AppContext", "readUsrCfg(Exception) -> " + ex.getMessage());
                // A failed query returns null but leaves the previous cache in place.
                return null;
            }
        }
        return m_cfg;
    }

    public void writeUsrCfg()
    {
        // Writes the cached config back, for callers that edited m_cfg in place. Nothing happens
        // when no config has been cached.
        if (m_cfg == null) return;
        try
        {
            m_db.addCfg(m_cfg);
        }
        catch (SQLException e)
        {
            Log.i("AppContext", "writeUsrCfg(SQLException) -> " + e.getMessage());
        }
        catch (Exception ex)
        {
            Log.i("AppContext", "writeUsrCfg(Exception) -> " + ex.getMessage());
        }
    }

    public appcfg m_cfg = null;

    public void writeUsrCfg( appcfg cfg)
    {
        if (cfg == null) return;
        try
        {
            // MapType is updated before the write, so it changes even when addCfg fails. m_cfg is
            // replaced only after a successful write.
            MapType = cfg.m_mapType;
            m_db.addCfg(cfg);
            m_cfg = cfg;
        }
        catch (SQLException e)
        {
            Log.i("AppContext", "writeUsrCfg(SQLException) -> " + e.getMessage());
        }
        catch (Exception ex)
        {
            Log.i("AppContext", "writeUsrCfg(Exception) -> " + ex.getMessage());
        }
    }

    public loginUtil readLastLoginUtil(  ) {
        // Looks up the last login for the account stored under demoAccount1, falling back to a
        // fixed demo account when that key was never set.
        loginUtil m_login = m_db.queryLastLogin(getStringVal4Key("demoAccount1","demo@demo.example"));
        return m_login;
    }



    /**
     * Static, so setNewApi on any instance switches the hosts chosen by every static address
     * method below.
     */
    private static boolean isNewApi = true;
    /** Setting "server_base" (e.g. http://127.0.0.1:8090/): when set, every server base URL is this one, and the websocket listens on its next port. */
    public static String svrBase;
    /** Setting "smtp_host" (host:port, e.g. 127.0.0.1:3025): when set, mail is sent through this SMTP server instead of the one the code names. */
    public static String smtpHost;
    public static String GetServiceAddress() {
        // The result here is chosen only by isNewApi.
        if (isNewApi) {
            return "https://a-hz2.tracker.example/";

        }else {
            return  "https://a-hk2.tracker.example/";
        }
    }

    public static String GetWebSocketURL() {
        if (svrBase != null) {
            Uri uri = Uri.parse(svrBase);
            // The websocket uses the same host as svrBase on the next port up. Example: a base on
            // port 8090 gives a wss address on port 8091 with path /wss.
            return "wss://" + uri.getHost() + ":" + (uri.getPort() + 1) + "/wss";
        }

        if (isNewApi) {
            return "wss://www.tracker.example/wss";
        }else {
            return "wss://hk.tracker.example/wss";
        }

    }

    public static String GetWebSocketOrigin(){
        // Drops the last character, the trailing slash svrBase is expected to end with, so the
        // origin has no path.
        if (svrBase != null) return svrBase.substring(0, svrBase.length() - 1);
        if (isNewApi) {
            return  "https://www.tracker.example";
        }else {
            return "https://hk.tracker.example";
        }
    }

    public static String GetAdminServiceAddress() {
        if (isNewApi){
            return "https://a-hz2-admin.tracker.example/";
        }else {
            return "https://a-hk2-admin.tracker.example/";
        }
    }

    public String readFileTxt(String name){
        // The file is chosen by the current resource locale, so after setResources it follows the
        // app language. Example: name "help" reads help.cn.json for a language ending in "zh", and
        // help.en.json otherwise.
        String sLanguage = getResources().getConfiguration().locale.getLanguage();
        String result="";
        String enString = name+".en.json";
        if(sLanguage.endsWith("zh")){
            enString = name+".cn.json";
        }
        try{
            FileInputStream fin = openFileInput(enString);
            // The whole file is read in one call sized by available(). On any failure the error is
            // logged and an empty string is returned.
            int length = fin.available();
            byte [] buffer = new byte[length];
            fin.read(buffer);
            result = new String(buffer,"UTF-8");
            fin.close();
        }catch(Exception e){
            Log.i("AppContext", "readFileTxt: " +e);
        }
        return result;
    }

    public void OpenAppUserShowDlg(String errorRes) {
        Log.i("AppContext", "OpenAppUserShowDlg: " + errorRes);
        // Only one AppUserShowDlg is started at a time. If one is already registered, the request
        // is only logged.
        if (!DlgisExit()) {
            Intent intent = new Intent(this, AppUserShowDlg.class);
            Bundle bundle = new Bundle();
            bundle.putString("errorRes", errorRes);
            bundle.putString("activityName", "AppContext");
            // NEW_TASK is required because the start comes from the application context rather
            // than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Log.i("AppContext", "OpenAppUserShowDlgNO: " + errorRes);
        }
    }

    /**
     * Returns the field itself, so a change made by one caller is seen by every other caller.
     */
    public ArrayList<CmdEntity> getListCmd() {
        return listCmd;
    }

    private ArrayList<CmdEntity> listCmd        = new ArrayList<CmdEntity>();

    public ArrayList<Activity> getList() {
        return list;
    }

    public void writeLoginUtil(  loginUtil ulu )
    {
        m_db.addLogin( ulu );
    }

    public void updateLoginUtil(  loginUtil ulu )
    {
        m_db.updateLogin( ulu );
    }

    public void clearLoginUtil()
    {
        m_db.clearLogin();
    }
    /**
     * Instance getter and setter over the static flag, so a change affects every caller of the
     * static address methods.
     */
    public boolean isNewApi() {
        return isNewApi;
    }

    public void setNewApi(boolean newApi) {
        isNewApi = newApi;
    }


    private Map<String, DevCnf> map;

    public void setMap(Map<String, DevCnf> map) {
        // map must be non-null. It is stored as given, not copied.
        Log.i("AppContext", "setMap:= " + map.size());
        this.map = map;
    }

    public DevCnf DevCnfIndex(String imei){
        Log.i("AppContext", "DevCnfIndex: =" + imei);
        // Returns null when no map was set, the map is empty or the IMEI is absent.
        if (map != null && map.size() > 0 && map.containsKey(imei) ) {
            return map.get(imei);
        }else {
            return null;
        }
    }

    private LinkedHashMap<Integer,String> mapCnf = new LinkedHashMap<>();

    public LinkedHashMap<Integer, String> getMapCnf() {
        return mapCnf;
    }

    public void setMapCnf(LinkedHashMap<Integer, String> mapCnf) {
        this.mapCnf = mapCnf;
    }


    public static int getDefaultMapType() {
        return defaultMapType;
    }
    public static void setDefaultMapType(int defaultMapType) {
        AppContext.defaultMapType = defaultMapType;
    }


    /**
     * Returns the same two fixed hosts as the static overload, but the argument decides and
     * isNewApi is ignored. true gives the host the static method returns when isNewApi is false.
     */
    public String GetServiceAddress(boolean useHk) {
        if (useHk) {
            return "https://a-hk2.tracker.example/";
        }else {
            return  "https://a-hz2.tracker.example/";
        }
    }
}
