/*
 * Activity shown as a loading dialog with a title and a second line of text, both read from intent
 * extras under devDialogTitle and devDialogText. It has no buttons and returns no result.
 * m_instance holds the running instance from the end of onCreate.
 */
package com.widget;

import android.os.Bundle;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.lorvetix.tracker.R;

public class FileLoading extends AppBaseActivity {

    public static FileLoading m_instance = null;

    private TextView m_tvTitle = null;
    private TextView m_tvTitle1 = null;

    private String m_szTitle = "";
    private String m_szTitle1 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_file_loading);
        parserBundle();
        initWidget();
        m_instance = this;
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only while it still points to this instance, so destroying
        // an older instance does not wipe out a newer one that replaced it.
        if (m_instance == this) {
            m_instance = null;
        }
        super.onDestroy();
    }

    private void parserBundle() {
        // Without extras both texts stay empty, and a missing key sets that text to null.
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            m_szTitle = b.getString("devDialogTitle");
            m_szTitle1 = b.getString("devDialogText");
        }
    }

    private void initWidget() {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        m_tvTitle = (TextView) findViewById(R.id.dialogTitle);
        m_tvTitle.setText(m_szTitle);
        m_tvTitle1 = (TextView) findViewById(R.id.dialogTitle1);
        m_tvTitle1.setText(m_szTitle1);
    }
}
