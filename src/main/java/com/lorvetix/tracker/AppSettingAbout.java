package com.lorvetix.tracker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;

import java.util.Calendar;

/**
 * Desc.
 * 设置关于我们
 */

public class AppSettingAbout extends AppBaseActivity {
    private final String TAG = "AppSettingAbout";
    private View.OnClickListener m_onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_items_imageButton_left:
                    toExit(0, true);
                    break;
                case R.id.app_setting_items_about_sub_app_version_val:  //点击版本号进入开发者模式
                    OpenDeveloperMode();
                    break;
                case R.id.app_setting_items_about_tutorial_image_view:
                    showTutorial(false, 0);
                    break;
            }
        }
    };

    /**
     * Tap count toward developer mode; set back to zero by the background thread four seconds
     * after the first tap of a series.
     */
    private int modeClick = 0;
    /**
     * Set after the third tap. While true, a tap writes the developer flag instead of counting.
     */
    private boolean modeConversion = false;

    private ImageView m_iv_tutorial = null;
    private TextView official = null;
    private TextView m_tv_ver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting_items_about);
        parserBundle();
        initWidget();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i(TAG, "onReStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp(" + keyCode + ")");

        // Only an uncancelled back key is handled here: it exits with RESULT_OK and consumes the
        // event. Other keys go to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            toExit(Activity.RESULT_OK, true);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void parserBundle() {
        Bundle bundle = this.getIntent().getExtras();
    }

    private void initWidget() {
        TextView title = (TextView) findViewById(R.id.app_items_textView_title);
        title.setText(R.string.str_app_setting_about);
        // copyright
        TextView copyright = (TextView) findViewById(R.id.copyright);
        copyright.setText(getCopyright());

        m_tv_ver = (TextView) findViewById(R.id.app_setting_items_about_sub_app_version_val);
        official = (TextView) findViewById(R.id.app_setting_items_about_sub_app_official_url_val);
        // Any language other than exactly "en" keeps the text set in the layout.
        if (m_app.getLangVal().equals("en")) {
            official.setText(getString(R.string.str_app_setting_about_app_url_official_website_en));
        }
        //关于教程
        m_iv_tutorial = (ImageView) findViewById(R.id.app_setting_items_about_tutorial_image_view);
        m_iv_tutorial.setOnClickListener(m_onClick);
        m_tv_ver.setOnClickListener(m_onClick);
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_onClick);
        //获取当前应用版本号
        try {
            PackageManager manager = AppSettingAbout.this.getPackageManager();
            String packageName = AppSettingAbout.this.getPackageName();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            String version = info.versionName;
            // Shows versionName prefixed with "V"; if the package lookup fails, the label keeps
            // its layout text.
            m_tv_ver.setText("V" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private String getCopyright() {
        // Reads the year when the screen is built, so the line follows the device clock.
        Calendar calendar = Calendar.getInstance();
        return "Copyright © " + calendar.get(Calendar.YEAR) + " ExampleCo. All rights reserved.";
    }

    /**
     * Passing true shows the image with resId as its background and keeps the screen on while it
     * is visible. Passing false hides it and releases the screen-on flag; the click handler only
     * passes false.
     */
    private void showTutorial(boolean show, int resId) {
        if (show) {
            m_iv_tutorial.setKeepScreenOn(true);
            m_iv_tutorial.setVisibility(View.VISIBLE);
            m_iv_tutorial.setBackgroundResource(resId);
        } else {
            m_iv_tutorial.setKeepScreenOn(false);
            m_iv_tutorial.setVisibility(View.GONE);
        }
    }

    public static final String IS_DEVELOPER = "isDeveloper";

    /**
     * Desc.
     * 开发者模式
     */
    private void OpenDeveloperMode() {
        Log.i(TAG, "OpenDeveloperMode --> entry");
        if (modeConversion) {
            // commit writes synchronously on the UI thread and its boolean result is not checked.
            // Nothing here sets the flag back to false.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppSettingAbout.this).edit();
            editor.putBoolean(IS_DEVELOPER, true);
            editor.commit();
        } else {
            // Only the first tap of a series starts a reset thread. For example, taps at 0 s, 1 s
            // and 2 s make modeClick 3 and arm the mode, and a fourth tap before 4 s writes the
            // flag. At 4 s the thread resets both fields, so a later tap starts over.
            if (modeClick == 0) {
                new Thread() {
                    public void run() {
                        try {
                            Log.i(TAG, "entry --> new Thread");
                            // The four-second window runs from the first tap, not the last.
                            Thread.sleep(4 * 1000);
                            modeClick = 0;
                            modeConversion = false;
                            Log.i(TAG, "exit --> new Thread");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
            modeClick++;
            if (modeClick == 3) {  //连续点击三次则开启开发人员模式
                modeConversion = true;
            }
        }
        Log.i(TAG, "OpenDeveloperMode --> exit");
    }
}
