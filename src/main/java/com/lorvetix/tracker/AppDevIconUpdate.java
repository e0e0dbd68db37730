/*
 * Shows eight selectable icon rows, marks the one whose index arrived as "devPic", and sends the
 * chosen row's tag for the device "devDid" to the server through HttpWrap.UpdateCarico.
 * parseBundle must run before initVal, because initVal uses pic as an array index to preselect a
 * row. Clicks on rows move the selection, the commit button sends it, and the back button returns
 * the last server-accepted value under "read_key". The result code is RESULT_CANCELED when that
 * value still equals the starting one, and 8196 otherwise.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welveTo.AppBaseActivity;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;

public class AppDevIconUpdate extends AppBaseActivity implements
        View.OnClickListener {

    /**
     * itemAll and imageAll are parallel: position i pairs row i with the check image shown when
     * that row is selected.
     */
    private LinearLayout[] itemAll = new LinearLayout[8];
    private ImageView[] imageAll = new ImageView[8];
    private Button button_commit;
    private String pic;
    /**
     * Last value the server accepted: starts as the incoming "devPic" and is replaced by
     * m_szSentIndex only when an update succeeds.
     */
    private String iRet;
    private String m_szDevDid;
    private HttpWrap httpWrap;
    private String INDEX;
    /**
     * Snapshot of INDEX at commit time, so a selection changed while the request is pending does
     * not alter what gets recorded on success.
     */
    private String m_szSentIndex;

    private MyCallback httpCallback = new MyCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String tag, Object obj) {
            loadingDialogDismiss();
            switch (tag) {
                case "carico_http":
                    // The value sent, not the current selection, becomes the confirmed result the
                    // back button will report.
                    iRet = m_szSentIndex;
                    showTipDlg(getString(R.string.str_msgdlg_push_tip_ok));
                    break;
            }
        }

        @Override
        public void onFailure(String tag, Object obj) {
            loadingDialogDismiss();
            // A failure shows a dialog only when the app has a tip registered for this tag;
            // otherwise the loading dialog just closes.
            if (m_app.getErrorTips(tag) != null) {
                showTipDlg(m_app.getErrorTips(tag));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_icon);
        parseBundle();
        initVal();
        initWidget();
    }

    private void initVal() {
        httpWrap = HttpWrap.getInstance(35,AppContext.GetServiceAddress(), m_app.getLangVal());
        button_commit = (Button) findViewById(R.id.button_commit);
        itemAll[0] = (LinearLayout) findViewById(R.id.item_id0);
        itemAll[1] = (LinearLayout) findViewById(R.id.item_id1);
        itemAll[2] = (LinearLayout) findViewById(R.id.item_id2);
        itemAll[3] = (LinearLayout) findViewById(R.id.item_id3);
        itemAll[4] = (LinearLayout) findViewById(R.id.item_id4);
        itemAll[5] = (LinearLayout) findViewById(R.id.item_id5);
        itemAll[6] = (LinearLayout) findViewById(R.id.item_id6);
        itemAll[7] = (LinearLayout) findViewById(R.id.item_id7);
        imageAll[0] = (ImageView) findViewById(R.id.select_icon0);
        imageAll[1] = (ImageView) findViewById(R.id.select_icon1);
        imageAll[2] = (ImageView) findViewById(R.id.select_icon2);
        imageAll[3] = (ImageView) findViewById(R.id.select_icon3);
        imageAll[4] = (ImageView) findViewById(R.id.select_icon4);
        imageAll[5] = (ImageView) findViewById(R.id.select_icon5);
        imageAll[6] = (ImageView) findViewById(R.id.select_icon6);
        imageAll[7] = (ImageView) findViewById(R.id.select_icon7);
        button_commit.setOnClickListener(this);
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(this);
        // pic must be a decimal string from "0" to "7"; for example "3" selects itemAll[3], while
        // other text throws when parsed or indexed.
        this.SelectItem(itemAll[Integer.valueOf(pic)].getId());// 根据上一个页面传过来的值，选中了谁
        forItemOnClick();// 设置监听
    }

    private void parseBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("devPic")) {
            pic = bundle.getString("devPic");
            iRet = bundle.getString("devPic");
        }
        if(bundle.containsKey("devDid")){
            m_szDevDid = bundle.getString("devDid");
        }
    }

    private void forItemOnClick() {// 设置监听
        for (LinearLayout i : itemAll) {
            i.setOnClickListener(this);
        }
    }

    /**
     * Finds the row with this view id and stores that row's view tag, not its array position, in
     * INDEX. Only that row's image stays visible. An id matching no row changes nothing.
     */
    private void SelectItem(int id) {// 设置选中
        int itemNum = -1;
        for (int i = 0; i < itemAll.length; i++) {
            if (id == itemAll[i].getId()) { // 如果选中
                INDEX = itemAll[i].getTag().toString();
                itemNum = i;
                break;
            }
        }
        // 判断是否选中的到
        if (itemNum != -1) {
            imageAll[itemNum].setVisibility(View.VISIBLE);
            for (int j = 0; j < imageAll.length; j++) {
                if (j != itemNum) {
                    imageAll[j].setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_commit:
                m_szSentIndex = INDEX;
                httpWrap.UpdateCarico(m_szDevDid,INDEX,httpCallback);
                break;
            case R.id.app_items_imageButton_left:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("read_key", iRet);
                intent.putExtras(bundle);
                // For example, pic "2" with a successful commit of "5" makes iRet "5", so the
                // screen exits with 8196 instead of RESULT_CANCELED.
                if (iRet.equals(pic)) {
                    toExit(RESULT_CANCELED, intent, true);
                } else {
                    toExit(8196, intent, true);
                }
                break;
            default:
                SelectItem(v.getId()); // 设置选中
        }
    }

    private void initWidget() {

    }
}
