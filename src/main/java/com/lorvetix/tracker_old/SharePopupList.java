/*
 * Shows a full-screen grid of the apps returned by Tools.getShareAppList, and closes as soon as
 * the user picks one or cancels. The choice goes back to the calling activity as the result code.
 * That code is the tapped grid position, or -1 for the cancel button, the dialog_except view or
 * the back key. onCreate must find the views before it sets listeners and fills the list, because
 * both steps use the fields set by widgetBangdingId.
 */
package com.lorvetix.tracker_old;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.lorvetix.tracker.R;
import com.util.AppInfo;
import com.util.Tools;

import java.util.List;

public class SharePopupList extends AppBaseActivity {

    /**
     * <p>description:GridView item点击事件</p>
     */
    private AdapterView.OnItemClickListener m_lstItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position doubles as the result code, so tapping the third cell finishes with
            // result 2.
            sendExitCode2Parent(position);
        }
    };

    private View.OnClickListener m_lstOnClickView = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_except:
                case R.id.share_popup_app_button_cancel:
                    sendExitCode2Parent(-1);
                    break;
            }
        }
    };


    private GridView m_lstView = null;
    private Button m_btn = null;


    private List<AppInfo> m_lstShareAppInfo = null;
    private shareAdapter m_adapter = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_popup_list);

        // Stretches the window to fill the screen in both directions, whatever size the layout
        // would give it.
        getWindow().setLayout(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);

        widgetBangdingId();
        widgetBangdingListener();

        initList();
    }

    /**
     * <b>function:</b>获取需要操作控件ID
     *
     * @see SharePopupList#widgetBangdingId()
     */
    private void widgetBangdingId() {
        m_lstView = (GridView) findViewById(R.id.share_popup_app_listView);
        m_btn = (Button) findViewById(R.id.share_popup_app_button_cancel);
    }

    /**
     * <b>function:</b>绑定需要操作控件监听事件
     *
     * @see SharePopupList#widgetBangdingListener()
     */
    private void widgetBangdingListener() {
        m_lstView.setOnItemClickListener(m_lstItemClick);
        m_btn.setOnClickListener(m_lstOnClickView);
        findViewById(R.id.dialog_except).setOnClickListener(m_lstOnClickView);
    }

    /***
     * 发送Exit代码给Parent
     * @param nExitCode -1表示取消操作
     */
    private void sendExitCode2Parent(int nExitCode) {
        // The Bundle is empty, so the result intent carries no extras and the whole answer is the
        // result code.
        Intent intent = new Intent(SharePopupList.this, AppMain.class);
        Bundle data = new Bundle();
        intent.putExtras(data);
        setResult(nExitCode, intent);
        finish();

        // Called after finish so the closing screen slides out downward instead of using the
        // default transition.
        overridePendingTransition(R.anim.stay_limo, R.anim.push_bottom_out);
    }

    @Override
    public void onBackPressed() {
        sendExitCode2Parent(-1);
    }

    /**
     * <b>function:</b>初始化分享APP的列表
     */
    private void initList() {
        m_lstShareAppInfo = Tools.getShareAppList(this);
        m_adapter = new shareAdapter(this, m_lstShareAppInfo);
        m_lstView.setAdapter(m_adapter);
    }

    final class shareAdapter extends BaseAdapter {

        private Context mCxt;
        private List<AppInfo> mLstAppInfo;

        public shareAdapter(Context cxt, List<AppInfo> lstAppInfo) {
            mCxt = cxt;
            mLstAppInfo = lstAppInfo;
        }

        @Override
        public int getCount() {
            return mLstAppInfo.size();
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position returns null instead of throwing.
            return position < mLstAppInfo.size() ? mLstAppInfo.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the grid offers one, otherwise inflates a new row without
            // a parent. Both paths then refill the icon and name from the item at this position.
            View viewItem = convertView;
            if (viewItem == null) {
                viewItem = LayoutInflater.from(mCxt).inflate(
                        R.layout.share_popup_list_item, null);
            }
            ImageView iconImg = (ImageView) viewItem
                    .findViewById(R.id.share_app_item_icon);
            TextView nameTxt = (TextView) viewItem
                    .findViewById(R.id.share_app_item_name);
            iconImg.setImageDrawable(mLstAppInfo.get(position).icon());
            nameTxt.setText(mLstAppInfo.get(position).appName());
            return viewItem;
        }

        /**
         * Swaps in a new list and asks the grid to redraw from it.
         */
        public void refresh(List<AppInfo> lstAppInfo) {
            mLstAppInfo = null;

            mLstAppInfo = lstAppInfo;
            notifyDataSetChanged();
        }
    }
}
