/*
 * Dialog-style screen that shows the group names passed in the "group" extra and hands the chosen
 * name back to the caller under the "gname" key. Tapping a row returns that name. In add mode
 * (Bundle_type 0 or absent), a button also opens a one-line editor whose non-blank text is
 * returned as a new group name. Any non-zero Bundle_type switches to move mode, which changes the
 * title, hides the add button and uses a different result code. parseBundle must run before
 * initWidget, which reads bundle_type.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welveTo.AppBaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AppDevAddGroupDlg extends AppBaseActivity {

    public LocalBroadcastManager localBroadcastManager;
    private View.OnClickListener m_onClick = view -> procOnClick(view);

    /**
     * Reads groupList directly, so the "group" extra must be present before the list gets its
     * adapter. getItem is not used and returns null.
     */
    private BaseAdapter groupAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return groupList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Recycled rows are reused, and every field is set again below so no old values
            // remain.
            if (convertView == null)
                view = LayoutInflater.from(AppDevAddGroupDlg.this).inflate(
                        R.layout.group_name_list_item, null);
            else
                view = convertView;
            TextView TextViewIndex = (TextView) view
                    .findViewById(R.id.group_list_item_view_textView_index);
            DecimalFormat df = new DecimalFormat("00");
            // Numbering starts at 1 and is padded to two digits: position 0 shows "01" and
            // position 11 shows "12". Past 99 it grows to three digits.
            TextViewIndex.setText(df.format(position + 1));
            TextViewIndex.setTextColor(Color.BLACK);
            TextViewIndex.setTypeface(Typeface.DEFAULT);

            TextView TextViewName = (TextView) view
                    .findViewById(R.id.group_list_item_view_textView_name);
            TextViewName.setText(groupList.get(position));
            TextViewName.setTextColor(Color.BLACK);
            TextViewName.setTypeface(Typeface.DEFAULT);

            ImageView CheckIcon = (ImageView) view
                    .findViewById(R.id.group_list_item_view_img_check_icon);
            // Rows never show the check icon in this dialog.
            CheckIcon.setVisibility(View.GONE);
            return view;
        }
    };

    private ArrayList<String> groupList = null;

    private int bundle_type = 0;
    private ListView group_list = null;
    private RelativeLayout container = null;
    private TextView add_group_click = null;
    private TextView title_addDevice = null;
    private RelativeLayout the_parent_container = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_dev_addgroup_dlg);

        parseBundle();

        initWidget();
    }

    @Override
    public void onBackPressed() {
        // Back returns result code 1368 with no data in either mode, so the caller gets no group
        // name.
        toExit(1368, null, false);
    }

    private void initWidget() {
        title_addDevice = (TextView) findViewById(R.id.title_addDevice);

        container = (RelativeLayout) findViewById(R.id.container);
        the_parent_container = (RelativeLayout) findViewById(R.id.the_parent_container);
        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        Point point = new Point();
        d.getSize(point);
        int width = point.x;// 獲取屏幕的寬
        int height = point.y;// 獲取屏幕的高
        ViewGroup.LayoutParams lp = the_parent_container.getLayoutParams();
        // The dialog takes three quarters of the screen height and five sixths of its width.
        // Example: a 1080 by 1920 screen gives 900 wide and 1440 high, with integer division
        // rounding each part down.
        lp.height = (height / 2) + (height / 4);
        lp.width = (width / 2) + (width / 3);
        the_parent_container.setLayoutParams(lp);

        group_list = (ListView) findViewById(R.id.add_dev_group_list);
        group_list.setFastScrollEnabled(true);
        group_list.setAdapter(groupAdapter);
        group_list.setOnItemClickListener((parent, view, position, id) ->
                On_toExit(groupList.get(position)));

        add_group_click = (TextView) findViewById(R.id.add_group_click);
        add_group_click.setOnClickListener(m_onClick);

        // Move mode hides the add button, so only list taps can return a name there.
        if (bundle_type != 0) {
            title_addDevice.setText(getString(R.string.str_dev_move_group_title));
            add_group_click.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if ( requestCode == 1322 )
            procOnResultEditOneLine(resultCode, data);
    }

    private void procOnResultEditOneLine(int resultCode, Intent data) {

        // Only result code 259 that carries data is treated as a finished edit; any other result
        // is dropped silently.
        if ( 259 != resultCode || data == null )
            return;

        Bundle bundle = data.getExtras();
        String strDetail = "";

        if ( bundle.containsKey( "editOneDlgDetails" ) )
        {
            strDetail = bundle.getString( "editOneDlgDetails" );
            // Text made only of spaces counts as empty: "   " becomes "".
            if ( strDetail.replaceAll(" ", "").equals("") )
            {
                strDetail = "";
            }
        }

        if ( strDetail == null || strDetail.equals("") )
        {

            // Empty names are not returned. A tip dialog is shown and this screen stays open.
            showTipDlg(getString(R.string.str_edit_one_line_title_edit_group));
        } else
            On_toExit(strDetail);
    }

    public void On_toExit(String name) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("gname", name);
        intent.putExtras(bundle);
        // Uses result code 1368 in add mode and 1537 in move mode.
        toExit(bundle_type == 0 ? 1368 : 1537, intent, false);
    }

    private void procOnClick(View view) {
        if (view.getId() == R.id.add_group_click) {
            // Opens the one-line editor with an empty starting text, a group title and hint, and
            // cancel and confirm labels.
            launchEditOneLineDlg(this, getString(R.string.str_app_manage_group_add)
                    , getString(R.string.str_edit_one_line_title_edit_group_tip)//添加分组
                    , getString(R.string.str_edit_one_line_title_edit_group_hint)
                    , ""
                    , getString(R.string.str_edit_one_line_btn_left_cancel)//取消
                    , getString(R.string.str_edit_one_line_btn_right_ok)//确定
            );
        }
    }

    private void parseBundle() {

        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null)
            return;
        if (bundle.containsKey("group")) {
            // If the key is absent, groupList stays null.
            groupList = (ArrayList<String>) bundle.getStringArrayList("group");
        }

        if (bundle.containsKey("Bundle_type")) {
            bundle_type = bundle.getInt("Bundle_type");
        }
    }

}
