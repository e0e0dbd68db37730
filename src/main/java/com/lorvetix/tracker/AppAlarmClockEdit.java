/*
 * Activity that edits one alarm clock held in clock_data, read from the launching bundle. Its time
 * shows on two cyclic wheels, hours 0–23 and minutes 0–59, mirrored in a text label; repeat days
 * and tag are picked in ItemSelector and written back through onActivityResult. Save and delete
 * both go through toCommit, with m_ihttpStatus choosing the payload, and netSuccess returns the
 * clock with RESULT_OK. onCreate must call parserBundle, then initWidget, then initVal, because
 * initVal reads clock_data and the views found in initWidget.
 */
package com.lorvetix.tracker;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.util.Clock;
import com.widget.IconTextView;
import com.widget.wheelview.OnWheelChangedListener;
import com.widget.wheelview.OnWheelScrollListener;
import com.widget.wheelview.WheelView;
import com.widget.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class AppAlarmClockEdit extends BaseCmdCacheActivity {
	private LinearLayout time_wheels;
	private WheelView hour_wheel, min_wheel;
	private TextView time_val, repeat_val, tag_val;
	private RelativeLayout val_layout;
	/**
	 * Request codes passed to ItemSelector; onActivityResult switches on them to tell a repeat
	 * result from a tag result.
	 */
	private static final int setting_repeat = 1, setting_tag = 2;
	private String[] tagArray, repeatArray;

	private Clock clock_data;
	/**
	 * Shared by the wheel adapters and setTime_val, so wheel items and the label pad the same way:
	 * 5 becomes "05".
	 */
	private static final String format = "%02d";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_clock_edit_layout);
		parserBundle();
		initWidget();
		initVal(true);
	}

	@Override
	protected void parserBundle() {
		super.parserBundle();
		if (m_bundle.containsKey("clock_data"))
			clock_data = m_bundle.getParcelable("clock_data");
	}

	private void initVal(boolean isinit) {
		if (isinit) {
			// Same command code that toCommit passes to cmdSend.
			cmdCode = "20";
			int[] time = clock_data.getTime();
			// Hour wheel index i shows hour i (the adapter starts at 0), so stored hour 7
			// becomes index 7.
			hour_wheel.setCurrentItem(time[0]);
			min_wheel.setCurrentItem(time[1]);
			setTime_val(time[0], time[1]);
			repeatArray = getResources().getStringArray(R.array.clock_repeat);
			tagArray = getResources().getStringArray(R.array.clock_tag);
			if (clock_data.isNew_clock()) {
				// With day index i at bit 6 - i (see resultRepeat), 0x7F = 127 sets all seven
				// bits, so a new clock repeats every day and gets the first tag.
				clock_data.setCrepeat("7F");
				clock_data.setCtag(tagArray[0]);
			}
		}
		// A null tag shows the clock_title string instead; toCommit saves this label text as the
		// tag, so the fallback text is what gets stored.
		tag_val.setText(clock_data.getTag() == null ? getString(R.string.clock_title) : clock_data.getTag());
		repeat_val.setText(clock_data.getRepeat(getApplicationContext()));
	}

	private void initWidget() {
		((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.edit_clock);
		IconTextView doubleView = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		doubleView.showText(R.dimen.font_size_small, R.string.save_clock);
		doubleView.setOnClickListener(onClickListener);

		hour_wheel = (WheelView) findViewById(R.id.time_hour_val);
		min_wheel = (WheelView) findViewById(R.id.time_minute_val);
		time_val = (TextView) findViewById(R.id.time_val_txt);
		repeat_val = (TextView) findViewById(R.id.repeat_val);
		tag_val = (TextView) findViewById(R.id.tag_val);

		val_layout = (RelativeLayout) findViewById(R.id.time_val_layout);
		time_wheels = (LinearLayout) findViewById(R.id.time_wheels);
		val_layout.setOnClickListener(onClickListener);
		View repeat_mode = findViewById(R.id.clock_repeat_mode);
		View clock_tag = findViewById(R.id.clock_tag);
		repeat_mode.setOnClickListener(onClickListener);
		clock_tag.setOnClickListener(onClickListener);

		initWheel();
	}

	private void initWheel() {
		// Range 0–23 with setCyclic(true), so scrolling past 23 wraps to 0; the minute wheel does
		// the same over 0–59.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0, 23, format);
		hourAdapter.setLabel("");
		hour_wheel.setViewAdapter(hourAdapter);
		hourAdapter.setTextColor(R.color.black);
		hourAdapter.setTextSize(20);
		hour_wheel.setCyclic(true);
		hour_wheel.addChangingListener(onWheelChangedListener);
		hour_wheel.addScrollingListener(onWheelScrollListener);

		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(this, 0, 59, format);
		minuteAdapter.setLabel("");
		min_wheel.setViewAdapter(minuteAdapter);
		minuteAdapter.setTextColor(R.color.black);
		minuteAdapter.setTextSize(20);
		min_wheel.setCyclic(true);
		min_wheel.addChangingListener(onWheelChangedListener);
		min_wheel.addScrollingListener(onWheelScrollListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The save button sets status 1 before toCommit; the delete path sets -1 in
			// onDialogClick instead.
			switch (v.getId()) {
			case R.id.app_items_imageButton_right:
				m_ihttpStatus = 1;
				toCommit();
				break;
			case R.id.time_val_layout:
				int visible;
				int color;
				// Toggles the wheel panel, and the time label turns blue while the panel is open.
				if (time_wheels.getVisibility() == View.VISIBLE) {
					visible = View.GONE;
					color = R.color.color_text_pop_val;
				} else {
					visible = View.VISIBLE;
					color = R.color.blue;
				}
				time_val.setTextColor(getResources().getColor(color));
				time_wheels.setVisibility(visible);
				break;
			case R.id.clock_repeat_mode:
				// The cast needs the runtime list to be an ArrayList, or it throws
				// ClassCastException. The current selection is passed under "values", and false
				// goes under "select"; the tag picker passes true.
				launchItemSelector(repeatArray, getString(R.string.clock_repeat), setting_repeat, (ArrayList<Integer>) clock_data.getRepeat(), false);
				break;
			case R.id.clock_tag:
				launchItemSelector(tagArray, getString(R.string.clock_tag), setting_tag,
						(ArrayList<Integer>) clock_data.getTag(getResources().getStringArray(R.array.clock_tag_complete)), true);
				break;
			default:
				break;
			}
		}
	};

	private OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			switch (wheel.getId()) {
			case R.id.time_hour_val:
				// The wheel that moved supplies newValue, and the other wheel supplies its current
				// item.
				setTime_val(newValue, min_wheel.getCurrentItem());
				break;
			case R.id.time_minute_val:
				setTime_val(hour_wheel.getCurrentItem(), newValue);
				break;
			default:
				break;
			}
		}

	};
	private OnWheelScrollListener onWheelScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Only a finished scroll marks the clock as altered; onChanged just refreshes the
			// label.
			isAltered = true;
			setTime_val(hour_wheel.getCurrentItem(), min_wheel.getCurrentItem());
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves clock_data and isAltered untouched.
		if (resultCode == RESULT_CANCELED)
			return;
		isAltered = true;
		switch (requestCode) {
		case setting_repeat:
			resultRepeat(data);
			break;
		case setting_tag:
			// "value" indexes tagArray; if it is absent, 0 picks the first tag.
			clock_data.setCtag(tagArray[data.getIntExtra("value", 0)]);
			break;

		default:
			break;
		}
		// false refreshes only the tag and repeat labels, so the wheels and new-clock defaults are
		// not reset.
		initVal(false);
	}

	// Each selected day index sets one bit of the repeat mask.
	private void resultRepeat(Intent data) {
		// Day index i (Sunday first) is bit 6 - i, as Clock reads it: indices {0, 2} give 64 | 16 = 80,
		// stored as "50"; an empty list gives "0".
		List<Integer> list = data.getIntegerArrayListExtra("values");
		int result = 0;
		double todo;
		for (int i = 0; i < list.size(); i++) {
			// An index of 7 or more gives a power below 1, which casts to 0 and sets no bit.
			todo = Math.pow(2, 6 - (int) list.get(i));
			result |= (int) todo;
		}
		// Written as lower-case hex with no padding, so all days gives "7f" and 5 gives "5".
		clock_data.setCrepeat(Integer.toHexString(result));
	}

	private void toCommit() {
		// The labels are the source for the saved tag and time, so the "HH:mm" text from
		// setTime_val is what gets stored; the switch is always turned on.
		clock_data.setCtag(tag_val.getText().toString());
		clock_data.setCtime(time_val.getText().toString());
		clock_data.setCswitch(true);
		// Status 1 sends the full clock command. Any other status, such as the -1 set on delete,
		// sends only the clock id.
		if (m_ihttpStatus == 1)
			cmdSend("20", new String[] { clock_data.toCommitCmd() }, "POST", 1);
		else
			cmdSend("20", new String[] { String.valueOf(clock_data.getCid()) }, "POST", -1);
		loadingDialogShow(getString(R.string.str_app_main_in_sending), false);
	}

	private void setTime_val(int hour, int min) {
		// The index is the hour itself, so (7, 5) shows "07:05".
		String hour_str = String.format(format, hour);
		String min_str = String.format(format, min);
		time_val.setText(hour_str + ":" + min_str);
	}

	/**
	 * Bundles the items, title, selection mode and preselected indices, and starts ItemSelector
	 * with code so its result reaches onActivityResult under that request code.
	 */
	private void launchItemSelector(String[] items, String title, int code, ArrayList<Integer> value, boolean isSingle) {
		Intent intent = new Intent(this, ItemSelector.class);
		Bundle bundle = new Bundle();
		bundle.putStringArray("item", items);
		bundle.putString("index", title);
		bundle.putBoolean("select", isSingle);
		bundle.putIntegerArrayList("values", value);
		intent.putExtras(bundle);
		toIntent(intent, true, code, true);
	}

	@Override
	protected void noCache() {
	}

	@Override
	protected void hadCache() {
	}

	@Override
	protected void sure2Exit() {
		// Leaves with RESULT_CANCELED and no data, so unsent changes are dropped.
		toExit(RESULT_CANCELED, true);
	}

	@Override
	protected void netSuccess(Object result) {
		isAltered = false;
		Intent data = new Intent();
		// After a save the clock is marked as no longer new; after a delete it is flagged new
		// again, and either way it goes back to the caller under "clock_data".
		if (m_ihttpStatus == 1)
			clock_data.setNew_clock(false);
		else
			clock_data.setNew_clock(true);
		data.putExtra("clock_data", clock_data);
		toExit(RESULT_OK, data, true);
	}

	@Override
	protected void netRetry() {
	}

	@Override
	protected void netFinish() {
	}

	@Override
	protected void netStart() {
	}

	public void docommit(View v) {
		// A clock that is still new has nothing to delete, so only a tip is shown; otherwise
		// confirm dialog 1 opens.
		if (clock_data.isNew_clock()) {
			showTipDlg(getString(R.string.clock_unset));
		} else {
			showConfirmDlg(1, getString(R.string.clock_delete_confirm), dialogClick);
		}
	}

	@Override
	protected void onDialogClick(int id, int button) {
		super.onDialogClick(id, button);
		// Dialog id 1 is the delete confirmation from docommit; the positive button sets status -1
		// so that toCommit sends the id-only command.
		if (id == 1)
			if (Dialog.BUTTON_POSITIVE == button) {
				m_ihttpStatus = -1;
				toCommit();
			}
	}

}
