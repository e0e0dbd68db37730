/*
 * Shows a device's electronic fences as a swipeable list and drives querying, deleting, adding and
 * editing them. A query (noCache, or hadCache when a cached reply exists) ends in
 * analysisResponse, which rebuilds two shared structures: all, eight slot strings where none_mark
 * marks a free slot, and available, the listed FenceUtil objects keyed by their 1-based slot
 * index. Deleting runs from the swipe menu to the confirm dialog, onDialogClick, a DELETE command,
 * then commitSuccess and onDeleteFinish. Adding and editing open AppFenceNew with request codes
 * 1352 and 1353, and onActivityResult merges the returned fence. Fence names are stored separately
 * through FenceName, keyed by slot index.
 */
package com.lorvetix.tracker;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.BaseCmdCacheActivity;
import com.jalroLix.LatLngToPosition;
import com.taltarex.DevCmdPush;
import com.util.FenceName;
import com.util.FenceUtil;
import com.util.Tools;
import com.widget.IconTextView;
import com.widget.swipemenulistview.SwipeMenuCreator;
import com.widget.swipemenulistview.SwipeMenuItem;
import com.widget.swipemenulistview.SwipeMenuListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子围栏列表界面
 **/
public class SafetyZone extends BaseCmdCacheActivity {
    /**
     * Row of available that a delete or edit acts on; the swipe menu stores its position directly,
     * while the item click subtracts one for the list header.
     */
    private int optIndex = 0;
    private SafetyAdapter adapter;
    private List<FenceUtil> available;
    private SwipeMenuListView swipeList;
    /**
     * 1 selects "B" requests and bd_09ll coordinates; any other value selects "G" and gcj_02.
     * parserBundle overwrites it from the launch bundle.
     */
    private int mapType = 1;
    /**
     * Created lazily, once a fence exists to name (after a query with results or after an add or
     * edit), so readers must check for null.
     */
    private FenceName names;

    private static final int delete_fence = 802;  // 删除电子围栏
    public static final String FENCE_ID_KEY = "fence_id_key"; // 新建围栏的 id
    public static final String FENCE_UTIL = "fence_util";     // 重新编辑围栏的 内容

    private TextView numNotset;          //当没有任何围栏设置时，中间显示的textview

