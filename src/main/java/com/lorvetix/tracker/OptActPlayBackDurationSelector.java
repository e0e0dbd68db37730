/*
 * Lets the user pick a playback period as a start and an end date-time, then returns the ten
 * fields to the caller with RESULT_OK. initVal seeds the end to now and the start to two hours
 * earlier (clamped to midnight), and the picker listeners keep those fields and the summary text
 * views in step. onCreate's order matters: views are bound first because initData writes into
 * them, and the pickers are initialised last so they read the seeded values rather than the -1
 * defaults. On commit, the period is rejected when the start is after the end or the span exceeds
 * iHoursCnt hours.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welveTo.AppBaseActivity;
import com.widget.IconTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OptActPlayBackDurationSelector extends AppBaseActivity {
	
	final static String TAG = OptActPlayBackDurationSelector.class.getSimpleName();
	
	private TextView m_tvDesc, m_tvStartTime, m_tvEndTime, m_tvCommit;
	private RelativeLayout m_rlStartTime, m_rlEndTime;
	private LinearLayout m_llStartWheel, m_llEndWheel;
	private DatePicker m_dpStart, m_dpEnd;
	private TimePicker m_tpStart, m_tpEnd;
	
	private View.OnClickListener m_btnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			procOnClick(v);
		}
	};
	
	/**
	 * One listener serves both date pickers and tells them apart by view id, so any date picker
	 * other than end_dtpicker updates the start fields.
	 */
	private DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {
		
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			
			Log.i(TAG, "year = "+year+", monthOfYear = "+monthOfYear+", dayOfMonth = "+dayOfMonth);
			
			if(R.id.end_dtpicker == view.getId()){
				m_iYearTo = year;
				// DatePicker months are 0-based while the fields hold 1-based months, so March
				// arrives as 2 and is stored as 3.
				m_iMonthTo = monthOfYear+1;
				m_iDayTo = dayOfMonth;
				
				updateData(m_tvEndTime, m_iYearTo, m_iMonthTo, m_iDayTo, m_iHourTo, m_iMinutesTo);
				
			}else{
				m_iYearForm = year;
				m_iMonthForm = monthOfYear+1;
				m_iDayForm = dayOfMonth;
		
				updateData(m_tvStartTime, m_iYearForm, m_iMonthForm, m_iDayForm, m_iHourForm, m_iMinutesForm);
			}
		}
	};
	
	/**
	 * Shared by both time pickers in the same way; only end_tipicker writes the "To" fields.
	 */
	private TimePicker.OnTimeChangedListener onTimeChangedListener = new TimePicker.OnTimeChangedListener() {
		
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			Log.i(TAG, "hourOfDay = "+hourOfDay+", minute = "+minute);
			if(R.id.end_tipicker == view.getId()){
				m_iHourTo = hourOfDay;
				m_iMinutesTo = minute;
				
				updateData(m_tvEndTime, m_iYearTo, m_iMonthTo, m_iDayTo, m_iHourTo, m_iMinutesTo);
			}else{
				m_iHourForm = hourOfDay;
				m_iMinutesForm = minute;
				
				updateData(m_tvStartTime, m_iYearForm, m_iMonthForm, m_iDayForm, m_iHourForm, m_iMinutesForm);
			}
		}
	};
	
	/**
	 * -1 marks a field not yet seeded; months are 1-based, so they are reduced by one wherever
	 * they go back to a picker or a Date.
	 */
	private int m_iYearForm = -1, m_iMonthForm = -1, m_iDayForm = -1, m_iHourForm = -1, m_iMinutesForm = -1;
	private int m_iYearTo = -1, m_iMonthTo = -1, m_iDayTo = -1, m_iHourTo = -1, m_iMinutesTo = -1;
	private Calendar m_calendar = null;
	
	/**
	 * Upper limit of the period in hours; 120 unless the caller passes "hours_cnt". The values 24
	 * and 2160 also select a specific error text in procOnBtnClick.
	 */
	private int iHoursCnt = 120;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.playback_duration_period_selector);
		
		widgetBangdingId();
		initVal();
		// Runs after initVal, so a caller-supplied "actTitle" replaces the default title set
		// there.
		parseBundle();
		widgetBangdingListener();
	}
	
	private void parseBundle() {
		Bundle extra = getIntent().getExtras();
		if(extra != null){
			if(extra.containsKey("actTitle")){
				String title = extra.getString("actTitle");
				setTitle(title);
			}
			
			if(extra.containsKey("msg_det")){
				String message = extra.getString("msg_det");
				m_tvDesc.setText(message);
			}
			
			if(extra.containsKey("hours_cnt")){
				iHoursCnt = extra.getInt("hours_cnt", 120);
			}
		}
	}

	private void widgetBangdingId(){
		
		m_tvDesc = (TextView)findViewById(R.id.playback_desc);
		m_rlStartTime = (RelativeLayout)findViewById(R.id.start_time_val_layout);
		m_rlEndTime = (RelativeLayout)findViewById(R.id.end_time_val_layout);
		m_llStartWheel = (LinearLayout)findViewById(R.id.start_time_wheels);
		
		m_llEndWheel = (LinearLayout)findViewById(R.id.end_time_wheels);
		
		m_tvStartTime = (TextView)findViewById(R.id.start_time_val_txt);
		m_tvEndTime = (TextView)findViewById(R.id.end_time_val_txt);
		
		m_dpStart = (DatePicker)findViewById(R.id.start_dtpicker);
		m_tpStart = (TimePicker)findViewById(R.id.start_tipicker);
		m_tpStart.setIs24HourView(true);

		m_dpEnd = (DatePicker)findViewById(R.id.end_dtpicker);
		m_tpEnd = (TimePicker)findViewById(R.id.end_tipicker);
		m_tpEnd.setIs24HourView(true);

		m_tvCommit = (TextView)findViewById(R.id.button_commit);
		m_tvCommit.setText(R.string.str_app_setting_feedback_commit);
		
		IconTextView rightBtn = (IconTextView)findViewById(R.id.app_items_imageButton_right);
		rightBtn.setText(R.string.actionbar_comfirm);
		rightBtn.setOnClickListener(m_btnClick);
		
	}
	
	
	/*
	 * 
	 * 设置监听
	 * 
	 */
	private void widgetBangdingListener(){
		// The month is converted back to 0-based, and passing the listener here is how date
		// changes get reported.
		m_dpStart.init(m_iYearForm, m_iMonthForm-1, m_iDayForm, onDateChangedListener);
		m_tpStart.setOnTimeChangedListener(onTimeChangedListener);
		
		m_dpEnd.init(m_iYearTo, m_iMonthTo-1, m_iDayTo, onDateChangedListener);;
		m_tpEnd.setOnTimeChangedListener(onTimeChangedListener);;
		
		m_rlStartTime.setOnClickListener(m_btnClick);
		m_rlEndTime.setOnClickListener(m_btnClick);
		
		m_llStartWheel.setOnClickListener(m_btnClick);
		m_llEndWheel.setOnClickListener(m_btnClick);
		
		m_tvCommit.setOnClickListener(m_btnClick);
		
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(m_btnClick);
	}

	
	/*
	 * 
	 * 初始化
	 * 
	 */
	private void initVal(){
		setTitle(R.string.str_app_main_popup_title_selete_duration);
		
		m_calendar = Calendar.getInstance(Locale.ENGLISH);
		
		m_iYearForm = m_calendar.get(Calendar.YEAR);
		m_iMonthForm = m_calendar.get(Calendar.MONTH)+1;
		m_iDayForm = m_calendar.get(Calendar.DAY_OF_MONTH);
		
		m_iYearTo = m_calendar.get(Calendar.YEAR);
		m_iMonthTo = m_calendar.get(Calendar.MONTH)+1;
		m_iDayTo = m_calendar.get(Calendar.DAY_OF_MONTH);
		m_iHourTo = m_calendar.get(Calendar.HOUR_OF_DAY);;
		m_iMinutesTo = m_calendar.get(Calendar.MINUTE);
		
		// The start defaults to two hours before now; before 02:00 it is clamped to 00:00 of the
		// same day, e.g. now 13:45 gives 11:45, and now 01:30 gives 00:00.
		if(m_iHourTo < 2){
			m_iHourForm = 0;
			m_iMinutesForm = 0;
		}else{
			m_iHourForm = m_iHourTo-2;
			m_iMinutesForm = m_iMinutesTo;
		}
		
		
		initData();
	}

	private void initData(){
		String s;
		
		s = formatSvrTime(m_iYearForm, m_iMonthForm, m_iDayForm, m_iHourForm, m_iMinutesForm, 0);
		// Only the first 16 characters of formatSvrTime's result are shown; the time picker is
		// then moved to the start time.
		m_tvStartTime.setText(s.substring(0, 16));
		m_tpStart.setCurrentHour(m_iHourForm);
		m_tpStart.setCurrentMinute(m_iMinutesForm);
		
		s = formatSvrTime(m_iYearTo, m_iMonthTo, m_iDayTo, m_iHourTo, m_iMinutesTo, 0);
		m_tvEndTime.setText(s.substring(0, 16));
		
	}

	/**
	 * Returns true when the start is still unseeded (-1) or falls after the end; an equal start
	 * and end counts as valid.
	 */
	private boolean isInvalid(){
		boolean bIsInvalid = true;
		
		if(-1 != m_iYearForm){
			@SuppressWarnings("deprecation")
			Date dtFrom = new Date(m_iYearForm, m_iMonthForm-1, m_iDayForm, m_iHourForm, m_iMinutesForm, 0);
			@SuppressWarnings("deprecation")
			Date dtTo = new Date(m_iYearTo, m_iMonthTo-1, m_iDayTo, m_iHourTo, m_iMinutesTo, 0);
			
			// Both Date objects are built the same way from the fields, so comparing their
			// millisecond values orders the two times.
			if(dtFrom.getTime() <= dtTo.getTime()){
				bIsInvalid = false;
			}
		}
		
		return bIsInvalid;
	}
	
	/**
	 * 所选时段是否超过 iHoursCnt 小时
	 */
	private boolean isDurationMoreThanHours(){
		boolean bIsDurationMoreThanHours = false;
		
		if(-1 != m_iYearForm){
			@SuppressWarnings("deprecation")
			Date dtFrom = new Date(m_iYearForm, m_iMonthForm-1, m_iDayForm, m_iHourForm, m_iMinutesForm, 0);
			@SuppressWarnings("deprecation")
			Date dtTo = new Date(m_iYearTo, m_iMonthTo-1, m_iDayTo, m_iHourTo, m_iMinutesTo, 0);
			
			// The (long) cast keeps the limit from overflowing int: 2160 hours is 7,776,000,000
			// ms, beyond int's 2,147,483,647, while the default 120 hours gives 432,000,000 ms.
			if(dtTo.getTime()-dtFrom.getTime() > 1000*60*60*(long)iHoursCnt){
				bIsDurationMoreThanHours = true;
			}
			
		}
		
		return bIsDurationMoreThanHours;
		
	}
	
	private void procOnBtnClick(){
		Intent intent = new Intent(this, AppMain.class);
		Bundle bundle = new Bundle();
		String msg_det = "";
		
		// Order matters: a reversed period gets the warning before any length check runs, and only
		// a period passing both checks is returned.
		if(isInvalid()){
			msg_det = getString(R.string.str_msgdlg_playback_set_duration_warning);
			showErrDlg(msg_det);
		}else if(isDurationMoreThanHours()){
			// The generic too-long message is the default; a limit of 24 or of 2160 swaps in its
			// own message.
			int str = R.string.str_msgdlg_playback_set_duration_too_long;
			if(iHoursCnt == 24)
				str = R.string.str_msgdlg_playback_temperature_set_duration_too_long;
			else if(iHoursCnt == 2160)
				str =  R.string.str_msgdlg_playback_export_sensor_duration_limit;
			msg_det = getString(str);
			showErrDlg(msg_det);
		}else{
			// Months go back 1-based under the "dur*" keys; callers read them with these exact key
			// names.
			bundle.putInt("durYear", m_iYearForm);
			bundle.putInt("durMonth", m_iMonthForm);
			bundle.putInt("durDay", m_iDayForm);
			bundle.putInt("durHourStart", m_iHourForm);
			bundle.putInt("durMinutesStart", m_iMinutesForm);
			bundle.putInt("durYearEnd", m_iYearTo);
			bundle.putInt("durMonthEnd", m_iMonthTo);
			bundle.putInt("durDayEnd", m_iDayTo);
			bundle.putInt("durHourEnd", m_iHourTo);
			bundle.putInt("durMinutesEnd", m_iMinutesTo);
			intent.putExtras(bundle);
			toExit(RESULT_OK, intent, false);
		}
		
	}
	
	private void procOnClick(View v){
		// Clicks on the wheel containers match no case, so they do nothing; the commit button and
		// the right action-bar button both submit.
		switch(v.getId()){
		case R.id.end_time_val_layout:
			switchLayout(m_llEndWheel, m_llStartWheel);
			break;
		case R.id.start_time_val_layout:
			switchLayout(m_llStartWheel, m_llEndWheel);
			break;
		case R.id.button_commit:
		case R.id.app_items_imageButton_right:
			procOnBtnClick();
			break;
		case R.id.app_items_imageButton_left:
			toExit(0, true);
			break;
		}
	}

	
	@Override
	public void onBackPressed() {
		toExit(0, true);
	}
	
	
	/**
	 * Tapping a row whose wheels are open closes them; otherwise its wheels open and the other
	 * row's wheels close.
	 */
	private void switchLayout(View vgone, View vvisible){
		if(vgone.getVisibility() == View.VISIBLE){
			vgone.setVisibility(View.GONE);
		}else{
			vgone.setVisibility(View.VISIBLE);
			vvisible.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called by the picker listeners with the already-updated fields so the summary text shows the
	 * current choice.
	 */
	private void updateData(final TextView textView, int year, int month, int day, int hour, int minute){
		final String s = formatSvrTime(year, month, day, hour, minute, 0);
		textView.setText(s.substring(0, 16));
	}
}
