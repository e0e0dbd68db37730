/*
 * Activity that lists the device's alarm clocks and lets the user toggle, delete, edit or add them
 * by sending device commands. It keeps two lists built from the query reply. all holds every clock
 * slot, and available holds only slots not flagged as new. The adapter shows available, and toSet
 * opens a new-flagged slot to add a clock. doSend stores a status in m_ihttpStatus before sending,
 * and the reply handlers use it: 0 is the "ALARM?" query, 1 is delete and -1 is the switch commit.
 * Results from the edit screen are merged back into both lists in onActivityResult.
 */
package com.lorvetix.tracker_old;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairList;
import com.util.Clock_old;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppAlarmClock extends com.welveTo.BaseCmdCacheActivity_old{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safety_zone_layout);
		super.parserBundle();
		initWidget();
		initVal();
	}
	
	private void initWidget() {
		((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.clock_title);
		com.widget.IconTextView iv = (com.widget.IconTextView) findViewById(R.id.app_items_imageButton_right);
		iv.setText(R.string.actionbar_refresh);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noCache();
			}
		});
		
	    listView = (com.widget.swipemenulistview.SwipeMenuListView) findViewById(R.id.safety_list);	
	}
	
	private void initVal() {
		
		// The header row moves every list position up by one, which is why clicks use position -
		// 1.
		listView.addHeaderView(getDiviView(1, R.color.z_gray));
		listView.addFooterView(getDiviView(1, R.color.z_gray));
		
		all = new ArrayList<>();
		available = new ArrayList<>();
		clockAdapter = new ClockAdapter();
		listView.setAdapter(clockAdapter);
		
		listView.setMenuCreator(new com.widget.swipemenulistview.SwipeMenuCreator() {
			
			@Override
			public void create(com.widget.swipemenulistview.SwipeMenu menu) {
				
				com.widget.swipemenulistview.SwipeMenuItem deleteItem = new com.widget.swipemenulistview.SwipeMenuItem(
						getApplicationContext());
				// The delete item has a red background and is 100 dp wide.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x3A, 0x2F)));
				deleteItem.setWidth(dp2px(100));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		});
		
		// 侧滑菜单删除
		listView.setOnMenuItemClickListener(new com.widget.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, com.widget.swipemenulistview.SwipeMenu menu, int index) {
				Log.i(TAG, "position = " + position);
				// The position is stored so that doSend(1) and the delete handling in onHttpFinish
				// can find the clock after the user confirms.
				item_position = position;
				showConfirmDlg(DELETE_CLOCK,
						getString(R.string.clock_delete_confirm), dialogClick);
			}
		});
		
		// 点击跳转
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header and size + 1 is the footer, so only positions 1 to size
				// map to clocks.
				if (position > 0 && position <= available.size()) {
					
					toSetClock(available.get(position -1));
				}
			}
		});
		
		listView.setVisibility(View.GONE);
		
		m_httpReq = new com.evraRex.SvrRequestParams(getApplicationContext());
		m_httpRspHdlr = new com.welveTo.BaseCmdCacheActivity_old.ResponseHandler();
	}

	@Override
	protected void onDialogClick(int id, int which) {
		
		super.onDialogClick(id, which);
		
		switch (id) {
		// DELETE_CLOCK has the same value as CLOCK_SET_REQUEST, but one is a dialog id and the
		// other a request code, so they never meet.
		case DELETE_CLOCK:
			if(DialogInterface.BUTTON_POSITIVE == which){
				
				doSend(1);
			}
			
			break;
			
		case SWITCH_CLOCK:
			if (DialogInterface.BUTTON_POSITIVE == which) {
				doSend(-1);
				
			} else {
				// The row's switch listener already changed the stored state. Declining flips it
				// back and redraws the list.
				available.get(item_position).setCswitch(!(available.get(item_position).isOpen()));
				clockAdapter.notifyDataSetChanged();
			}
			
			break;
		}
		
	}
	
	private void toSetClock(Clock_old clock_old) {
		
		Intent intent = new Intent(this, AppAlarmClockEdit.class);
		// The shared m_bundle is reused, so the edit screen gets the clock along with whatever
		// extras the bundle already holds.
		m_bundle.putParcelable(CLOCK_DATA, clock_old);
		intent.putExtras(m_bundle);
		toIntent(intent, true, CLOCK_SET_REQUEST, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit changes nothing.
		if (resultCode != RESULT_OK){
			return;
		}
		
		showPopup();
		deleteStutes();
		switch (requestCode) {
		case CLOCK_SET_REQUEST:
			// The returned clock replaces the entry in all that has the same cid. In available it
			// is removed if it came back flagged new, and replaced otherwise. If available has no
			// entry with that cid, the clock filled a free slot, so it is added and the list is
			// re-sorted.
			Clock_old c_new = data.getParcelableExtra(CLOCK_DATA);
			
			for (int i = 0; i < all.size(); i++) {
				
				if (all.get(i).getCid() == c_new.getCid()) {
					all.set(i, c_new);
					break;
				}
			}
			
			for (int i = 0; i < available.size(); i++) {
				
				if (available.get(i).getCid() == c_new.getCid()) {
					
					if (!(c_new.isNew_clock())) {
						
						available.set(i, c_new);
						
					} else {
						
						available.remove(i);
					}
					
					clockAdapter.notifyDataSetChanged();
					return;
				}
			}
			
			available.add(c_new);
			Collections.sort(available);
			clockAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		
	}

	private View getDiviView(int height, int res) {
		
		View view = new View(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp2px(height));
		view.setLayoutParams(params);
		view.setBackgroundResource(res);
		
		return view;
	}

	@Override
	protected void sure2Exit() {
		toExit(RESULT_OK, true);
	}

	@Override
	protected void noCache() {
		doSend(0);
	}

	@Override
	protected void hadCache() {
		refreshElRsp(false);
	}

	@Override
	protected void netRetry() {}

	@Override
	protected void netStart() {}

	@Override
	protected void netSuccess(String szContxt) {
		// Replies to switch commits skip the base success handling. Every reply still reaches
		// onHttpSuccess, which acts only on status -1.
		if(m_ihttpStatus != -1)
			super.netSuccess(szContxt);
		onHttpSuccess(szContxt);
	}


	@Override
	protected void netFinish() {
		onHttpFinish();
	}

	private void doSend(int httpStatus) {

		// The status is set before sending because the reply handlers decide by it what the reply
		// means.
		m_ihttpStatus = httpStatus;
		String szCmd = "";
		int resId = R.string.str_app_main_in_sending;

		if (m_ihttpStatus == 0) {

			resId = R.string.str_app_main_in_qureying;
			szCmd = "ALARM?";

		} else if(m_ihttpStatus == 1){

			// Deleting the clock with cid 4 sends "ALARM4#".
			szCmd = "ALARM" + available.get(item_position).getCid() + "#";
			
		} else if (m_ihttpStatus == -1) {
			
			szCmd = available.get(item_position).toCommitCmd();
		}

		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr,
				m_szDevDid, m_szDevProtocol, szCmd,
				"9", m_cmdVersion, m_szDevName,
				"20", m_httpRspHdlr);
		loadingDialogShow(getString(resId), false);
	}

	/**
	 * 
	 * tcp返回值处理
	 */
	private void onHttpFinish() {

		// A query reply rebuilds both lists and saves the reply.
		if (m_ihttpStatus == 0) {
			refreshElRsp(true);
			
		} else if(m_ihttpStatus == 1)
		{
			// If the delete reply has no "OK", both lists stay as they were.
			if (!m_szResponse.contains("OK")) {
				return;
			}
			showPopup();
			
			// The deleted cid is flagged new in all so toSet can reuse the slot. Only then is the
			// entry removed from available, because the loop reads it through item_position.
			for (Clock_old c : all) {
				
				if (c.getCid() == available.get(item_position).getCid()) {
					
					c.setNew_clock(true);
				}
			}
			
			available.remove(item_position);
			clockAdapter.notifyDataSetChanged();
			
		}else if(m_ihttpStatus == -1){
			
            // The success and failure tips for a switch commit are shown in onHttpSuccess, which
            // runs before this.
            if (m_szResponse.contains("OK")) {
				
				showPopup();
				
				return;
				
			} 
		}
	}

	private void onHttpSuccess(String response) {
		
		
		if (m_ihttpStatus == -1) {
			
			if (response.contains("OK")) {
				
				deleteStutes();
				showTipDlg(getString(R.string.str_app_setting_feedback_success));
				
			} else {
				
				showTipDlg(getString(R.string.str_app_setting_feedback_failed));
				
				// A failed commit flips the stored switch back, so the row again matches the
				// device.
				available.get(item_position).setCswitch(!(available.get(item_position).isOpen()));
				clockAdapter.notifyDataSetChanged();
			}
			
		}
	}

	private void refreshElRsp(boolean isHttp) {
		
		// available gets a new list while all is cleared in place. Items from index 2 on become
		// clocks, each built with its index plus one, so index 2 passes 3. Clocks flagged new go
		// only into all.
		available = new ArrayList<>();
		all.clear();
		
		DevPairList elDpl = new DevPairList(m_szResponse);
		List<String> data = elDpl.val();
		if (data != null ) {
			
			for (int i = 2; i < data.size(); i++) {
				
				Clock_old c = new Clock_old(data.get(i), i + 1);
				all.add(c);
				if (!c.isNew_clock()) {
					
					available.add(c);
				}
			}
		}
		
		// The reply is saved only when it came from the network, not when it came from the cache
		// in hadCache.
		if (isHttp) {
			saveStutes();
		}
		clockAdapter.notifyDataSetChanged();
	}
	
	public void toSet(View v) {
		
		// An empty all means no query has filled the slots yet.
		if (all == null || all.size() == 0) {
			
			showTipDlg(getString(R.string.query_fence_fail));
			return;
		}
		
		// The first slot flagged new opens the editor. If no slot is flagged new, every slot is in
		// use and the limit tip is shown.
		for (Clock_old clock : all) {
			
			if (clock.isNew_clock()) {
				
				toSetClock(clock);
				return;
			}
		}
		
		//超过最大上限，提示
		showTipDlg(getString(R.string.clock_upper_limit));
	}
	
	
	private class ClockAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			// The list is made visible once it has a clock and is never hidden again after the
			// GONE set in initVal.
			if (available.size() > 0) {
				
				listView.setVisibility(View.VISIBLE);
			}
			return available.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ClockHolder holder;
			if (convertView == null) {
				
				convertView = LayoutInflater.from(AppAlarmClock.this).inflate(R.layout.alarm_item_layout, null);
				holder = new ClockHolder(convertView);
				convertView.setTag(holder);
			} else {
				
				holder = (ClockHolder) convertView.getTag();
			}
			final Clock_old clock = available.get(position);
			holder.ctime.setText(clock.getCtime());
			String repeat = clock.getRepeat(getApplicationContext());
			// A non-empty repeat text "x" is shown as "(x)"; an empty one stays empty.
			if (!("".equals(repeat))) {
				
				repeat = "(" + repeat + ")";
			}
			holder.crepeat.setText(repeat);
			holder.cname.setText(clock.getTag() == null ? getString(R.string.clock_title) : clock.getTag());
			holder.switchView.setChecked(clock.isOpen());
			// setChecked above runs while a recycled row's old listener may still be attached. The
			// isUser check stops it from acting on that change.
			holder.switchView.setOnCheckedChangeListener(new com.widget.SwitchView.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(boolean isChecked, boolean isUser) {
					if (!isUser) {
						
						return;
					}
					// The state changes before confirmation; onDialogClick or onHttpSuccess flips
					// it back if the change is declined or fails.
					clock.setCswitch(isChecked);
					item_position = position;
					if (isChecked) {
						
						showConfirmDlg(SWITCH_CLOCK, getString(R.string.clock_open_confirm), dialogClick);
					} else {
						
						showConfirmDlg(SWITCH_CLOCK, getString(R.string.clock_close_confirm), dialogClick);
					}
				}
			});
			
			// The last row hides its divider, since the footer view already draws one there.
			if(position == available.size()-1){
				
				holder.divi.setVisibility(View.GONE);
				
			}else{
				
				holder.divi.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		private class ClockHolder{

			private View divi;
			private TextView ctime;
			private TextView crepeat;
			private TextView cname;
			private com.widget.SwitchView switchView;
			
			ClockHolder(View view) {
				
				divi = view.findViewById(R.id.clock_list_item_divi);
				switchView = (com.widget.SwitchView) view.findViewById(R.id.clock_switch);
				cname = (TextView) view.findViewById(R.id.clock_name);
				ctime = (TextView) view.findViewById(R.id.clock_time);
				crepeat = (TextView) view.findViewById(R.id.clock_repeat);
			}
		}
	}

	private com.widget.swipemenulistview.SwipeMenuListView listView;
	private ClockAdapter clockAdapter;
	private List<Clock_old> all;
	private List<Clock_old> available;
	/**
	 * Shared by the swipe delete, switch toggles, doSend and the reply handlers to find the clock
	 * in available being acted on.
	 */
	private int item_position = 0;
	public static final String CLOCK_DATA = "clock_data";
	private SvrRequestParams m_httpReq;
	private static final int CLOCK_SET_REQUEST = 1;
	private static final int DELETE_CLOCK = 1;
	private static final int SWITCH_CLOCK = 2;

}