    private final String none_mark = "NONE";
    /**
     * Stays null until a query answers, unless the device protocol is "1"; toSet uses the null
     * case to refuse adding before any query.
     */
    private String[] all;    //8个围栏位置的内容，未设置的为 none_mark
    /**
     * Builds the single swipe action for each row: a red 100dp delete button with an icon.
     */
    private SwipeMenuCreator creator = menu -> {
        // create "delete" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(
                getApplicationContext());
        // set item background
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x3A,
                0x2F)));
        // set item width
        deleteItem.setWidth(dp2px(100));
        // set a icon
        deleteItem.setIcon(R.mipmap.ic_delete);
        menu.addMenuItem(deleteItem);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parserBundle must run before initVal so mapType is set, and initWidget before initVal
        // because initVal configures swipeList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safety_zone_layout);
        parserBundle();
        initWidget();               //绑定id
        initVal();                  //为控件赋值

    }

    private void initWidget() {
        ((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.safety_zone_title);
        IconTextView rightRefresh = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        // Protocol "1" devices get no refresh button; on other devices it re-sends the fence
        // query.
        if ("1".equals(m_szDevProtocol)) {
            rightRefresh.setVisibility(View.INVISIBLE);
        } else {
            rightRefresh.setText(R.string.actionbar_refresh);
            rightRefresh.setOnClickListener(v -> {
                noCache();
            });
        }
        //绑定id
        swipeList = (SwipeMenuListView) findViewById(R.id.safety_list);
        numNotset = (TextView) findViewById(R.id.number_notset_tips);
    }

    private void initVal() {
        // Command code for fences, the same "23" used by both the query and the delete.
        cmdCode = "23";
        available = new ArrayList<>();
        adapter = new SafetyAdapter();
        // An empty header view shifts item positions by one, hence position - 1 in the item click
        // handler.
        swipeList.addHeaderView(new View(this));
        swipeList.setAdapter(adapter);
        swipeList.setDivider(getResources().getDrawable(R.drawable.ivory_white));
        swipeList.setDividerHeight(dp2px(16));       //ListView设置分割线高度
        swipeList.setMenuCreator(creator);

        // step 2. listener item click event
        //侧滑删除
        swipeList.setOnMenuItemClickListener((position, menu, index) -> {
            optIndex = position;
            showConfirmDlg(delete_fence, getString(R.string.fence_delete_confirm), dialogClick);
        });

        // set listener  设置listView的item点击事件
        swipeList.setOnItemClickListener((parent, view, position, id) -> {
            optIndex = position - 1;
            launchTabOpt(1353, AppFenceNew.class, true);
        });
        if ("1".equals(m_szDevProtocol)) {
            // For protocol "1" all eight slots start free, so adding is allowed without a prior
            // query.
            all = new String[]{none_mark, none_mark, none_mark, none_mark, none_mark, none_mark, none_mark, none_mark};
        }
    }

    @Override
    protected void onDialogClick(int requestCode, int whichButton) {
        super.onDialogClick(requestCode, whichButton);
        switch (requestCode) {
            case delete_fence: {
                if (whichButton == Dialog.BUTTON_POSITIVE) {//确定按钮的点击事件
                    // Slot index 0 is treated as no fence, so nothing is sent; otherwise the
                    // 1-based slot number is the delete argument.
                    int index = available.get(optIndex).getIndex();
                    if (index != 0) {
                        doFenceE2linkCmd(1, String.valueOf(index));
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void parserBundle() {
        super.parserBundle();
        if (null != m_bundle) {
            // getInt returns 0 when the key is absent, which falls into the non-1 branch ("G",
            // gcj_02).
            mapType = m_bundle.getInt("mapType");
        }
    }

    @Override
    protected void netStart() {

    }

    @Override
    protected void netFinish() {

    }

    @Override
    protected void netRetry() {
    }

    @Override
    protected void sure2Exit() {
        toExit(RESULT_OK, true);
    }

    @Override
    protected void noCache() {
        // For a query this string is passed but not used by doFenceE2linkCmd, which builds the
        // request body from mapType instead.
        String szcmd = "FENCE,0?";
        doFenceE2linkCmd(0, szcmd);
    }

    @Override
    protected void hadCache() {
        super.hadCache();
        analysisResponse();
    }

    private void doFenceE2linkCmd(int cmdType, String szCmd) {
        // Forces the new command format once m_isNewCmd is set and otherwise keeps the current
        // value; m_ihttpStatus records 0 for a query and 1 for a delete.
        m_cmdVersion = m_isNewCmd ? true : m_cmdVersion;
        m_ihttpStatus = cmdType;
        int id = R.string.fence_in_del;
        if (cmdType == 0) {
            id = R.string.fence_in_query;
            // Collects the query parameters into a text written to SafetyZone.text under the log
            // path as a diagnostic record; the request itself is sent by cmdNew.
            StringBuffer szbuff = new StringBuffer();
            szbuff.append("m_szDevDid=：" + m_szDevDid);
            szbuff.append("m_szDevProtocol=：" + m_szDevProtocol);
            szbuff.append("URLEncoder.encode=：" + URLEncoder.encode("{\"num\":0,\"mType\":\"" + (mapType == 1 ? "B" : "G") + "\"}"));
            szbuff.append("contxt.CmdCode.fence=：" + "23");
            szbuff.append("m_szDevName=：" + m_szDevName);
            szbuff.append("m_cmdVersion=：" + m_cmdVersion);
            Log.i(TAG, "doFenceE2linkCmd: mapType" + "{\"num\":0,\"mType\":\"" + (mapType == 1 ? "B" : "G"));
            // The query body is URL-encoded JSON: mapType 1 gives {"num":0,"mType":"B"}, sent as a
            // GET with code "23".
            httpWrap.cmdNew(m_szDevDid, m_szDevProtocol, mapType == 1 ? "B" : "G", URLEncoder.encode("{\"num\":0,\"mType\":\"" + (mapType == 1 ? "B" : "G") + "\"}"), "23", m_szDevName, "1", httpCallback, "GET", m_cmdVersion);
            Tools.saveFile(Tools.getLogPath(SafetyZone.this) + "SafetyZone.text", szbuff.toString());
        } else {
            // A delete sends the slot number, e.g. "3", as the single argument.
            cmdSend("23", new String[]{szCmd}, "DELETE", m_ihttpStatus);
        }
        // The loading text is the query or delete label followed by "...".
        loadingDialogShow(getString(id) + "...", false);

    }


    @Override
    protected void commitSuccess(Object result) {
        super.commitSuccess(result);
        // Success here is treated as a completed delete of the fence at optIndex.
        onDeleteFinish();
    }

    @Override
    protected void handleErrorcode(String errorcode) {
        loadingDialogDismiss();
        // For this error code the screen resets to eight free slots and an empty list, which also
        // brings up the empty-state text.
        if ("50148".equals(errorcode)) {
            all = new String[]{none_mark, none_mark, none_mark, none_mark, none_mark, none_mark, none_mark, none_mark};
            available = new ArrayList<>();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void analysisResponse() {
        // Entries without fType are dropped first; the parser then yields rows whose columns
        // follow the requested keys: coordinates, radius, wType and fType.
        DevCmdPush parser = DevCmdPush.newInstance(EliminateArray(cmd.getContent()), !m_cmdVersion, m_cmdVersion);
        if (parser == null) return;
        String[][] msgInfo = null;
        try {
            // The new format reads the rows directly, while the old one also needs to know whether
            // mapType is 1.
            if (m_cmdVersion) {
                msgInfo = parser.getArrVal(new String[]{"0", "1", "wType", "fType"});
            } else {
                msgInfo = parser.getArrVal(mapType == 1, new String[]{"0", "1", "wType", "fType"});
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.query_fence_fail, Toast.LENGTH_LONG).show();
            return;
        }
        // Slots are rebuilt from scratch on each response so deleted fences do not linger.
        all = new String[]{none_mark, none_mark, none_mark, none_mark, none_mark, none_mark, none_mark, none_mark};
        if (available == null) {
            available = new ArrayList<>();
        } else {
            available.clear();
        }
        if (msgInfo != null) {
            for (int i = 0; i < msgInfo.length; i++) {
                // Row i maps to slot i + 1; a null coordinate field leaves that slot free.
                if (msgInfo[i][0] == null) continue;
                all[i] = msgInfo[i][0];
                FenceUtil fenceUtil = new FenceUtil(mapType, mapType == 1 ? "bd_09ll" : "gcj_02");
                fenceUtil.setIndex(i + 1);
                try {
                    // Fences of shape "S" occupy their slot in all but are not listed. Other
                    // fences carry a JSON array of longitude then latitude, e.g. "[113.9,22.5]",
                    // and a radius string truncated to an int, so "150.7" becomes 150.
                    if (!"S".equals(msgInfo[i][3])) {
                        JSONArray jsonArray = new JSONArray(msgInfo[i][0]);
                        fenceUtil.roundLng(jsonArray.getString(0));   // 读取经度
                        fenceUtil.roundLat(jsonArray.getString(1));   // 读取纬度
                        fenceUtil.roundRadius((int) Float.parseFloat(msgInfo[i][1]));
                        fenceUtil.alarm(msgInfo[i][2]);
                        fenceUtil.shape(msgInfo[i][3]);
                        // 经纬度转换成具体地址
                        addRessReverseGeocode(fenceUtil);
                        // A malformed coordinate string skips the list entry, but the slot stays
                        // taken in all.
                        available.add(fenceUtil);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A locally saved name replaces the default only when it is not empty.
            if (available.size() > 0) {
                names = new FenceName(this, m_szDevDid);
                for (FenceUtil alarm : available) {
                    String name = names.getName(alarm.getIndex() + "");
                    if (!"".equals(name)) {
                        alarm.setName(name);
                    }
                }
            }
        }
        // The success toast and the refresh also run when msgInfo is null, which leaves an empty
        // list.
        Toast.makeText(this, R.string.str_msgdlg_query_ok, Toast.LENGTH_LONG).show();
        adapter.notifyDataSetChanged();
    }


    // 只保留带 fType 的数据项
    private String EliminateArray(String json) {
        JSONObject object;
        JSONArray filterList = new JSONArray();
        try {
            object = new JSONObject(json);
            // Keeps only the elements of "data" that have fType, so [{fType…},{…}] keeps just the
            // first; if the text is not an object with a data array, the input is returned
            // unchanged.
            JSONArray oldList = object.getJSONArray("data");
            for (int i = 0; i < oldList.length(); i++) {
                JSONObject object1 = oldList.getJSONObject(i);
                if (object1.has("fType")) {
                    filterList.put(object1);
                }
            }
            object.put("data", filterList);
        } catch (JSONException e) {
            return json;
        }
        return object.toString();
    }

    // 删除完成后的反馈
    private void onDeleteFinish() {
        showTipDlg(getString(R.string.str_app_setting_feedback_success));
        // Slot numbers are 1-based, so fence 3 frees all[2]; the name is deleted before the row is
        // removed, while its index can still be read.
        all[available.get(optIndex).getIndex() - 1] = none_mark;
        names.deleteName(available.get(optIndex).getIndex() + "");
        available.remove(optIndex);
        adapter.notifyDataSetChanged();
    }

    //安全围栏地址的反地理编码
    private void addRessReverseGeocode(FenceUtil fenceUtil) {
        LatLngToPosition toPosition = new LatLngToPosition(getApplication(), fenceUtil, mapType);
        // The address arrives asynchronously, and each callback repaints the list so the row's
        // address text updates.
        toPosition.setPosition(position -> adapter.notifyDataSetChanged());
        toPosition.startPosition();
    }

    public void toSet(View view) {
        // Adding is refused when eight fences are listed or no slot is free; before any query (all
        // null and an empty list) the user is told the query failed.
        if (available.size() >= 8 || (all != null && !Arrays.asList(all).contains(none_mark))) {
            showTipDlg(getString(R.string.Enclosure_prompts));
        } else {
            if (available.size() == 0 && all == null) {
                showTipDlg(getString(R.string.query_fence_fail));
            } else {
                launchTabOpt(1352, AppFenceNew.class, true);
            }


        }

    }

    private void launchTabOpt(int req, Class<?> cls, boolean mode) {
        Intent openOpt = new Intent(SafetyZone.this, cls);
        Bundle bundle = getIntent().getExtras();
        // 1352 means add, and the new fence gets the lowest free slot: with slots 1 and 2 taken
        // the id is 3. Any other code edits the fence at optIndex.
        if (req == 1352) {
            // 添加围栏， 围栏id应该是可用的编号最小者
            for (int i = 0; i < all.length; i++) {
                if (all[i].contains(none_mark)) {
                    bundle.putInt(FENCE_ID_KEY, i + 1);
                    break;
                }
            }
        } else {
            // 编辑围栏， 围栏对象需要传出
            bundle.putParcelable(FENCE_UTIL, available.get(optIndex));
        }
        // The map type passed to the editor comes from the app config: 1 and 3 pass through, and
        // every other value becomes 2.
        if (1 == m_app.m_cfg.m_mapType) {
            bundle.putInt("mapType", 1);
        } else if (3 == m_app.m_cfg.m_mapType) {
            bundle.putInt("mapType", 3);
        } else {
            bundle.putInt("mapType", 2);
        }
        openOpt.putExtras(bundle);
        toIntent(openOpt, mode, req, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1317 shows the popup whatever the request was, and the list is refreshed on
        // every return.
        if (resultCode == 1317) {
            showPopup();
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1352:
                    fenceAdd(data);
                    break;
                case 1353:
                    fenceUpd(data);
                    break;
            }
        }
        adapter.notifyDataSetChanged();

    }

    private void fenceAdd(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle.containsKey(FENCE_UTIL)) {
            FenceUtil result = bundle.getParcelable(FENCE_UTIL);
            // A fence without a slot (index 0) is discarded; otherwise its text fills the slot so
            // the slot counts as used.
            if (result.getIndex() == 0) return;
            all[result.getIndex() - 1] = result.toString();
            available.add(result);
            if (null == names) {
                names = new FenceName(this, m_szDevDid);
            }
            names.setName(result.getIndex() + "", result.getName());
        }
    }

    private void fenceUpd(Intent data) {

        Bundle bundle = data.getExtras();
        if (bundle.containsKey(FENCE_UTIL)) {
            FenceUtil result = bundle.getParcelable(FENCE_UTIL);
            // Replaces the listed fence that has the same slot index; if none matches, nothing
            // changes.
            for (int i = 0; i < available.size(); i++) {
                if (available.get(i).getIndex() == result.getIndex()) {
                    available.set(i, result);
                    Log.i(TAG, "return = " + result.getName());
                    if (null == names) {
                        names = new FenceName(this, m_szDevDid);
                    }
                    names.setName(result.getIndex() + "", result.getName());
                    break;
                }
            }
        }
    }

    private class SafetyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows available only; the header view is not part of it.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(SafetyZone.this).inflate(R.layout.safety_zone_list_item, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FenceUtil info = available.get(position);
            holder.safetyRadius.setText(getString(R.string.str_app_main_fence_radius) + info.roundRadius() + "m");
            // An empty position, meaning no address yet or a failed lookup, shows the error text.
            if ("".equals(info.getPosition())) {
                holder.safetyAdress.setText(R.string.str_mksearch_get_poi_error);
            } else {
                holder.safetyAdress.setText(info.getPosition());
            }
            // Icons alternate by row: even positions get icon1 and odd positions icon2.
            int resId = position % 2 == 1 ? R.mipmap.safety_zone_icon2 : R.mipmap.safety_zone_icon1;
            holder.safetyIcon.setImageResource(resId);
            // Until names exists, the name view keeps its current text.
            if (null != names) {
                String nameString = names.getName(info.getIndex() + "");
                if (!"".equals(nameString)) {
                    holder.safetyName.setText(nameString);
                } else {
                    holder.safetyName.setText(R.string.opt_push_type_fence);
                }
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView safetyIcon;
            TextView safetyName, safetyRadius, safetyAdress;

            public ViewHolder(View convertView) {
                safetyIcon = (ImageView) convertView.findViewById(R.id.safety_icon);
                safetyName = (TextView) convertView.findViewById(R.id.safety_name);
                safetyRadius = (TextView) convertView.findViewById(R.id.safety_radius);
                safetyAdress = (TextView) convertView.findViewById(R.id.safety_address);
                // The holder is stored as the view's tag so recycled rows skip findViewById.
                convertView.setTag(this);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Toggles the list and the empty-state text before the normal refresh, so every path
            // that changes the data updates both.
            if (available.size() == 0) {
                swipeList.setVisibility(View.GONE);
                numNotset.setVisibility(View.VISIBLE);
            } else {
                swipeList.setVisibility(View.VISIBLE);
                numNotset.setVisibility(View.GONE);
            }
            super.notifyDataSetChanged();
        }
    }
}
