/*
 * Shows a single help screen. It has a title bar with the user-help title, an image from
 * R.mipmap.boot set as the boot view's background, and a back button that closes the screen with
 * result code 1. initVal does nothing.
 */
package com.lorvetix.tracker;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.widget.IconTextView;

public class ItemDeviceboot extends AppBaseActivity {
    private View.OnClickListener m_onClick = v -> procOnClick(v);
    private TextView title_view = null;
    private View boot = null;
    private IconTextView left_title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_device_boot);
        initWidget();
        initVal();
    }

    private void initWidget() {
        left_title = (IconTextView) findViewById(R.id.app_items_imageButton_left);
        title_view = (TextView) findViewById(R.id.app_items_textView_title);
        boot = findViewById(R.id.boot);
        title_view.setText(getString(R.string.str_app_setting_Userhelp));
        left_title.setOnClickListener(m_onClick);
        // The picture is set as a background, so it is stretched to the boot view's bounds.
        boot.setBackgroundResource(R.mipmap.boot);
    }

    private void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.app_items_imageButton_left:
                // Result code 1 is passed to toExit, as in the common-problem help screen.
                toExit(1, null, true);
                break;
        }
    }

    private void initVal() {

    }

}
