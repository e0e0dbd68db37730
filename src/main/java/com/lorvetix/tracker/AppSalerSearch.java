/*
 * Implements a search screen that queries the server as the user types, with a one-second
 * debounce. Each edit stores the text in keyword and restarts a Timer. When the timer fires, its
 * task sends keyword through httpWrap, and the callback either fills the list or shows the
 * no-result label. Tapping a result opens a detail screen with that Device, and onDestroy stops
 * any pending timer.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.SalerDeviceAdapter;
import com.welveTo.AppBaseActivity;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.Device;
import com.widget.SearchEditText;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Desc.
 * 搜索页面界面
 */
public class AppSalerSearch extends AppBaseActivity {

    private TextView tv_search;
    private SearchEditText et_keyWord;
    private ListView listView;
    private TextView noResult;
    /**
     * Written by the text watcher on the UI thread and read by the timer task when it fires, so a
     * search uses the latest text rather than the text at scheduling time.
     */
    private String keyword;
    private SalerDeviceAdapter adapter;
    private HttpWrap httpWrap;
    private Timer time;
    private TimerTask timerTask;

    private View.OnClickListener onClickListener = v -> procOnClick(v);

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            keyword = s.toString();
            // Empty text cancels any pending search instead of scheduling one. For example, typing
            // "ab" within one second schedules twice, but only the second schedule survives, so
            // one search for "ab" is sent.
            if (null != keyword && !"".equals(keyword))
                restartTimer();
            else
                stopTimer();
        }
    };

    private MyCallback httpCallback = new MyCallback() {
        @Override
        public void onSuccess(String method, Object obj) {
            alanysisResponse(obj);
        }

        @Override
        public void onFailure(String method, Object obj) {
            // On failure only the no-result label is made visible; the list's visibility is left
            // as it was.
            noResult.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStart() {
            adapter.resetDevices();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_device_search_fragment);
        initWidget();
        initVal();
    }

    private void initWidget() {
        tv_search = (TextView) findViewById(R.id.search_cancel);
        et_keyWord = (SearchEditText) findViewById(R.id.search_keywork);
        listView = (ListView) findViewById(R.id.search_device_list);
        noResult = (TextView) findViewById(R.id.search_device_result_nodata);

        tv_search.setOnClickListener(onClickListener);
        et_keyWord.addTextChangedListener(textWatcher);
    }

    private void initVal() {
        // The wrapper is obtained once here, from AppContext's service address and the app
        // language, and reused for every search.
        httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
        adapter = new SalerDeviceAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, AppMoreInfoTabSaler.class);
            Bundle bundle = new Bundle();
            // getItem must return a Device for this cast to succeed.
            bundle.putParcelable("device", (Device) adapter.getItem(position));
            intent.putExtras(bundle);
            toIntent(intent, false, 6, true);
        });
    }

    private void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        toExit(0, true);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps a scheduled search from firing after the activity is destroyed.
        stopTimer();
        super.onDestroy();
    }

    private void stopTimer() {
        if (null != time) {
            // A cancelled Timer cannot schedule again, so the field is cleared and restartTimer
            // builds a new one.
            time.cancel();
            time = null;
        }
    }

    /**
     * Desc.
     * 开启定时器，然后调用接口，接口还是一个回调函数
     */
    private void restartTimer() {
        stopTimer();
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                httpWrap.search(keyword, httpCallback);
            }
        };
        time = new Timer();
        // Runs once after 1000 ms; each further keystroke inside that window pushes the search
        // back another second.
        time.schedule(timerTask, 1000);
    }

    /**
     * Desc.
     * 服务器端返回的数据进行解析
     */
    private void alanysisResponse(Object obj) {
        // A null result leaves both the list and the no-result label unchanged.
        if (null == obj)
            return;
        List<Device> devices = (List<Device>) obj;
        // A non-empty list shows the list and hides the label. An empty list does the reverse and
        // leaves the adapter's data as it is.
        if (devices.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            noResult.setVisibility(View.GONE);
            adapter.setDevices(devices);
        } else {
            listView.setVisibility(View.GONE);
            noResult.setVisibility(View.VISIBLE);
        }
    }

}
