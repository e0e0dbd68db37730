/*
 * Management menu screen that forwards the extras it was started with to one of three screens:
 * device groups, accounts or orders. When the device-group screen returns, this screen closes as
 * well and passes that screen's result data back. Accounts and orders both use request code 1544,
 * which onActivityResult ignores.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;

public class AppDealerGroupList extends AppBaseActivity {
    private Bundle bundle;
    private TextView Dealertitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_dealer_group_list);

        parseBundle();

        initVal();
        initWidget();
    }

    private void initWidget() {
        Dealertitle = (TextView) findViewById(R.id.app_items_textView_title);
        Dealertitle.setText(getString(R.string.str_app_manage));
        findViewById(R.id.app_dev_group).setOnClickListener(m_onClick);

        findViewById(R.id.app_dev_user).setOnClickListener(m_onClick);
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_onClick);
        findViewById(R.id.app_order_manage).setOnClickListener(m_onClick);
    }

    private View.OnClickListener m_onClick = view -> DealerOnClick(view);

    private void parseBundle() {
        // May be null when the screen is started without extras; each menu entry then does
        // nothing.
        bundle = this.getIntent().getExtras();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the device-group screen uses 1538, so only its return closes this screen. The exit
        // always uses RESULT_CANCELED, whatever result that screen sent.
        if (requestCode == 1538) {
            toExit(RESULT_CANCELED, data, false);
        }
    }

    private void procOnClickBtnBarEdit() {
        if (bundle == null) {
            return;
        }
        Intent intent = new Intent(this, AppDevManage.class);

        intent.putExtras(bundle);
        toIntent(intent, true, 1538, true);

    }

    private void procOnClickUser() {
        if (bundle == null) {
            return;
        }
        Intent intent = new Intent(this, AppAccountManagement.class);

        intent.putExtras(bundle);
        // Accounts and orders share request code 1544, so their results cannot be told apart here.
        toIntent(intent, true, 1544, true);
    }

    private void procOnClickOrder() {
        if (bundle == null) {
            return;
        }
        Intent intent = new Intent(this, AppOrderManagement.class);

        intent.putExtras(bundle);
        toIntent(intent, true, 1544, true);
    }

    private void DealerOnClick(View view) {
        switch ( view.getId() )
        {
            // The left header button leaves without any result data.
            case R.id.app_items_imageButton_left:
                toExit(RESULT_CANCELED, false);
                break;
            case R.id.app_dev_group:
                procOnClickBtnBarEdit();
                break;
            case R.id.app_dev_user:
                procOnClickUser();
                break;
            case R.id.app_order_manage:
                procOnClickOrder();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /** 初始化值 */
    private void initVal()
    {

    }
}
