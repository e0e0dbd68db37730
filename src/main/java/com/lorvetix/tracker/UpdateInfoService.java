/*
 * Downloads remote configuration entries one after another and stores each one only when the
 * server flags it as updated. onStartCommand picks the first entry from the "power" extra.
 * httpQuest then sends that entry's stored version, and the shared callback saves the reply
 * through saveInfo and calls next, which moves to the following entry or stops the service after
 * the last one. The fields curInit, fileName and preferen are shared across these calls, so a
 * single chain sends one request at a time. onCreate must run first to build the entry list and
 * the language.
 */
package com.lorvetix.tracker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UpdateInfoService extends Service {
    private static final String TAG = UpdateInfoService.class
            .getSimpleName();
    private HttpWrap httpWrap;
    private SharedPreferences preferences;
    /**
     * JSON keys read from server replies; VERSION is also the key of the version sent with each
     * request.
     */
    private final String VERSION = "version", INFO = "info", UPDATE = "update", ERRORCODE = "errorcode", DATA = "data";
    /**
     * Values of ConfigInit.index; they equal the list positions set in initVal, and next depends
     * on this when it uses index + 1 as the next position.
     */
    private final int JS = 0, MODEL = 1, CONFIG = 2,JSPLAYBACK=3;
    private int power;
    /**
     * lang stays "en" unless getLangVal finds Chinese; httpQuest overwrites fileName and preferen
     * before each request.
     */
    private String lang = "en", fileName = "model.cn.json";
    private String preferen = "model_cn";
    private List<ConfigInit> inits;
    /**
     * One entry to fetch: index decides how saveInfo stores the reply, type and par are sent with
     * the request, and par also names the file and the preference key.
     */
    private class ConfigInit {
        private int index;
        private String type;
        private String par;
        public ConfigInit(int index,String type,String par){
            this.index=index;
            this.type=type;
            this.par=par;
        }
    }
    private ConfigInit curInit;
    private MyCallback callback = new MyCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String TAG, Object arg1) {
            String result = (String) arg1;
            // A parse failure or a missing key skips saving but still reaches next, so one bad
            // reply does not halt the chain.
            try {
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject.containsKey(ERRORCODE)) {
                    if (jsonObject.getIntValue(ERRORCODE) == 0) {
                        if(jsonObject.containsKey(DATA)) {
                            JSONObject dataObject = jsonObject.getJSONObject(DATA);
                            if (dataObject.containsKey(UPDATE)) {
                                // Only a true update flag writes anything; otherwise the stored
                                // file and version stay as they are.
                                if (dataObject.getBooleanValue(UPDATE)) {
                                    saveInfo(dataObject);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
            next();
        }

        @Override
        public void onFailure(String TAG, Object obj) {
            // Failures move the chain on as well, skipping this entry.
            next();
        }
    };
    private void next(){
        // Compares against the last list position; for example, when power is not 3 the chain
        // starts at entry 1 and stops after entry 3, which makes three requests.
        if(curInit.index==inits.size()-1){
            stopSelf();
        }
        else{
            curInit=inits.get(curInit.index+1);
            httpQuest();
        }
    }
    private void httpQuest(){
        // For par "model" and lang "cn" this gives the file "model.cn.json" and the preference key
        // "model_cn".
        fileName = curInit.par+"."+lang+".json";
        preferen = curInit.par+"_"+lang;
        httpWrap.appconf(curInit.type, curInit.par, callback, getVersion(preferen),lang,"GET");
    }
    private void saveInfo(JSONObject dataObject){
        // Stays 0 when the reply has no version key, and 0 is then stored.
        float version = 0;
        if (dataObject.containsKey(VERSION)) {
            version = dataObject
                    .getFloat(VERSION);
        }
        // The js entry stores the whole data object, model and jsplayback store only the info
        // string, and config copies its fields into the app settings.
        if(curInit.index==JS){
            saveFile(fileName, dataObject.toJSONString());
        }
        else if(curInit.index==MODEL||(curInit.index==JSPLAYBACK)){
            if (dataObject.containsKey(INFO))
                saveFile(fileName, dataObject.getString(INFO));

        }
        else if(curInit.index==CONFIG) {
            if (dataObject.containsKey(INFO)) {
                JSONObject infoObject = dataObject.getJSONObject(INFO);
                savePreferen(infoObject);
            }
        }
        Editor editor = preferences.edit();
        // The version is committed only after the content is saved, so a failed file write or
        // info parse keeps the earlier version.
        editor.putFloat(preferen, version);
        editor.commit();
    }
    private void savePreferen(JSONObject infoObject){
        // Copies only the keys present in the reply and leaves the other settings untouched.
        AppContext appContext=(AppContext)getApplication();
        if (infoObject.containsKey("refreshRate")) {
            appContext.setIntVal4Key("refreshRate", infoObject.getIntValue("refreshRate"));
        }
        if (infoObject.containsKey("distance")) {
            appContext.setIntVal4Key("distance", infoObject.getIntValue("distance"));
        }
        if (infoObject.containsKey("defaultRadius")) {
            appContext.setIntVal4Key("defaultRadius", infoObject.getIntValue("defaultRadius"));
        }
        if (infoObject.containsKey("demoAccount1")) {
            appContext.setStringVal4Key("demoAccount1", infoObject.getString("demoAccount1"));
        }
        if (infoObject.containsKey("demoPassword1")) {
            appContext.setStringVal4Key("demoPassword1", infoObject.getString("demoPassword1"));
        }
        if (infoObject.containsKey("k30_time")) {
            appContext.setIntVal4Key("k30_time", infoObject.getIntValue("k30_time"));
        }
        if (infoObject.containsKey("gpt26_time")) {
            appContext.setIntVal4Key("gpt26_time", infoObject.getIntValue("gpt26_time"));
        }
        if (infoObject.containsKey("defaultZoom")) {
            appContext.setIntVal4Key("defaultZoom", infoObject.getIntValue("defaultZoom"));
        }
    }
    private void saveFile(String name, String content){
        try {
            // MODE_PRIVATE replaces any earlier file with the same name; the bytes use the
            // platform default charset.
            FileOutputStream outputStream = openFileOutput(name, Context.MODE_PRIVATE);
            try {
                outputStream.write(content.getBytes());
            } finally {
                outputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The exception propagates out of saveInfo into the callback's catch block.
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate: UpdateInfoService 启动成功");
        Log.i(TAG, "service onCreate...");
        httpWrap = HttpWrap.getInstance(35,
                AppContext.GetServiceAddress(), ((AppContext)getApplication()).getLangVal());
        preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // inits and lang must be ready here, before any onStartCommand reads them.
        initVal();
        getLangVal();
        super.onCreate();
    }

    public static final String ACTION_UPDATE = "com.lorvetix.tracker.UpdateInfoService";

    public static final String INFO_MODEL = "model", INFO_CONFIG = "config",INFO_JS="js",INFO_JSPLAYBACK="jsplayback";

    private void initVal(){
        inits=new ArrayList<>();
        inits.add(new ConfigInit(JS,"json",INFO_JS));
        inits.add(new ConfigInit(MODEL,"json",INFO_MODEL));
        inits.add(new ConfigInit(CONFIG,"json",INFO_CONFIG));
        inits.add(new ConfigInit(JSPLAYBACK,"json",INFO_JSPLAYBACK));
    }
    private Map<String, Object> getVersion(String fileName) {
        Map<String, Object> map = new HashMap<>();
        // Sends the last stored version as a string, "0.0" when none is stored, so the first run
        // reports version zero.
        map.put(VERSION, preferences.getFloat(fileName, 0)+"");
        return map;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "service onStartCommand...");
        // A power of 3 starts at the js entry; any other value, including the default 1, skips it
        // and starts at model.
        power = intent.getIntExtra("power", 1);
        AppContext.power = power;
        curInit=inits.get(0);
        if(power!=3){
            curInit=inits.get(1);
        }
        httpQuest();
        // With START_NOT_STICKY the system does not restart the service after killing it, so an
        // interrupted chain waits for the next start.
        return START_NOT_STICKY;
    }

    private void getLangVal() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Language codes ending in "zh" select "cn"; every other language keeps "en".
        if (language.endsWith("zh"))
            lang = "cn";
    }

}
