/*
 * Screen that asks the server to send an account-activation email to the user passed in the
 * "loginUsr" extra. It shows the address, sends the request once on open, and sends it again each
 * time the resend button is tapped. Both outcomes come back through one callback as a tip dialog.
 */
package com.lorvetix.tracker;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.Tools;

public class AppVerifyEmail extends AppBaseActivity {

    private HttpWrap httpWrap;
    private String m_szUsr;

    private MyCallback callback = new MyCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String tag, Object object) {
            int resources = R.string.activate_email_request_fail;

            // The reply counts as success only when validateErr returns "0". Any other code is
            // shown as a failure.
            String err = Tools.validateErr(String.valueOf(object));
            if("0".equals(err)) resources = R.string.activate_email_request_success;

            showTipDlg( getString(resources));
        }

        @Override
        public void onFailure(String tag, Object object) {

            showTipDlg( getString(R.string.activate_email_request_fail));
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_items_imageButton_left:
                    onBackPressed();
                    break;
                case R.id.send_mail_again:
                    httpWrap.email(m_szUsr, callback);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_verify_email);
        parserBundle();
        // When the user is missing, parserBundle has already started the exit, so setup and the
        // first request are skipped.
        if(m_szUsr == null || "".equals(m_szUsr)) return;
        initWidget();
        initVal();
    }

    private void parserBundle() {
        Bundle bundle = getIntent().getExtras();
        if(bundle.containsKey("loginUsr")) m_szUsr = bundle.getString("loginUsr");
        // An empty or absent user leaves the screen at once through onBackPressed.
        if(m_szUsr == null || "".equals(m_szUsr)) onBackPressed();
    }

    private void initWidget() {
        setTitle(R.string.activate_email);

        findViewById(R.id.app_items_imageButton_left).setOnClickListener(onClickListener);
        findViewById(R.id.send_mail_again).setOnClickListener(onClickListener);

        String html = getString(R.string.activate_email_detail);
        html += "&nbsp;&nbsp;<font color=\"#00a9f6\">";
        // onCreate only gets here with a non-empty user. Encoding it stops markup in the address
        // from being read as HTML by Html.fromHtml.
        html += m_szUsr == null ? null : TextUtils.htmlEncode(m_szUsr);
        html += "</font>";

        ((TextView)findViewById(R.id.mail_detail)).setText(Html.fromHtml(html));
    }

    private void initVal(){
        httpWrap = HttpWrap.getInstance(35,  AppContext.GetServiceAddress(), m_app.getLangVal());
        // The first send happens as soon as the screen opens, with no tap needed.
        httpWrap.email(m_szUsr, callback);
    }

    @Override
    public void onBackPressed(){
        // Back always closes with RESULT_CANCELED.
        toExit(RESULT_CANCELED,true);
    }
}
