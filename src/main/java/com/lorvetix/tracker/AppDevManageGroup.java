/*
 * Lets the user add, rename and delete device groups. The group list arrives in the launching
 * intent's extras and is shown in a swipe-menu list, and each change goes to the server through
 * HttpWrap. Add and rename open a one-line edit dialog through launchEditGroupName; its result
 * comes back through onActivityResult to procOnResultEditOneLine, which sends POST or PUT. Delete
 * asks for confirmation first and then sends DELETE. A successful group call with errorcode 0
 * triggers a list request, whose result replaces groupList and the adapter data, and leaving the
 * screen writes groupList back into the incoming bundle for AppDevManage.
 */
package com.lorvetix.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.SwipeAdapter;
import com.welveTo.AppBaseActivity;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.Group;
import com.widget.CustomDialog;
import com.widget.IconTextView;
import com.widget.swipemenulistview.SwipeMenu;
import com.widget.swipemenulistview.SwipeMenuCreator;
import com.widget.swipemenulistview.SwipeMenuItem;
import com.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDevManageGroup extends AppBaseActivity {

	private final String TAG = "AppDevManageGroup";
	private HttpWrap httpWrap;
	/**
	 * Action code for adding; launchEditGroupName tests 0 == action to pick the add title, so this
	 * value has to stay 0.
	 */
	public static final int HTTP_DMG_ADD = 0;
	private static final int HTTP_DMG_MODIFY = 2;
	/**
	 * Dialog id passed to showConfirmDlg and matched in dialogClick to recognise the delete
	 * confirmation.
	 */
	public static final int dialogClick_yes = 110;
	private ArrayList<Group> groupList;
	private LinearLayout m_llAdd;
	private RelativeLayout m_rlAdd;
	private SwipeMenuListView m_lv;
	private IconTextView m_btnLeft;
	private SwipeAdapter m_adapter;
	private ImageView m_ivTutorial;
	/**
	 * m_iAction holds HTTP_DMG_ADD or HTTP_DMG_MODIFY and m_iGroup the row index (-1 for add),
	 * kept from opening the edit dialog until its result arrives.
	 */
	private int m_iAction, m_iGroup;
	/**
	 * Kept so toExitManageGroup can send the incoming extras back with the updated list.
	 */
	private Bundle m_bundle = null;

	/**
	 * Row picked for deletion, stored on swipe so the later confirm callback knows which group to
	 * delete.
	 */
	public int position_yes = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_dev_manage_group);

		// Order matters: parserBundle fills groupList, initVal builds the adapter from it, and
		// initWidget attaches that adapter to the list.
		parserBundle();
		initVal();
		initWidget();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The tutorial shows once: the preference defaults to true and is cleared the first time
		// the window gains focus while the list has at least one row.
		if (hasFocus && m_app.getBoolVal4Key("SPKEY_APP_DEV_MANAGE_GROUP", true)
			&& m_adapter.getCount() > 0) {
			m_app.setBoolVal4Key("SPKEY_APP_DEV_MANAGE_GROUP", false);
			showTutorial(true, R.mipmap.tutorial_app_swipe_list);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A back release that was not cancelled returns the edited list through toExitManageGroup
		// and is consumed, so the base class does not handle it as well.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (!event.isCanceled())) {
			toExitManageGroup(-1);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1322:
			procOnResultEditOneLine(resultCode, data);
			break;
		default:
			break;
		}
	}

	private void parserBundle() {
		Intent in = getIntent();
		// Launching without extras throws, because groupList and the exit bundle both come from
		// them.
		if (null == (m_bundle = in.getExtras()))
			throw new IllegalStateException("AppDevManageGroup m_bundle no null when launch from AppDevManage.class");

		groupList = m_bundle.getParcelableArrayList("devList");
	}

	private void initVal() {
		// The HTTP helper gets the service address and the current language; the adapter is built
		// on groupList itself.
		httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
		m_adapter = new SwipeAdapter(this, groupList);
	}

	private void initWidget() {
		// 新手引导初始化
		m_ivTutorial = (ImageView) findViewById(R.id.app_dev_manage_group_tutorial_image_view);
		m_btnLeft = (IconTextView) findViewById(R.id.app_items_imageButton_left);
		((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.str_app_manage_group);

		m_llAdd = (LinearLayout) findViewById(R.id.app_dev_manage_group_sub_rl_ll_add);
		m_rlAdd = (RelativeLayout) findViewById(R.id.app_dev_manage_group_sub_rl_ll_add_rl);
		// 控件ListView初始化、设置 adapter、滑动删除监听
		m_lv = (SwipeMenuListView) findViewById(R.id.app_dev_manage_group_sub_rl_list_view);
		m_lv.setAdapter(m_adapter);
		m_lv.setBackgroundColor(getResources().getColor(R.color.es_theme_item));
		m_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the modify item and any other index the delete item, matching the
				// order in which create adds them.
				if (index == 0)
					pronOnRightItemClickLeft(position);
				else
					pronOnRightItemClickRight(position);
			}
		});

		// 滑动删除、修改框
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// Each row gets two 80dp buttons, modify first and delete second.
				openItem.setWidth(dp2px(80));
				openItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x9D, 0x01)));
				openItem.setTitleSize(dp2px(9));
				openItem.setTitleColor(Color.WHITE);
				openItem.setTitle(getString(R.string.str_dev_opt_menu_modify));
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setWidth(dp2px(80));
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x3A, 0x2F)));
				deleteItem.setTitleSize(dp2px(9));
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitle(getString(R.string.str_dev_opt_menu_del));
				menu.addMenuItem(openItem);
				menu.addMenuItem(deleteItem);
			}
		};
		m_lv.setMenuCreator(creator);

		m_ivTutorial.setOnClickListener(m_OnClickListener);
		m_btnLeft.setOnClickListener(m_OnClickListener);
		m_llAdd.setOnClickListener(m_OnClickListener);
		m_rlAdd.setOnClickListener(m_OnClickListener);

		showTipDlg(getString(R.string.str_edit_one_line_title_edit_Grouping_title));
	}

	// 展示新手教程
	private void showTutorial(boolean show, int backgroud) {
		if (show) {
			m_ivTutorial.setKeepScreenOn(true);
			m_ivTutorial.setVisibility(View.VISIBLE);
			m_ivTutorial.setBackgroundResource(backgroud);
		} else {
			m_ivTutorial.setKeepScreenOn(false);
			m_ivTutorial.setVisibility(View.GONE);
		}
	}

	public void launchEditGroupName(int action, int position) {
		m_iAction = action;
		m_iGroup = position;
		String groupName = "";
		// Positions outside the list, such as -1 for add, leave the prefilled name empty.
		if (position >= 0 && position < groupList.size())
			groupName = groupList.get(position).getJname();
		launchEditOneLineDlg(this, getString(0 == action ? R.string.str_app_manage_group_add : R.string.str_app_manage_group_edit),
				getString(R.string.str_edit_one_line_title_edit_group_tip),
				getString(R.string.str_edit_one_line_title_edit_group_hint),
				groupName,
				getString(R.string.str_edit_one_line_btn_left_cancel),
				getString(R.string.str_edit_one_line_btn_right_ok));
	}

	private void procOnResultEditOneLine(int resultCode, Intent data) {
		Log.i("AppDevManageGroup", "procOnResultEditOneLine(" + resultCode + ") -> Entry");
		do {
			// Only result code 259 with data goes on; other results break out of the
			// do-while(false), which serves as an early exit so the exit log always runs.
			if (259 != resultCode)
				break;
			if (null == data)
				break;

			String szGroup = "";
			Bundle extras = data.getExtras();
			if (extras.containsKey("editOneDlgDetails")) {
				szGroup = extras.getString("editOneDlgDetails");
				// A name made only of spaces counts as empty, e.g. "   " becomes "" and shows a
				// tip, while a name like " a " is sent with its spaces kept.
				if (szGroup.replaceAll(" ", "").equals(""))
					szGroup = "";
				Log.i("AppDevManageGroup", "szGroup = " + szGroup);
			}

			if (null == szGroup || szGroup.equals("")) {
				showTipDlg(getString(R.string.str_edit_one_line_title_edit_group));
				break;
			}

			switch (m_iAction) {
			case HTTP_DMG_ADD:
				// Names longer than 16 characters (String.length, in UTF-16 units) only show a
				// tip; for example a 17-character name sends nothing.
				if (szGroup.length() <= 16) {
					loadingDialogShow(getString(R.string.str_app_manage_group_name_add_tip), false);
					httpWrap.group(szGroup, httpCallback, "POST");
				} else {
					showTipDlg(getString(R.string.group_name));
				}
				break;
			case HTTP_DMG_MODIFY:
				if (szGroup.length() <= 16) {
					loadingDialogShow(getString(R.string.str_app_manage_group_name_update_tip), false);
					// PUT sends the new name together with the old name, which is read from
					// groupList at m_iGroup at the moment the result is handled.
					httpWrap.group(szGroup, groupList.get(m_iGroup).getJname(), httpCallback, "PUT");
				} else {
					showTipDlg(getString(R.string.group_name));
				}
				break;
			default:
				break;
			}
		} while (false);

		Log.i("AppDevManageGroup", "procOnResultEditOneLine(" + resultCode + ") -> Exit");
	}

	private MyCallback httpCallback = new MyCallback() {
		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(String processName, Object obj) {
			loadingDialogDismiss();
			// The failure message is shown only when the app has an error tip for this process
			// name; the loading dialog is dismissed either way.
			if (null != m_app.getErrorTips(processName)) {
				showTipDlg(m_app.getErrorTips(processName));
			}
		}

		@Override
		public void onSuccess(String processName, Object obj) {
			loadingDialogDismiss();
			JSONObject json;
			switch (processName) {
			// A list response replaces groupList and the adapter data, so a later exit returns
			// this refreshed list.
			case "list":
				groupList = (ArrayList<Group>) obj;
				m_adapter.setGroupData(groupList);
				Toast.makeText(AppDevManageGroup.this, getString(R.string.str_app_main_device_list_refresh_succeed), Toast.LENGTH_SHORT).show();
				break;
			case "group":
				try {
					json = new JSONObject(obj.toString());
					// Errorcode 0 triggers a list refresh with a new loading dialog, since the
					// earlier one was dismissed above; any other code just leaves the dialog
					// closed, and a parse error is only printed.
					if (0 == json.getInt("errorcode")) {
						loadingDialogShow(getString(R.string.str_app_manage_edit_dev_name_ind_tip), false);
						httpWrap.list(httpCallback);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	// button点击事件监听
	private View.OnClickListener m_OnClickListener = (view) -> procOnClick(view);

	// 消息弹框点击监听
	private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			CustomDialog dlg = (CustomDialog) dialog;

			switch (dlg.getId()) {
			case dialogClick_yes:
				// Only the positive button deletes, using the row saved in position_yes.
				if (DialogInterface.BUTTON_POSITIVE == which) {
					loadingDialogShow(getString(R.string.str_app_manage_group_name_del_tip), false);
					httpWrap.group(groupList.get(position_yes).getJname(), httpCallback, "DELETE");
				}
				break;
			}
		}
	};

	private void procOnClick(View view) {
		switch (view.getId()) {
		case R.id.app_dev_manage_group_tutorial_image_view:
			showTutorial(false,0);
			break;
		case R.id.app_items_imageButton_left:
			toExitManageGroup(-1);
			break;
		case R.id.app_dev_manage_group_sub_rl_ll_add:
		case R.id.app_dev_manage_group_sub_rl_ll_add_rl:
			// -1 marks an add, which has no existing row to prefill.
			launchEditGroupName(HTTP_DMG_ADD, -1);
			break;
		}
	}

	private void pronOnRightItemClickLeft(int position) {
		launchEditGroupName(HTTP_DMG_MODIFY, position);
	}

	private void pronOnRightItemClickRight(int position) {
		position_yes = position;
		showConfirmDlg(dialogClick_yes, getString(R.string.str_edit_one_line_title_edit_Grouping_confirm), dialogClick);
	}

	private void toExitManageGroup(int result) {
		Intent in = new Intent(this, AppDevManage.class);
		// groupList goes back into the original extras under the same "devList" key, so
		// AppDevManage receives the edited list; both exit paths pass -1 as the result.
		m_bundle.putParcelableArrayList("devList",groupList);
		in.putExtras(m_bundle);
		toExit(result, in, true);
	}
}
