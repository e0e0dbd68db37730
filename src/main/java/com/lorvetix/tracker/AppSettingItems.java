/*
 * Builds the app's settings screen. onCreate reads the launching "from" flag and the saved map
 * type, and initWidget binds every row. It then hides rows based on the caller, the language,
 * whether AppMain is present, the map type and the power level, and routes all clicks to
 * procOnClick. Each time the window regains focus, refreshWidget rewrites the account, bind, push,
 * map-type, language and sound values and may show a one-time tutorial image. A row either opens a
 * child screen through launchItem, whose result comes back in onActivityResult, or leaves through
 * exit. exit always hands AppMain a bundle carrying from=18 and the current m_eMapType.
 */
package com.lorvetix.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.AppBaseActivity;
import com.taltarex.contxt;
import com.util.AppUpdateTool;
import com.util.AppVerInfo;
import com.util.appcfg;
import com.widget.IconTextView;
import com.widget.SwitchView;

public class AppSettingItems extends AppBaseActivity{

    /**
     * One listener is shared by every clickable row and by the tutorial image; procOnClick
     * dispatches on the view id.
     */
    private View.OnClickListener m_onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            procOnClick(v);
        }
    };

    private IconTextView m_btnLeft = null;

    private RelativeLayout          m_rlMyAccount = null;
    private TextView                m_tvMyAccount = null;

    private RelativeLayout          m_rlBind = null;
    private TextView                m_tvBind = null;

    private RelativeLayout          m_rlNewUsr = null;

    private RelativeLayout          m_rlPush = null;
    private TextView                m_tvPush = null;

    private RelativeLayout          m_rlMapType = null;
    private TextView                m_tvMapType = null;

    private RelativeLayout          m_rlLanguage = null;
    private TextView                m_tvLanguage = null;

    private SwitchView              m_svSound = null;

    private RelativeLayout          m_rlOfflineMap = null;
    private ImageView               m_ivOfflineNew = null;

    private ImageView               m_ivVersionNew = null;

    private RelativeLayout          m_rlUserhelp = null;

    private RelativeLayout          m_rlIntroduce = null;

    private RelativeLayout          m_rlVersion = null;

    private RelativeLayout          m_rlFeedback = null;

    private RelativeLayout          m_rlAbout = null;

    private ImageView               m_iv_tutorial = null;

    /**
     * Map type that is shown and passed on. It starts from m_app.m_cfg in onCreate, is replaced by
     * the map-type screen's result, and is written into every outgoing bundle by launchItem and
     * exit. Values 2 and 3 get their own labels in refreshWidget and every other value shows the
     * default label; only 1 keeps the offline-map row.
     */
    private int                     m_eMapType = 0;

    /**
     * Stays 19 unless the intent extras carry a from key. A value of 20 hides the push, map-type
     * and offline-map rows and keeps the tutorial image hidden.
     */
    private int m_iFrom = 19;         // 来源标记

    /**
     * Account info from the running AppMain instance. It is null when AppMain has no instance, and
     * refreshWidget then shows only the login user and hides the bind row.
     */
    private AppVerInfo m_appVerInfo = null;

    private final String TAG = "AppSettingItems";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting_items);
        // Must run before initWidget, because initWidget reads m_iFrom to decide which rows to
        // hide.
        parserBundle();
        m_eMapType = m_app.m_cfg.m_mapType;

        if (AppMain.m_instance != null) {
            m_appVerInfo = AppMain.m_instance.getAppVerInfo();
        }

        initWidget();
    }

    /**
     * Refreshing on every focus gain redraws values that a returning child screen or dialog may
     * have changed, and it sets the sound switch listener again each time.
     */
    public void onWindowFocusChanged(boolean isFocus) {
        if (isFocus) {
            refreshWidget();
        }
        super.onWindowFocusChanged(isFocus);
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
    public boolean onKeyUp(int keyCode,  KeyEvent event) {
        Log.i(TAG, "onKeyUp(" + keyCode + ")");
        // Only an uncancelled back-key release exits here. Going through exit instead of the
        // default back handling makes AppMain receive the from/mapType bundle.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            exit(RESULT_OK);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Only request codes 1295, 1305 and 1362 are acted on. Results for the other launchItem codes,
     * such as push or feedback, fall to default and are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1295:
                if (resultCode == RESULT_OK) {
                    // The account screen's extras become the bundle that exit fills in, so exit's
                    // from, mapType and nickname keys are added to, or overwrite, what the child
                    // returned.
                    Bundle extras = data.getExtras();
                    exit(8192, extras);
                }
                break;

            case 1305:
                if (RESULT_OK == resultCode) {
                    // Keeps the current value when the child did not return mapType.
                    m_eMapType = data.getIntExtra("mapType", m_eMapType);
                    if (AppMain.m_instance == null) { // 独立地图, 单独保存地图显示类型
                        appcfg cfg = m_app.m_cfg;
                        cfg.m_mapType = m_eMapType;
                        m_app.writeUsrCfg(cfg);
                    }
                    // Any type other than 1 hides the offline-map row. The map-type label is not
                    // touched here; refreshWidget redraws it when focus returns.
                    if (1 != m_eMapType) {
                        if (m_rlOfflineMap != null) {
                            m_rlOfflineMap.setVisibility(View.GONE);
                        }
                    } else if (AppMain.m_instance != null) {
                        // Choosing map type 1 shows the offline-map row again when AppMain is
                        // present, whatever the "from" check in initWidget decided earlier.
                        m_rlOfflineMap.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1362:
                // The selector's index matches the item order built in procOnClick: 0 auto, 1 zh,
                // 2 en.
                if (RESULT_OK == resultCode && data.hasExtra("value")) {
                    setLanguage(data.getIntExtra("value", 0));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The chosen index is compared with the stored language_app value, read with 0 as the
     * fallback. Picking the same language does nothing; otherwise a confirmation dialog appears,
     * and only its positive button saves the value and restarts.
     */
    private void setLanguage(final int language) {
        int nLanguage = m_app.getIntVal4Key("language_app", 0);
        if (language != nLanguage) {
            showConfirmDlg(1, getString(R.string.str_app_setting_language_comfirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        restartApp(language);
                    }
                }
            }, getString(R.string.str_global_reboot));
        }
    }

    /**
     * The language is saved before AppStart is launched, so the restarted app reads the new value.
     * CLEAR_TASK together with NEW_TASK starts AppStart in a fresh task that no longer holds this
     * screen.
     */
    private void restartApp(int language) {
        m_app.setIntVal4Key("language_app", language);
        Intent intent = new Intent(this, AppStart.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        m_app.finishActivity();
    }

    /**
     * 参数包裹 // 读取传递的参数
     */
    private void parserBundle() {
        Intent itSrc = getIntent();
        Bundle bd = itSrc.getExtras();
        // Without any extras the field keeps its initial 19 too, so both paths give 19 unless a
        // from key is present.
        if (bd != null) {
            m_iFrom = 19;                               // 初始化为缺省值
            if (bd.containsKey("from")) {               // 提取标记
                m_iFrom = bd.getInt("from");
            }
        }
    }

    private void exit(int result) {
        exit(result, null);
    }

    /**
     * Reuses the caller's bundle when one is passed, such as the account result from
     * onActivityResult. The nickname key is added only when account info exists, and toExit
     * receives AppMain as the target intent.
     */
    private void exit(int result, Bundle bd) {
        Intent it = new Intent(this, AppMain.class);
        if (bd == null) {
            bd = new Bundle();
        }
        bd.putInt("from", 18);
        bd.putInt("mapType", m_eMapType);
        if (m_appVerInfo != null) {
            bd.putString("openNickName", m_appVerInfo.nickName());
        }
        it.putExtras(bd);
        AppSettingItems.this.toExit(result, it, true);
    }

    /**
     * Finds all views, then applies the visibility rules in order. Apart from the language rule,
     * which can also show rows, each later check only hides rows. So the offline-map row can stay
     * visible only when from is not 20, AppMain has an instance and the map type is 1.
     */
    private void initWidget() {
        m_btnLeft = (IconTextView) findViewById(R.id.app_items_imageButton_left);

        View rightButton = findViewById(R.id.app_items_imageButton_right);
        rightButton.setVisibility(View.GONE);

        m_rlMyAccount = (RelativeLayout) findViewById(R.id.app_setting_items_my_account_layout);
        m_tvMyAccount = (TextView) findViewById(R.id.app_setting_items_my_account_val);

        m_rlBind = (RelativeLayout) findViewById(R.id.app_setting_items_bind_layout);
        m_tvBind = (TextView) findViewById(R.id.app_setting_items_bind_val);

        m_rlNewUsr = (RelativeLayout) findViewById(R.id.app_setting_items_refresh_new_usr_layout);

        m_rlPush = (RelativeLayout) findViewById(R.id.app_setting_items_push_layout);
        m_tvPush = (TextView) findViewById(R.id.app_setting_items_push_switch_val);

        m_rlMapType = (RelativeLayout) findViewById(R.id.app_setting_items_map_type_layout);
        m_tvMapType = (TextView) findViewById(R.id.app_setting_items_map_type_val);

        m_rlLanguage = (RelativeLayout) findViewById(R.id.app_setting_items_language_layout);
        m_tvLanguage = (TextView) findViewById(R.id.app_setting_items_language_val);

        m_svSound = (SwitchView) findViewById(R.id.app_setting_items_sound_witch);

        m_rlOfflineMap = (RelativeLayout) findViewById(R.id.app_setting_items_offline_map_layout);
        m_ivOfflineNew = (ImageView)findViewById(R.id.app_setting_items_offline_map_new_img);

        m_ivVersionNew = (ImageView)findViewById(R.id.app_setting_items_version_id_new_img);

        m_rlIntroduce = (RelativeLayout) findViewById(R.id.app_setting_items_introduce_layout);

        m_rlUserhelp = (RelativeLayout) findViewById(R.id.app_setting_items_Userhelp_layout);

        m_rlVersion = (RelativeLayout) findViewById(R.id.app_setting_items_version_layout);

        m_rlFeedback = (RelativeLayout) findViewById(R.id.app_setting_items_feedback_layout);

        m_rlAbout = (RelativeLayout) findViewById(R.id.app_setting_items_about_layout);

        m_iv_tutorial = (ImageView) findViewById(R.id.app_setting_items_tutorial_image_view);

        // The version label shows the package versionName; if the lookup throws, the label keeps
        // its layout text.
        setCurVersion();

        // The new-offline-map marker starts hidden; refreshWidget shows it when AppMain reports
        // new offline map data.
        m_ivOfflineNew.setVisibility(View.GONE);

        if (20 == m_iFrom) {
            m_rlPush.setVisibility(View.GONE);
            m_rlMapType.setVisibility(View.GONE);
            m_rlOfflineMap.setVisibility(View.GONE);
        }
        // The introduce and user-help rows are shown for every language value except exactly "en".
        if (!m_app.getLangVal().equals("en")) {
            m_rlIntroduce.setVisibility(View.VISIBLE);
            m_rlUserhelp.setVisibility(View.VISIBLE);
        }else {
            m_rlIntroduce.setVisibility(View.GONE);
            m_rlUserhelp.setVisibility(View.GONE);
        }

        // Listeners are attached even to rows hidden just below; a GONE row simply cannot be
        // tapped.
        m_btnLeft.setOnClickListener(m_onClick);
        m_rlMyAccount.setOnClickListener(m_onClick);
        m_rlBind.setOnClickListener(m_onClick);
        m_rlNewUsr.setOnClickListener(m_onClick);
        m_rlPush.setOnClickListener(m_onClick);
        m_rlMapType.setOnClickListener(m_onClick);
        m_rlLanguage.setOnClickListener(m_onClick);
        m_rlOfflineMap.setOnClickListener(m_onClick);
        m_rlIntroduce.setOnClickListener(m_onClick);
        m_rlUserhelp.setOnClickListener(m_onClick);
        m_rlVersion.setOnClickListener(m_onClick);
        m_rlFeedback.setOnClickListener(m_onClick);
        m_rlAbout.setOnClickListener(m_onClick);
        m_iv_tutorial.setOnClickListener(m_onClick);

        if (AppMain.m_instance == null) {
            m_rlPush.setVisibility(View.GONE);
            m_rlOfflineMap.setVisibility(View.GONE);
        }

        // 只有百度地图才允许离线地图
        if (1 != m_eMapType) {
            m_rlOfflineMap.setVisibility(View.GONE);
        }
        // AppContext.power is static. Value 3 hides the whole sound row here, and value 2 blocks
        // the account screen in procOnClick.
        if (AppContext.power == 3){
            findViewById(R.id.app_setting_items_sound_layout).setVisibility(View.GONE);
        }
    }

    private void setCurVersion() {
        TextView tvVersion = (TextView) findViewById(R.id.app_setting_items_current_version_val);
        String pkg;
        try {
            pkg = getPackageName();
            PackageInfo pi = getPackageManager().getPackageInfo(pkg, 0);
            tvVersion.setText(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * When account info exists, the account label is "[ name ]" with inner spaces; without it, the
     * label is "[name]" with no spaces. For example, login type 0 with login_szUsr "user1" that
     * doesn't match the demo account gives "[ user1 ]".
     */
    private void refreshWidget() {
        if (m_appVerInfo != null) {
            String szAccount = "";
            int nTypeId = m_appVerInfo.loginTypeId();
            if (0 == nTypeId) {
                // 使用演示账号登录时显示占位文字
                String demoAccount = m_app.getStringVal4Key("demoAccount1", "demo@demo.com");

                // Because equalsIgnoreCase is used, the demo account matches regardless of letter
                // case; the default literal is passed as the fallback when demoAccount1 is not
                // stored.
                if (m_app.m_cfg.login_szUsr.equalsIgnoreCase(demoAccount)) {
                    szAccount = "[ " + getString(R.string.str_app_setting_my_account_val);
                } else {
                    szAccount = "[ " + m_app.m_cfg.login_szUsr;
                }
            } else {
                szAccount = "[ " + m_appVerInfo.nickName();
            }
            szAccount += " ]";
            m_tvMyAccount.setText(szAccount);

            // Login type 0 hides the bind row. Any other type shows it, with the bound login user
            // (or the demo placeholder) when bound, and empty text when not.
            if (nTypeId != 0) {
                // 非普通账号
                if (m_appVerInfo.bind()) {
                    String demoAccount = m_app.getStringVal4Key("demoAccount1", "demo@demo.com");
                    // 已经绑定账号
                    if (m_app.m_cfg.login_szUsr.equalsIgnoreCase(demoAccount)) {
                        szAccount = "[ " + getString(R.string.str_app_setting_my_account_val);
                    } else {
                        szAccount = "[ " + m_appVerInfo.loginUsr();
                    }
                    szAccount += " ]";
                    m_tvBind.setText(szAccount);
                } else {
                    // 需要绑定
                    m_tvBind.setText(R.string.str_global_empty);
                }
            } else {
                // 普通账号, 不用绑定
                m_rlBind.setVisibility(View.GONE);
            }
        } else {
            m_tvMyAccount.setText("[" + m_app.m_cfg.login_szUsr + "]");
            m_rlBind.setVisibility(View.GONE);
        }

        String szTmp;
        // The label follows the push enable flag in m_app.m_cfg; AppSettingPush is launched from
        // procOnClick to change it.
        if (m_app.m_cfg.pushSetting.m_bEnable) {
            szTmp = getString(R.string.str_app_setting_push_switch_on);
        } else {
            szTmp = getString(R.string.str_app_setting_push_switch_off);
        }
        m_tvPush.setText(szTmp);

        // 2 and 3 each pick their own string; every other value, including 0 and 1, falls to the
        // default label.
        if (2 == m_eMapType) {
            szTmp = getString(R.string.str_app_setting_map_type_google);
        } else if (3 == m_eMapType) {
            szTmp = getString(R.string.str_app_setting_map_type_gaode);
        } else {
            szTmp = getString(R.string.str_app_setting_map_type_baidu);
        }
        m_tvMapType.setText(szTmp);
        // Calls the no-argument overload, which only redraws the language label, unlike
        // setLanguage(int), which may prompt for a restart.
        setLanguage();

        // 显示声音开关
        boolean sound = m_app.getBoolVal4Key(contxt.SpKey.SPKEY_APP_SETTING_SOUND_VIBRATION,true);
        m_svSound.setChecked(sound);
        Log.i(TAG,"声音是否开启: "+ sound);
        // A listener is set again on every refresh, and each toggle writes the new value at once.
        m_svSound.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean val, boolean byUser) {
                m_app.setBoolVal4Key(contxt.SpKey.SPKEY_APP_SETTING_SOUND_VIBRATION,val);
            }
        });

        // At most one tutorial is shown per refresh: the map-type one first, then the offline-map
        // one. Each flag is set to false before its image is shown, so each image appears once
        // until the preference is reset. from=20 keeps the image hidden.
        if (20 == m_iFrom) {
            showTutorial(false,0);
        } else if(m_app.getBoolVal4Key("SPKEY_APP_SETTING_MAP_TYPE6", true)) {
            m_app.setBoolVal4Key("SPKEY_APP_SETTING_MAP_TYPE6", false);
            showTutorial(true, R.mipmap.tutorial_app_main_setting_map_type);
        } else if(m_app.getBoolVal4Key("SPKEY_APP_SETTING_OFFLILE_MAP", true)) {
            m_app.setBoolVal4Key("SPKEY_APP_SETTING_OFFLILE_MAP", false);
            showTutorial(true,R.mipmap.tutorial_app_setting_offline_map);
        }
        // Both markers depend on AppMain. The version marker is only ever made visible here, never
        // hidden.
        if (AppMain.m_instance != null) {
            boolean bNewBaiduOfflineMap = AppMain.m_instance.hasNewBmapOffline();
            if (bNewBaiduOfflineMap) {
                // 有新版本
                m_ivOfflineNew.setVisibility(View.VISIBLE);
            } else {
                m_ivOfflineNew.setVisibility(View.GONE);
            }

            boolean appVersionNew = AppMain.m_instance.hasNewVersion();
            if (appVersionNew) {
                // 有新版本
                m_ivVersionNew.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stored values 1 and 2 get their own labels; 0 and any other value show the auto label.
     */
    private void setLanguage() {
        int nLanguage = m_app.getIntVal4Key("language_app", 0);
        int resId;

        switch (nLanguage) {
            case 1:
                resId = R.string.str_app_fragment_info_tab_opt_lang_zh;
                break;
            case 2:
                resId = R.string.str_app_fragment_info_tab_opt_lang_en;
                break;
            default:
                resId = R.string.str_app_fragment_info_tab_opt_lang_auto;
                break;
        }

        m_tvLanguage.setText(resId);
    }

    /**
     * Every child screen receives from=18 and the current map type. The requestCode comes back in
     * onActivityResult, where only 1295 and 1305 are acted on among launchItem's codes.
     */
    private void launchItem(int requestCode, Class<?> cl) {
        Intent it = new Intent(this, cl);
        Bundle bd = new Bundle();
        bd.putInt("from", 18);
        bd.putInt("mapType", m_eMapType);
        it.putExtras(bd);
        toIntent(it, true, requestCode, true);
    }

    /**
     * Keep-screen-on follows the image's visibility; hiding the image leaves its background
     * resource in place.
     */
    private void showTutorial(boolean vis, int resId) {
        if (vis) {
            m_iv_tutorial.setKeepScreenOn(true);
            m_iv_tutorial.setVisibility(View.VISIBLE);
            m_iv_tutorial.setBackgroundResource(resId);
        } else {
            m_iv_tutorial.setKeepScreenOn(false);
            m_iv_tutorial.setVisibility(View.GONE);
        }
    }

    private void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.app_items_imageButton_left:
                exit(RESULT_OK);
                break;
            case R.id.app_setting_items_Userhelp_layout:
                //使用说明
                Intent intent = new Intent(this, ItemUserHelp.class);
                toIntent(intent,true,40,true);
                break;
            case R.id.app_setting_items_my_account_layout:
                // Power level 2 only shows an error tip. Otherwise the account screen opens when
                // there is no account info or the login type is 0; for other login types nothing
                // happens.
                if (AppContext.power == 2) {
                    showTipDlg(getString(R.string.err_50031));
                } else {
                    if (m_appVerInfo == null) {
                        // 无绑定账号
                        launchItem(1295, AppSettingMyAccount.class);
                    } else {
                        if (m_appVerInfo.loginTypeId() == 0) {
                            launchItem(1295, AppSettingMyAccount.class);
                        }
                    }
                }
                break;

            case R.id.app_setting_items_bind_layout:
                // If already bound, a toast is shown; otherwise exit returns 8193 to AppMain.
                if (m_appVerInfo.bind()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.str_app_setting_bound), Toast.LENGTH_LONG).show();
                } else {
                    exit(8193);
                }
                break;

            case R.id.app_setting_items_refresh_new_usr_layout:
                // Returns 8192 to AppMain with an empty bundle apart from exit's own keys, the
                // same result code the account screen's success forwards.
                exit(8192);
                break;

            case R.id.app_setting_items_push_layout:
                launchItem(1297, AppSettingPush.class);
                break;

            case R.id.app_setting_items_map_type_layout:
                launchItem(1305, AppSettingMapType.class);
                break;

            case R.id.app_setting_items_language_layout:
            {
                Intent it = new Intent(AppSettingItems.this, ItemSelector.class);
                Bundle bd = new Bundle();
                // The labels are in index order auto, zh, en, matching the language_app values 0,
                // 1 and 2 used by setLanguage(); the current value goes in as value.
                String[] szItems = {
                    getString(R.string.str_app_fragment_info_tab_opt_lang_auto),
                    getString(R.string.str_app_fragment_info_tab_opt_lang_zh),
                    getString(R.string.str_app_fragment_info_tab_opt_lang_en),
                };
                bd.putStringArray("item", szItems);
                bd.putString("index", getString(R.string.str_app_setting_language));
                int nLanguage = m_app.getIntVal4Key("language_app", 0);
                bd.putInt("value", nLanguage);
                it.putExtras(bd);
                toIntent(it, true, 1362, true);
                break;
            }

            case R.id.app_setting_items_offline_map_layout:
                launchItem(1324, AppSettingOfflineMap.class);
                break;

            case R.id.app_setting_items_introduce_layout:
                launchItem(1289, AppGuide.class);
                break;

            case R.id.app_setting_items_version_layout:
                // 检查版本更新
                checkVersion();
                break;

            case R.id.app_setting_items_feedback_layout:
                launchItem(1294, AppSettingFeedback.class);
                break;

            case R.id.app_setting_items_about_layout:
                launchItem(1290, AppSettingAbout.class);
                break;

            // A tap walks the same chain as refreshWidget, and also hides the image once both
            // flags are cleared. For example, the first tap after the map-type tutorial shows the
            // offline-map one if that flag is still true, and the next tap hides the image.
            case R.id.app_setting_items_tutorial_image_view:
                if (20 == m_iFrom) {
                    showTutorial(false,0);
                } else if (m_app.getBoolVal4Key("SPKEY_APP_SETTING_MAP_TYPE6", true)) {
                    m_app.setBoolVal4Key("SPKEY_APP_SETTING_MAP_TYPE6", false);
                    showTutorial(true, R.mipmap.tutorial_app_main_setting_map_type);
                } else if(m_app.getBoolVal4Key("SPKEY_APP_SETTING_OFFLILE_MAP", true)) {
                    m_app.setBoolVal4Key("SPKEY_APP_SETTING_OFFLILE_MAP", false);
                    showTutorial(true,R.mipmap.tutorial_app_setting_offline_map);
                } else {
                    showTutorial(false,0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The loading dialog is closed only in hasNew, and only a "no update" result shows a tip here.
     * The version passed in is the versionCode string from getAppVer, and exitApp does nothing.
     */
    private void checkVersion() {
        loadingDialogShow(getString(R.string.str_app_main_in_qureying),false);

        String appVersion = getAppVer();

        AppUpdateTool m_tool = new AppUpdateTool(this);
        /* 回调处理 */
        m_tool.setUpdate(new AppUpdateTool.OnVersionUpdate() {
            @Override
            public void hasNew(boolean has) {
                loadingDialogDismiss();
                if (!has) {
                    showTipDlg(getString(R.string.no_version_update));
                }
            }

            @Override
            public void exitApp() {

            }
        });
        m_tool.startUpdate(appVersion);
    }

    /**
     * Returns versionCode as text, for example "12", or "0" when the package lookup throws.
     */
    private String getAppVer(){
        String appVersion;
        // 1.获取包管理者对象
        PackageManager packageManager = getPackageManager();
        try {
            // 2.获取指定包名的信息,相当于获取清单文件的所有信息
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // 3.获取版本号,相当于清单文件中versionCode的值
            appVersion = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = 0+"";
        }
        return appVersion;
    }
}
