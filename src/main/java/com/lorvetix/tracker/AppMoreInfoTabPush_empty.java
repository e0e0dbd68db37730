/*
 * Shows the logged-in user's push message history in a list and lets the user mark, filter and
 * delete messages. onCreate calls initWidget, which loads messages from the app database into
 * m_data and attaches the inner adapter only when there is at least one message. A tap opens the
 * message: it is marked read and sent to a map or details screen chosen by its coordinates, type
 * and configured map type. The right title button toggles edit mode, in which taps toggle a
 * per-message check flag and an option bar offers select-read, select-unread and delete. m_data is
 * shared by the activity and the adapter, and the adapter reads it on every call.
 */
package com.lorvetix.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jalroLix.E2MxGeographic;
import com.melvirex.PushViewBaidu;
import com.melvirex.PushViewGaode;
import com.melvirex.PushViewGoogle;
import com.melvirex.pushMsgDetails;
import com.util.Tools;
import com.util.pushMsg;
import com.util.timeConversion;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

public class AppMoreInfoTabPush_empty extends AppBaseActivity {
    static final String TAG = "AppMoreInfoTabPush_empty";
    private  IconTextView  right_text;
    private ListView tvlist;
    private List<pushMsg> m_data;
    private TextView title_text;
    /**
     * True while in edit mode; list taps then toggle check flags instead of opening messages, and
     * rows show a radio glyph instead of an index.
     */
    private boolean editStatus = false;

    /**
     * Static and overwritten by every getView call, so it only holds the formatted time of the
     * most recently bound row.
     */
    public static String Alarm_time;
    private timeConversion   m_tC = null ;
    private baseadapter baseAdapter = null;

    /**
     * Option bar with the read, unread and delete actions; visible only in edit mode.
     */
    private LinearLayout m_optPush = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWidget, because initWidget looks up its views by id.
        setContentView(R.layout.app_more_info_tab_oush_empty);

