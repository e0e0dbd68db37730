/*
 * A screen for adding iButton IDs. The top-right button inflates a row holding an edit box and a
 * delete button, recorded in maps under an increasing tag, and the delete button removes that
 * row's view and map entries. Confirming checks that each box holds 16 hex digits, then appends
 * the new IDs to the devList passed in and sends them as command type 40. When the reply to that
 * command contains OK, the merged list is returned as devList with result code 8196.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.misarex.MyCallback;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppAddiButtonActivity extends BaseCmdCacheActivity implements View.OnClickListener {
    LinearLayout GroupView;
    IconTextView leftIcon;
    Map<Integer, Button> unitbutton;
    /**
     * Delete button, edit box and row view of each row, keyed by the row's tag. Deleting removes
     * the key from edittext, so edittext lists only rows still shown.
     */
    Map<Integer, Button> deletebutton;
    Map<Integer, EditText> edittext;
    Map<Integer, View> vi;
    /**
     * IDs sent in the command: the incoming devList followed by the new entries. It is returned as
     * devList on success.
     */
    List<String> ibuttonList = new ArrayList<>();
    /**
     * Next row key. It is only ever incremented, so keys stay unique after rows are deleted.
     */
    int tag = 0;
    @Override
    protected void noCache() {

    }

    /**
     * Handles the reply to command type 40 with method set. Content containing OK dismisses the
     * loading dialog, shows the reset tip and exits with result 8196, returning ibuttonList as
     * devList. Any other content dismisses the dialog and shows the failure tip.
     */
    @Override
    protected void hadCache() {
        if (cmd != null && cmd.getContent() != null) {
            switch (cmd.getType()) {
                case "40":
                    String strResid = "";
                    if (cmd.getMethod().equals("set")) {
                        if (cmd.getContent().indexOf("OK") != -1) {
                            loadingDialogDismiss();
                            Intent returnintent = new Intent();
                            Bundle bundle = new Bundle();
                            // putStringArrayList needs an ArrayList, and ibuttonList is declared
                            // as a List, so it is copied into one.
                            bundle.putStringArrayList("devList", new ArrayList<String>(ibuttonList));
                            returnintent.putExtras(bundle);
                            strResid = getString(R.string.app_ibutton_reset_title);
                            showTipDlg(strResid);
                            toExit(8196, returnintent, true);
                        } else {
                            loadingDialogDismiss();
                            strResid = getString(R.string.str_msgdlg_set_fail);
                            showTipDlg(strResid);
                        }
                    }
                    break;
            }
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
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_ibutton_activity);

        parserBundle();

        GroupView = (LinearLayout) findViewById(R.id.addlayout);
        TextView tv = (TextView) findViewById(R.id.app_items_textView_title);
        tv.setText(getString(R.string.app_ibutton_add_title));
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(this);
        leftIcon = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        leftIcon.setText(getString(R.string.Plus));
        leftIcon.setOnClickListener(this);
        deletebutton = new HashMap<Integer, Button>();
        unitbutton = new HashMap<Integer, Button>();
        edittext = new HashMap<Integer, EditText>();
        vi = new HashMap<Integer, View>();
    }

    public View getPartView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.add_ibutton_item, null);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_items_imageButton_left:
                toExit(0, null, true);
                break;
            case R.id.app_items_imageButton_right:
                // Inflates a row, tags its delete button with the current key, and records the
                // button, edit box and view under that key before the key advances.
                View ax = getPartView();
                Button delete = (Button) ax.findViewById(R.id.delete);
                delete.setBackgroundResource(R.mipmap.remove);
                delete.setTag(tag);
                delete.setOnClickListener(this);

                deletebutton.put(tag, delete);
                EditText edit = (EditText) ax.findViewById(R.id.edittext);
                edittext.put(tag, edit);
                GroupView.addView(ax);
                vi.put(tag, ax);
                System.out.println("addtag:" + tag);
                tag++;
                break;
            case R.id.delete:
                Iterator<Map.Entry<Integer, Button>> i = deletebutton.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry<Integer, Button> entry = i.next();
                    // The tag is an Integer boxed from tag, so equals matches the map's Integer
                    // key.
                    if (v.getTag().equals(entry.getKey())) {
                        GroupView.removeView(vi.get(v.getTag()));
                        deletebutton.remove(v.getTag());
                        unitbutton.remove(v.getTag());
                        edittext.remove(v.getTag());
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }


    //确认按钮
    public void myclick(View view) {
        // A box holding only spaces counts as empty. Any other value must be exactly 16 hex digits
        // as a whole string, such as 0123456789ABCDEF, so surrounding spaces fail too. Failing
        // boxes get an error mark. Boxes are read in HashMap iteration order, not necessarily in
        // row order.
        switch (view.getId()) {
            case R.id.surebutton:
                Iterator<Map.Entry<Integer, EditText>> i = edittext.entrySet().iterator();
                List<String> listibutton = new ArrayList<>();
                while (i.hasNext()) {
                    Map.Entry<Integer, EditText> entry = i.next();
                    String conted = entry.getValue().getText().toString();
                    if (conted.replaceAll(" ", "").equals("")) conted = "";
                    if (!(conted == null || conted.equals("")) && conted.matches("[0-9a-fA-F]{16}")) {
                        listibutton.add(conted);//ibutton
                    } else {
                        entry.getValue().setError(getString(R.string.app_ibutton_edit_id));
                    }
                }
                // Sends only when at least one row exists and every row passed; a single bad row
                // makes the counts differ and shows the data tip.
                if (edittext.size() > 0) {
                    if (edittext.size() != listibutton.size()) {
                        showTipDlg(getString(R.string.app_ibutton_edit_item_val));//"数据有误，请检查"
                    } else {
                        //将数据进行发送
                        if (m_bundle.containsKey("devList")) {
                            ibuttonList.clear();
                            ibuttonList.addAll(m_bundle.getStringArrayList("devList"));
                        } else {
                            ibuttonList = new ArrayList<>();
                        }
                        ibuttonList.addAll(listibutton);
                        SubmitCmdList("ibutton_http_set");
                    }
                } else {
                    showTipDlg(getString(R.string.app_ibutton_edit_item_null));
                }
                break;
        }
    }

    /**
     * Passed to testcmd in SubmitCmdList; none of its handlers change any state.
     */
    private MyCallback callback = new MyCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String method, Object obj) {
            switch (menthed) {
                case "ibutton_switch_http_get": {
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onFailure(String method, Object obj) {

        }
    };

    //发送命令
    private void SubmitCmdList(String method) {
        // Sends command type 40, the type hadCache handles. The IDs are joined with commas, and
        // the first argument ends with their count, or 0 when the list is empty. For example, IDs
        // A and B give devlist A,B and arguments 1,0,2 and A,B.
        cmdCode = "40";
        int count = 0;
        StringBuffer txt = new StringBuffer();
        if (ibuttonList != null && ibuttonList.size() > 0) {
            for (String mac : ibuttonList) {
                txt.append(mac + ",");
                count++;
            }
        }
        String devlist = txt.toString();
        // An empty buffer keeps length 0 instead of cutting to -1, which would throw.
        devlist = devlist.substring(0, devlist.length() == 0 ? 0 : devlist.length() - 1);
        String conted = devlist.equals("") ? "0" : "" + count;
        testcmd(m_szDevDid, m_szDevProtocol, cmdCode, "1", new String[]{"1,0," + conted, devlist}, callback, "POST", method);
        // The dialog stays up until hadCache dismisses it when the reply arrives.
        loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
    }
}
