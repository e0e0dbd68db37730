/*
 * Logs each message at info level under the fixed tag JSLog.
 */
package com.util;

import android.util.Log;

public class JSLog {
    public void info(String msg) {
        Log.i("JSLog", msg);
    }
}
