/*
 * Shows the settings list screen, fills each row from shared app state, and routes taps either to
 * child screens or back to AppMain. onCreate reads the launch extras and copies the map type and
 * version info from the app and the main screen before binding the views. The row labels are
 * rebuilt each time the window regains focus, not once at startup. Child screens are started
 * through launchItem or toIntent, and onActivityResult applies the map-type and language choices
 * they return. Each way out goes through exit, which bundles the current map type and nickname for
 * AppMain.
 */
package com.lorvetix.tracker_old;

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
import com.lorvetix.tracker.ItemUserHelp;
import com.lorvetix.tracker.R;
import com.util.AppUpdateTool;
import com.util.AppVerInfo_old;
import com.widget.IconTextView;

public class AppSettingItems extends AppBaseActivity {

    /**
     * One listener is shared by every clickable view, and procOnClick dispatches by view id.
     */
    private View.OnClickListener m_onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            procOnClick(v);
        }
    };

    private IconTextView m_btnLeft = null;

    private RelativeLayout m_rlMyAccount = null;
    private TextView m_tvMyAccount = null;
    
    private RelativeLayout m_rlBind = null;
    private TextView m_tvBind = null;
    
    private RelativeLayout m_rlNewUsr = null;

    private RelativeLayout m_rlPush = null;
    private TextView m_tvPush = null;

    private RelativeLayout m_rlMapType = null;
    private TextView m_tvMapType = null;
    private RelativeLayout m_rlLanguage = null;
    private TextView m_tvLanguage = null;

    private RelativeLayout m_rlOfflineMap = null;
    private ImageView      m_ivOfflineNew = null;
    private ImageView      m_ivVersionNew = null;

    private RelativeLayout m_rlIntroduce = null;
    private RelativeLayout m_rlVersion   = null;
    private RelativeLayout m_rlFeedback  = null;
    private RelativeLayout m_rlAbout     = null;
    
    private RelativeLayout m_rlUserhelp = null;
    

    private ImageView  m_iv_tutorial = null;
    /**
     * Seeded from the app config in onCreate and flipped when the map-type screen returns OK; 2
     * shows the Google label and any other value shows the Baidu label.
     */
    private int m_eMapType = 0;
    /**
     * Launch source from the "from" extra. A value of 20 hides the push, map-type and offline-map
     * rows and keeps the tutorial overlay hidden.
     */
    private int m_iFrom = 19;
    //////////////////////////////////////////
    private AppVerInfo_old m_appVerInfo = null;
    //////////////////////////////////////////
    private final String TAG = "AppSettingItems";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_setting_items);
        // parserBundle
        parserBundle();
        ////////////////////////////////////
        m_eMapType = m_app.m_cfg.m_mapType;
        // Must be set before the first focus change or exit, because refreshWidget and exit both
        // call methods on it.
        m_appVerInfo = AppMain.m_instance.getAppVerInfo();
        ////////////////////////////////////
        initWidget();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i(TAG, "onReStart");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Refreshing on every focus gain means changes to the config values it reads, including
        // ones made while another screen was on top, show when the user comes back.
        if(hasFocus) {
            refreshWidget();
        }
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean b = false;

        Log.i(TAG, "onKeyUp(" + keyCode + ")");
        // KEYCODE_BACK
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            exit(RESULT_OK);
            b = true;
        }
        else {
            b = super.onKeyUp(keyCode, event);
        }

        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case acts only on RESULT_OK. The account screen's extras are forwarded to AppMain
        // with exit code 8192, the map-type screen's OK toggles the type, and the selector's
        // "value" extra becomes the app language.
        switch(requestCode) {
        case 1295:
            if(RESULT_OK == resultCode) {
                // AppSettingMyAccount
                exit(8192, data.getExtras());
            }
            break;
        case 1305:
            if(RESULT_OK == resultCode) {
                // The map-type screen reports only that the choice changed, so the new value is
                // the other of the two: 2 becomes 1, and 1 or any other value becomes 2.
                if(2 == m_eMapType) {
                    m_eMapType = 1;
                }
                else {
                    m_eMapType = 2;
                }//if
            }//if
            break;
        case 1362:
            if(RESULT_OK == resultCode) {
                if(data.hasExtra("value")) {
                    int selected = data.getIntExtra("value", 0);
                    setLanguage(selected);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Does nothing when the stored value already matches. Otherwise it saves the value under
     * language_app, starts AppStart as the root of a new cleared task, and asks the app to finish
     * the activity. For example, stored 0 and selected 2 saves 2 and restarts.
     */
    private void setLanguage(int language) {
        int data = m_app.getIntVal4Key("language_app", 0);
        if(language != data) {
            m_app.setIntVal4Key("language_app", language);
            // AppStart
            Intent intent = new Intent(this, com.lorvetix.tracker.AppStart.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            m_app.finishActivity();
        }
    }

    /**
     * Leaves the field default of 19 when there are no extras, and resets it to 19 when extras
     * exist without a "from" key.
     */
    private void parserBundle() {
        Bundle bundle = getIntent().getExtras();
        if(null != bundle) {
            m_iFrom = 19;
            if(bundle.containsKey("from")) {
                m_iFrom = bundle.getInt("from");
            }
        }
    }

    private void exit(int nExitCode) {
        exit(nExitCode, null);
    }

    /**
     * A bundle from the caller is reused, so extras from a child screen are kept. The from,
     * mapType and openNickName keys are written on top and overwrite any entries with those names.
     */
    private void exit(int nExitCode, Bundle bundle) {
        // Go Back to AppMain
        Intent intent = new Intent(this, AppMain.class);
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("from", 18);
        bundle.putInt("mapType", m_eMapType);
        bundle.putString("openNickName",  m_appVerInfo.nickName());

        intent.putExtras(bundle);
        toExit(nExitCode, intent, true);
    }

    /**
     * Looks up every row once and attaches the shared listener. The rows hidden here depend on the
     * launch source and the app language, and later refreshes do not re-check them.
     */
    private void initWidget() {
        m_btnLeft     = (IconTextView) findViewById(R.id.app_items_imageButton_left);

        ((View)findViewById(R.id.app_items_imageButton_right)).setVisibility(View.GONE);

        m_rlMyAccount = (RelativeLayout) findViewById(R.id.app_setting_items_my_account_layout);
        m_tvMyAccount = (TextView)       findViewById(R.id.app_setting_items_my_account_val);

        m_rlBind   = (RelativeLayout) findViewById(R.id.app_setting_items_bind_layout);
        m_tvBind   = (TextView)       findViewById(R.id.app_setting_items_bind_val);

        m_rlNewUsr    = (RelativeLayout) findViewById(R.id.app_setting_items_refresh_new_usr_layout);

        m_rlPush   = (RelativeLayout) findViewById(R.id.app_setting_items_push_layout);
        m_tvPush   = (TextView)       findViewById(R.id.app_setting_items_push_switch_val);

        m_rlMapType = (RelativeLayout) findViewById(R.id.app_setting_items_map_type_layout);
        m_tvMapType = (TextView)       findViewById(R.id.app_setting_items_map_type_val);

        m_rlLanguage = (RelativeLayout) findViewById(R.id.app_setting_items_language_layout);
        m_tvLanguage = (TextView)       findViewById(R.id.app_setting_items_language_val);

        m_rlOfflineMap = (RelativeLayout) findViewById(R.id.app_setting_items_offline_map_layout);
        m_ivOfflineNew = (ImageView) findViewById(R.id.app_setting_items_offline_map_new_img);

        m_ivVersionNew=(ImageView)findViewById(R.id.app_setting_items_version_id_new_img);
        m_rlUserhelp = (RelativeLayout) findViewById(R.id.app_setting_items_Userhelp_layout);
        m_rlIntroduce = (RelativeLayout) findViewById(R.id.app_setting_items_introduce_layout);
        m_rlVersion = (RelativeLayout) findViewById(R.id.app_setting_items_version_layout);
        m_rlFeedback = (RelativeLayout) findViewById(R.id.app_setting_items_feedback_layout);
        m_rlAbout = (RelativeLayout) findViewById(R.id.app_setting_items_about_layout);

        m_iv_tutorial = (ImageView) findViewById(R.id.app_setting_items_tutorial_image_view);

        setCurVersion();

        // The offline badge starts hidden; refreshWidget later sets it from AppMain's state on
        // each focus gain.
        m_ivOfflineNew.setVisibility(View.GONE);

        if(20 == m_iFrom) {
            m_rlPush.setVisibility(View.GONE);
            m_rlMapType.setVisibility(View.GONE);

            m_rlOfflineMap.setVisibility(View.GONE);
        }

        // The introduction and help rows show only when the app language value is not "en".
        if(m_app.getLangVal().equals("en")){
            m_rlIntroduce.setVisibility(View.GONE);
            m_rlUserhelp.setVisibility(View.GONE);
        }else{
            m_rlIntroduce.setVisibility(View.VISIBLE);
            m_rlUserhelp.setVisibility(View.VISIBLE);
        }

        m_btnLeft.setOnClickListener(m_onClick);

        m_rlMyAccount.setOnClickListener(m_onClick);
        m_rlBind.setOnClickListener(m_onClick);
        m_rlNewUsr.setOnClickListener(m_onClick);
        m_rlPush.setOnClickListener(m_onClick);
        m_rlMapType.setOnClickListener(m_onClick);
        m_rlLanguage.setOnClickListener(m_onClick);
        m_rlUserhelp.setOnClickListener(m_onClick);
        m_rlOfflineMap.setOnClickListener(m_onClick);

        m_rlIntroduce.setOnClickListener(m_onClick);
        m_rlVersion.setOnClickListener(m_onClick);
        m_rlFeedback.setOnClickListener(m_onClick);
        m_rlAbout.setOnClickListener(m_onClick);

        m_iv_tutorial.setOnClickListener(m_onClick);
    }

    /**
     * Shows the package's versionName. If the package lookup throws, the label keeps whatever text
     * the layout gave it.
     */
    private void setCurVersion() {

        TextView ver = (TextView) findViewById(R.id.app_setting_items_current_version_val);


        String szApkName="";
        String szVersionCode="";
        try {
            szApkName   = this.getPackageName();
            szVersionCode=this.getPackageManager().getPackageInfo(szApkName, 0).versionName;
            ver.setText(szVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * The account label is "[ " + name + " ]". For login type 0 the name is the login user,
     * replaced by a fixed string when it matches the demoAccount1 value ignoring case. Other login
     * types use the nickname. For example, user "Bob" with type 0 gives "[ Bob ]".
     */
    private void refreshWidget() {

        String szVal = "[ ";
        if(0 == m_appVerInfo.loginTypeId()) {
            if(m_app.m_cfg.login_szUsr.equalsIgnoreCase(m_app.getStringVal4Key("demoAccount1", "demo@demo.com"))) {
                szVal += getString(R.string.str_app_setting_my_account_val);
            }
            else {
                szVal += m_app.m_cfg.login_szUsr;
            }
        } else {
            szVal += m_appVerInfo.nickName();
        }
        szVal += " ]";
        m_tvMyAccount.setText(szVal);

        // The bind row is hidden for login type 0. Otherwise it shows the bracketed login user
        // when bound, or the empty-string resource when not.
        if(0 != m_appVerInfo.loginTypeId()){
            if(m_appVerInfo.bind()){
                szVal = "[ ";
                if(m_app.m_cfg.login_szUsr.equalsIgnoreCase(m_app.getStringVal4Key("demoAccount1", "demo@demo.com"))) {
                    szVal += getString(R.string.str_app_setting_my_account_val);
                }else {
                    szVal += m_app.m_cfg.login_szUsr;
                }
                szVal += " ]";
                m_tvBind.setText(szVal);
            }else{
                m_tvBind.setText(R.string.str_global_empty);
            }
        }else{
            m_rlBind.setVisibility(View.GONE);
        }

        if(m_app.m_cfg.pushSetting.m_bEnable) {
            szVal = getString(R.string.str_app_setting_push_switch_on);
        } else {
            szVal = getString(R.string.str_app_setting_push_switch_off);
        }

        m_tvPush.setText(szVal);

        if(2 == m_eMapType) {
            szVal = getString(R.string.str_app_setting_map_type_google);
        }
        else {
            szVal = getString(R.string.str_app_setting_map_type_baidu);
        }
        m_tvMapType.setText(szVal);

        setLanguage();

        // Each tutorial image's flag is cleared as it is shown, so later checks skip it. The
        // map-type image comes first, and the offline-map image comes on a later refresh. Launch
        // source 20 hides the overlay instead.
        if(20 == m_iFrom) {
            showTutorial(false, 0);
        }
        else {
            if(m_app.getBoolVal4Key("SPKEY_APP_SETTING_MAP_TYPE6", true)) {
                m_app.setBoolVal4Key("SPKEY_APP_SETTING_MAP_TYPE6", false);
                showTutorial(true, R.drawable.tutorial_app_main_setting_map_type);
            } else if(m_app.getBoolVal4Key("SPKEY_APP_SETTING_OFFLILE_MAP", true)) {
                m_app.setBoolVal4Key("SPKEY_APP_SETTING_OFFLILE_MAP", false);
                showTutorial(true, R.drawable.tutorial_app_setting_offline_map);
            }
        }

        // Both badges depend on state held by AppMain's static instance, which must exist when
        // this screen gains focus.
        if(AppMain.m_instance.hasNewBmapOffline()) {
            m_ivOfflineNew.setVisibility(View.VISIBLE);
        }else {
            m_ivOfflineNew.setVisibility(View.GONE);
        }
        if(AppMain.m_instance.hasNewVersion()){
            m_ivVersionNew.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the stored language value to its label. 1 and 2 pick their own strings, while 0 and any
     * unknown value reach the automatic label through the shared default case.
     */
    private void setLanguage() {
        int langVal = m_app.getIntVal4Key("language_app", 0);
        int resid = R.string.str_app_fragment_info_tab_opt_lang_auto;
        switch (langVal) {
            default:
            case 0:
                // default
                resid = R.string.str_app_fragment_info_tab_opt_lang_auto;
                break;
            case 1:
                resid = R.string.str_app_fragment_info_tab_opt_lang_zh;
                break;
            case 2:
                resid = R.string.str_app_fragment_info_tab_opt_lang_en;
                break;
        }
        m_tvLanguage.setText(resid);
    }

    /**
     * Each child screen started here gets from=18 and the current map type, and its result comes
     * back under the given request code.
     */
    private void launchItem(int forActivityResult, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 18);
        bundle.putInt("mapType", m_eMapType);
        intent.putExtras(bundle);
        toIntent(intent, true, forActivityResult, true);
    }

    /**
     * The screen is kept on only while the overlay is visible; the resource id is ignored when
     * hiding.
     */
    private void showTutorial(boolean bShow, int backgroundResId) {
        if(bShow) {
            m_iv_tutorial.setKeepScreenOn(true);
            m_iv_tutorial.setVisibility(View.VISIBLE);
            m_iv_tutorial.setBackgroundResource(backgroundResId);
        }
        else {
            m_iv_tutorial.setKeepScreenOn(false);
            m_iv_tutorial.setVisibility(View.GONE);
        }
    }

    /**
     * The left button, the refresh row and the bind row return straight to AppMain through exit,
     * each with its own exit code. The remaining rows open child screens.
     */
    private void procOnClick(View v) {
        switch(v.getId()) {
        case R.id.app_items_imageButton_left:
            exit(RESULT_OK);
            break;
        case R.id.app_setting_items_my_account_layout:
            launchItem(1295, AppSettingMyAccount.class);
            break;
        case R.id.app_setting_items_bind_layout:
            // An already bound account gets a toast and stays here; only an unbound one exits with
            // code 8193.
            if(m_appVerInfo.bind()){
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.str_app_setting_bound), Toast.LENGTH_LONG);
                toast.show();
            }else {
                exit(8193);
            }
            break;
        case R.id.app_setting_items_refresh_new_usr_layout:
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
                Intent intent = new Intent(this, ItemSelector.class);
                Bundle bundle = new Bundle();
                // The three labels follow the order of the stored values 0, 1 and 2, so the index
                // returned as "value" can be passed directly to setLanguage.
                String[] szItemStrings = { getString(R.string.str_app_fragment_info_tab_opt_lang_auto),
                        getString(R.string.str_app_fragment_info_tab_opt_lang_zh),
                        getString(R.string.str_app_fragment_info_tab_opt_lang_en)
                };
                bundle.putStringArray("item", szItemStrings);
                bundle.putString("index", getString(R.string.str_app_setting_language));
                // The stored value preselects the current entry in the selector.
                bundle.putInt("value", m_app.getIntVal4Key("language_app", 0));
                intent.putExtras(bundle);
                toIntent(intent, true, 1362, true);
            }
            break;
        case R.id.app_setting_items_offline_map_layout:
            launchItem(1324, AppSettingOfflineMap.class);
            break;
        case R.id.app_setting_items_Userhelp_layout:{
            Intent itent = new Intent(this,ItemUserHelp.class);
            toIntent(itent,true,40,true);
            break;
        }
        case R.id.app_setting_items_introduce_layout:
            launchItem(1289, com.lorvetix.tracker.AppGuide.class);
            break;
        case R.id.app_setting_items_version_layout:
            checkVersion();
            break;
        case R.id.app_setting_items_feedback_layout:
            launchItem(1294, AppSettingFeedback.class);
            break;
        case R.id.app_setting_items_about_layout:
            launchItem(1290, AppSettingAbout.class);
            break;
        case R.id.app_setting_items_tutorial_image_view:
            // Tapping the overlay moves to the next unseen tutorial, or hides it once both flags
            // are cleared.
            if(20 == m_iFrom) {
                showTutorial(false, 0);
            }
            else {
                if(m_app.getBoolVal4Key("SPKEY_APP_SETTING_MAP_TYPE6", true)) {
                    m_app.setBoolVal4Key("SPKEY_APP_SETTING_MAP_TYPE6", false);
                    showTutorial(true, R.drawable.tutorial_app_main_setting_map_type);
                }
                else if(m_app.getBoolVal4Key("SPKEY_APP_SETTING_OFFLILE_MAP", true)) {
                    m_app.setBoolVal4Key("SPKEY_APP_SETTING_OFFLILE_MAP", false);
                    showTutorial(true, R.drawable.tutorial_app_setting_offline_map);
                }
                else {
                    showTutorial(false, 0);
                }
            }
            break;
        default:
            break;
        }
    }
    /**
     * Shows a loading dialog until the update tool reports through hasNew. Only a "no update"
     * answer produces a tip here; exitApp is left empty.
     */
    private void checkVersion(){
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
        AppUpdateTool tool = new AppUpdateTool(this);

        tool.setUpdate(new AppUpdateTool.OnVersionUpdate() {
            @Override
            public void exitApp() {
            }

            @Override
            public void hasNew(boolean bHasNew) {

                loadingDialogDismiss();

                if (!bHasNew){
                    showTipDlg(getString(R.string.no_version_update));
                }
            }
        });
        tool.startUpdate(getAppVer());
    }
    /**
     * Returns the numeric versionCode as a string for the update check, or "0" when the package
     * lookup fails.
     */
    private String getAppVer() {
        PackageManager packageManager = this.getPackageManager();
        String s="";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            s = packInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            s = "0";
        }
        return s;
    }
}
