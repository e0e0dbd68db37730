/*
 * Lists trackers read from the private file "expire.push" in an expandable list, split into an
 * expired group and a not-yet-expired group. onCreate clears a flag, initWidget binds the title
 * bar, and initVal deserializes the file and fills reminds. The inner ExpireAdaper and both click
 * listeners read reminds by group and child position. Group headers cannot be collapsed. Tapping a
 * tracker may broadcast its id and close other activities. When nothing loads, a toast is shown
 * and no adapter is attached.
 */
package com.lorvetix.tracker_old;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.AppBaseActivity;
import com.lorvetix.tracker.AppContext;
import com.lorvetix.tracker.R;
import com.util.Tools;
import com.util.tracker;
import com.widget.IconTextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ExpireRecord extends AppBaseActivity {

	public static final String TAG = "ExpireRecord";
	/**
	 * Built by initVal with at most two groups, expired trackers first. It stays null if opening
	 * or reading the file throws, and initVal treats null as empty.
	 */
	private ArrayList<Group> reminds;//已经到过的，将要到过的
	private IconTextView imageLeft;
	private TextView act_title;
	private ExpandableListView expire_list;
	private ExpireAdaper list_adaper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expire_record_layout);
		// Clears the "read_key" flag in the application context before the list is built.
		readed();
		initWidget();
		initVal();
	}

	private void readed() {
		((AppContext)getApplicationContext()).setBoolVal4Key("read_key", false);
	}

	private void initWidget() {
		imageLeft = (IconTextView) findViewById(R.id.app_items_imageButton_left);
		findViewById(R.id.app_items_imageButton_right).setVisibility(View.GONE);
		act_title = (TextView) findViewById(R.id.app_items_textView_title);
		expire_list = (ExpandableListView)findViewById(R.id.expire_list);

		act_title.setText(R.string.str_push_msg_details_view);
		imageLeft.setOnClickListener(viewclickListener);
	}

	/**
	 * A tracker counts as expired when isExpire() is true or getExpireDay() is negative. For
	 * example, a day count of -2 puts it in the reminded group even if isExpire() is false. A half
	 * with no trackers gets no group.
	 */
	private void initVal() {

		FileInputStream fis = null;
		try {
			fis = openFileInput("expire.push");
			ArrayList<tracker> devices = (ArrayList<tracker>) Tools.getSerializable(fis);
			ArrayList<tracker> ex = new ArrayList<tracker>();
			ArrayList<tracker> unex = new ArrayList<tracker>();
			for (tracker t : devices) {
				if (t.isExpire() || t.getExpireDay() < 0) {
					ex.add(t);
				} else {
					unex.add(t);
				}
			}

			reminds = new ArrayList<Group>();
			if (ex.size() > 0) {
				reminds.add(new Group(getString(R.string.str_reminded_device), ex));
			}
			if (unex.size() > 0) {
				reminds.add(new Group(getString(R.string.str_remind_device), unex));
			}

			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Catches both a failed read (null) and a file whose trackers produced no group.
		if (reminds == null || reminds.size() == 0) {
			Toast.makeText(this, R.string.data_delete, Toast.LENGTH_SHORT).show();
		} else {
			initList();
		}
	}

	private void initList() {
		list_adaper = new ExpireAdaper();
		expire_list.setAdapter(list_adaper);
		expire_list.setVerticalScrollBarEnabled(false);
		expire_list.setGroupIndicator(null);
		expire_list.setOnGroupClickListener(gClick);
		expire_list.setOnChildClickListener(cClick);

		// Every group starts expanded, and gClick keeps it that way.
		for (int i = 0; i < reminds.size(); i++) {
			expire_list.expandGroup(i);
		}
	}

	private ExpandableListView.OnGroupClickListener gClick = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning true consumes the header tap, so the default expand/collapse toggle never
			// runs.
			return true;
		}
	};

	private ExpandableListView.OnChildClickListener cClick = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			Log.i(TAG, "click:"+reminds.get(groupPosition).trackers.get(childPosition).did());
			toAppMain(groupPosition, childPosition);
			// Returning false leaves the click unconsumed by this listener.
			return false;
		}
	};

	/**
	 * Acts only when m_app.isExit() is true. It sends the tapped tracker's did() as extra
	 * "devImei" on a local broadcast with action "ExpireRecord". It then walks the app's activity
	 * list from the end and closes everything except AppMain instances: AppMoreInfoTab through
	 * toExit(0, false), all others through finish().
	 */
	private void toAppMain(int groupPosition, int childPosition) {
		if (m_app.isExit()) {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
			Intent intent = new Intent();
			intent.setAction("ExpireRecord");
			intent.putExtra("devImei", reminds.get(groupPosition).trackers.get(childPosition).did());
			broadcastManager.sendBroadcast(intent);

			// count is read once, before any activity is closed, and the loop runs downward from
			// the last entry.
			int count = m_app.getList().size();
			for (int i = count-1; i >= 0; i--) {
				Activity temp = (Activity) m_app.getList().get(i);
				if(!(temp instanceof AppMain)){
					if (temp instanceof AppMoreInfoTab) {
						((AppMoreInfoTab)temp).toExit(0, false);
					} else {
						temp.finish();
					}
				}
			}
		}
	}

	/**
	 * Only the left title icon is handled, and it leaves through toExit with RESULT_OK.
	 */
	private View.OnClickListener viewclickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.app_items_imageButton_left:
					toExit(RESULT_OK, true);
					break;
			}
		}
	};

	/**
	 * Pairs a header label with the trackers shown beneath it. The adapter reads both fields
	 * directly.
	 */
	class Group {
		private String name;
		private ArrayList<tracker> trackers;
		public Group(String name, ArrayList<tracker> trackers) {
			this.name = name;
			this.trackers = trackers;
		}
	}

	/**
	 * Serves reminds to the list by position. getGroup and getChild return null and every id is 0,
	 * so positions are the only link to the data.
	 */
	class ExpireAdaper extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return reminds.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return reminds.get(groupPosition).trackers.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			// A new TextView is built on every call. convertView is not reused for headers.
			TextView tv = new TextView(ExpireRecord.this);
			tv.setText(reminds.get(groupPosition).name);
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.getPaint().setFakeBoldText(true);
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			// Left padding comes from the expire_list_marginleft dimension. The other three sides
			// are 20 pixels.
			tv.setPadding(getResources().getDimensionPixelSize(R.dimen.expire_list_marginleft), 20, 20, 20);
			tv.setBackgroundResource(R.color.moccasin);
			return tv;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(ExpireRecord.this).inflate(R.layout.expire_device_list_item , null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.device_name);
				holder.imei = (TextView)convertView.findViewById(R.id.device_imei);
				holder.type = (TextView)convertView.findViewById(R.id.device_type);
				holder.expire = (TextView)convertView.findViewById(R.id.device_expire);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			tracker t = reminds.get(groupPosition).trackers.get(childPosition);
			holder.name.setText(t.name());
			holder.imei.setText(t.did());
			holder.type.setText(t.modelName());
			// Uses the same expired test as initVal, so every child of the reminded group shows
			// str_reminded.
			if (t.isExpire() || t.getExpireDay() < 0) {
				holder.expire.setText(R.string.str_reminded);
			} else {
				// A count above one shows the number followed by the days string: 5 gives "5" plus
				// str_days. A count of 1 or 0 shows less_one_day instead.
				if (t.getExpireDay()>1) {
					holder.expire.setText(t.getExpireDay() + getString(R.string.str_days));
				} else {
					holder.expire.setText(R.string.less_one_day);
				}
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolder{
			TextView name, imei,type,expire;
		}
	}

}
