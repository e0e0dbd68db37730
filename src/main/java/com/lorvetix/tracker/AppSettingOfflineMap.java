/*
 * Offline-map management screen with two tabs, a download list and a city list, held in a
 * ViewFlipper and switched by a radio group. Each tab's data is read from AppMain off the main
 * thread by an AsyncTask, and the task's onPostExecute pushes it into list adapters that are built
 * once and refreshed after that. The MKOfflineMap object comes from AppMain, and initVal points
 * AppMain's offline listener at this screen; download-progress events restart both loaders and set
 * the bool flag. The left button reads bool to decide whether to confirm, pausing downloads and
 * cancelling loaders, before leaving.
 */
package com.lorvetix.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.adapter.HotCityAdapter;
import com.adapter.OfflineExAdapter;
import com.adapter.OfflineUpdateAdapter;
import com.welveTo.AppBaseActivity;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.widget.CustomDialog;
import com.widget.IconTextView;

import java.util.List;

public class AppSettingOfflineMap extends AppBaseActivity {
    private final String TAG = "AppSettingOfflineMap";

    private IconTextView m_btnLeft = null;
    private IconTextView m_btnRight = null;

    private RadioGroup m_rgTitle = null;
    private RadioButton m_rbDowns = null;
    private RadioButton m_rbCitys = null;

    private ViewFlipper m_vf = null;

    private LinearLayout m_dw_ll = null;
    private FrameLayout m_dw_update_hint = null;
    private ImageButton m_dw_updateBtnClose = null;
    private FrameLayout m_dw_fl_empty = null;
    private FrameLayout m_dw_fl_lst = null;
    private LinearLayout m_dw_fl_lst_ll = null;
    private ListView m_dw_fl_lst_ll_list_view = null;
    private LinearLayout m_dw_ll_bar = null;
    private RelativeLayout m_dw_ll_bar_update_all = null;
    private TextView m_dw_ll_bar_update_cnt = null;
    private FrameLayout m_dw_ll_bar_down_all = null;
    private FrameLayout m_dw_ll_bar_pause_all = null;

    private LinearLayout m_cy_ll = null;
    private LinearLayout m_cy_ll_sub_search_ll = null;
    private EditText m_cy_ll_sub_search_ll_ed = null;
    private LinearLayout m_cy_ll_sub_list_ll = null;
    private LinearLayout m_cy_ll_sub_list_ll_top = null;
    private ListView m_cy_ll_sub_list_ll_top_list = null;
    private LinearLayout m_cy_ll_sub_list_ll_entire_country = null;
    private ExpandableListView m_cy_ll_sub_list_ll_entire_country_expand_list = null;

    private OfflineUpdateAdapter m_OfflineUpdateAdapter = null;
    private HotCityAdapter m_HotCityAdapter = null;
    private OfflineExAdapter m_OfflineExAdapter = null;

    /**
     * Set to this in initVal and cleared in onDestroy; nothing else in this class reads it.
     */
    private AppSettingOfflineMap m_instance = null;
    /**
     * True after a download-progress event or "start all", false after "pause all" or any other
     * listener event type; when true, the left button asks for confirmation before exiting.
     */
    private boolean bool = false;

    private AppMain m_appMain = null;
    private MKOfflineMap m_MKOfflineMap = null;
    /**
     * Filled on a background thread by updateOfflineData4City and read on the main thread in
     * updateAdapter4City.
     */
    private List<MKOLSearchRecord> m_HotCityList = null;
    private List<MKOLSearchRecord> m_AllCityList = null;
    /**
     * Written by both loaders, so it holds the list from whichever task ran its load last; both
     * tabs' adapters receive it.
     */
    private List<MKOLUpdateElement> m_AllUpdateInfo = null;
    /**
     * Cities the adapter reports as updatable; its size becomes the badge on the "update all" bar,
     * and "update all" walks it.
     */
    private List<MKOLUpdateElement> m_updateEnable = null;
    /**
     * Merged list of the adapter's status 1 and status 2 entries; it is the target of "pause all"
     * and of the exit confirmation.
     */
    private List<MKOLUpdateElement> m_updateDowning = null;
    /**
     * Adapter's status 3 entries, which "start all" restarts.
     */
    private List<MKOLUpdateElement> m_updateSuspended = null;

