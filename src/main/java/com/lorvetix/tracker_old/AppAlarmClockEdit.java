/*
 * Edits one alarm clock passed in the launch bundle under "clock_data". Two cyclic wheels set the
 * hour and minute, and selector activities set the repeat days and the tag; the result is sent to
 * the device as a command string. Wheel listeners keep the time text in step with the wheels, and
 * onActivityResult writes each selector choice into the Clock, then redraws the labels through
 * initVal(false). The shared m_ihttpStatus picks the command kind: the save button sets 1 and a
 * confirmed delete sets -1. netFinish reads it again to mark the returned clock as new or not.
 */
package com.lorvetix.tracker_old;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity_old;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.util.Clock;
import com.widget.IconTextView;
import com.widget.wheelview.OnWheelChangedListener;
import com.widget.wheelview.OnWheelScrollListener;
import com.widget.wheelview.WheelView;
import com.widget.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class AppAlarmClockEdit extends BaseCmdCacheActivity_old{

	private TextView tag_val,time_val, repeat_val;
	private WheelView hour_wheel, min_wheel;
	private RelativeLayout val_layout;
	private LinearLayout time_wheels ;
	/**
	 * Request codes sent to the selector activity and matched again in onActivityResult.
	 */
	private static final int setting_repeat = 1,setting_tag = 2;
	/**
	 * Two-digit zero padding shared by both wheel adapters and the time text, so 5 prints "05".
	 */
	private static final String format = "%02d";
	private String[] repeatArray, tagArray;
	
	private Clock clock_data;
	private SvrRequestParams m_httpReq;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// These defaults are for opening the wheels; the time_val_layout branch switches both
			// when the wheels are already visible.
			int show_visibility = View.VISIBLE;
			int color = R.color.blue;
			switch (v.getId()) {
			case R.id.app_items_imageButton_right:// to commit
				// This must be set before toCommit, which reads it to choose the save command over
				// the delete command.
				m_ihttpStatus = 1; // 1: commit
				toCommit();
				break;
			case R.id.clock_repeat_mode://set repeat mode
				// The cast needs getRepeat to return an ArrayList of day indices; the selector
				// gets them as its current picks.
				launchItemSelector(repeatArray, getString(R.string.clock_repeat), setting_repeat, (ArrayList<Integer>) clock_data.getRepeat(),false);
				break;
			case R.id.clock_tag:// set tag
				 // The last argument true asks the selector for single choice, while the repeat
				 // list passes false so several days can be picked.
				 launchItemSelector(tagArray, getString(R.string.clock_tag), setting_tag,
						 	(ArrayList<Integer>) clock_data.getTag(getResources().getStringArray(R.array.clock_tag_complete)),
						 	true);
				break;
			case R.id.time_val_layout:
				// Clicking the time row toggles the wheels: hiding them sets the text to the pop
				// value color, and showing them paints it blue.
				if (time_wheels.getVisibility() == View.VISIBLE) {
					show_visibility = View.GONE;
					color = R.color.color_text_pop_val;
				}
				time_val.setTextColor( getResources().getColor(color));
				time_wheels.setVisibility(show_visibility);
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Updates the text while a wheel moves by pairing the moved wheel's new index with the other
	 * wheel's current index.
	 */
	private OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			switch (wheel.getId()) {
			case R.id.time_hour_val:	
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
		public void onScrollingStarted(WheelView wheel) {}
		
		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Only a finished scroll marks the clock as altered, so the flag is set once per
			// gesture, not on every step.
			isAltered = true;
			setTime_val(hour_wheel.getCurrentItem(), min_wheel.getCurrentItem());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_clock_edit_layout);
		// The order matters: clock_data must be read from the bundle, and the wheels and text
		// views bound, before initVal uses them.
		parserBundle();
		initWidget();
		initVal(true);
	}
	@Override
	protected void parserBundle() {
		super.parserBundle();
		if (m_bundle.containsKey("clock_data")) 
		{
			clock_data = (Clock) m_bundle.getParcelable("clock_data");
		}
	}
	private void initVal(boolean isFrist)
	{
		// The first call positions the wheels from the clock time, loads both label arrays and
		// gives a new clock its defaults; later calls only refresh the labels.
		if(isFrist)
		{
			int[] time = clock_data.getTime();
			// The hour wheel starts at 0, so the item index is the hour itself. Hour 7 is index
			// 7 and shows "07".
			hour_wheel.setCurrentItem(time[0]);
			min_wheel.setCurrentItem(time[1]);
			setTime_val(time[0], time[1]);
			repeatArray = getResources().getStringArray(R.array.clock_repeat);
			tagArray = getResources().getStringArray(R.array.clock_tag);			
			if(clock_data.isNew_clock()){
				// A new clock repeats on all seven days, since 0x7F is binary 1111111 with the
				// seven low bits set, and takes the first tag.
				clock_data.setCrepeat("7F");
				clock_data.setCtag(tagArray[0]);
			}
		}
		// Falls back to the default title when the clock has no tag yet.
		tag_val.setText(clock_data.getTag() == null ? getString( R.string.clock_title) : clock_data.getTag());
		repeat_val.setText(clock_data.getRepeat(getApplicationContext()));		
		// Both objects are built again on every call, including each return from a selector.
		m_httpRspHdlr = new ResponseHandler();
		m_httpReq = new SvrRequestParams(getApplicationContext());
	}
	private void initWidget()
	{
		((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.edit_clock);
		IconTextView it = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		it.showText(R.dimen.font_size_small, R.string.save_clock);
		it.setOnClickListener(onClickListener);
		hour_wheel = (WheelView) findViewById(R.id.time_hour_val);
		min_wheel = (WheelView) findViewById(R.id.time_minute_val);
		time_val = (TextView) findViewById(R.id.time_val_txt);
		repeat_val = (TextView) findViewById(R.id.repeat_val);
		tag_val = (TextView) findViewById(R.id.tag_val);
		val_layout = (RelativeLayout) findViewById(R.id.time_val_layout);
		time_wheels = (LinearLayout) findViewById(R.id.time_wheels);
		val_layout.setOnClickListener(onClickListener);
		View repeat = findViewById(R.id.clock_repeat_mode),
				tag = findViewById(R.id.clock_tag);
		repeat.setOnClickListener(onClickListener);
		tag.setOnClickListener(onClickListener);
		initWheel();
	}
	
	private void initWheel()
	{
		// Hours run 0 to 23 and minutes 0 to 59; the cyclic setting wraps them, so scrolling past
		// 23 reaches 00.
		NumericWheelAdapter adapter = new NumericWheelAdapter(this, 0, 23, format);
		adapter.setLabel("");
		hour_wheel.setViewAdapter(adapter);
		adapter.setTextColor(R.color.black);
		adapter.setTextSize(20);
		hour_wheel.setCyclic(true);
		hour_wheel.addChangingListener(onWheelChangedListener);
		hour_wheel.addScrollingListener(onWheelScrollListener);
		
		adapter = new NumericWheelAdapter(this, 0, 59, format);
		adapter.setLabel("");
		min_wheel.setViewAdapter(adapter);
		adapter.setTextColor(R.color.black);
		adapter.setTextSize(20);
		min_wheel.setCyclic(true);
		min_wheel.addChangingListener(onWheelChangedListener);
		min_wheel.addScrollingListener(onWheelScrollListener);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A cancelled selector leaves the clock unchanged; any other result marks it altered and
		// redraws the labels.
		if (resultCode != RESULT_CANCELED) 
		{
			isAltered =true;
			switch (requestCode)
			{
			case setting_repeat:			
				resultRepeat(data);
				break;
			case setting_tag:
				// The tag selector sends back one index under "value"; if it is missing, 0 picks
				// the first tag.
				clock_data.setCtag(tagArray[data.getIntExtra( "value", 0)]);		
				break;
			default:
				break;
			}
			initVal(false);
		}
	}
	
	// Each selected day index sets bit (6 - index) of the repeat mask
	private void resultRepeat(Intent data)
	{
		List<Integer> indexs = data.getIntegerArrayListExtra("values");
		int repeat = 0;
		// Example: indices 0 and 6 set 2^6 and 2^0, giving 65, binary 1000001, which is stored as
		// hex "41"; an empty list stores "0".
		for (int i = 0; i < indexs.size(); i++) 
		{
			repeat |=  (int) Math.pow(2, 6-indexs.get(i));
		}
		Log.i(TAG, "binary = "+Integer.toBinaryString(repeat));
		clock_data.setCrepeat(Integer.toHexString(repeat));
	}
	
	private void toCommit()
	{
		// Tag and time are read back from the shown text, so the text views decide what is sent;
		// the switch is forced on for both save and delete.
		clock_data.setCtag(tag_val.getText().toString());
		clock_data.setCtime(time_val.getText().toString());
		clock_data.setCswitch(true);
		String szCmd;
		if(m_ihttpStatus == 1)
		{
			szCmd = clock_data.toCommitCmd();	
		}
		else
		{
			// delete command
			szCmd = "ALARM" + clock_data.getCid() + "#";
		}
		// The reply goes to the m_httpRspHdlr built in initVal, and the sending dialog opens after
		// the request is made.
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, 
				szCmd, "9", m_cmdVersion, m_szDevName, "20",  
				m_httpRspHdlr);
		loadingDialogShow(getString(R.string.str_app_main_in_sending), false);
	}
	
	private void setTime_val(int hour, int min)
	{
		// hour is a wheel index, which equals the hour. Index 0 prints "00".
		String h = String.format(format, hour),
				m = String.format(format, min);;
				time_val.setText(h+":"+m);
	}
	private void launchItemSelector(String[] data, String title, int requestCode, ArrayList<Integer> curIndexs,boolean isRadio)
	{
		// Passes the item labels, the title under "index", the single-choice flag under "select"
		// and the current picks under "values", the key resultRepeat reads back.
		Intent intent = new Intent(this, ItemSelector.class); 
		 Bundle bundle = new Bundle();
		 bundle.putStringArray("item", data) ;
		 bundle.putString("index", title) ;
		 bundle.putBoolean("select", isRadio);
		 bundle.putIntegerArrayList( "values", curIndexs);
		 intent.putExtras(bundle);
		 toIntent(intent, true, requestCode, true);
	}

	@Override
	protected void sure2Exit() 
	{
		toExit(0,true);
	}
	@Override
	protected void noCache() {}
	@Override
	protected void hadCache() {}
	@Override
	protected void netRetry() {}
	@Override
	protected void netStart() {}

	@Override
	protected void netFinish() 
	{	
		// Any reply containing "OK" counts as success; anything else keeps the screen open with a
		// failure tip.
		if (m_szResponse.contains("OK"))  
		{
			isAltered = false;
			Intent intent = new Intent();
			// After a save the clock is no longer new; after a delete it is marked new again, and
			// the caller gets it back with RESULT_OK.
			if (m_ihttpStatus ==  1) 
			{
				clock_data.setNew_clock(false);
			}
			else
			{
				clock_data.setNew_clock(true);
			}
			intent.putExtra( "clock_data", clock_data);
			toExit(RESULT_OK, intent, true);
		}
		else
		{
			showTipDlg(getString(R.string.str_app_setting_feedback_failed));
		}
	}
	
	public void docommit(View view)
	{
		// Only a saved clock can be deleted; a new one gets a tip instead. Dialog id 1 is matched
		// again in onDialogClick.
		if (!clock_data.isNew_clock()) 
		{
			showConfirmDlg(1, getString( R.string.clock_delete_confirm), dialogClick);	
		}
		else
		{
			showTipDlg(getString( R.string.clock_unset));
		}
	}
	@Override
	protected void onDialogClick(int id, int which) 
	{
		super.onDialogClick(id, which);
		switch (id)
		{
		case 1: // delete confirm dialog
			if (Dialog.BUTTON_POSITIVE == which) 
			{
				m_ihttpStatus = -1; // -1: delete
				toCommit();
			}
			break;

		default:
			break;
		}
	}
}
