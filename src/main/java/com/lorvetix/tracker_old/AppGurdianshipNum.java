/*
 * Lists up to three guardian numbers of a device, each with a nickname and a slot index from 1 to
 * 3, and lets the user add, edit or delete them. Reading sends the "MANAGER?" command and parses
 * the reply into gdslist; deleting sends "MANAGER,<index>#" after a swipe. m_ihttpStatus records
 * which command is pending, 0 for the query and 1 for a delete, so httpFinish knows how to read
 * m_szResponse. Adding and editing happen in AppGurdianshipNumEdit, whose result is merged back
 * into the sorted list in onActivityResult.
 */
package com.lorvetix.tracker_old;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity_old;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevParam;
import com.widget.IconTextView;
import com.widget.swipemenulistview.SwipeMenu;
import com.widget.swipemenulistview.SwipeMenuCreator;
import com.widget.swipemenulistview.SwipeMenuItem;
import com.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppGurdianshipNum extends BaseCmdCacheActivity_old {

    public final static String          GURDIANSHIP_NICKNAME        = "nickname";
    public final static String          GURDIANSHIP_NUMBER          = "number";
    public final static String          GURDIANSHIP_INDEX           = "index";
    /**
     * List position of the row being deleted, kept until the delete reply arrives so httpFinish
     * removes that same position.
     */
    private        int                  cur_index                   = 0;
    private        SwipeMenuListView    listView;
    private        GurdianshipAdapter   gdsAdapter;
    private        List<GurdianshipNum> gdslist;
    private        SvrRequestParams     httpRequest;
    /**
     * Request code passed to toIntent when opening the edit screen.
     */
    private final int                   edit_number                 = 1;

    private String m_szModelId;

    /**
     * Each row's swipe menu has a single red delete item 100 dp wide.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x3A,
                    0x2F)));
            // set item width
            deleteItem.setWidth(dp2px(100));
            // set a icon
            deleteItem.setIcon(R.drawable.ic_delete);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safety_zone_layout);
        parserBundle();
        initWidget();
        initVal();
    }

    @Override
    protected void parserBundle() {
        super.parserBundle();
        // The model id chooses the title text in initWidget, so the bundle must be parsed before
        // it runs.
        m_szModelId = m_bundle.getString("modelId");
    }

    private void initWidget() {
        TextView title = (TextView) findViewById(R.id.app_items_textView_title);
        title.setText(R.string.str_app_fragment_info_tab_opt_sos_manage_num);
        // these models show the SOS number title
        if ("14".equals(m_szModelId) || "7".equals(m_szModelId) || "21".equals
                (m_szModelId)) {
            title.setText(R.string.str_app_fragment_info_tab_opt_sos_num);
        }
        IconTextView refresh = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        refresh.setText(R.string.actionbar_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The refresh button always queries the device through doQuery rather than the
                // cached path.
                noCache();
            }
        });

        listView = (SwipeMenuListView) findViewById(R.id.safety_list);
    }

    private void initVal() {
        // The one-pixel header and footer dividers shift list positions by one, which the
        // item-click handler compensates for.
        listView.addHeaderView(getDiviView(1, R.color.z_gray));
        listView.addFooterView(getDiviView(1, R.color.z_gray));
        httpRequest = new SvrRequestParams(getApplication());
        m_httpRspHdlr = new BaseCmdCacheActivity_old.ResponseHandler();
        gdsAdapter = new GurdianshipAdapter();
        listView.setAdapter(gdsAdapter);
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int
                    index) {
                cur_index = position;
                doCommit(position);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position 0 is the header view
                if (position > 0) {
                    toSetNum(position - 1, false);
                }
            }
        });
        // getCount returns 0 while gdslist is still null, so the adapter can be attached before
        // the list exists.
        gdslist = new ArrayList<GurdianshipNum>();
    }

    private void doCommit(int position) {
        // Marks the pending request as a delete, so httpFinish checks the reply for OK instead of
        // parsing numbers; deleting the entry in slot 2 sends MANAGER,2#.
        m_ihttpStatus = 1;
        String szCmd = "MANAGER," + gdslist.get(position).index + "#";
        httpRequest.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, szCmd,
                "9", m_cmdVersion,
                m_szDevName, "27", m_httpRspHdlr);
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
        Log.i(TAG, "doCommit(" + szCmd + ")");
    }

    /**
     * Go to manage number
     *
     * @param position list position, or the free index for a new number
     * @param isnew    whether a new number is added
     */
    private void toSetNum(int position, boolean isnew) {
        Intent intent = new Intent(this, AppGurdianshipNumEdit.class);
        if (isnew) {
            // A new number carries only its free slot index; a nickname and number left in the
            // shared m_bundle by an earlier edit are removed.
            m_bundle.putInt(GURDIANSHIP_INDEX, position);
            m_bundle.remove(GURDIANSHIP_NUMBER);
            m_bundle.remove(GURDIANSHIP_NICKNAME);
        } else {
            // For an existing entry the edit screen receives its nickname, number and slot index.
            m_bundle.putString(GURDIANSHIP_NICKNAME, gdslist.get(position).nickname);
            m_bundle.putString(GURDIANSHIP_NUMBER, gdslist.get(position).number);
            m_bundle.putInt(GURDIANSHIP_INDEX, gdslist.get(position).index);
        }
        intent.putExtras(m_bundle);
        toIntent(intent, true, edit_number, true);
    }

    private View getDiviView(int height, int resource) {
        View view = new View(this);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, dp2px(height));
        view.setLayoutParams(param);
        view.setBackgroundResource(resource);
        return view;
    }

    /**
     * Leaving this screen reports RESULT_CANCELED to the caller.
     */
    @Override
    protected void sure2Exit() {
        toExit(RESULT_CANCELED, true);
    }

    @Override
    protected void noCache() {
        doQuery();
    }

    /**
     * A cached reply is parsed the same way as a fresh one, but the list is not cleared and
     * saveStutes is not called.
     */
    @Override
    protected void hadCache() {
        httpFinish(false);
    }

    @Override
    protected void netRetry() {

    }

    @Override
    protected void netStart() {

    }

    @Override
    protected void netFinish() {
        httpFinish(true);
    }

    private void httpFinish(boolean isHttp) {
        // Status 0 means the reply answers MANAGER?; any other value means it answers a delete
        // command.
        if (0 == m_ihttpStatus) {
            if (isHttp) {
                gdslist.clear();
                saveStutes();
            }
            // Keys and values are paired by position and the slot index is position plus 1; values
            // "123", "" and "456" produce entries in slots 1 and 3, skipping the empty one.
            DevParam dp = new DevParam(m_szResponse);
            List<String> nickname = dp.mgrKey(getString(R.string.sos_num_family));
            List<String> number = dp.mgrVal();
            for (int i = 0; i < number.size(); i++) {
                String temp = number.get(i);
                if (temp != null && !"".equals(temp)) {
                    gdslist.add(new GurdianshipNum(i + 1, nickname.get(i), temp));
                }
            }
            gdsAdapter.notifyDataSetChanged();
            Log.i(TAG, "DevParam = " + dp);
        } else {
            // A delete counts as done only when the reply text contains OK; otherwise the list is
            // left unchanged.
            if (m_szResponse.contains("OK")) {
                showPopup();
                gdslist.remove(cur_index);
                gdsAdapter.notifyDataSetChanged();
            }
        }
    }

    private void doQuery() {
        m_ihttpStatus = 0;
        httpRequest.setTimeOut(45);
        httpRequest.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, "MANAGER?",
                "9", m_cmdVersion,
                m_szDevName, "27", m_httpRspHdlr);
        loadingDialogShow(
                getString(R.string.str_app_main_in_qureying), false);
    }

    public void toSet(View view) {
        // At most three numbers are kept; an add with three present shows the limit tip instead of
        // opening the editor.
        if (gdslist.size() < 3) {
            // find the first index 1..3 not yet used
            int max = 1;
            for (int i = 1; i <= 3; i++) {
                boolean isok = true;
                for (int i2 = 0; i2 < gdslist.size(); i2++) {
                    if (i == gdslist.get(i2).index) {
                        isok = false;
                        break;
                    } else if (i2 == gdslist.size() - 1 && isok) {
                        max = i;
                        i = 4;
                    }
                }
            }
            toSetNum(max, true);
        } else {
            showTipDlg(getString(R.string.str_app_fragment_guardian_num_limit));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any RESULT_OK result is read as the edit screen's reply
        // and must carry extras.
        if (resultCode == RESULT_OK) {
            showPopup();
            Bundle temp = data.getExtras();
            GurdianshipNum gsn = new GurdianshipNum();
            gsn.index = temp.getInt(GURDIANSHIP_INDEX);
            // Both keys must be present for nickname and number to be taken; otherwise the entry
            // keeps the empty strings from its constructor.
            if (temp.containsKey(GURDIANSHIP_NICKNAME)
                    && temp.containsKey(GURDIANSHIP_NUMBER)) {
                gsn.nickname = temp.getString(GURDIANSHIP_NICKNAME);
                gsn.number = temp.getString(GURDIANSHIP_NUMBER);
            }
            boolean isold = true;
            // Walking backwards lets entries be removed without skipping any; a returned entry
            // with an empty number first replaces its slot and is then removed, which is how an
            // edit clears a number.
            for (int i = gdslist.size() - 1; i >= 0; i--) {
                if (gsn.index == gdslist.get(i).index) {
                    gdslist.set(i, gsn);
                    isold = false;
                }
                if (gdslist.get(i).number == null || "".equals(gdslist.get(i).number)) {
                    gdslist.remove(i);
                }
            }
            // A slot index not yet in the list is appended, and the sort then restores slot order.
            if (isold) {
                gdslist.add(gsn);
            }
            Collections.sort(gdslist);
            gdsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows are read straight from gdslist by position in getView.
     */
    private class GurdianshipAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gdslist == null ? 0 : gdslist.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppGurdianshipNum.this)
                        .inflate(R.layout.gurdianship_num_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GurdianshipNum gn = gdslist.get(position);
            holder.nickname.setText(gn.nickname == null ? "" : gn.nickname);
            holder.number.setText(gn.number);
            // Only the last row hides its divider; the footer view added in initVal sits below it.
            if (position == gdslist.size() - 1) {
                holder.divi.setVisibility(View.GONE);
            } else {
                holder.divi.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {

            View     divi;
            TextView nickname;
            TextView number;

            public ViewHolder(View view) {
                divi = view.findViewById(R.id.clock_list_item_divi);
                nickname = (TextView) view.findViewById(R.id.gurdianship_num_nickname);
                number = (TextView) view.findViewById(R.id.gurdianship_num);
                view.setTag(this);
            }
        }
    }

    /**
     * Holds one stored number; compareTo orders entries by ascending slot index, which
     * Collections.sort relies on in onActivityResult.
     */
    private class GurdianshipNum implements Comparable {

        private String nickname;
        private String number;
        private int    index;

        /**
         * Starts with empty nickname and number, so an edit result without those keys yields an
         * entry with an empty number.
         */
        public GurdianshipNum() {
            super();
            nickname = "";
            number = "";
        }

        public GurdianshipNum(int index, String nickname, String number) {
            super();
            this.index = index;
            this.nickname = nickname;
            this.number = number;
        }

        @Override
        public int compareTo(@NonNull Object o) {
            return index - ((GurdianshipNum) o).index;
        }
    }
}
