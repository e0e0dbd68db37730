/*
 * Shows the parent activity's push messages in a pull-to-refresh ListView, with an optional header
 * row for an expiry notice that appears only while the file "expire.push" exists in the app's
 * files directory. Widgets and the adapter are built once, the first time the tab becomes visible.
 * A broadcast receiver registered in onActivityCreated reloads the list, and so does swipe
 * refresh, through an AsyncTask. switchStatus toggles an edit mode that shows a bar of select,
 * mark-read and delete buttons. The header's selection state lives in its view tag as a Boolean.
 */
package com.lorvetix.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetix.tracker.AppContext;
import com.lorvetix.tracker.R;
import com.zalneren.DbManger;
import com.util.Tools;
import com.util.pushMsg;
import com.util.timeConversion;
import com.widget.DialogButton;
import com.widget.IconTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppMoreInfoTabPush extends Fragment {

	private static final String TAG = "AppMoreInfoTabPush";

	/**
	 * Header view for the expiry entry, built only by createHeader; its tag holds a Boolean that
	 * is true while the header is selected in edit mode.
	 */
	private View heander;

	/**
	 * Factory that stores arg as the fragment's arguments so they survive recreation.
	 */
	public static AppMoreInfoTabPush newInstance(Bundle arg) {
		Log.i(TAG, "newInstance(" + arg + ")->Entry");
		AppMoreInfoTabPush fragment = new AppMoreInfoTabPush();
		fragment.setArguments(arg);

		Log.i(TAG, "newInstance()->Exit");
		return fragment;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onActivityCreated, so this relies on that method
		// having run on the same activity.
		m_parentAct.unregisterReceiver(m_Rece);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView()->Entry");
		View v = null;
		// Without a container no view is inflated and null is returned.
		if (container != null) {
			v = inflater.inflate(R.layout.app_more_info_tab_push, container,
					false);

			Log.i(TAG, "onCreateView()->Exit");
		}
		return v;
	}

	// widgets are initialised the first time the tab becomes visible
	private boolean firstHint = true;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// firstHint limits setup to the first visible hint. initListView reads m_parentAct, so
		// onActivityCreated must already have run, and getView() must return the inflated layout.
		if (firstHint && isVisibleToUser) {
			Log.i(TAG, "setUserVisibleHint...");
			firstHint = false;
			m_tC = new timeConversion();
			initWidget(getView());
			initListView();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated(" + savedInstanceState + ")->Entry");
		super.onActivityCreated(savedInstanceState);
		// The fragment depends on AppMoreInfoTab methods such as getPushMsgList, refreshNotify and
		// toPushMsgDetails, so any other host activity fails this cast.
		m_parentAct = (AppMoreInfoTab) getActivity();
		if (m_parentAct == null)
			throw new IllegalStateException(
					"Parent's Activity null in [AppMoreInfoTabPush]");
		// Both actions lead to the same reload in PushRefreshReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorvetix.tracker.push2tab");
		filter.addAction("com.lorvetix.tracker.pushReaded2history");
		m_Rece = new PushRefreshReceiver();
		m_parentAct.registerReceiver(m_Rece, filter);
		Log.i(TAG, "onActivityCreated(" + savedInstanceState + ")->Exit");
	}

	private void initWidget(View view) {
		Log.i(TAG, "initWidget()->Entry");
		m_lv = (ListView) view
				.findViewById(R.id.app_more_info_tab_push_pull_to_refresh_list_view);
		m_optPush = (LinearLayout) view.findViewById(R.id.opt_push_record);

		m_refresh = (SwipeRefreshLayout) view
				.findViewById(R.id.app_fragment_info_tab_listview_swipe);
		// The spinner started by the swipe is stopped only in TabPushGetDataTask.onPostExecute.
		m_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new TabPushGetDataTask().execute();
			}
		});
		Log.i(TAG, "initWidget()->Exit");
	}

	private void initListView() {
		m_lv.setDrawSelectorOnTop(true);
		m_lv.setSelector(R.drawable.listview_ripple_bg);
		// The header is added before setAdapter, so the list wraps the adapter. Row 0 is then the
		// header, and click ids are data indexes: tapping the third row gives position 2 and id 1,
		// which is m_data.get(1).
		expirePushInfo();
		m_adapter = new tabPushAdapter();
		m_adapter.updateData(m_parentAct.getPushMsgList());
		m_lv.setAdapter(m_adapter);
		m_lv.setDivider(null);
		m_lv.setOnItemClickListener(m_lstItemClick);
		m_lv.setOnItemLongClickListener(m_lstLongItemClick);
	}

	// 过期推送
	private File expireFile;

	private void expirePushInfo() {
		// Only the file's presence decides whether the header exists, and its last-modified time
		// becomes the header's timestamp.
		expireFile = new File(m_parentAct.getFilesDir() + "/expire.push");
		Log.i(TAG, "file:" + expireFile.getAbsolutePath() + ",exists："
				+ expireFile.exists());
		if (expireFile.exists()) {
			m_lv.addHeaderView(createHeader(expireFile.lastModified()));
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The header's tag is read only when the expire file exists, because only then was the
			// header built and tagged.
			boolean isheaderSel = false;
			if (expireIsExpire()) {
				isheaderSel = (boolean) heander.getTag();
			}
			switch (v.getId()) {
			// invert checks every unread message and unchecks every read one, whatever was checked
			// before; the header's radio flips.
			case R.id.select_invert:
				if (m_adapter.m_data != null) {
					m_adapter.invert();
				}
				if (expireIsExpire()) {
					((IconTextView) heander
							.findViewById(R.id.push_history_item_index_textView))
							.showText(
									R.dimen.font_size_extra_large,
									isheaderSel ? R.string.radio_turn_off
											: R.string.radio_turn_on);
					heander.setTag(!isheaderSel);
				}
				break;
			// getCheckIds(true) is used here for its side effect, which checks read messages and
			// unchecks unread ones. The header is also marked selected.
			case R.id.push_had_read:
				if (m_adapter.m_data != null) {
					m_adapter.getCheckIds(true);
				}
				if (expireIsExpire() && !isheaderSel) {
					((IconTextView) heander
							.findViewById(R.id.push_history_item_index_textView))
							.showText(R.dimen.font_size_extra_large,
									R.string.radio_turn_on);
					heander.setTag(true);
				}
				break;
			// Removes the header and its file if selected, deletes the checked messages by id,
			// reloads from the activity, then leaves edit mode through switchStatus.
			case R.id.push_delete:
				if (expireIsExpire() && isheaderSel) {
					m_lv.removeHeaderView(heander);
					deleteFile();
				}
				List<String> ids2 = null;
				if (m_adapter.m_data != null) {
					ids2 = m_adapter.getCheckIds(false);
					m_parentAct.m_app.m_db.delMsg(ids2);
					m_adapter.updateData(m_parentAct.getPushMsgList());
					m_parentAct.refreshNotify();
				}
				switchStatus();
				break;
			default:
				break;
			}
			// Redraws rows so the changed check flags show.
			m_adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Builds the header with fixed index "1", the expiry title and text, and time n in the pattern
	 * yyyy-MM-dd HH:mm. The read label is set only when the "read_key" preference is false.
	 */
	private View createHeader(long n) {
		heander = LayoutInflater.from(m_parentAct).inflate(
				R.layout.push_history_item, null);
		TextView tvIndex = (TextView) heander
				.findViewById(R.id.push_history_item_index_textView);
		TextView tvName = (TextView) heander
				.findViewById(R.id.push_history_item_name_textView);
		TextView tvTime = (TextView) heander
				.findViewById(R.id.push_history_item_time_textView);
		TextView tvContent = (TextView) heander
				.findViewById(R.id.push_history_item_content_textView);
		IconTextView llRead = (IconTextView) heander
				.findViewById(R.id.push_history_item_read_flag_right_top_img_icon);

		tvIndex.setText("1");
		tvName.setText(getString(R.string.str_app_main_remind_expire));
		tvContent.setText(getString(R.string.str_app_main_remind_str));
		tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
				.format(new Date(n)));
		// false means not selected; the click handlers cast this tag to boolean.
		heander.setTag(false);
		if (!((AppContext) m_parentAct.getApplicationContext())
				.getBoolVal4Key("read_key", true))
			llRead.setText(getString(R.string.push_msg_read));

		return heander;
	}

	/**
	 * 删除报警信息
	 * 
	 * @param delall
	 *            0 为单条，否则全部删除
	 */
	private void doMsgDbDel(int delall) {
		DbManger db = new DbManger(m_parentAct.getApplicationContext());

		pushMsg item = null;
		if (delall == 0) {
			item = (pushMsg) m_adapter.getItem(m_iHighlight);
		} else {
			// Any nonzero delall clears all messages of the logged-in user and drops the expiry
			// header and file.
			db.cleanMsg(m_parentAct.m_app.m_cfg.login_szUsr, true);
			m_lv.removeHeaderView(heander);
			deleteFile();
		}
		db.close();
	}

	// Item单击和长按
	private AdapterView.OnItemClickListener m_lstItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Log.i("m_lstItemClick", "arg2 = " + arg2 + ", arg3 = " + arg3);
			// Edit mode toggles selection. Browse mode opens the entry. Position 0 is the header
			// only while the expire file exists; for other rows arg3 is the data index, which is
			// passed to updateCheck.
			if (editStatus) {
				// edit mode
				if (expireIsExpire() && arg2 == 0) {
					boolean isheaderSel = (boolean) heander.getTag();
					((IconTextView) heander
							.findViewById(R.id.push_history_item_index_textView))
							.showText(
									R.dimen.font_size_extra_large,
									!isheaderSel ? R.string.radio_turn_on
											: R.string.radio_turn_off);
					heander.setTag(!isheaderSel);
				} else {
					// edit mode click change radio.
					m_adapter.updateCheck((int) arg3);
				}
			} else {
				// browser mode
				if (expireIsExpire() && arg2 == 0) {
					// Hides the header's read flag before opening the expiry records.
					heander.findViewById(
							R.id.push_history_item_read_flag_right_top_img_icon)
							.setVisibility(View.GONE);
					goExpireRecord();
				} else {
					// m_iHighlight keeps the data index of the last tapped row.
					m_iHighlight = (int) arg3;
					if (!m_adapter.isEmpty()) {
						pushMsg msg = (pushMsg) m_adapter.getItem((int) arg3);
						// Status 0 is shown as unread, so the first tap marks the message read in
						// memory and relabels the tapped row at once.
						if (msg.m_iStatus == 0) {
							msg.m_iStatus = 1;
							m_adapter.setItem((int) arg3, msg);

							IconTextView llRead = (IconTextView) arg1
									.findViewById(R.id.push_history_item_read_flag_right_top_img_icon);
							if (llRead != null) {
								llRead.setText(getString(R.string.push_msg_read));
							}
						}
						m_parentAct.toPushMsgDetails((int) arg3,
								(pushMsg) m_adapter.getItem((int) arg3));
					}
				}
			}
		}

	};

	private AdapterView.OnItemLongClickListener m_lstLongItemClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				final int arg2, long arg3) {
			// Records the data index, then passes the list position, which counts the header, to
			// the menu.
			m_iHighlight = (int) arg3;
			if (!m_adapter.isEmpty()) {
				popupOptionsMenu(arg2);
			}
			return true;
		}
	};

	/**
	 * Returns false until expirePushInfo has created expireFile; after that it follows the file,
	 * so deleting the file turns off every header branch.
	 */
	private boolean expireIsExpire() {
		if (expireFile != null)
			return expireFile.exists();
		return false;
	}

	private void deleteFile() {
		if (expireFile.exists())
			expireFile.delete();
	}

	/**
	 * 弹出Item长按选择菜单操作列表
	 */
	private void popupOptionsMenu(final int posi) {
		if (!m_adapter.isEmpty()) {

			// Menu entry 0 deletes and entry 1 clears all; the chosen index reaches doMsgDbDel as
			// delall.
			ArrayList<String> item = new ArrayList<String>();
			item.add(getString(R.string.str_global_delete));
			item.add(getString(R.string.str_push_history_msg_btn_clean));

			DialogButton dlb = new DialogButton(m_parentAct, item);
			dlb.setTitle(getString(R.string.str_app_fragment_info_tab_push));
			dlb.setItemClickListener(new DialogButton.OnItemClickListener() {
				@Override
				public void itemClick(int id, int position, Object object) {
					// While the expire file exists, picking delete on list position 1 removes only
					// the header and its file. A position of -1 does nothing.
					if (expireIsExpire() && posi == 1 && position == 0) {
						m_lv.removeHeaderView(heander);
						deleteFile();
					} else if (position != -1) {
						doMsgDbDel(position);
						m_adapter.updateData(m_parentAct.getPushMsgList());
						m_parentAct.refreshNotify();
					}
				}
			});
			dlb.show();
		}
	}

	private class PushRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Updates the activity's notification state, then swaps in a fresh message list.
			m_parentAct.refreshNotify();
			List<pushMsg> lstMsg = m_parentAct.getPushMsgList();
			updateData(lstMsg);
		}
	}

	private class TabPushGetDataTask extends
			AsyncTask<Void, Void, List<pushMsg>> {
		@Override
		protected List<pushMsg> doInBackground(Void... params) {
			// The list is fetched off the main thread; onPostExecute applies it on the main thread
			// and stops the refresh spinner.
			List<pushMsg> list = m_parentAct.getPushMsgList();
			return list;
		}

		@Override
		protected void onPostExecute(List<pushMsg> result) {
			m_adapter.updateData(result);
			m_refresh.setRefreshing(false);
			Toast.makeText(m_parentAct,
					R.string.str_app_main_device_list_refresh_succeed,
					Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
	}

	/**
	 * Does nothing until the adapter exists, which is after the tab's first visible hint.
	 */
	public void updateData(List<pushMsg> data) {
		if (m_adapter != null) {
			m_adapter.updateData(data);
		}
	}

	private class tabPushAdapter extends BaseAdapter {

		/**
		 * True when the data is null or empty; getCount then reports one placeholder row.
		 */
		private boolean m_bEmpty;
		private List<pushMsg> m_data;

		class ViewHolder {
			IconTextView tvIndex;
			TextView tvName;
			TextView tvTime;
			TextView tvContent;
			IconTextView information;
		}

		@Override
		public int getCount() {
			// A null list gives 1, and three messages give 3.
			return m_bEmpty ? 1 : m_data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return m_bEmpty ? null : m_data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The id equals the position, and the click handlers use it as the index into m_data.
			return arg0;
		}

		/**
		 * Ignores a null list and positions past the end.
		 */
		public void setItem(int posi, pushMsg item) {
			if (m_data == null || posi >= m_data.size())
				return;
			m_data.set(posi, item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vLayout = null;
			// With no expiry header a tagged "empty" layout is shown. With a header a blank View
			// is used, so only the header is visible.
			if (m_bEmpty) {
				if (!expireIsExpire()) {
					vLayout = LayoutInflater.from(m_parentAct).inflate(
							R.layout.list_item_empty, null);
					vLayout.setTag("null");
				} else {
					vLayout = new View(m_parentAct);
				}
			} else {
				ViewHolder holder = null;
				// A recycled view is reused only if its tag is a ViewHolder; the "null"-tagged
				// placeholder is inflated again.
				if (convertView == null
						|| (convertView.getTag() == null || "null"
								.equals(convertView.getTag().toString()))) {
					vLayout = LayoutInflater.from(m_parentAct).inflate(
							R.layout.push_history_item, null);
					holder = new ViewHolder();
					holder.tvIndex = (IconTextView) vLayout
							.findViewById(R.id.push_history_item_index_textView);
					holder.tvName = (TextView) vLayout
							.findViewById(R.id.push_history_item_name_textView);
					holder.tvTime = (TextView) vLayout
							.findViewById(R.id.push_history_item_time_textView);
					holder.tvContent = (TextView) vLayout
							.findViewById(R.id.push_history_item_content_textView);
					holder.information = (IconTextView) vLayout
							.findViewById(R.id.push_history_item_read_flag_right_top_img_icon);
					vLayout.setTag(holder);
				} else {
					vLayout = convertView;
					holder = (ViewHolder) vLayout.getTag();
				}
				pushMsg msg = m_data.get(position);

				if (holder.information != null) {
					if (msg.m_iStatus == 0) {
						holder.information
								.setText(getString(R.string.push_msg_unread));
					} else {
						holder.information
								.setText(getString(R.string.push_msg_read));
					}
				}

				if (editStatus) {
					if (msg.isM_iCheck()) {
						holder.tvIndex.showText(R.dimen.font_size_extra_large,
								R.string.radio_turn_on);
					} else {
						holder.tvIndex.showText(R.dimen.font_size_extra_large,
								R.string.radio_turn_off);
					}
				} else {
					// The header takes number 1, so data rows start at 2: position 0 shows "2"
					// with a header and "1" without.
					if (heander != null) {
						holder.tvIndex.showText(R.dimen.font_size_middle, ""+ (position + 2));
					} else {
						holder.tvIndex.showText(R.dimen.font_size_middle, ""+ (position + 1));
					}
				}

				holder.tvName.setText(msg.m_szDevName);
				holder.tvTime.setText(m_tC.parseSvrTime2Locale(msg.m_szTime));
				// Type "3" content is built by Tools.getCmdResult, while other types show their
				// stored text.
				if ("3".equals(msg.m_szType)) {
					holder.tvContent.setText(Tools.getCmdResult(m_parentAct,
							msg));
				} else {
					holder.tvContent.setText(msg.m_szContxt);
				}
			}

			return vLayout;
		}

		/**
		 * 设置列表数据源
		 * 
		 * @param data
		 *            List集合
		 */
		public void updateData(List<pushMsg> data) {
			m_data = data;
			// Keeps the caller's list reference, so later edits through setItem or the check flags
			// change that list.
			m_bEmpty = (((m_data == null) || (m_data.size() == 0)));
			this.notifyDataSetChanged();
		}

		public void updateCheck(int posi) {
			m_data.get(posi).setM_iCheck(!m_data.get(posi).isM_iCheck());
			m_adapter.notifyDataSetChanged();
		}

		/**
		 * Collects checked ids before resetting the flags. When changge is true, an unread message
		 * that was checked is returned and then unchecked.
		 */
		public List<String> getCheckIds(boolean changge) {
			List<String> ids = new ArrayList<String>();
			for (pushMsg p : m_data) {
				if (p.isM_iCheck())
					ids.add(p.m_szId);
				if (changge) {
					if (p.m_iStatus == 1) {
						p.setM_iCheck(true);
					} else {
						p.setM_iCheck(false);
					}
				}
			}
			return ids;
		}

		public void invert() {
			for (pushMsg p : m_data) {
				if (p.m_iStatus == 0) {
					p.setM_iCheck(true);
				} else {
					p.setM_iCheck(false);
				}
			}
		}

		/**
		 * 数据源是否为空
		 */
		@Override
		public boolean isEmpty() {
			// Is true only when there is no data and no header row, so a lone expiry header still
			// allows clicks and the long-press menu.
			return m_bEmpty && (m_lv.getHeaderViewsCount() == 0);
		}

	}

	private tabPushAdapter m_adapter = null;

	private ListView m_lv = null;

	private SwipeRefreshLayout m_refresh = null;

	private AppMoreInfoTab m_parentAct = null;

	private PushRefreshReceiver m_Rece = null;

	// 设置消息是否已读------------------------

	private LinearLayout m_optPush = null;

	/**
	 * Needs initWidget and initListView to have run, because it uses m_optPush, m_adapter and the
	 * header. Each time edit mode is entered the bar's buttons are rebound. The header shows an
	 * empty radio in edit mode and "1" otherwise.
	 */
	public void switchStatus() {
		editStatus = !editStatus;
		if (editStatus) {
			m_optPush.setVisibility(View.VISIBLE);
			initOptView(m_optPush);
		} else {
			m_optPush.setVisibility(View.GONE);
		}
		if (expireIsExpire()) {
			((IconTextView) heander
					.findViewById(R.id.push_history_item_index_textView))
					.showText(
							R.dimen.font_size_extra_large,
							editStatus ? getActivity().getString(
									R.string.radio_turn_off) : "1");
		}
		m_adapter.notifyDataSetChanged();

	}

	private boolean editStatus = false;

	public boolean getEditStatus() {
		return editStatus;
	}

	private timeConversion m_tC = null;

	/**
	 * Data index of the last tapped or long-pressed row.
	 */
	private int m_iHighlight = 0;

	/**
	 * Each button label is an icon glyph string followed by its caption, and all three buttons
	 * share clickListener.
	 */
	private void initOptView(View view) {
		((IconTextView) view
				.findViewById(R.id.push_history_item_index_textView))
				.setBackground(null);
		IconTextView main = (IconTextView) view
				.findViewById(R.id.push_had_read);
		main.setText(getString(R.string.radio_turn_on)
				+ getString(R.string.edit_push_readed));
		main.setOnClickListener(clickListener);

		main = (IconTextView) view.findViewById(R.id.select_invert);
		main.setText(getString(R.string.radio_turn_off)
				+ getString(R.string.edit_push_unread));
		main.setOnClickListener(clickListener);
		
		main = (IconTextView) view.findViewById(R.id.push_delete);
		main.setText(getString(R.string.icon_delete)
				+ getString(R.string.edit_push_delete));
		main.setOnClickListener(clickListener);
	}

	private void goExpireRecord() {
		// Opens ExpireRecord through the activity's toIntent helper.
		Intent intent = new Intent(m_parentAct, ExpireRecord.class);
		this.m_parentAct.toIntent(intent, true, 0, true);
	}

	/**
	 * Needs the adapter, so it should be called only after the tab has first been shown.
	 */
	public boolean isEmpty() {
		return m_adapter.isEmpty();
	}
}