    /**
     * Each task field keeps only the latest instance; callers cancel the old one before creating
     * and executing a new one.
     */
    private UpdateAsyncTask4Down updateAsyncTask4Down = null;
    private UpdateAsyncTask4City updateAsyncTask4City = null;

    private View.OnClickListener m_OnViewClick = new View.OnClickListener() {
        public void onClick(View v) {
            procOnClick(v);
        }
    };
    private RadioGroup.OnCheckedChangeListener m_OnRadioGroupCheckedChange = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            procOnCheckedChanged(group, checkedId);
        }
    };

    /**
     * Dialogs are told apart by CustomDialog id, and only id 1 is handled, matching
     * showConfirmDlg(1, ...) in procOnClick. On the positive button it pauses every city in
     * m_updateDowning and cancels both loaders before exiting. Cancelling makes AsyncTask skip
     * onPostExecute, so no adapter update reaches the views after toExit.
     */
    private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (((CustomDialog) dialog).getId()) {
                case 1:
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        if (m_updateDowning != null) {
                            for (int i = 0; i < m_updateDowning.size(); i++) {
                                m_MKOfflineMap.pause(m_updateDowning.get(i).cityID);
                            }
                        }
                        if (updateAsyncTask4City != null) {
                            updateAsyncTask4City.cancel(true);
                        }
                        if (updateAsyncTask4Down != null) {
                            updateAsyncTask4Down.cancel(true);
                        }
                        toExit(0,null,true);
                    }
                    break;
            }
        }
    };

    /**
     * The order of steps matters. initWidget must run first because updateAdapter4Down touches the
     * download views. initVal must run before the task because doInBackground reads m_appMain.
     * Only the download tab is loaded here; the city tab loads on its first selection or on a
     * download-progress event.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting_items_offline_map);
        parserBundle();
        initWidget();
        initVal();

        // The field is normally still null at this point; the guard keeps the same
        // cancel-then-replace pattern used elsewhere.
        if (updateAsyncTask4Down != null) {
            updateAsyncTask4Down.cancel(true);
        }
        updateAsyncTask4Down = new UpdateAsyncTask4Down();
        updateAsyncTask4Down.execute();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // m_net comes from the base class; the right button's label shows the Wi-Fi state each
        // time the window regains focus, for example after returning from the settings screen the
        // button opens.
        if (hasFocus) {
            if (m_net.isWifiConnected())
                m_btnRight.setText(R.string.actionbar_wifi_connected);
            else
                m_btnRight.setText(R.string.actionbar_wifi_disconnected);

        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    public void onRestart() {
        super.onRestart();
        Log.i(TAG, "onReStart");
    }

    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    public void onDestroy() {
        m_instance = null;
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG , "onKeyUp(" + keyCode + ")");
        // A back key release that wasn't cancelled exits directly, without the confirmation that
        // the left button shows when bool is true.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            toExit(0,null,true);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    ////////////////////////////////////////////////////////////
    private void initVal() {
        // AppMain must already exist. Its static m_instance is required and an
        // IllegalStateException is thrown otherwise, because both the offline map object and the
        // city/update lists come from it.
        m_instance = this;

        m_appMain = AppMain.m_instance;
        if (m_appMain == null) {
            throw new IllegalStateException(TAG + " Can't get parent AppMain Activity from initVal()!");
        }

        m_MKOfflineMap = m_appMain.getMKOfflineMapObj();

        // Routes the shared MKOfflineMap callbacks to this screen's listener, which restarts the
        // loaders on progress events.
        m_appMain.resetMKOfflineMapListener(m_mKOfflineMapListener);
    }

    private final MKOfflineMapListener m_mKOfflineMapListener = new MKOfflineMapListener() {
        @Override
        public void onGetOfflineMapState(int type, int state) {
            // Events are ignored while the tab button field is null, since the log line and the
            // adapter refresh need the views bound.
            if (m_rbDowns == null) {
                return;
            }

            Log.i(TAG , "onGetOfflineMapState(" + type + ", " + state + ")  m_rbDowns.isChecked() = " + m_rbDowns.isChecked());
            switch (type) {
                // Every progress event reloads both tabs and marks a download as active. For
                // example, three progress callbacks in a row cancel and recreate each loader three
                // times, so only the latest data is shown if the cancel lands before a task's load
                // begins.
                case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
                    bool = true;
                    if (updateAsyncTask4Down != null) {
                        updateAsyncTask4Down.cancel(true);
                    }
                    updateAsyncTask4Down = new UpdateAsyncTask4Down();
                    updateAsyncTask4Down.execute();
                    if (updateAsyncTask4City != null) {
                        updateAsyncTask4City.cancel(true);
                    }
                    updateAsyncTask4City = new UpdateAsyncTask4City();
                    updateAsyncTask4City.execute();
                    break;
                // Other event types only clear the active-download flag; they trigger no reload.
                case MKOfflineMap.TYPE_NEW_OFFLINE:
                    bool = false;
                    break;
                case MKOfflineMap.TYPE_VER_UPDATE:
                    bool = false;
                    break;
                default:
                    bool = false;
                    break;
            }
        }
    };

    //////////////////////////////////////////////////////////////////////////
    private class UpdateAsyncTask4Down extends AsyncTask<Void, Void, String> {
        /**
         * Cancellation is checked only once, before loading. A task cancelled later still finishes
         * its load, but AsyncTask then skips onPostExecute.
         */
        protected String doInBackground(Void... params) {
            if (isCancelled()) {
                Log.d(TAG, "Cancel");
                return null;
            }
            updateOfflineData4Down();
            return null;
        }

        /**
         * Runs on the main thread, so it may touch views and adapters.
         */
        protected void onPostExecute(String result) {
            updateAdapter4Down();
        }
    }

    private class UpdateAsyncTask4City extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... params) {
            if (isCancelled()) {
                Log.d(TAG, "Cancel");
                return null;
            }
            updateOfflineData4City();
            return null;
        }

        protected void onPostExecute(String result) {
            updateAdapter4City();
        }
    }

    /**
     * Runs on the background thread. It fills the hot-city, all-city and update lists that
     * updateAdapter4City reads afterwards, and it passes different boolean arguments to the
     * AppMain getters than updateOfflineData4Down does.
     */
    private void updateOfflineData4City() {
        m_HotCityList = m_appMain.getBmapHotCityList(true);
        m_AllCityList = m_appMain.getBmapOfflineCityList(false);
        m_AllUpdateInfo = m_appMain.getBmapAllUpdateInfo(false);
    }

    private void updateOfflineData4Down() {
        m_AllUpdateInfo = m_appMain.getBmapAllUpdateInfo(true);
    }

    /**
     * With no update info, the list and action bar are hidden and the empty frame is shown. The
     * early return leaves m_updateEnable, m_updateDowning and m_updateSuspended at their previous
     * values. Otherwise the adapter is created once and refreshed after that, and the bar buttons
     * are restyled from the adapter's status lists.
     */
    public void updateAdapter4Down() {
        if (m_AllUpdateInfo == null || m_AllUpdateInfo.size() == 0) {
            m_dw_fl_lst_ll.setVisibility(View.GONE);
            m_dw_ll_bar.setVisibility(View.GONE);
            m_dw_fl_empty.setVisibility(View.VISIBLE);
            return;
        }

        if (m_OfflineUpdateAdapter == null) {
            m_OfflineUpdateAdapter = new OfflineUpdateAdapter(AppSettingOfflineMap.this, m_AllUpdateInfo, m_MKOfflineMap);
            m_dw_fl_lst_ll_list_view.setAdapter(m_OfflineUpdateAdapter);
        } else {
            m_OfflineUpdateAdapter.updateData(m_AllUpdateInfo);
        }

        m_dw_fl_lst_ll.setVisibility(View.VISIBLE);
        m_dw_ll_bar.setVisibility(View.VISIBLE);
        m_dw_fl_empty.setVisibility(View.GONE);

        // The status lists are read from the adapter after updateData so that they reflect the
        // data just loaded.
        m_updateEnable = m_OfflineUpdateAdapter.getUpdateEnable();
        m_updateDowning = m_OfflineUpdateAdapter.getStatusList(1);
        m_updateSuspended = m_OfflineUpdateAdapter.getStatusList(3);
        // Status 2 entries are appended to the status 1 list so that "pause all" covers both. For
        // example, two cities at status 1 and one at status 2 give m_updateDowning a size of 3.
        List<MKOLUpdateElement> update = m_OfflineUpdateAdapter.getStatusList(2);
        for (int i = 0; i < update.size(); i++) {
            m_updateDowning.add(update.get(i));
        }

        // The pressed-style background marks an action with nothing to act on. Otherwise the
        // normal drawable is set, and the badge shows the count; with four updatable cities the
        // text is "4".
        if (m_updateEnable.size() == 0) {
            m_dw_ll_bar_update_all.setBackgroundResource(R.mipmap.local_map_action_bar_background_pressed);
            m_dw_ll_bar_update_cnt.setVisibility(View.GONE);
        } else {
            m_dw_ll_bar_update_all.setBackgroundResource(R.drawable.local_map_action_bar_background);
            m_dw_ll_bar_update_cnt.setVisibility(View.VISIBLE);
            m_dw_ll_bar_update_cnt.setText("" + m_updateEnable.size());
        }

        if (m_updateDowning.size() == 0) {
            m_dw_ll_bar_pause_all.setBackgroundResource(R.mipmap.local_map_action_bar_background_pressed);
        } else {
            m_dw_ll_bar_pause_all.setBackgroundResource(R.drawable.local_map_action_bar_background);
        }

        if (m_updateSuspended.size() == 0) {
            m_dw_ll_bar_down_all.setBackgroundResource(R.mipmap.local_map_action_bar_background_pressed);
        } else {
            m_dw_ll_bar_down_all.setBackgroundResource(R.drawable.local_map_action_bar_background);
        }
    }

    /**
     * Each section, hot cities and the whole country, is hidden when its list is null or empty.
     * Each adapter is created on the first non-empty load and refreshed through its own update
     * method after that, receiving m_AllUpdateInfo so it can mark cities that already have
     * downloads.
     */
    private void updateAdapter4City() {
        if (m_HotCityList == null || m_HotCityList.size() == 0) {
            m_cy_ll_sub_list_ll_top.setVisibility(View.GONE);
        } else {
            m_cy_ll_sub_list_ll_top.setVisibility(View.VISIBLE);
            if (m_HotCityAdapter == null) {
                m_HotCityAdapter = new HotCityAdapter(AppSettingOfflineMap.this, m_HotCityList, m_AllUpdateInfo, m_MKOfflineMap);
                m_cy_ll_sub_list_ll_top_list.setAdapter(m_HotCityAdapter);
            } else {
                m_HotCityAdapter.updateDate(m_HotCityList, m_AllUpdateInfo);
            }
        }

        if (m_AllCityList == null || m_AllCityList.size() == 0) {
            m_cy_ll_sub_list_ll_entire_country.setVisibility(View.GONE);
            return;
        } else {
            m_cy_ll_sub_list_ll_entire_country.setVisibility(View.VISIBLE);
            if (m_OfflineExAdapter == null) {
                m_OfflineExAdapter = new OfflineExAdapter(AppSettingOfflineMap.this, m_AllCityList, m_AllUpdateInfo, m_MKOfflineMap);
                m_cy_ll_sub_list_ll_entire_country_expand_list.setAdapter(m_OfflineExAdapter);
                // A null indicator removes ExpandableListView's default expand/collapse arrow from
                // the province groups.
                m_cy_ll_sub_list_ll_entire_country_expand_list.setGroupIndicator(null);
            } else {
                m_OfflineExAdapter.updateData(m_AllCityList, m_AllUpdateInfo);
            }
        }

    }

    ////////////////////////////////////////////////////////////
    private void parserBundle() {
        // The extras are fetched but not stored; no intent parameters change this screen's
        // behaviour.
        Intent intent = getIntent();
        intent.getExtras();
    }

    /**
     * Binds the header buttons, tab group and flipper, attaches the shared click and tab
     * listeners, then binds each tab's own views.
     */
    private void initWidget() {
        m_btnLeft = (IconTextView) findViewById(R.id.app_setting_items_offline_imageButton_left);
        m_btnRight = (IconTextView) findViewById(R.id.app_setting_items_offline_imageButton_right);

        m_rgTitle = (RadioGroup) findViewById(R.id.app_setting_items_offline_local_map_tab);
        m_rbDowns = (RadioButton) findViewById(R.id.app_setting_items_offline_rb_local_map_tab_download_list);
        m_rbCitys = (RadioButton) findViewById(R.id.app_setting_items_offline_rb_local_map_tab_city_list);

        m_vf = (ViewFlipper) findViewById(R.id.app_setting_items_offline_local_map_view_flipper);

        m_btnLeft.setOnClickListener(m_OnViewClick);
        m_btnRight.setOnClickListener(m_OnViewClick);
        m_rgTitle.setOnCheckedChangeListener(m_OnRadioGroupCheckedChange);

        initDownView();
        initCityView();
    }

    /**
     * Binds the download tab's views and sends the hint, close and action-bar clicks to
     * procOnClick. The update hint starts hidden, and only its close button has a case in
     * procOnClick.
     */
    private void initDownView() {
        m_dw_ll = (LinearLayout) findViewById(R.id.local_map_download_list_ll);
        m_dw_update_hint = (FrameLayout) findViewById(R.id.local_map_download_list_update_hint);
        m_dw_updateBtnClose = (ImageButton) findViewById(R.id.local_map_download_list_update_hint_close);
        m_dw_fl_lst = (FrameLayout) findViewById(R.id.local_map_download_list_fl);
        m_dw_fl_lst_ll = (LinearLayout) findViewById(R.id.local_map_download_list_fl_ll);
        m_dw_fl_lst_ll_list_view = (ListView) findViewById(R.id.local_map_download_list_view);
        m_dw_fl_empty = (FrameLayout) findViewById(R.id.local_map_download_list_empty);
        m_dw_ll_bar = (LinearLayout) findViewById(R.id.local_map_download_list_action_bar);
        m_dw_ll_bar_update_all = (RelativeLayout) findViewById(R.id.local_map_download_list_update_all);
        m_dw_ll_bar_update_cnt = (TextView) findViewById(R.id.local_map_can_update_count);
        m_dw_ll_bar_down_all = (FrameLayout) findViewById(R.id.local_map_download_list_start_all);
        m_dw_ll_bar_pause_all = (FrameLayout) findViewById(R.id.local_map_download_list_pause_all);

        m_dw_update_hint.setOnClickListener(m_OnViewClick);
        m_dw_updateBtnClose.setOnClickListener(m_OnViewClick);
        m_dw_ll_bar_update_all.setOnClickListener(m_OnViewClick);
        m_dw_ll_bar_down_all.setOnClickListener(m_OnViewClick);
        m_dw_ll_bar_pause_all.setOnClickListener(m_OnViewClick);

        m_dw_update_hint.setVisibility(View.GONE);
    }

    /**
     * Binds the city tab's views; the search bar starts hidden.
     */
    private void initCityView() {
        m_cy_ll = (LinearLayout) findViewById(R.id.local_map_city_ll);
        m_cy_ll_sub_search_ll = (LinearLayout) findViewById(R.id.local_map_city_ll_sub_search_ll);
        m_cy_ll_sub_search_ll_ed = (EditText) findViewById(R.id.local_map_city_ll_sub_search_ll_search_ed_text);
        m_cy_ll_sub_list_ll = (LinearLayout) findViewById(R.id.local_map_city_ll_sub_list_ll);
        m_cy_ll_sub_list_ll_top = (LinearLayout) findViewById(R.id.local_map_city_ll_sub_list_ll_sv_ll_sub_top);
        m_cy_ll_sub_list_ll_top_list = (ListView) findViewById(R.id.local_map_city_ll_sub_list_ll_sv_ll_sub_top_listView);
        m_cy_ll_sub_list_ll_entire_country = (LinearLayout) findViewById(R.id.local_map_city_ll_sub_list_ll_sv_ll_sub_entire_country);
        m_cy_ll_sub_list_ll_entire_country_expand_list = (ExpandableListView) findViewById(R.id.local_map_city_ll_sub_list_ll_sv_ll_sub_entire_country_expand_list);

        m_cy_ll_sub_search_ll.setVisibility(View.GONE);
    }

    private void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.app_setting_items_offline_imageButton_left:
                // A confirmation is shown only while bool says a download is active; its positive
                // button is handled in dialogClick under id 1.
                if (bool){
                    showConfirmDlg(1,getString(R.string.Download_task), dialogClick);
                }else {
                    toExit(0,null,true);
                }
                break;
            case R.id.app_setting_items_offline_imageButton_right:
                // Below GINGERBREAD_MR1 (API 10) the general settings screen is opened; on newer
                // versions the Wi-Fi settings screen opens directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                    toIntent(new Intent(Settings.ACTION_SETTINGS), false, 0 , true);
                } else {
                    toIntent(new Intent(Settings.ACTION_WIFI_SETTINGS), false, 0, true);
                }
                break;
            case R.id.local_map_download_list_update_hint_close:
                m_dw_update_hint.setVisibility(View.GONE);
                break;
            case R.id.local_map_download_list_update_all:
                if (m_updateEnable == null) {
                    break;
                }
                // For each updatable city, the local data is removed and a new download is
                // started, so the city is fetched again at the current version.
                for (int i = 0; i < m_updateEnable.size(); i++) {
                    m_MKOfflineMap.remove(m_updateEnable.get(i).cityID);
                    m_MKOfflineMap.start(m_updateEnable.get(i).cityID);
                }
                break;
            case R.id.local_map_download_list_pause_all:
                // The flag changes before the null check, so pressing "pause all" or "start all"
                // updates bool even when no list has been loaded yet.
                bool = false;
                if (m_updateDowning == null) {
                    break;
                }
                for (int i = 0; i < m_updateDowning.size(); i++) {
                    m_MKOfflineMap.pause(m_updateDowning.get(i).cityID);
                }
                break;
            case R.id.local_map_download_list_start_all:
                bool = true;
                if (m_updateSuspended == null) {
                    break;
                }
                for (int i = 0; i < m_updateSuspended.size(); i++) {
                    m_MKOfflineMap.start(m_updateSuspended.get(i).cityID);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A tab reloads only when the flipper isn't already showing its page, so tapping the current
     * tab again starts no task. Child 0 is the download page and child 1 the city page, so the
     * flipper's child order in the layout must match these indexes.
     */
    private void procOnCheckedChanged(RadioGroup group, int checkedId) {
        Log.i(TAG, "procOnCheckedChanged(" + checkedId + ")");

        if (m_rbDowns.getId() == checkedId) {
            if (m_vf.getCurrentView().getId() != m_dw_ll.getId()) {
                m_vf.setDisplayedChild(0);
                if (updateAsyncTask4Down != null) {
                    updateAsyncTask4Down.cancel(true);
                }
                updateAsyncTask4Down = new UpdateAsyncTask4Down();
                updateAsyncTask4Down.execute();
            }
        } else if (m_rbCitys.getId() == checkedId) {
            if (m_vf.getCurrentView().getId() != m_cy_ll.getId()) {
                m_vf.setDisplayedChild(1);
                if (updateAsyncTask4City != null) {
                    updateAsyncTask4City.cancel(true);
                }
                updateAsyncTask4City = new UpdateAsyncTask4City();
                updateAsyncTask4City.execute();
            }
        }
    }

}
