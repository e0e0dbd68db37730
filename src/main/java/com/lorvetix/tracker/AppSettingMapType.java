/*
 * Lets the user pick a map type: it reads the current type from the "mapType" extra, marks that
 * row with its check image, hides rows the app's map config has no key for, and returns the choice
 * to the caller. onCreate must call parserBundle before refresh, because refresh branches on
 * m_eMapType, and initWidget before refresh, because refresh touches the views initWidget finds.
 * Tapping a row for a different type finishes with RESULT_OK and an Intent carrying the new
 * "mapType". Tapping the current row, the back key or either exit button finishes with
 * RESULT_CANCELED.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;

import java.util.Map;

public class AppSettingMapType extends AppBaseActivity {

    // Map type values used in the "mapType" extra and as keys of the map config
    private static final int MAP_TYPE_BAIDU = 1;
    private static final int MAP_TYPE_GOOGLE = 2;
    private static final int MAP_TYPE_GAODE = 3;

    /**
     * Every registered view shares this listener, and procOnClick tells them apart by view id.
     */
    private View.OnClickListener m_onClick = (View v) -> {
        procOnClick(v);
    };

    private Button m_btn_back = null;
    private RelativeLayout m_rl_gaode = null;
    private ImageView m_iv_gaode = null;
    private RelativeLayout m_rl_baidu = null;
    private ImageView m_iv_baidu = null;
    private RelativeLayout m_rl_google = null;
    private ImageView m_iv_google = null;
    private TextView m_tv_google = null;
    private TextView m_tv_gms_tip = null;
    /**
     * Stays 0 when the launching intent has no extras. refresh shows any value other than
     * MAP_TYPE_GOOGLE or MAP_TYPE_BAIDU, including 0, with the MAP_TYPE_GAODE image, but
     * procOnClick still compares the raw value: with 0, tapping that row returns RESULT_OK with
     * mapType 3, since 3 != 0.
     */
    private int m_eMapType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting_items_maptype);

        parserBundle();
        initWidget();
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only an uncanceled back release closes the screen as RESULT_CANCELED; returning true
        // consumes it so the superclass does not handle it a second time.
        if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.isCanceled() == false)) {
            toExit(RESULT_CANCELED, true);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void parserBundle() {
        Intent intent = getIntent();
        // getExtras returns null when the intent has no extras. Bundle.getInt returns 0 when the
        // key is absent, so both cases leave m_eMapType at 0.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            m_eMapType = bundle.getInt("mapType");
        }
    }

    /**
     * Exactly one of the three check images ends up visible; the other two are set to GONE so no
     * earlier state lingers.
     */
    private void refresh() {
        if (MAP_TYPE_GOOGLE == m_eMapType) {
            m_iv_google.setVisibility(View.VISIBLE);
            m_iv_gaode.setVisibility(View.GONE);
            m_iv_baidu.setVisibility(View.GONE);
        } else if (MAP_TYPE_BAIDU == m_eMapType) {
            m_iv_baidu.setVisibility(View.VISIBLE);
            m_iv_gaode.setVisibility(View.GONE);
            m_iv_google.setVisibility(View.GONE);
        } else {
            m_iv_gaode.setVisibility(View.VISIBLE);
            m_iv_baidu.setVisibility(View.GONE);
            m_iv_google.setVisibility(View.GONE);

        }
        // setOnClickListener in initWidget makes the row clickable, so setClickable(false) here
        // only holds because refresh runs after initWidget. When m_app.m_isGmsAct is false, taps
        // on the row do nothing, the tip shows and the row gets the alternate label.
        if (m_app.m_isGmsAct) {
            m_rl_google.setClickable(true);
            m_tv_gms_tip.setVisibility(View.GONE);
            m_tv_google.setText(R.string.str_app_main_switch_map_type_google);
        } else {
            m_rl_google.setClickable(false);
            m_tv_gms_tip.setVisibility(View.VISIBLE);
            m_tv_google.setText(R.string.str_app_main_switch_map_type_google_invalid);
        }
    }

    private void initWidget() {
        TextView tv_title = (TextView) findViewById(R.id.app_items_textView_title);
        tv_title.setText(R.string.str_app_setting_map_type);

        m_btn_back = (Button) findViewById(R.id.app_setting_items_maptype_button_exit);
        m_rl_baidu = (RelativeLayout) findViewById(R.id.app_setting_items_map_type_baidu_layout);
        m_rl_gaode = (RelativeLayout) findViewById(R.id.app_setting_items_map_type_gaode_layout);
        m_iv_gaode = (ImageView) findViewById(R.id.app_setting_items_map_type_gaode_img);
        m_iv_baidu = (ImageView) findViewById(R.id.app_setting_items_map_type_baidu_img);
        m_rl_google = (RelativeLayout) findViewById(R.id.app_setting_items_map_type_google_layout);
        m_iv_google = (ImageView) findViewById(R.id.app_setting_items_map_type_google_img);
        m_tv_google = (TextView) findViewById(R.id.app_setting_items_map_type_google_txt);
        m_tv_gms_tip = findViewById(R.id.app_setting_items_map_type_google_tv_gms_tip);
        m_btn_back.setOnClickListener(m_onClick);
        m_rl_baidu.setOnClickListener(m_onClick);
        m_rl_gaode.setOnClickListener(m_onClick);
        m_rl_google.setOnClickListener(m_onClick);
        // Runs after the three row layouts are found, because it changes their visibility, margins
        // and backgrounds.
        isShowMapTypeView();
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_onClick);
    }

    /**
     * If getMapCnf returns null, all three rows stay visible. The raw Map is probed with autoboxed
     * Integer keys, so only Integer keys of equal value count as present.
     */
    private void isShowMapTypeView() {
        Map mapConf = m_app.getMapCnf();
        if (mapConf != null) {
            if (!mapConf.containsKey(MAP_TYPE_BAIDU)) {
                m_rl_baidu.setVisibility(View.GONE);
                ((ViewGroup.MarginLayoutParams) m_rl_gaode.getLayoutParams()).setMargins(0, 30, 0, 0);
                m_rl_gaode.setBackground(getDrawable(R.drawable.item_preference_first));
            }
            if (!mapConf.containsKey(MAP_TYPE_GAODE)) {
                m_rl_gaode.setVisibility(View.GONE);
            }
            if (!mapConf.containsKey(MAP_TYPE_GOOGLE)) {
                m_rl_google.setVisibility(View.GONE);
                // When both the MAP_TYPE_BAIDU and MAP_TYPE_GOOGLE keys are missing, this call
                // runs after the one above and replaces the first-item background with the
                // last-item one.
                m_rl_gaode.setBackground(getDrawable(R.drawable.item_preference_last));
            }
        }
    }

    private void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.app_setting_items_maptype_button_exit:
            case R.id.app_items_imageButton_left:
                toExit(RESULT_CANCELED, true);
                break;
            case R.id.app_setting_items_map_type_baidu_layout:
                // Choosing the type already in use returns RESULT_CANCELED, so the caller gets a
                // result only on a real change. For example, with m_eMapType 1, tapping this row
                // cancels, while tapping the MAP_TYPE_GAODE row returns mapType 3.
                if (MAP_TYPE_BAIDU != m_eMapType) {
                    toExit(RESULT_OK, getIntent(MAP_TYPE_BAIDU), true);
                } else {
                    toExit(RESULT_CANCELED, true);
                }
                break;
            case R.id.app_setting_items_map_type_gaode_layout:
                if (MAP_TYPE_GAODE != m_eMapType) {
                    toExit(RESULT_OK, getIntent(MAP_TYPE_GAODE), true);
                } else {
                    toExit(RESULT_CANCELED, true);
                }
                break;
            case R.id.app_setting_items_map_type_google_layout:
                if (MAP_TYPE_GOOGLE != m_eMapType) {
                    toExit(RESULT_OK, getIntent(MAP_TYPE_GOOGLE), true);
                } else {
                    toExit(RESULT_CANCELED, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Overloads Activity.getIntent with an int argument. It builds a fresh result Intent holding
     * only the "mapType" extra, under the same key parserBundle reads.
     */
    public Intent getIntent(int mapType) {
        Intent intent = new Intent();
        intent.putExtra("mapType", mapType);
        return intent;
    }
}
