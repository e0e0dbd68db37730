// Stand-in for the Baidu map SDK's SDKInitializer (not served): there is no map engine to start; it keeps
// the application context, key and https setting it is given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    static Context context;
    static String apiKey;
    static boolean httpsEnable;

    public static void initialize(Context c) {
        context = c;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void setHttpsEnable(boolean enable) {
        httpsEnable = enable;
    }
}
