/*
 * Lets the user edit push notification settings: an on/off switch, one switch per weekday, and a
 * start-to-end hour window. onCreate builds a working PushSetting from the app configuration, and
 * updateData(true) copies it into the switches and the hour label. The hour window changes only
 * through a wheel picker dialog, whose OK handler writes into that working copy. The confirm
 * button runs saveSet, which checks the window, pulls the switch states back with
 * updateData(false), stores the result in the app configuration, and hands the days, hours and an
 * alias to JPush.
 */
package com.lorvetix.tracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.welveTo.AppBaseActivity;
import com.valmezo.ArrayWheelAdapter;
import com.valmezo.OnWheelScrollListener;
import com.valmezo.ScreenInfo;
import com.valmezo.WheelView;
import com.taltarex.contxt;
import com.util.PushSetting;
import com.util.Tools;
import com.widget.IconTextView;
import com.widget.SwitchView;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AppSettingPush extends AppBaseActivity
{
	private final  String TAG="AppSettingPush";
	
	/**
	 * Sends every click registered in initWidget to procOnClick, which dispatches by view id.
	 */
	private View.OnClickListener viewListener =  new View.OnClickListener() {
		public void onClick(View v)
		{
			procOnClick(v);
		}
	}; 
	
	private DialogInterface.OnClickListener m_dlgListener = new DialogInterface.OnClickListener() {	
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(DialogInterface.BUTTON_POSITIVE == which){
				int iStart = m_wv_start.getCurrentItem();
				int iEnd = m_wv_end.getCurrentItem();
				Log.i(TAG, "WheelView: [" + iStart +", " + iEnd + "]");
				// End wheel index 0 shows "01:00", so adding one turns the index into an hour:
				// start index 8 and end index 16 give 08:00 - 17:00.
				iEnd += 1;
				//小时段不能完全相同
				if (iStart != iEnd){
					// Only m_setting changes here, and the app configuration is untouched until
					// saveSet; a start later than the end still passes this check and is refused
					// in saveSet.
					m_setting.m_iHourStart = iStart;
					m_setting.m_iHourEnd = iEnd;
					// only the hours: the switches keep what the user changed before saving
					m_tv_duration.setText(String.format("%02d:00 - %02d:00", iStart, iEnd));
				}else {
					showTipDlg(getString(
							R.string.str_app_setting_push_setting_durtion_not_equal));
				}
			}
			dialog.dismiss();
			// The wheels belong to the dismissed dialog; clearing them lets
			// launchWheelViewPickerDialog assign fresh ones on the next open.
			m_wv_start = null;
			m_wv_end = null;
		}
	};
	
	private IconTextView m_btn_left = null;
	private IconTextView m_btn_right = null;
	private Button m_btn_ok = null;
	private LinearLayout  m_ll_switch = null;
	private SwitchView m_sv_switch = null;
	private LinearLayout m_ll_sunday = null;
	private SwitchView m_sv_sunday = null;
	private LinearLayout m_ll_monday = null;
	private SwitchView m_sv_monday = null;
	private LinearLayout m_ll_tuesday = null;
	private SwitchView m_sv_tuesday = null;
	private LinearLayout m_ll_wednesday = null;
	private SwitchView m_sv_wednesday = null;
	private LinearLayout m_ll_thursday = null;
	private SwitchView m_sv_thursday = null;
	private LinearLayout m_ll_friday = null;
	private SwitchView m_sv_friday = null;
	private LinearLayout m_ll_saturday = null;
	private SwitchView m_sv_saturday = null;
	
	private RelativeLayout  m_rl_duration = null;
	private TextView  m_tv_duration = null;
	
	/**
	 * Working copy that the screen edits; it reaches m_app.m_cfg.pushSetting only through
	 * updateData(false) and saveSet.
	 */
	private PushSetting m_setting = null;
	
	/**
	 * Set only while a picker dialog is in use, from launchWheelViewPickerDialog until the
	 * positive-button handler clears them.
	 */
	private WheelView m_wv_start = null, m_wv_end = null;
	/**********************************************************************************************************
	 * 重构软件生命周期函数</br>
	 * onCreate</br>
	*/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting_items_push);
		parserBundle();
		// Must come before updateData(true), which reads these values into the switches.
		m_setting = new PushSetting(m_app.m_cfg.pushSetting);
		initWidget();
		// Loads the stored state into the views, overriding the setChecked(false) done in
		// initWidget.
		updateData(true);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.i(TAG, "onReStart");
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}
	@Override
	public void onDestroy()  {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyUp(" + keyCode +")");
		// Key code 4 is KeyEvent.KEYCODE_BACK, and a cancelled key-up goes to the superclass. The
		// exit code -1 is the value of Activity.RESULT_OK, whereas the left button exits with
		// RESULT_CANCELED.
		if (4 == keyCode && !event.isCanceled()){
			toExit(-1, true);
			return true;
		}else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	private void parserBundle(){
		Intent intent = getIntent();
		@SuppressWarnings("unused")
		Bundle bd = intent.getExtras();
	}
	
	private void initWidget(){
		// The switches are created in code rather than read from the layout, then added into the
		// empty LinearLayout containers found below.
		m_sv_switch = new SwitchView(this);
		m_sv_sunday = new SwitchView(this);
		m_sv_monday = new SwitchView(this);
		m_sv_tuesday = new SwitchView(this);
		m_sv_wednesday = new SwitchView(this);
		m_sv_thursday = new SwitchView(this);
		m_sv_friday = new SwitchView(this);
		m_sv_saturday = new SwitchView(this);
		
		m_sv_switch.setChecked(false);
		
		m_btn_left = (IconTextView) findViewById(R.id.app_items_imageButton_left);
		TextView tv = (TextView) findViewById(R.id.app_items_textView_title);
		tv.setText(R.string.str_app_setting_push);
		
		m_btn_right = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		m_btn_right.setText(R.string.actionbar_comfirm);
		
		m_btn_ok = (Button) findViewById(R.id.app_setting_items_button_ok);
		
		m_ll_switch = (LinearLayout) findViewById(R.id.app_setting_items_sub_ll_switch);
		
		m_ll_sunday = (LinearLayout) findViewById(R.id.app_setting_items_sub_ll_sunday);
		m_ll_monday = (LinearLayout) findViewById(R.id.app_setting_items_sub_ll_monday);
		m_ll_tuesday = (LinearLayout) findViewById(R.id.app_setting_items_sub_ll_tuesday);
		m_ll_wednesday = (LinearLayout) findViewById(R.id.app_setting_items_sub_ll_wednesday);
		m_ll_thursday = (LinearLayout) findViewById(R.id.app_setting_items_sub_ll_thursday);
		m_ll_friday = (LinearLayout) findViewById(R.id.app_setting_items_sub_ll_friday);
		m_ll_saturday = (LinearLayout) findViewById(R.id.app_setting_items_sub_ll_saturday);
		m_rl_duration = (RelativeLayout) findViewById(R.id.app_setting_items_sub_duration_rl);
		m_tv_duration = (TextView) findViewById(R.id.app_setting_items_sub_duration_rl_val_tv);

		m_ll_switch.addView(m_sv_switch);
		
		m_ll_sunday.addView(m_sv_sunday);
		m_ll_monday.addView(m_sv_monday);
		m_ll_tuesday.addView(m_sv_tuesday);
		m_ll_wednesday.addView(m_sv_wednesday);
		m_ll_thursday.addView(m_sv_thursday);
		m_ll_friday.addView(m_sv_friday);
		m_ll_saturday.addView(m_sv_saturday);
		
		m_btn_left.setOnClickListener(viewListener);
		m_btn_right.setOnClickListener(viewListener);
		m_btn_ok.setOnClickListener(viewListener);
		
		m_rl_duration.setOnClickListener(viewListener);
		
		m_sv_switch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(boolean isChecked, boolean fromUser) {
			
			}
		});
		
	}
	
	private void procOnClick(View v){
		switch (v.getId()) {
		case R.id.app_items_imageButton_left:
			toExit(Activity.RESULT_CANCELED, true);
			break;
		case R.id.app_items_imageButton_right:
			saveSet();
			break;
		case R.id.app_setting_items_button_ok:
			{
				toHistory(AppSettingPush.this, 16, m_app.m_cfg.login_szUsr);
			}
			break;
		case R.id.app_setting_items_sub_duration_rl:
			launchWheelViewPickerDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * With true, the settings fill the views; with false, the views are read back into m_setting
	 * and saved. Each weekday owns one hex digit of m_iWeekBit, from Sunday at 0x1000000 down to
	 * Saturday at 0x1.
	 */
	private void updateData(boolean bUpdate){
		if (bUpdate){
			m_sv_switch.setChecked(m_setting.m_bEnable);
			
			m_sv_sunday.setChecked((0x1000000 & m_setting.m_iWeekBit) != 0);
			m_sv_monday.setChecked((0x100000 & m_setting.m_iWeekBit) != 0);
			m_sv_tuesday.setChecked((0x10000 & m_setting.m_iWeekBit) != 0);
			m_sv_wednesday.setChecked((0x1000 & m_setting.m_iWeekBit) != 0);
			m_sv_thursday.setChecked((0x100 & m_setting.m_iWeekBit) != 0);
			m_sv_friday.setChecked((0x10 & m_setting.m_iWeekBit) != 0);
			m_sv_saturday.setChecked((0x1 & m_setting.m_iWeekBit) != 0);
			
			m_tv_duration.setText(String.format("%02d:00 - %02d:00", m_setting.m_iHourStart, m_setting.m_iHourEnd));
		}else {
			m_setting.m_bEnable = m_sv_switch.isChecked();
			
			// Cleared first so that days switched off drop out; for example, only Monday and
			// Friday on gives 0x100000 | 0x10 = 0x100010.
			m_setting.m_iWeekBit = 0;
			m_setting.m_iWeekBit |= m_sv_sunday.isChecked()?0x1000000: 0;
			m_setting.m_iWeekBit |= m_sv_monday.isChecked()?0x100000: 0;
			m_setting.m_iWeekBit |= m_sv_tuesday.isChecked()?0x10000: 0;
			m_setting.m_iWeekBit |= m_sv_wednesday.isChecked()?0x1000: 0;
			m_setting.m_iWeekBit |= m_sv_thursday.isChecked()?0x100: 0;
			m_setting.m_iWeekBit |= m_sv_friday.isChecked()?0x10: 0;
			m_setting.m_iWeekBit |= m_sv_saturday.isChecked()?0x1: 0;
			
			// This direction also persists: the config gets a new PushSetting built from
			// m_setting, and the user config is written.
			m_app.m_cfg.pushSetting = new PushSetting(m_setting);
			m_app.writeUsrCfg();
	
		}
	}
	
	private void saveSet(){
		//小时段
		if (m_setting.m_iHourEnd <= m_setting.m_iHourStart){
			showTipDlg(getString(R.string.str_msgdlg_push_setting_time_invalid));
		}else {
			// Must run before the copies and JPush calls below, since it refreshes m_bEnable and
			// m_iWeekBit from the switches.
			updateData(false);
			
			m_app.m_cfg.pushSetting.m_bEnable = m_setting.m_bEnable;
			m_app.m_cfg.pushSetting.m_iHourStart = m_setting.m_iHourStart;
			m_app.m_cfg.pushSetting.m_iHourEnd = m_setting.m_iHourEnd;
			m_app.m_cfg.pushSetting.m_iWeekBit = m_setting.m_iWeekBit;
			
			// Each set hex digit becomes a day number, with Sunday's digit giving 0 through
			// Saturday's giving 6, so 0x100010 yields {1, 5}.
			Set<Integer> week_days = new HashSet<Integer>();
			if ((0x1000000 & m_setting.m_iWeekBit) != 0){
				week_days.add(0);
			}if ((0x100000 & m_setting.m_iWeekBit) != 0){
				week_days.add(1);
			}if ((0x10000 & m_setting.m_iWeekBit) != 0){
				week_days.add(2);
			}if ((0x1000 & m_setting.m_iWeekBit) != 0){
				week_days.add(3);
			}if ((0x100 & m_setting.m_iWeekBit) != 0){
				week_days.add(4);
			}if ((0x10 & m_setting.m_iWeekBit) != 0){
				week_days.add(5);
			}if ((0x1 & m_setting.m_iWeekBit) != 0){
				week_days.add(6);
			}
			
			//week_days: 0 = 周日 ... 6 = 周六；开始与结束时间的单位都是“时”
			JPushInterface.setPushTime(getApplicationContext(), week_days, m_setting.m_iHourStart, m_setting.m_iHourEnd);
			
			if (m_setting.m_bEnable){
				// Lowercasing with Locale.ENGLISH keeps the alias independent of the device
				// language, for example the Turkish dotless i; the alias is the contxt.MD5 result
				// of that lowercased login name.
				String alias = contxt.MD5(m_app.m_cfg.login_szUsr.toLowerCase(Locale.ENGLISH));
				JPushInterface.setAliasAndTags(getApplicationContext(), alias, null, new TagAliasCallback() {
					@Override
					public void gotResult(int responseCode, String alias, Set<String> tags) {
						String logs = "responseCode :" + responseCode + "\n";
						logs += "alias :" + alias + "\n";
						logs += "tags :";
						if (tags != null){
							for (String tag : tags) {
								logs += tag + ",";
							}
						}
						Log.i(TAG, "push-set = " + logs);
						Tools.saveFile(Tools.getLogPath(AppSettingPush.this) + "push-reset.ph", logs);
					}
				});
			}else {
				// With push disabled, a fixed alias replaces the user's own, and no callback
				// reports the result.
				JPushInterface.setAliasAndTags(getApplicationContext(), "EELINK-KEELINK", null, null);
			}
			
			// Writes the config again, after the field copies above.
			m_app.writeUsrCfg();
			Toast.makeText(this, R.string.str_msgdlg_push_setting_time_tip_ok, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void launchWheelViewPickerDialog(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.app_setting_items_push_duration_picker, null);
		m_wv_start = (WheelView) dialogView.findViewById(R.id.app_setting_items_push_duration_picker_start_wheelview);
		m_wv_end = (WheelView) dialogView.findViewById(R.id.app_setting_items_push_duration_picker_end_wheelview);
		// 设置一个Dialog对话框  
		Log.i(TAG, "m_setting = " + m_setting);
		
		ScreenInfo screenInfo = new ScreenInfo(this);  
		
		// Starts run from 00 to 22 and ends from 01 to 23, with 23 entries each, so end index i
		// always means hour i + 1.
		String[] starts = new String[] {"00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00",
				"13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00"};
	
		String[] ends = new String[] {"01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00",
				"13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"};
		
		//滚轮选时
		m_wv_start.setAdapter(new ArrayWheelAdapter<String>(starts, starts.length));
		m_wv_start.setCyclic(true);
		// The modulo keeps a stored start within the 23 entries of the wheel.
		int ix = m_setting.m_iHourStart % starts.length;
		// Integer division comes first: a height of 1920 gives 19 * 3 = 57.
		m_wv_start.TEXT_SIZE = screenInfo.getHeight()/100*3;
		m_wv_start.setCurrentItem(ix);

		m_wv_end.setAdapter(new ArrayWheelAdapter<String>(ends, ends.length));
		m_wv_end.setCyclic(true);
		m_wv_end.TEXT_SIZE = m_wv_start.TEXT_SIZE;
		// Undoes the +1 applied in m_dlgListener; a stored end of 0 becomes -1, wraps to 22, and
		// shows 23:00.
		ix = (m_setting.m_iHourEnd-1) % ends.length; ix = ix<0?ix+ends.length:ix;
		ix %= ends.length;
		m_wv_end.setCurrentItem(ix);
		
		m_wv_start.addScrollingListener(new OnWheelScrollListener() {	
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// When the start wheel stops at or past the end index, the end moves to the same
				// index, which means one hour later. A start of 10:00 with an end of 05:00 (index
				// 4) becomes 10:00 - 11:00.
				int iStart = wheel.getCurrentItem();
				int iEnd = m_wv_end.getCurrentItem();
				if (iStart >= iEnd){
					m_wv_end.setCurrentItem(iStart);
				}
			}
		});

		AlertDialog.Builder mDlg = new AlertDialog.Builder(this);
		mDlg.setView(dialogView);
		mDlg.setTitle(R.string.str_app_setting_push_setting_time_hour_durtion_title);
		mDlg.setIcon(android.R.drawable.ic_dialog_info);
		// Only this button applies the choice; closing the dialog any other way leaves m_setting
		// unchanged.
		mDlg.setPositiveButton(R.string.str_global_okey, m_dlgListener);
		mDlg.create().show();
	}

}
