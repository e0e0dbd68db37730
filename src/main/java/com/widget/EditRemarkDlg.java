/*
 * Activity shown as a dialog that collects one remark and returns it through toExit. The title and
 * button labels arrive as intent extras. The left button exits with no result data, and the right
 * button returns the typed text under ORDER_REMARK. Back-key releases and unhandled touches are
 * swallowed, so the buttons are the way to leave. The static m_instance holds the activity from
 * the end of onCreate until onDestroy.
 */
package com.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welveTo.AppBaseActivity;
import com.lorvetix.tracker.R;

public class EditRemarkDlg extends AppBaseActivity {

    /**
     * Holds the most recently created instance. onDestroy sets it to null without checking which
     * instance is being destroyed.
     */
    public static EditRemarkDlg m_instance = null;

    @BindView(R.id.dialogTitle)
    public TextView m_tvTitle = null;
    @BindView(R.id.dialogLeftBtn)
    public TextView m_tvLeft = null;
    @BindView(R.id.dialogRightBtn)
    public TextView m_tvRight = null;
    @BindView(R.id.dialogEdit)
    public EditText editRemark = null;

    private String m_szTitle = "";
    private String m_szLeft = "";
    private String m_szRight = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_edit_remark_dialog);
        // bind must follow setContentView, because it looks up the annotated views in the inflated
        // layout. It must also come before initWidget, which writes to those views.
        ButterKnife.bind(this);
        initVal();
        // Runs before initWidget so the labels are read before they are shown. Without any extras
        // the labels stay empty strings; a missing key sets that label to null, because
        // Bundle.getString returns null for absent keys.
        parserBundle();
        initWidget();

        m_instance = this;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back-key release that was not cancelled is reported as handled and never reaches the
        // default activity handling. Other keys go to super.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onDestroy() {
        m_instance = null;
        super.onDestroy();
    }

    private void initVal() {
        // A transparent window background leaves only the inflated layout visible over whatever
        // lies behind the window.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void parserBundle() {
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            m_szTitle = b.getString("editOneDlgTitle");
            m_szLeft = b.getString("editOneDlgLeft");
            m_szRight = b.getString("editOneDlgRight");
        }
    }

    private void initWidget() {
        m_tvTitle.setText(m_szTitle);
        m_tvLeft.setText(m_szLeft);
        m_tvRight.setText(m_szRight);

    }
    private Intent dlgfinishIntent() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        // The remark is read when the right button is clicked and returned even if it is empty.
        b.putString("ORDER_REMARK", editRemark.getText().toString());
        intent.putExtras(b);
        return intent;
    }

    @OnClick(R.id.dialogLeftBtn)
    public void OnClockLeftBtn() {
        toExit(258, null, false);
    }

    @OnClick(R.id.dialogRightBtn)
    public void OnClockRightBtn() {
        toExit(259, dlgfinishIntent(), false);
    }


    // Disable default action
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reporting every touch that reaches the activity as handled skips Activity's default
        // handling, such as finishing a dialog-styled activity on an outside touch.
        return true;
    }

}
