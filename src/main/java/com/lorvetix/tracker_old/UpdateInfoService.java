/*
 * A started service that brings four server-provided resources up to date one after another. For
 * the current ConfigInit it sends the stored version for that resource and language through
 * SvrRequestParams. The async callback saves the reply when it reports update as true, then calls
 * next for the following entry, and the service stops after the last one. Requests run strictly in
 * sequence because next runs only from the callback. curInit, fileName and preferen are shared
 * between each request and the save that follows it.
 */
package com.lorvetix.tracker_old;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.AppContext;
import com.evraRex.SvrRequestParams;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UpdateInfoService extends Service {

    private static final String TAG = UpdateInfoService.class.getSimpleName();

    /**
     * Each entry's index must equal its position in this list, because next advances by index + 1
     * and stops when the index reaches size - 1.
     */
    private List<ConfigInit> inits;
    private ConfigInit curInit;
    private SvrRequestParams httpRequest;
    private int power;
    private SharedPreferences preferences;
    private final String VERSION = "version";
    private final String INFO = "info";
    private final String UPDATE = "update";

    public static final String ACTION_UPDATE = "com.lorvetix.tracker_old.UpdateInfoService_old";
    public static final String INFO_JSPLAYBACK = "jsplayback";
    public static final String INFO_CONFIG = "config";
    public static final String INFO_MODEL = "modelInfo";
    public static final String INFO_JS = "js";
    /**
     * Set once in onCreate: "cn" for Chinese locales, otherwise "en".
     */
    private String lang = "en";
    private String fileName = "model.cn.json";
    private String preferen = "model_cn";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "service onCreate...");
        httpRequest = new SvrRequestParams(this);
        preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        initVal();
        getLangVal();
        super.onCreate();
    }

    private void initVal() {
        inits = new ArrayList<ConfigInit>();
        inits.add(new ConfigInit(JS, "json", INFO_JS));
        inits.add(new ConfigInit(MODEL, "json", INFO_MODEL));
        inits.add(new ConfigInit(CONFIG, "json", INFO_CONFIG));
        inits.add(new ConfigInit(JSPLAYBACK, "json", INFO_JSPLAYBACK));
    }

    private String getVersion(String prefer) {
        // A missing key reads as 0, so the first run sends "0.0" as the version.
        float v = preferences.getFloat(prefer, 0);
        return "" + v;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "service onStartCommand...");
        // Without a power extra the value is 1, so the chain covers model, config and jsplayback.
        power = intent.getIntExtra("power", 1);
        curInit = inits.get(JS);
        // Only power 3 starts with the js entry; otherwise begin at the model info
        if (power != 3) curInit = inits.get(MODEL);
        httpQuest();

        return START_NOT_STICKY;
    }

    private void next() {
        // Ends the service once jsplayback, at index 3, has been handled.
        if (curInit.index == inits.size() - 1) {
            stopSelf();
        } else {
            curInit = inits.get(curInit.index + 1);
            httpQuest();
        }
    }

    private void httpQuest() {
        // Both names come from par and lang. For example, modelInfo with en gives the file
        // modelInfo.en.json and the version key modelInfo_en.
        fileName = curInit.par + "." + lang + ".json";
        preferen = curInit.par + "_" + lang;
        Log.i(TAG, "par = " + curInit.par + " , version = " + getVersion(preferen));
        httpRequest.ahcToDeviceNote(curInit.par, getVersion(preferen), lang, callback);
    }

    private AsyncHttpResponseHandler callback = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // A failed request does not stop the chain. The stored version stays, so the entry is
            // asked for again on the next start.
            next();
        }

        @Override
        public void onSuccess(String content) {
            Log.i(TAG, "content = " + content);
            try {
                // A body that is not a JSON object throws here and is only logged, and the chain
                // still moves on.
                JSONObject object = JSON.parseObject(content);

                if (object.containsKey(UPDATE) && object.getBooleanValue(UPDATE))
                    saveInfo(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            next();
        }
    };

    private void saveInfo(JSONObject object) {
        float version = 0f;
        // A reply without a version field stores 0, so that entry is requested again next time as
        // if it had never been fetched.
        if (object.containsKey(VERSION)) version = object.getFloat(VERSION);
        SharedPreferences.Editor editor = preferences.edit();
        // The version is committed before the data is written. If the file write then fails,
        // saveFile removes this key, so the next start sends 0.0 and fetches again.
        editor.putFloat(preferen, version);
        editor.commit();
        // js keeps the whole reply as its file, and model and jsplayback keep only the info
        // string. config writes no file and pushes its info object into AppContext.
        switch (curInit.index) {
            case JS:
                saveFile(fileName, object.toJSONString());
                break;
            case MODEL:
            case JSPLAYBACK:
                if (object.containsKey(INFO)) saveFile(fileName, object.getString(INFO));
                break;
            case CONFIG:
                if (object.containsKey(INFO)) savePreferen(object.getJSONObject(INFO));
                break;
        }
    }

    /**
     * Copies only the keys that are present, so settings missing from the reply keep their current
     * values in AppContext.
     */
    private void savePreferen(JSONObject object) {
        AppContext application = (AppContext) (getApplication());
        if (object.containsKey("refreshRate"))
            application.setIntVal4Key("refreshRate", object.getIntValue("refreshRate"));
        if (object.containsKey("distance"))
            application.setIntVal4Key("distance", object.getIntValue("distance"));
        if (object.containsKey("defaultRadius"))
            application.setIntVal4Key("defaultRadius", object.getIntValue("defaultRadius"));
        if (object.containsKey("demoAccount1"))
            application.setStringVal4Key("demoAccount1", object.getString("demoAccount1"));
        if (object.containsKey("demoPassword1"))
            application.setStringVal4Key("demoPassword1", object.getString("demoPassword1"));
        if (object.containsKey("k30_time"))
            application.setIntVal4Key("k30_time", object.getIntValue("k30_time"));
        if (object.containsKey("gpt26_time"))
            application.setIntVal4Key("gpt26_time", object.getIntValue("gpt26_time"));
        if (object.containsKey("defaultZoom"))
            application.setIntVal4Key("defaultZoom", object.getIntValue("defaultZoom"));
    }

    private void saveFile(String fileName, String content) {
        try {
            // MODE_PRIVATE replaces any existing file of the same name in the app's private
            // storage.
            FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                byte[] msg = content.getBytes();
                fos.write(msg);
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            preferences.edit().remove(preferen).commit();
        } catch (IOException e) {
            e.printStackTrace();
            preferences.edit().remove(preferen).commit();
        }
    }

    /**
     * One step of the chain: its list position, plus the name used for the request, the file and
     * the version key.
     */
    private class ConfigInit {
        private int index;
        private String type;
        private String par;

        public ConfigInit(int index, String type, String par) {
            this.index = index;
            this.type = type;
            this.par = par;
        }
    }

    private void getLangVal() {
        Locale locale = getResources().getConfiguration().locale;
        if (locale.getLanguage().endsWith("zh")) {
            lang = "cn";
        }
    }

    /**
     * These constants serve as case labels in saveInfo and must match the order in which initVal
     * adds the entries.
     */
    private final int JS = 0;
    private final int MODEL = 1;
    private final int CONFIG = 2;
    private final int JSPLAYBACK = 3;
}
