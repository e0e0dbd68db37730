/*
 * Lists a device's alarm clocks and lets the user edit, switch and delete them, using command "20"
 * for both the GET query and the POST writes. refreshElRsp parses the response into all, which
 * holds every slot, and available, which holds the slots whose isNew_clock is false. The adapter
 * shows only available, and an empty list is replaced by a "not set" tip. Tapping a row opens
 * AppAlarmClockEdit, and toSet opens it on the first free slot; onActivityResult merges the
 * returned clock into both lists by cid. Deletes and switch toggles first confirm, remember the
 * row in item_position and then send through doSend.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.taltarex.DevCmdPush;
import com.util.Clock;
import com.widget.IconTextView;
import com.widget.SwitchView;
import com.widget.swipemenulistview.SwipeMenu;
import com.widget.swipemenulistview.SwipeMenuCreator;
import com.widget.swipemenulistview.SwipeMenuItem;
import com.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * ================================================
 * 报警时钟  仿照安全栏
 * ================================================
 */
public class AppAlarmClock extends BaseCmdCacheActivity {
    private TextView alarmNotset;
    private SwipeMenuListView listView;
    private ClockAdapter clockAdapter;
    /**
     * all holds every parsed slot, including free ones whose isNew_clock is true; available holds
     * only the configured slots, and it backs the adapter.
     */
    private List<Clock> all, available;
    private static final int CLOCK_SET_REQUEST = 0x1;
    /**
     * Row shared between the swipe or switch action and the later dialog, doSend and
     * commitSuccess; it indexes available.
     */
    private int item_position = 0;
    public static final String CLOCK_DATA = "clock_data";
    private static final int DELETE_CLOCK = 1, SWITCH_CLOCK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safety_zone_layout);
        parserBundle();
        initWidget();
        initVal();
    }

    private void initWidget() {
        ((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.clock_title);
        IconTextView itemRefresh = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        itemRefresh.setText(R.string.actionbar_refresh);
        itemRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noCache();
            }
        });
        alarmNotset = (TextView) findViewById(R.id.number_notset_tips);
        listView = (SwipeMenuListView) findViewById(R.id.safety_list);
    }

    private void initVal() {
        cmdCode = "20";
        // The header takes list position 0, which is why the item click subtracts one before
        // indexing available.
        listView.addHeaderView(getDiviView(1, R.color.z_gray));
        listView.addFooterView(getDiviView(1, R.color.z_gray));
        all = new ArrayList<>();
        available = new ArrayList<>();
        clockAdapter = new ClockAdapter();
        listView.setAdapter(clockAdapter);

        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem itemD = new SwipeMenuItem(getApplicationContext());
                itemD.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x3A, 0x2F)));
                itemD.setWidth(dp2px(100));
                itemD.setIcon(R.mipmap.ic_delete);
                menu.addMenuItem(itemD);
            }
        });

        // Only records the row and asks for confirmation; the delete is sent from onDialogClick.
        listView.setOnMenuItemClickListener((position, menu, index) -> {
            item_position = position;
            showConfirmDlg(DELETE_CLOCK, getString(R.string.clock_delete_confirm), dialogClick);
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This range excludes the header (0) and the footer (available.size() + 1).
                if (position > 0 && position <= available.size()) {
                    toSetClock(available.get(position - 1));
                }
            }
        });
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void onDialogClick(int dialogId, int positionBtn) {
        super.onDialogClick(dialogId, positionBtn);
        switch (dialogId) {
            case DELETE_CLOCK:
                // Only button -1 sends; doSend(1) posts the cid of available[item_position].
                if (-1 == positionBtn) doSend(1);
                break;
            case SWITCH_CLOCK:
                // On a cancel, the switch flag set in getView is flipped back by negating
                // isOpen(), and the list is redrawn.
                if (-1 == positionBtn) doSend(-1);
                else {
                    available.get(item_position).setCswitch(!available.get(item_position).isOpen());
                    clockAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void toSetClock(Clock mClock) {
        Intent mIntent = new Intent(this, AppAlarmClockEdit.class);
        // m_bundle is shared, so the chosen clock rides along with whatever extras it already
        // carries.
        m_bundle.putParcelable(CLOCK_DATA, mClock);
        mIntent.putExtras(m_bundle);
        toIntent(mIntent, true, CLOCK_SET_REQUEST, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a back press from the editor, changes
        // nothing.
        if (resultCode != RESULT_OK) return;
        showPopup();
        deleteStatus();
        if (requestCode == CLOCK_SET_REQUEST) {
            Clock mClock = data.getParcelableExtra(CLOCK_DATA);
            // Replaces the first entry in all with the same cid.
            for (int index = 0; index < all.size(); index++)
                if (all.get(index).getCid() == mClock.getCid()) {
                    mClock.setM_cmdVersion(false);
                    all.set(index, mClock);
                    break;
                }
            for (int index = 0; index < available.size(); index++) {
                if (available.get(index).getCid() == mClock.getCid()) {
                    // A returned clock marked new has been cleared, so it drops out of the visible
                    // list; otherwise it replaces the old entry in place.
                    if (!mClock.isNew_clock()) {
                        mClock.setM_cmdVersion(false);
                        available.set(index, mClock);
                    } else available.remove(index);
                    clockAdapter.notifyDataSetChanged();
                    return;
                }
            }
            // A clock not yet in available was a free slot that is now configured: it is appended
            // and the list re-sorted by Clock's natural order.
            mClock.setM_cmdVersion(false);
            available.add(mClock);
            Collections.sort(available);
            clockAdapter.notifyDataSetChanged();
        }
    }

    private View getDiviView(int height, int colorId) {
        View divi = new View(this);
        divi.setLayoutParams(new AbsListView.LayoutParams(-1, dp2px(height)));
        divi.setBackgroundResource(colorId);
        return divi;
    }

    private class ClockAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Also makes the list visible whenever rows exist, since initVal hid it before any
            // data arrived.
            if (available.size() > 0) listView.setVisibility(View.VISIBLE);
            return available.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ClockHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppAlarmClock.this).inflate(R.layout.alarm_item_layout, null);
                holder = new ClockHolder(convertView);
                convertView.setTag(holder);
            } else holder = (ClockHolder) convertView.getTag();
            Clock clock = available.get(position);
            holder.ctime.setText(clock.getCtime());
            String repeat = clock.getRepeat(getApplicationContext());
            // A non-empty repeat text is wrapped in parentheses, for example "(Mon,Tue)"; an empty
            // one stays blank.
            if (!"".equals(repeat)) repeat = "(" + repeat + ")";
            holder.crepeat.setText(repeat);
            holder.cname.setText(clock.getTag() == null ?
                    getString(R.string.clock_title) : clock.getTag());
            holder.switchView.setChecked(clock.isOpen());
            // The listener is replaced on every bind, so a recycled row acts on the clock and
            // position it now shows.
            holder.switchView.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked, boolean isTouch) {
                    // Only changes reported with isTouch true open a dialog. The flag is set at
                    // once so the row matches the switch, and onDialogClick reverts it on cancel.
                    if (isTouch) {
                        clock.setCswitch(isChecked);
                        item_position = position;
                        if (isChecked) showConfirmDlg(SWITCH_CLOCK, getString(R.string.clock_open_confirm), dialogClick);
                        else showConfirmDlg(SWITCH_CLOCK, getString(R.string.clock_close_confirm), dialogClick);
                    }
                }
            });
            // Hides the divider under the last row only.
            if (position == available.size() - 1) holder.divi.setVisibility(View.GONE);
            else holder.divi.setVisibility(View.VISIBLE);
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Shows the "not set" tip instead of the list whenever available is empty.
            if (available.size() == 0) {
                listView.setVisibility(View.GONE);
                alarmNotset.setText(R.string.clock_unset);
                alarmNotset.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                alarmNotset.setVisibility(View.GONE);
            }
            super.notifyDataSetChanged();
        }

        private class ClockHolder {
            private View divi;
            private SwitchView switchView;
            private TextView cname, ctime, crepeat;

            ClockHolder(View convertView) {
                this.divi = convertView.findViewById(R.id.clock_list_item_divi);
                this.switchView = (SwitchView) convertView.findViewById(R.id.clock_switch);
                this.cname = (TextView) convertView.findViewById(R.id.clock_name);
                this.ctime = (TextView) convertView.findViewById(R.id.clock_time);
                this.crepeat = (TextView) convertView.findViewById(R.id.clock_repeat);
            }
        }
    }

    @Override
    protected void sure2Exit() {
        toExit(RESULT_OK, true);
    }

    @Override
    protected void netStart() {

    }

    @Override
    protected void netRetry() {

    }

    @Override
    protected void netFinish() {

    }

    @Override
    protected void noCache() {
        // Both the cache miss and the refresh button query through doSend(0).
        doSend(0);
    }

    @Override
    protected void hadCache() {
        super.hadCache();
        refreshElRsp();
    }

    private void doSend(int flag) {
        int hintRes = 0;
        // flag 0 queries with GET, 1 posts the selected clock's cid, and -1 posts the clock's full
        // toCommitCmd() text.
        if (0 == flag) {
            hintRes = R.string.str_app_main_in_qureying;
            cmdSend("20", null, "GET", 0);
        } else {
            if (1 == flag) cmdSend("20", new String[]{String.valueOf(available.get(item_position).getCid())}, "POST", 1);
            else if (-1 == flag) cmdSend("20", new String[]{available.get(item_position).toCommitCmd()}, "POST", -1);
            hintRes = R.string.str_app_main_in_sending;
        }
        // The loading text says querying for a GET and sending for either POST.
        loadingDialogShow(getString(hintRes), false);
    }

    @Override
    protected void analysisResponse() {
        refreshElRsp();
    }

    @Override
    protected void commitSuccess(Object object) {
        super.commitSuccess(object);
        showTipDlg(getString(R.string.str_app_setting_feedback_success));
        // Treats the selected row as deleted: its slot in all is marked new again, so toSet can
        // reuse it, and the row leaves available.
        for (Clock mClock : all)
            if (mClock.getCid() == available.get(item_position).getCid()) {
                mClock.setNew_clock(true);
            }
        available.remove(item_position);
        clockAdapter.notifyDataSetChanged();
    }

    @Override
    protected void supplySuccess(Object object) {
        showPopup();
        showTipDlg(getString(R.string.str_app_setting_feedback_success));
    }

    private void refreshElRsp() {
        // A new list replaces the field rather than clearing it; the adapter reads the field, so
        // it sees the new list.
        available = new ArrayList<>();
        all.clear();
        DevCmdPush dCmd = DevCmdPush.newInstance(cmd.getContent(), !m_cmdVersion, m_cmdVersion);
        // When the content cannot be parsed into a DevCmdPush, both lists are left empty and the
        // adapter is not notified.
        if (dCmd == null) return;
        try {
            String[][] iValues = dCmd.getArrVal(new String[]{"action", "hour", "minute", "note", "week"});
            if (iValues != null) {
                // Rows start at index 2. The constructor receives the row first and then the
                // incremented index, so row 2 becomes a clock numbered 3, and so on to the end.
                for (int index = 2; index < iValues.length; ) {
                    Clock mClock = new Clock(iValues[index], ++index);
                    mClock.setM_cmdVersion(true);
                    all.add(mClock);
                    // Free slots (isNew_clock true) are kept only in all.
                    if (!mClock.isNew_clock()) {
                        mClock.setM_cmdVersion(true);
                        available.add(mClock);
                    }
                }
            }
            clockAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            clockAdapter.notifyDataSetChanged();
            // On a parse error, whatever rows were already read stay listed and an error tip is
            // shown.
            showTipDlg(getString(R.string.query_fence_fail));
        }
    }

    public void toSet(View view) {
        // An empty all means no query has succeeded yet, so there is no slot to fill.
        if (all == null || all.size() == 0) {
            showTipDlg(getString(R.string.query_fence_fail));
            return;
        }
        // Edits the first free slot found in all.
        for (Clock mClock : all) {
            if (mClock.isNew_clock()) {
                toSetClock(mClock);
                return;
            }
        }
        // Every slot is already in use.
        showTipDlg(getString(R.string.clock_upper_limit));
    }
}
