/*
 * Shows the apps returned by Tools.getShareAppList in a full-screen grid and reports the choice to
 * the caller through the activity result code. Tapping a cell returns its grid position; the
 * cancel button, the dialog_except view and Back all return -1. Every exit goes through
 * sendExitCode2Parent, which finishes the screen with a slide-down animation.
 */
package com.lorvetix.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.util.AppInfo;
import com.util.Tools;

import java.util.List;

public class SharePopupList extends AppBaseActivity {
    /**
     * The result code is the tapped position, so the caller must map it back to the same list
     * order.
     */
    private AdapterView.OnItemClickListener m_lstItemClick = (adapterView, view, i, l) -> sendExitCode2Parent(i);

    // -1 表示取消，不选择任何分享应用
    private View.OnClickListener m_lstOnClickView = v -> {
        switch (v.getId()) {
            case com.lorvetix.tracker.R.id.dialog_except:
            case com.lorvetix.tracker.R.id.share_popup_app_button_cancel:
                sendExitCode2Parent(-1);
                break;
        }
    };
    private GridView m_lstView = null;
    private Button m_btn = null;
    private List<AppInfo> m_lstShareAppInfo = null;
    private shareAdapter m_adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lorvetix.tracker.R.layout.share_popup_list);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Views must be bound before the listeners are set and the adapter is attached.
        widgetBangdingId();
        widgetBangdingListener();
        initList();
    }

    private void widgetBangdingId() {
        m_lstView = (GridView) findViewById(com.lorvetix.tracker.R.id.share_popup_app_listView);
        m_btn = (Button) findViewById(com.lorvetix.tracker.R.id.share_popup_app_button_cancel);
    }

    private void widgetBangdingListener() {
        m_lstView.setOnItemClickListener(m_lstItemClick);
        m_btn.setOnClickListener(m_lstOnClickView);
        findViewById(com.lorvetix.tracker.R.id.dialog_except).setOnClickListener(m_lstOnClickView);
    }

    private void sendExitCode2Parent(int rescode) {
        Intent intent = new Intent(SharePopupList.this, AppMain.class);
        // The result intent carries an empty bundle; the choice is carried only by the result
        // code.
        intent.putExtras(new Bundle());
        setResult(rescode, intent);
        finish();
        // Keeps the screen underneath still while this one slides out to the bottom.
        overridePendingTransition(com.lorvetix.tracker.R.anim.stay_limo, com.lorvetix.tracker.R.anim.push_bottom_out);
    }


    @Override
    public void onBackPressed() {
        sendExitCode2Parent(-1);
    }

    private void initList() {
        m_lstShareAppInfo = Tools.getShareAppList(SharePopupList.this);
        m_adapter = new shareAdapter(this, m_lstShareAppInfo);
        m_lstView.setAdapter(m_adapter);
    }

    final class shareAdapter extends BaseAdapter {
        private Context mCxt = null;
        private List<AppInfo> mLstAppInfo = null;

        public shareAdapter(Context cxt, List<AppInfo> lstItem) {
            mCxt = cxt;
            mLstAppInfo = lstItem;
        }

        @Override
        public int getCount() {
            return mLstAppInfo.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null instead of throwing.
            if (position < mLstAppInfo.size())
                return mLstAppInfo.get(position);
            else
                return null;
        }

        public void refresh(List<AppInfo> lstItem) {
            // Swaps in a new list and redraws the grid.
            mLstAppInfo = null;
            mLstAppInfo = lstItem;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView img = null;
            TextView txt = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mCxt).inflate(R.layout.share_popup_list_item, null);
            }
            // Views are looked up on every call, whether the row is new or recycled.
            img = (ImageView) convertView.findViewById(R.id.share_app_item_icon);
            txt = (TextView) convertView.findViewById(R.id.share_app_item_name);
            img.setImageDrawable(mLstAppInfo.get(position).icon());
            txt.setText(mLstAppInfo.get(position).appName());
            return convertView;
        }
    }
}