       initWidget();
    }

    private AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (editStatus) {
                baseAdapter.updateCheck(position);
            } else {
                if (!baseAdapter.isEmpty()) {
                    // getItemId returns the position, so id is the row position here.
                    pushMsg msg = ((pushMsg) baseAdapter.getItem((int) id));
                    // Status 0 means unread; the message is switched to 1 in memory and the open
                    // row's flag icon is set directly, so it shows as read without rebinding the
                    // list.
                    if(msg.m_iStatus == 0){
                        msg.m_iStatus = 1 ;
                        baseAdapter.setItem((int)id, msg);
                        IconTextView information = (IconTextView) v.findViewById(R.id.push_history_item_read_flag_right_top_img_icon);
                        if (null != information) {
                            information.setText(getString(R.string.push_msg_read));
                        }
                    }

                    toPushMsgDetails( (int)id ,(pushMsg)baseAdapter.getItem((int)id));
                }
            }

        }
    };

    /**
     * Reads the activity's m_data field on every call, so replacing m_data (as updateData does)
     * changes what the list shows after the next refresh.
     */
    private class baseadapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as zero rows, so isEmpty() is true before any data exists.
            return m_data == null? 0: m_data.size();
        }
        @Override
        public Object getItem(int position) {
            return m_data.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        public void updateCheck(int id) {
            m_data.get(id).setM_iCheck(!m_data.get(id).isM_iCheck());
            baseAdapter.notifyDataSetChanged();
        }

        public void setItem(int id , pushMsg msg){
            // An index past the end, or a null list, is ignored without error.
            if (m_data != null && id < m_data.size()){
                m_data.set(id, msg);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A view is rebuilt when it has no holder tag or its tag prints as "null"; otherwise
            // the cached holder is reused.
            if (convertView == null || convertView.getTag() == null || "null".equals(convertView.getTag().toString())) {
                convertView = LayoutInflater.from(AppMoreInfoTabPush_empty.this).inflate(R.layout.push_history_item, null);
                viewHolder = new ViewHolder();
                viewHolder.Notice = (IconTextView) convertView.findViewById(R.id.push_history_item_read_flag_right_img_icon);
                viewHolder.tvIndex = (IconTextView) convertView.findViewById(R.id.push_history_item_index_textView);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.push_history_item_name_textView);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.push_history_item_time_textView);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.push_history_item_content_textView);
                viewHolder.information = (IconTextView)convertView.findViewById(R.id.push_history_item_read_flag_right_top_img_icon);
                convertView.setTag(viewHolder);

            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }


            pushMsg pMsg = m_data.get(position);
            if(viewHolder.information != null){
                if(pMsg.m_iStatus == 0){
                    viewHolder.information.setText(getString(R.string.push_msg_unread));
                }else{
                    viewHolder.information.setText(getString(R.string.push_msg_read));
                }
            }

            // In edit mode the index slot shows an on or off radio glyph for the check flag;
            // otherwise it shows a 1-based number on a green circle, e.g. position 0 shows "1".
            if (editStatus) {
                if (pMsg.isM_iCheck()) {
                    viewHolder.tvIndex.showText(R.dimen.font_size_extra_large, R.string.radio_turn_on);
                    viewHolder.tvIndex.setBackgroundResource(0);
                } else {
                    viewHolder.tvIndex.showText(R.dimen.font_size_extra_large, R.string.radio_turn_off);
                    viewHolder.tvIndex.setBackgroundResource(0);

                }
            } else {

                viewHolder.tvIndex.showText(R.dimen.font_size_middle,"" + (position+1));
                viewHolder.tvIndex.setBackground(getResources().getDrawable(R.drawable.device_list_circle_shape_green));
            }

            viewHolder.tvName.setText(pMsg.m_szDevName);
            // The server time string is converted to local time and formatted as "yyyy-MM-dd
            // HH:mm".
            Alarm_time = timeConversion.getTime1( m_tC.parseSvrTime2Locale(pMsg.m_szTime),"yyyy-MM-dd HH:mm");
            viewHolder.tvTime.setText(Alarm_time);
            // Type "3" rows show text built by Tools.getCmdResult and the Notice label; every
            // other type shows the stored content text.
            if("3".equals(pMsg.getM_szType())){
                viewHolder.tvContent.setText(Tools.getCmdResult(AppMoreInfoTabPush_empty.this,pMsg));
                viewHolder.Notice.setText(getString(R.string.Notice));
            }else{
                viewHolder.tvContent.setText(pMsg.m_szContxt);
                viewHolder.Notice.setText(getString(R.string.sms_reading));
            }
            return convertView;
        }

        /**
         * Despite the name, this does not flip the selection: it checks every unread message
         * (status 0) and unchecks every read one.
         */
        public void invert() {
            for (pushMsg pl : m_data) {
                if(pl.m_iStatus == 0){
                    pl.setM_iCheck(true);
                }else {
                    pl.setM_iCheck(false);
                }
            }
        }

        /**
         * Collects the ids of messages checked before this call. When isRead is true, each
         * message's check flag is then replaced: checked if read (status 1), unchecked otherwise,
         * so the returned list reflects the old selection, not the new one.
         */
        public List<String> getCheckIds(boolean isRead) {
            List<String> checkIds = new ArrayList<String>();
            for (pushMsg pl : m_data) {
                if (pl.isM_iCheck()) {
                    checkIds.add(pl.m_szId);
                }

                if(isRead){
                    if(pl.m_iStatus ==1 ){
                        pl.setM_iCheck(true);
                    }else {
                        pl.setM_iCheck(false);
                    }
                }
            }
            return checkIds;
        }

        /**
         * Swaps in a new list and redraws; the list keeps the adapter that is already attached.
         */
        public void updateData(List<pushMsg> data) {
            m_data = data;
            notifyDataSetChanged();
        }

    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_items_imageButton_left:
                    // Closes the screen; 1296 is passed through to toExit unchanged.
                    toExit(1296, null, true);
                    break;
                case R.id.app_items_imageButton_right:
                    // Edit mode is only entered when there are messages; otherwise a tip dialog is
                    // shown.
                    if (v.getVisibility() == View.VISIBLE) {
                        if (!isEmpty())
                            switchStatus();
                        else
                            showTipDlg(getString(R.string.push_record_empty));
                    }
                    break;
                case R.id.push_delete:
                    if (null != m_data) {
                        // Checked ids are captured now; the dialog callback deletes exactly this
                        // list even if the selection changes before confirming.
                        final List<String> delIds = baseAdapter.getCheckIds(false);
                        if (delIds.size() > 0) {
                            showConfirmDlg(0, getString(R.string.push_record_delete_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (DialogInterface.BUTTON_POSITIVE == i) {
                                        // Deletes in the database first and then reloads from it,
                                        // so the list shows what is actually stored.
                                        m_app.m_db.delMsg(delIds);
                                        baseAdapter.updateData(getPushMsgList());
                                        switchStatus(); //退出编辑状态
                                    }
                                }
                            }, getString(R.string.edit_push_delete), getString(R.string.button_cancel));
                        }
                    }
                    break;
                case R.id.push_had_read:
                    if (null != m_data) {
                        // The returned ids are discarded; the call is made for its side effect of
                        // checking exactly the read messages.
                        baseAdapter.getCheckIds(true);
                        baseAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.select_invert:
                    if (null != m_data) {
                        baseAdapter.invert();
                        baseAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Sets each action's glyph-plus-label text and click listener; it runs every time edit mode is
     * entered.
     */
    private void initOptView(View view) {
        IconTextView read = (IconTextView) view.findViewById(R.id.push_had_read);
        read.setText(getString(R.string.push_msg_read)+ "\t" + getString(R.string.edit_push_readed));
        read.setOnClickListener(clickListener);

        IconTextView invert = (IconTextView) view.findViewById(R.id.select_invert);
        invert.setText(getString(R.string.push_msg_unread) + "\t" + getString(R.string.edit_push_unread));
        invert.setOnClickListener(clickListener);

        IconTextView delete = (IconTextView) view.findViewById(R.id.push_delete);
        delete.setText(getString(R.string.icon_delete) + "\t" + getString(R.string.edit_push_delete));
        delete.setOnClickListener(clickListener);
    }

    /**
     * Toggles edit mode, shows or hides the option bar, and redraws rows so their index slot
     * switches between number and radio glyph.
     */
    public void switchStatus() {
        editStatus = !editStatus;
        if (editStatus) {
            m_optPush.setVisibility(View.VISIBLE);
            initOptView(m_optPush);
        } else {
            m_optPush.setVisibility(View.GONE);
        }


        baseAdapter.notifyDataSetChanged();
    }

    public boolean isEmpty() {
        // True when the adapter is missing or has no rows.
        return null == baseAdapter ? true : baseAdapter.isEmpty();
    }
    class ViewHolder {
        TextView tvName;
        TextView tvTime;
        TextView tvContent;
        IconTextView tvIndex;
        IconTextView Notice ;
        IconTextView information;
    }
    /**
     * Returns an empty list when config, database or login user is missing; otherwise the database
     * query result for the user.
     */
    public List<pushMsg> getPushMsgList() {
        List<pushMsg> data = new ArrayList<pushMsg>();
        if (m_app.m_cfg != null && m_app.m_db != null && m_app.m_cfg.login_szUsr != null) {
            data = m_app.m_db.queryMsg(m_app.m_cfg.login_szUsr);
        }

        return data;
    }


    /**
     * Packs the message and a "from" value of 2 into a bundle, then picks a target screen. With no
     * longitude, an empty type opens ExpireRecord and any other type opens pushMsgDetails. With
     * coordinates, a point inside China per E2MxGeographic uses the map type; outside China,
     * Google Play Services being available selects the Google map screen, otherwise the details
     * screen.
     */
    public void toPushMsgDetails(int pos, pushMsg msg) {
        Intent intent = null;
        Bundle data = new Bundle();
        data.putInt("from", 2);
        data.putParcelable("pushMsg", msg);
        // An empty longitude string is treated as a message without a location.
        if (msg.m_szLng.equals(""))
            if("".equals(msg.getM_szType())){
                intent = new Intent(this , ExpireRecord.class);
            }else{
                intent = new Intent(this, pushMsgDetails.class);
            }
        else {
            // Both coordinates are parsed as decimal numbers.
            double latitude = Double.parseDouble(msg.m_szLat);
            double longitude = Double.parseDouble(msg.m_szLng);
            if (E2MxGeographic.mx_inChina(latitude, longitude, m_app.m_cfg.m_mapType)) {
                // 地图选择 1：百度地图 3：高德地图 否则是谷歌地图
                if (m_app.m_cfg.m_mapType == 1)
                    intent = new Intent(this, PushViewBaidu.class);
                else if (m_app.m_cfg.m_mapType == 3)
                    intent = new Intent(this, PushViewGaode.class);
                else
                    intent = new Intent(this, PushViewGoogle.class);
            } else if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                // Outside China, the Google map view is used only when Play Services reports
                // SUCCESS.
                intent = new Intent(this, PushViewGoogle.class);
            } else {
                    intent = new Intent(this, pushMsgDetails.class);
                }

        }
        // Every branch assigns intent, so it is non-null here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(data);
        // 1288 is passed through to toIntent unchanged.
        toIntent(intent, true, 1288, true);
    }

    /**
     * Creates the adapter before any listener can use it, wires the title bar buttons and list
     * click, and loads the user's messages.
     */
    private void initWidget() {
        baseAdapter = new baseadapter();
        m_optPush = (LinearLayout) findViewById(R.id.opt_push_record);
        right_text =(IconTextView) findViewById(R.id.app_items_imageButton_right);
        title_text = (TextView) findViewById(R.id.app_items_textView_title);

        title_text.setText(getString(R.string.str_app_fragment_info_tab_push));
        right_text.setVisibility(View.VISIBLE);
        right_text.showText(R.dimen.font_size_small,R.string.edit_push_record);
        right_text.setOnClickListener(clickListener);
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(clickListener);
        tvlist = (ListView) findViewById(R.id.empty_tablist);
        tvlist.setOnItemClickListener(listClick);

        m_tC = new timeConversion();
        // Unlike getPushMsgList, this queries without checking config, database or user for null.
        m_data = m_app.m_db.queryMsg(m_app.m_cfg.login_szUsr);
        // With no messages the list gets no adapter; isEmpty still works through baseAdapter, so
        // the edit button then shows the empty tip.
        if(m_data != null && m_data.size() >0) {
            tvlist.setAdapter(baseAdapter);
        }

    }
}
