/*
 * Shows and edits a device's phone whitelist, with a switch that turns the whitelist on or off, by
 * sending numbered commands through testcmd and rebuilding the screen from each response in
 * hadCache. Entries live in two lists: telephoneList is what the adapter shows, while
 * telephone_segundar holds either the page just received or an edited copy waiting to be
 * committed. An edit copies telephoneList into telephone_segundar, changes it and sends the whole
 * list, and telephoneList takes the copy only once a reply with data arrives. The progress bar's
 * visibility serves as a busy flag that blocks leaving, refreshing and adding while a request is
 * pending.
 */
package com.lorvetix.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.misarex.MyCallback;
import com.util.CharacterParser;
import com.util.lista;
import com.widget.CustomDialog;
import com.widget.IconTextView;
import com.widget.SwitchView;
import com.widget.swipemenulistview.SwipeMenu;
import com.widget.swipemenulistview.SwipeMenuCreator;
import com.widget.swipemenulistview.SwipeMenuItem;
import com.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDevCallWhiteList extends BaseCmdCacheActivity {
    final static String TAG = "AppDevCallWhiteList";
    private CharacterParser characterParser;
    /**
     * Failure handler shared by every request; all success branches below are empty, so replies
     * are acted on in hadCache instead.
     */
    private MyCallback callback = new MyCallback() {
        @Override
        public void onFailure(String content, Object obj) {
            Call call = (Call) obj;
            switch ((String) call.request().tag()) {
                case "testcmd":
                    // The user's toggle has already moved the switch, so a failed switch command
                    // flips it back and shows the switch again in place of the progress bar.
                    switchView.setChecked(!switchView.isChecked());
                    Switch(true);

                case "testget":
                case "testset":
                case "testadd":
                case "testdel":
                default:
                    break;
            }

            Log.i(TAG, "onFailure: " + content);
            loadingDialogDismiss();
            // A tip is shown only when getErrorTips maps this failure text to a message; otherwise
            // the failure is only logged.
            if (null != m_app.getErrorTips(content)) {
                showTipDlg(m_app.getErrorTips(content));
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String s, Object obj) {

            switch (s) {
                case "testcmd":
                    break;
                case "testget":
                    break;
                case "testset":
                    break;
                case "testadd":
                    break;
                case "testdel":
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_dev_call_white_list);

        parserBundle();
        initVal();
        initWidget();
    }

    /**
     * Reads the id of the CustomDialog that was clicked, which for the delete prompt is the list
     * position handed to showConfirmDlg, and passes it on with the pressed button.
     */
    private DialogInterface.OnClickListener dialogCliock = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            ondialogClick(((CustomDialog) dialogInterface).getId(), i);
        }
    };

    private View.OnClickListener m_onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            procOnClick(view);
        }
    };

    /**
     * Gives every row one swipe action: a red delete item 100 dp wide with the delete icon.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x3A,
                    0x2F)));
            // set item width
            deleteItem.setWidth(dp2px(100));
            // set a icon
            deleteItem.setIcon(R.mipmap.ic_delete);
            // add to menu
            menu.addMenuItem(deleteItem);

        }
    };

    /**
     * Also acts as the busy flag: back, refresh and add do nothing while it is visible.
     */
    private ProgressBar progressBar = null;
    private TelephoneAdaper telephoneAdaper = new TelephoneAdaper();
    /**
     * Entries shown by the adapter, kept sorted by name initials.
     */
    private List<Telephone> telephoneList = null;
    /**
     * Buffer for the page just received, or the edited copy of telephoneList that doCommit
     * serializes.
     */
    private List<Telephone> telephone_segundar = null;
    private SwitchView switchView = null;
    private SwipeMenuListView listView = null;
    private TextView textView = null;
    private IconTextView righticontextview = null;
    private IconTextView iconTextView = null;
    /**
     * Last switch state reported by the device (type 0 means on), used to reset the switch when a
     * switch command gets no data back.
     */
    private boolean enabled = false;
    /**
     * Set when a page comes back with exactly 18 entries, so one more page is requested before the
     * screen is refreshed.
     */
    private boolean morePages = false;


    @Override
    public void back() {
        // Leaving is ignored while a switch command is pending.
        if (progressBar.getVisibility() == View.GONE)
            toExit(RESULT_CANCELED, null, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void parserBundle() {
        super.parserBundle();
    }

    @Override
    protected void sure2Exit() {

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

    }

    /**
     * Branches on menthed, whose values match the tags passed to testcmd, and reads the reply text
     * from cmd.
     */
    @Override
    protected void hadCache() {


        String data = cmd.getContent();
        switch (menthed) {

            case "testget":

                lista listData = new lista();
                Log.i(TAG, "onSuccess: " + data);

                try {
                    JSONObject respon = new JSONObject(data.toString());
                    String datas = null;

                    // The reply must hold a "data" string and an int "type"; if either is missing
                    // the JSONException drops the whole reply.
                    datas = respon.getString("data");
                    int type = respon.getInt("type");
                    listData.setData(datas);
                    listData.setPbtype(type);
                } catch (JSONException e) {
                    listData = null;
                }
                if (listData != null) {
                    // Recorded before the list is processed so the switch can be set from it once
                    // the last page is in.
                    enabled = (listData.getPbtype() == 0);

                    procOnPbHttpFinish(listData.getData());

                    // The loading dialog stays up and the view is left untouched until the second
                    // page has been merged.
                    if (!morePages) {
                        loadingDialogDismiss();
                        switchView.setChecked(enabled);
                        telephoneAdaper.notifyDataSetChanged();

                    } else {
                        get_list(true);

                    }

                }

                break;
            case "testset":
            case "testdel":
            case "testadd":
                loadingDialogDismiss();
                // A reply with data confirms the commit, so the staged list replaces the shown one
                // and is sorted again; with no data telephoneList keeps its old entries.
                if (data != null) {
                    telephoneList.clear();
                    telephoneList.addAll(telephone_segundar);
                    showTipDlg(getString(R.string.str_msgdlg_push_tip_ok));
                    Sort();
                    telephoneAdaper.notifyDataSetChanged();
                    Log.i(TAG, "请求成功");
                } else {
                    showTipDlg(getString(R.string.str_msgdlg_set_timeout));
                }

                break;
            case "testcmd":
                loadingDialogDismiss();
                if (data != null) {
                    // The switch is shown again either way; on no data it goes back to the last
                    // confirmed state.
                    Switch(true);
                    showTipDlg(getString(R.string.str_msgdlg_push_tip_ok));
                } else {
                    Switch(true);
                    switchView.setChecked(enabled);
                    showTipDlg(getString(R.string.str_msgdlg_set_timeout));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The details screen reports its action through the result code, not the request code, and
        // each branch reads the extras it needs.
        switch (resultCode) {
            //更新联系人数据
            case 1365:
                Bundle extra = data.getExtras();
                int ID = extra.getInt("Phone_id");
                String Name = extra.getString("Phone_name");
                String Phone = extra.getString("Phone_phone");
                update_list(ID, Name, Phone);
                break;

            //添加联系人数据
            case 1366:
                extra = data.getExtras();
                Name = extra.getString("Phone_name");
                Phone = extra.getString("Phone_phone");
                Add_list(Name, Phone);
                break;

            //删除联系人数据
            case 1367:
                extra = data.getExtras();
                ID = extra.getInt("Phone_id");
                delete_list(ID);
                break;

            default:
                break;
        }

    }

    /**
     * characterParser must exist before any Telephone is built, and both lists before get_list
     * starts the first load; cmdCode "34" is sent with every request.
     */
    private void initVal() {
        cmdCode = "34";
        characterParser = new CharacterParser();
        telephoneList = new ArrayList<Telephone>();
        telephone_segundar = new ArrayList<Telephone>();
        get_list(false);
    }

    /**
     * True shows the switch and hides the progress bar; false does the reverse, marking the screen
     * busy.
     */
    private void Switch(boolean Enabled) {
        if (Enabled) {
            switchView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            switchView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Compares initials with String.compareTo, so the order is case-sensitive.
     */
    private void Sort() {
        //先排名字首字母
        Collections.sort(telephoneList, new Comparator<Telephone>() {
            @Override
            public int compare(Telephone lhs, Telephone rhs) {
                return lhs.getTname_Initials().compareTo(rhs.getTname_Initials());
            }
        });
    }

    /**
     * Each row holds the phone at index 0 and the name at index 1. Example: a first page of 18
     * rows replaces telephoneList and sets morePages; a second page of 5 rows is appended, giving
     * 23, and clears morePages.
     */
    private void procOnPbHttpFinish(String[][] arr) {
        telephone_segundar.clear();
        for (String[] contents : arr) {
            Telephone brithdayNumber = new Telephone(contents[1],
                    contents[0]);
            telephone_segundar.add(brithdayNumber);

        }


        // An empty page leaves telephoneList as it was, but still ends any pending second-page
        // fetch.
        if (telephone_segundar.size() > 0) {
            if (!morePages) {
                telephoneList.clear();
            } else {
                morePages = false;
            }

            telephoneList.addAll(telephone_segundar);

            Sort();

        } else if (morePages) {
            morePages = false;
        }

        // A full page of 18 suggests more entries remain, which hadCache fetches with
        // get_list(true).
        if (telephone_segundar.size() == 18)
            morePages = true;
    }


    /**
     * Sends the on or off switch command as its own parameter string; the answer arrives under the
     * "testcmd" tag.
     */
    private void onSwitch(Boolean state) {

        if (state) {
            testcmd(m_szDevDid, m_szDevProtocol, cmdCode, "1", new String[]{"4,0,0"}, callback, "POST", "testcmd");
        } else {
            testcmd(m_szDevDid, m_szDevProtocol, cmdCode, "1", new String[]{"8,0,0"}, callback, "POST", "testcmd");
        }

    }

    private void initWidget() {
        righticontextview = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        righticontextview.setVisibility(View.GONE);
        righticontextview.setText(R.string.actionbar_refresh);
        textView = (TextView) findViewById(R.id.app_items_textView_title);
        iconTextView = (IconTextView) findViewById(R.id.app_items_imageButton_left);
        progressBar = (ProgressBar) findViewById(R.id.msg_diagnosis_title_progressBar);
        listView = (SwipeMenuListView) findViewById(R.id.safety_list);
        switchView = (SwitchView) findViewById(R.id.alarmm_call_while);

        switchView.setOnCheckedChangeListener((isChecked, fromUser) -> {

            // Only user toggles send a command, so setChecked calls made from code do not loop
            // back to the device.
            if (fromUser) {
                Switch(false);
                onSwitch(isChecked);
            }
        });

        listView.setAdapter(telephoneAdaper);
        listView.setMenuCreator(creator);
        // The position goes to the confirm dialog as its id; the positive button then deletes that
        // index through ondialogClick.
        listView.setOnMenuItemClickListener((position, menu, index) ->
                showConfirmDlg(position, getString(R.string.str_app_fragment_info_tab_opt_delete_Contato),
                        dialogCliock, getString(R.string.str_global_okey), getString(R.string.str_global_cancel)));


        // A tapped row opens the details screen filled in with that entry.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position >= 0)
                toSetNum(position, true);

        });


        iconTextView.setOnClickListener(m_onClick);
        righticontextview.setOnClickListener(m_onClick);
        textView.setText(getString(R.string.str_app_title_white));
    }

    /**
     * Sends the entry count and the serialized list. Example: two entries become "123,Ann;456,Bo",
     * which splits into 2 parts, giving "2,0,2"; an empty list sends "2,0,0" and an empty string.
     */
    private void doCommit(String tag) {
        String content = Commit_list();
        String[] arrData = content.split(";");
        String nums = content.equals("") ? "0" : (arrData.length + "");
        testcmd(m_szDevDid, m_szDevProtocol, cmdCode, "1", new String[]{"2,0," + nums, content}, callback, "POST", tag);
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);


    }

    private void ondialogClick(int id, int whichButton) {

        // Only the positive button deletes; any other button just closes the prompt.
        if (DialogInterface.BUTTON_POSITIVE == whichButton) {
            delete_list(id);
        }

    }


    /**
     * Removes by index from the staged copy; telephoneList changes only after the commit reply
     * comes back with data.
     */
    public void delete_list(int id) {
        if (telephoneList.size() > 0) {
            telephone_segundar.clear();
            telephone_segundar.addAll(telephoneList);
        }


        telephone_segundar.remove(id);

        doCommit("testdel");


    }

    /**
     * The duplicate check runs against the other entries, and the edited entry is replaced in the
     * staged copy at its index.
     */
    public void update_list(int id, String name, String Phone) {
        if (telephoneList.size() > 0) {
            telephone_segundar.clear();
            telephone_segundar.addAll(telephoneList);

            if (judge_Phone(name, Phone, id)) {
                showTipDlg(getString(R.string.name_phonde_not_repeated));
                return;
            }
        }
        Telephone temp = new Telephone(name, Phone);
        telephone_segundar.set(id, temp);
        doCommit("testset");

    }


    /**
     * A new entry is rejected if its name or its phone number matches any existing entry.
     */
    public void Add_list(String name, String Phone) {
        telephone_segundar.clear();
        telephone_segundar.addAll(telephoneList);
        if (telephoneList.size() > 0) {
            if (judge_Phone(name, Phone, null)) {
                showTipDlg(getString(R.string.name_phonde_not_repeated));
                return;
            }
        }


        Telephone temp = new Telephone(name, Phone);
        telephone_segundar.add(temp);
        doCommit("testadd");


    }

    /**
     * Returns true if another entry has the same name or the same phone. With an id, the entry at
     * that index is skipped by reference identity, which works because the staged list holds the
     * same objects as telephoneList.
     */
    public boolean judge_Phone(String name, String Phone, Integer id) {
        boolean flag = false;

        for (Telephone telephone : telephoneList) {
            if ((id == null || telephone != telephone_segundar.get(id)) && (telephone.getName().equals(name) || telephone.getPhone().equals(Phone))) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * The first request asks for 18 entries; the follow-up asks for the rest, and 18 plus 12
     * equals the 30-entry cap in toSet1.
     */
    public void get_list(Boolean morePages) {
        if (morePages)
            testcmd(m_szDevDid, m_szDevProtocol, cmdCode, "1", new String[]{"1,18,12"}, callback, "GET", "testget");
        else
            testcmd(m_szDevDid, m_szDevProtocol, cmdCode, "1", new String[]{"1,0,18"}, callback, "GET", "testget");
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);

    }


    /**
     * Serializes the staged entries as "phone,name" pairs joined by semicolons.
     */
    private String Commit_list() {
        String content = "";
        StringBuffer sb = new StringBuffer();
        for (Telephone telephone : telephone_segundar) {
            sb.append(telephone.getPhone() + "," + telephone.getName() + ";");
        }

        content = sb.toString();
        // Removes the trailing semicolon; an empty list stays an empty string.
        content = content.substring(0, content.length() == 0 ? 0 : content.length() - 1);
        return content;
    }


    @Override
    protected void procOnClick(View xButton) {
        // Both buttons act only when no switch command is pending; the right button reloads from
        // the first page.
        switch (xButton.getId()) {
            case R.id.app_items_imageButton_left:
                if (progressBar.getVisibility() == View.GONE)
                    toExit(RESULT_CANCELED, null, true);
                break;
            case R.id.app_items_imageButton_right:
                if (progressBar.getVisibility() == View.GONE) {
                    get_list(false);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Opens the details screen with empty extras, which AppDevCallWhiteListDetails takes as a new
     * entry, and only while fewer than 30 entries exist.
     */
    public void toSet1(View v) {

        if (progressBar.getVisibility() == View.GONE) {

            if (telephoneList.size() < 30) {
                toSetNum(0, false);
            } else {
                showTipDlg(getString(R.string.str_app_title_size));
            }
        }
    }


    /**
     * With have_Phone the extras carry the index, name and phone that come back in
     * onActivityResult for update or delete; without it no extras are set.
     */
    private void toSetNum(int position, boolean have_Phone) {
        Intent i = new Intent(this, AppDevCallWhiteListDetails.class);
        Bundle extras = new Bundle();
        if (have_Phone) {
            extras.putInt("Phone_id", position);
            extras.putString("Phone_name", telephoneList.get(position).getName());
            extras.putString("Phone_phone", telephoneList.get(position).getPhone());
        }

        i.putExtras(extras);
        toIntent(i, true, 10, true);
    }


    /**
     * Adapter over telephoneList; getItem and getItemId are not used for lookups, since rows and
     * clicks index telephoneList directly.
     */
    class TelephoneAdaper extends BaseAdapter {

        @Override
        public int getCount() {
            return null == telephoneList ? 0 : telephoneList.size();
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
                holder = new ViewHolder();
                // Rows are inflated once, and their text views are kept in a ViewHolder tag so
                // recycled views skip findViewById.
                convertView = LayoutInflater.from(AppDevCallWhiteList.this).inflate(R.layout.app_dev_call_white_phone, null);

                holder.devName = (TextView) convertView
                        .findViewById(R.id.gurdianship_num_nickname);

                holder.Phone = (TextView) convertView
                        .findViewById(R.id.gurdianship_num_phone);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // The divider is hidden above the first row only.
            if (position == 0) {
                convertView.findViewById(R.id.clock_list_item_divi).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.clock_list_item_divi).setVisibility(View.VISIBLE);

            }

            Telephone telephone = telephoneList.get(position);


            holder.devName.setText(telephone.getName());
            holder.Phone.setText(telephone.getPhone());
            return convertView;
        }

        class ViewHolder {
            TextView devName;
            TextView Phone;

        }

    }

    /**
     * One whitelist entry; name_Initials is computed once, when the entry is built, and Sort uses
     * it as the key.
     */
    class Telephone {
        private String name;
        private String Phone;
        private String name_Initials;

        public Telephone(String name, String Phone) {
            this.name = name;
            this.Phone = Phone;
            // Needs characterParser to be set up, which initVal does before the first load.
            this.name_Initials = characterParser.getSelling(name);

        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return Phone;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhone(String Phone) {
            this.Phone = Phone;
        }

        public String getTname_Initials() {
            return name_Initials;
        }
    }

}
