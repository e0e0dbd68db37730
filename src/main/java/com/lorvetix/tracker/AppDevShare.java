/*
 * Shows the accounts a device is shared with and lets the user share it with another account or
 * cancel a share. The device IMEI and display name come from the launch extras "devImei" and
 * "shtreName". Every reply arrives through httpCallback: a list reply fills sharemapList for
 * baseAdapter, while a successful add or delete shows a tip and reloads the list. Tapping a row
 * stores its position in Cancel_the_share_index and opens a confirm dialog, whose positive answer
 * sends the delete for that row's uuid.
 */
package com.lorvetix.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltarex.contxt;
import com.welveTo.AppBaseActivity;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.ViewHolder;
import com.util.sharemap;
import com.widget.CustomDialog;
import com.widget.IconTextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppDevShare extends AppBaseActivity {
    static final String TAG = "AppDevShare";
    private List<sharemap> sharemapList = null;
    private ListView listView = null;
    private TextView textView = null;
    private EditText editText = null;
    private TextView textView1 = null;
    private TextView textView2 = null;
    private     IconTextView iconTextView = null;
    private HttpWrap httpWrap = null;
    private Button button = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_dev_opt_share_dlg);

        initWidget();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public void initWidget(){
        textView2 = (TextView)findViewById(R.id.app_items_imageButton_left);
        textView1 = (TextView)findViewById(R.id.app_items_textView_Share_listview_items_title);
        textView1.setText(getString(R.string.str_msgdlg_Prompt));
        listView = (ListView) findViewById(R.id.setting_list);
        listView.setAdapter(baseAdapter);
        editText = (EditText) findViewById(R.id.app_items_textView_Share_value);
        textView = (TextView)findViewById(R.id.app_items_textView_Device_value) ;
        iconTextView = (IconTextView)findViewById(R.id.app_items_imageButton_right1);
        iconTextView.setText(R.string.actionbar_refresh);
        button = (Button)findViewById(R.id.button_commit_share);
        // getIntent().getExtras() is read without a null check here and in later handlers, so the
        // screen requires launch extras.
        textView.setText(getIntent().getExtras().getString("shtreName"));
        httpWrap = HttpWrap.getInstance(35,AppContext.GetServiceAddress(), m_app.getLangVal());
        // The first list request is sent as soon as the views are bound; its reply lands in the
        // default branch of httpCallback.
        httpWrap.share(getIntent().getExtras().getString("devImei"), httpCallback);

        listView.setEnabled(false);

        textView2.setOnClickListener(m_onClick);
        iconTextView.setOnClickListener(m_onClick);
        button.setOnClickListener(m_onClick);
    }
    private void procOnClick(View view) {
        switch (view.getId()) {

            case R.id.app_items_imageButton_left:
                // The back button leaves with result code 1296 and no data.
                toExit(1296,null,true);
                break;
            case R.id.app_items_imageButton_right1:
                // Refresh reloads the share list and clears the typed account.
                httpWrap.share(getIntent().getExtras().getString("devImei"), httpCallback);
                editText.setText("");
            break;
            case R.id.button_commit_share:
                if (regular_expression(editText.getText().toString(),"[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?")
                        || regular_expression(editText.getText().toString(),contxt.regex.mobileNumber)) {

                    New_sharing(getIntent().getExtras().getString("devImei"),editText.getText().toString());
                } else {
                    showTipDlg(getString(R.string.str_msgdlg_login_usr_invalid_email1));
                }
                break;

        }
    }

    private View.OnClickListener m_onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            procOnClick(view);
        }
    };

    private MyCallback httpCallback = new MyCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String f, Object data) {

            //调用成功了
            Log.i(TAG, "查询成功: "+data);
            // The tags "share_dev_to_uid" and "share_delete" confirm an add or a delete and
            // trigger a reload. Any other tag is taken as the list reply and cast to a list of
            // sharemap.
            if(f.equals("share_dev_to_uid")) {//判断添加是否成功
                Log.i(TAG, "onSuccess: 分享成功 "+data);
                showTipDlg(getString(R.string.str_msgdlg_success));
                httpWrap.share(getIntent().getExtras().getString("devImei"), httpCallback);

            }else  if(f.equals("share_delete")){//分享删除
                Log.i(TAG, "onSuccess: 取消分享成功 "+data);
                showTipDlg(getString(R.string.str_app_button_success));

                httpWrap.share(getIntent().getExtras().getString("devImei"), httpCallback);

            } else{

                sharemapList = (List<sharemap>) data;
                // A non-empty list shows the title row; an empty one hides it and tints the list
                // container instead.
                if(sharemapList.size()>0) {
                    textView1.setVisibility(View.VISIBLE);
                }else {
                    ((LinearLayout) findViewById(R.id.share_LinearLayout).findViewById(R.id.ListView_linearlayout)).setBackgroundColor(Color.parseColor("#eeeef3"));
                    textView1.setVisibility(View.GONE);
                }
                // notifyDataSetChanged makes getCount read the new list size and redraws the rows.
                baseAdapter.notifyDataSetChanged();

            }


        }

        @Override
        public void onFailure(String errno, Object call) {
            // Failures show a tip only when m_app has text for the error code.
            if(m_app.getErrorTips(errno) != null) {
                showTipDlg(m_app.getErrorTips(errno));
            }
        }

    };
    /**
     * This field is static, so the row index is shared by every instance of this screen. It is
     * read when the dialog is confirmed, against whichever list is current at that moment.
     */
    private static int  Cancel_the_share_index;
    /**
     * Dialog id that lets dialogClick recognize the cancel-share confirmation.
     */
    private static final int keycode_back = 40050;
    private BaseAdapter baseAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Reports zero rows until the first list reply arrives.
            return sharemapList == null?0:sharemapList.size();
        }

        @Override
        public Object getItem(int position) {
            return sharemapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder = null;
            if(view == null){
                if(sharemapList.size()>0) {

                    view = LayoutInflater.from(AppDevShare.this).inflate(R.layout.app_lis_corner_listview_share, viewGroup, false);

                }
                // The new row's two text views are cached in a ViewHolder stored in its tag, so
                // recycled rows skip the lookups.
                viewHolder = new ViewHolder();
                viewHolder.setTextView((TextView)view.findViewById(R.id.app_items_textView_Share_listview_items_uid));
                viewHolder.setTextView1((TextView)view.findViewById(R.id.app_items_textView_Share_listview_items));


                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)view.getTag();

            }
         //刷新
            viewHolder.getTextView().setText(sharemapList.get(position).getUid());
            // The listener is set on every bind so that a recycled row captures its current
            // position rather than the one it was first built for.
            viewHolder.getTextView1().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Cancel_the_share_index = position;
                    showConfirmDlg(keycode_back,getString(R.string.Sharing_tips),dialogClick);
                }
            });

            return view;
        }
    };
    private DialogInterface.OnClickListener dialogClick = new DialogInterface
            .OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            CustomDialog   mDlg = (CustomDialog) dialog;
            // Only the positive button of the dialog with id keycode_back sends the delete, using
            // the uuid of the row at Cancel_the_share_index.
            if(mDlg.getId() == keycode_back) {
                if(which == DialogInterface.BUTTON_POSITIVE) {

                    Log.i(TAG, "onSuccess: 确定分享成功 DID"+getIntent().getExtras().getString("devImei")+"UUID:"+sharemapList.get(Cancel_the_share_index).getUuid());
                    httpWrap.share_dl(getIntent().getExtras().getString("devImei"), httpCallback,sharemapList.get(Cancel_the_share_index).getUuid());

                }
            }
        }
    };
    private Boolean   regular_expression(String mEdit,String mVal){
        // The pattern is compiled on every call, and matches() requires the whole input to fit it,
        // not just a substring.
        Pattern mPattern = Pattern.compile(mVal);
        Matcher matcher = mPattern.matcher(mEdit);
        return matcher.matches();
    }
    private  void    New_sharing(String mIMEI,String mUID) {
        httpWrap.share_dev_to_uid(mIMEI,httpCallback,mUID);
    }
}
