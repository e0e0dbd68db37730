/*
 * Shows an options dialog for one device, offering modify, share, or a move to another group
 * chosen from the group names passed in the extras. Each choice closes the activity through
 * toExit, using an OPT_ACTION_MENU_* code as the result: move adds the chosen group index under
 * "positionGroup", share returns the launching intent, and back or the button return
 * OPT_ACTION_MENU_NONE. The "hide" and "hide1" extras hide h_layout and the share row and change
 * row backgrounds to match. GroupNameAdapter lists the names and marks the current group, which
 * cannot be picked.
 */
package com.lorvetix.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.AppBaseFragmentActivity;

import java.text.DecimalFormat;

public class AppDevOptMenuDlg extends AppBaseFragmentActivity {
	private static final String TAG = "AppDevOptMenuDlg";

	// 操作
	public static final int OPT_ACTION_MENU_MODIFY = 0x00;// 修改、编辑
	public static final int OPT_ACTION_MENU_MOVE = 0x01;// 移动
	public static final int OPT_ACTION_MENU_NONE = 0X02;// none
	public static final int OPT_ACTION_MENU_SHAIE = 0X03;// 自我分享
	private Button m_btn;
	private ListView m_lvMove;
	private RelativeLayout m_rlModify, m_rlShare, m_rlMove;
	private ImageView m_ivMove;
	private GroupNameAdapter m_adapter;

	private String[] m_aryGroupName;
	private int m_iGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_dev_opt_menu_dlg);

		parserBundle();
		initWidget();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (!event.isCanceled())) {
			toExit(OPT_ACTION_MENU_NONE,null,false);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Looked up in parserBundle, which runs after setContentView, and reused by initWidget to set
	 * its background.
	 */
	private LinearLayout h_layout = null;
	private void parserBundle() {
		Bundle bundle = getIntent().getExtras();
		if (null == bundle)
			throw new IllegalStateException("(null == bundle)" + TAG);

		m_aryGroupName = bundle.getStringArray("groupNameAry");
		if (null == m_aryGroupName)
			throw new IllegalStateException("(null == m_aryGroupName)" + TAG);

		m_iGroup = bundle.getInt("positionGroup");
		h_layout = (LinearLayout) findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_move_rl_hide);
		// getBoolean returns false for a missing key, so h_layout stays visible unless "hide" is
		// set.
		if(bundle.getBoolean("hide")){
			h_layout.setVisibility(View.GONE);
		}else{
			h_layout.setVisibility(View.VISIBLE);
		}
		hide = bundle.getBoolean("hide");
		hide1 = bundle.getBoolean("hide1");
	}
	private boolean hide = false;
	private boolean hide1 = false;
	private void initWidget() {
		m_rlModify = (RelativeLayout) findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_modify_rl);
		m_rlShare = (RelativeLayout) findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_share_rl);
		m_rlMove = (RelativeLayout) findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_move_rl);
		m_ivMove = (ImageView) findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_move_rl_img);
		m_lvMove = (ListView) findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_listView);
		m_btn = (Button) findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_btn);
		// With the share row hidden, m_rlModify gets the single-item background when "hide" is
		// also set; otherwise h_layout gets the last-item background.
		if(hide1){
			m_rlShare.setVisibility(View.GONE);
			if(hide){
				m_rlModify.setBackground(getDrawable(R.drawable.item_preference_single));
			}
			else{
				h_layout.setBackground(getDrawable(R.drawable.item_preference_last));
			}
		}
		m_rlModify.setOnClickListener(m_onClick);
		m_rlMove.setOnClickListener(m_onClick);
		m_btn.setOnClickListener(m_onClick);
		m_rlShare.setOnClickListener(m_onClick);

		initList();
	}

	private void initList() {
		m_adapter = new GroupNameAdapter(this, m_aryGroupName, m_iGroup);
		m_lvMove.setAdapter(m_adapter);
		m_lvMove.setOnItemClickListener(m_lstItemClick);
		// The move list starts hidden, and procOnClickMove toggles it.
		m_lvMove.setVisibility(View.GONE);
	}

	private View.OnClickListener m_onClick = (view) -> procOnClick(view);

	private void procOnClick(View view) {
		switch (view.getId()) {
		case R.id.app_dev_opt_menu_dlg_rl_ll_modify_rl:
			toExit(OPT_ACTION_MENU_MODIFY,null,false);
			break;
		case R.id.app_dev_opt_menu_dlg_rl_ll_move_rl:
			procOnClickMove();
			break;
		case R.id.app_dev_opt_menu_dlg_rl_ll_btn:
			toExit(OPT_ACTION_MENU_NONE,null,false);
			break;
		case R.id.app_dev_opt_menu_dlg_rl_ll_share_rl:
			// Share returns the launching intent, so the caller gets its own extras back.
			toExit(OPT_ACTION_MENU_SHAIE,getIntent(),false);
			break;
		}
	}

	private void procOnClickMove() {
		// The arrow switches between right and down to match whether the list is shown.
		if (m_lvMove.isShown()) {
			m_ivMove.setImageResource(R.mipmap.arrow_indicator_right);
			m_lvMove.setVisibility(View.GONE);
		} else {
			m_ivMove.setImageResource(R.drawable.arrow_indicator_down);
			m_lvMove.setVisibility(View.VISIBLE);
		}
	}

	private AdapterView.OnItemClickListener m_lstItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping the current group does nothing and leaves the list open.
			if (position == m_adapter.m_iCurGroup)
				return;

			procOnLstItemClick(parent, view, position, id);
		}
	};

	private void procOnLstItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent in = new Intent(this, AppDevManage.class);
		Bundle bundle = new Bundle();
		// The row position is the group index, because adapter rows map one to one onto
		// m_aryGroupName.
		bundle.putInt("positionGroup", position);
		in.putExtras(bundle);
		toExit(OPT_ACTION_MENU_MOVE, in, false);
	}

	final class GroupNameAdapter extends BaseAdapter {
		private Context m_cxt;
		private int m_iCurGroup;
		private String[] m_lstGroupName;

		private GroupNameAdapter(Context ctx, String[] lstName, int iCurGroup) {
			m_cxt = ctx;
			m_lstGroupName = lstName;
			m_iCurGroup = iCurGroup;
		}

		@Override
		public int getCount() {
			return m_lstGroupName.length;
		}

		@Override
		public Object getItem(int position) {
			return m_iCurGroup;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; the index, name, icon and colour are all set below, so no
			// stale values remain.
			if (null == convertView) {
				convertView = LayoutInflater.from(m_cxt).inflate(R.layout.group_name_list_item, null);
			}

			// One-based index padded to two digits: position 0 gives "01" and position 11 gives
			// "12"; position 99 gives "100".
			String szIndex5 = new DecimalFormat("00").format(position + 1);
			((TextView) convertView.findViewById(R.id.group_list_item_view_textView_index)).setText(szIndex5);

			TextView txvName = (TextView) convertView.findViewById(R.id.group_list_item_view_textView_name);
			txvName.setText(m_lstGroupName[position]);

			ImageView imgCheckIcon = (ImageView) convertView.findViewById(R.id.group_list_item_view_img_check_icon);
			// The current group shows the check icon with gainsboro text, and every other row
			// hides the icon and uses half_transparent text.
			if (position == m_iCurGroup) {
				imgCheckIcon.setVisibility(View.VISIBLE);
				txvName.setTextColor(getResources().getColor(R.color.gainsboro));
			} else {
				imgCheckIcon.setVisibility(View.GONE);
				txvName.setTextColor(getResources().getColor(R.color.half_transparent));
			}
			return convertView;
		}
	}
}
