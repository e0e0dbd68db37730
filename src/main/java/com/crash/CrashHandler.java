package com.crash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default handler of uncaught exceptions: writes the crash (time, device, stack trace) to
 * files/crash/crash-<time>.log, then hands the exception on to the handler that was set before,
 * which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context m_context;
    private Thread.UncaughtExceptionHandler m_defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // a second init must not make this handler its own previous one
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            m_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveCrashInfo(thread, ex);
        } catch (Throwable e) {
            Log.e(TAG, "saveCrashInfo", e);
        }
        if (m_defaultHandler != null) {
            m_defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        Date now = new Date();
        File dir = new File(m_context.getFilesDir(), "crash");
        if (!dir.exists() && !dir.mkdirs())
            return;
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(now) + ".log";
        PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, name)));
        try {
            pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(now));
            pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                    + " (" + Build.VERSION.SDK_INT + ")");
            pw.println("thread: " + thread.getName());
            ex.printStackTrace(pw);
        } finally {
            pw.close();
        }
        Log.e(TAG, "crash saved to " + name, ex);
    }
}
