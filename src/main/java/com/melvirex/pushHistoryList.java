package com.melvirex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welveTo.AppBaseListActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jalroLix.E2MxGeographic;
import com.lorvetix.tracker.R;
import com.zalneren.DbManger;
import com.util.Tools;
import com.util.pushMsg;
import com.util.timeConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * @file pushHistoryList.java
 * @brief The push messages stored for one user (extras "from" int, "loginUsr"), newest first. A tap
 * opens the message: on the map of the configured type when it has a position, else pushMsgDetails.
 * The list reloads when a push arrives (push2history) or a message is read (pushReaded2history).
 * <Li>package：com.melvirex</Li>
 */
public class pushHistoryList extends AppBaseListActivity
{
    private String m_szUsr = "";
    private List<pushMsg> m_lstMsg = new ArrayList<>();
    private final timeConversion m_tC = new timeConversion();
    private HistoryAdapter m_adapter = null;

    private final BroadcastReceiver m_rece = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            loadMsg();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_history_list);

        Bundle bundle = getIntent().getExtras();
        m_szUsr = (bundle != null && bundle.containsKey("loginUsr")) ? bundle.getString("loginUsr") : m_app.m_cfg.login_szUsr;

        ((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.str_push_history_title);
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(v -> toExit(RESULT_OK, true));
        TextView tvEmpty = findViewById(R.id.push_history_list_empty_txt);
        tvEmpty.setText(R.string.str_push_history_empty);
        getListView().setEmptyView(tvEmpty);
        m_adapter = new HistoryAdapter();
        setListAdapter(m_adapter);
        loadMsg();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorvetix.tracker.push2history");
        filter.addAction("com.lorvetix.tracker.pushReaded2history");
        // From Android 13 a receiver registered at run time must say whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(m_rece, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(m_rece, filter);
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(m_rece);
        super.onDestroy();
    }

    private void loadMsg()
    {
        DbManger db = new DbManger(getApplicationContext());
        List<pushMsg> lst = db.queryMsg(m_szUsr);
        db.close();
        m_lstMsg = (lst == null) ? new ArrayList<pushMsg>() : lst;
        m_adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        pushMsg msg = m_lstMsg.get(position);
        Intent intent;
        if ("".equals(msg.m_szLng))
        {
            intent = new Intent(this, pushMsgDetails.class);
        }
        else if (E2MxGeographic.mx_inChina(Double.parseDouble(msg.m_szLat), Double.parseDouble(msg.m_szLng), m_app.m_cfg.m_mapType))
        {
            // 1 Baidu, 3 Gaode, otherwise Google.
            intent = new Intent(this, m_app.m_cfg.m_mapType == 1 ? PushViewBaidu.class
                    : m_app.m_cfg.m_mapType == 3 ? PushViewGaode.class : PushViewGoogle.class);
        }
        else if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)
        {
            intent = new Intent(this, PushViewGoogle.class);
        }
        else
        {
            intent = new Intent(this, pushMsgDetails.class);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("from", 16);
        bundle.putParcelable("pushMsg", msg);
        intent.putExtras(bundle);
        toIntent(intent, true, 1288, true);
    }

    private class HistoryAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return m_lstMsg.size();
        }

        @Override
        public Object getItem(int position)
        {
            return m_lstMsg.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(pushHistoryList.this).inflate(R.layout.push_history_item, parent, false);
            }
            pushMsg msg = m_lstMsg.get(position);
            ((TextView) convertView.findViewById(R.id.push_history_item_name_textView)).setText(msg.m_szDevName);
            ((TextView) convertView.findViewById(R.id.push_history_item_time_textView)).setText(m_tC.parseSvrTime2Locale(msg.m_szTime));
            ((TextView) convertView.findViewById(R.id.push_history_item_content_textView)).setText(
                    pushMsg.MT_CMD.equals(msg.getM_szType()) ? Tools.getCmdResult(pushHistoryList.this, msg) : msg.m_szContxt);
            ((TextView) convertView.findViewById(R.id.push_history_item_read_flag_right_top_img_icon)).setText(
                    msg.m_iStatus == pushMsg.STATUS_UNREAD ? R.string.push_msg_unread : R.string.push_msg_read);
            return convertView;
        }
    }
}
