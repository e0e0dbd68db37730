/*
 * Lets the user choose a playback time range as a start and an end date and time, check it, and
 * hand it back to the caller. onCreate binds the views, fills both ends from the current clock,
 * applies optional intent extras, and only then attaches the picker listeners, so the pickers
 * start at the computed values. Ten int fields hold the selected start and end parts and are
 * shared by the listeners, the validators and the result code; months are kept 1-based while the
 * DatePickers use 0-based months. Confirming checks that the start is not after the end and that
 * the span fits the hour limit, then returns the ten values as extras with RESULT_OK.
 */
package com.lorvetix.tracker_old;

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
import com.lorvetix.tracker.R;
import com.widget.IconTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OptActPlayBackDurationSelector extends AppBaseActivity {
	static final String TAG = OptActPlayBackDurationSelector.class
			.getSimpleName();

	private RelativeLayout m_rlStartTime;
	private RelativeLayout m_rlEndTime;
	private LinearLayout m_llStartWheel;
	private LinearLayout m_llEndWheel;
	private TextView m_tvStartTime;
	private TextView m_tvEndTime;
	private DatePicker m_dpStart;
	private TimePicker m_tpStart;
	private DatePicker m_dpEnd;
	private TimePicker m_tpEnd;
	private TextView m_tvCommit;
	private TextView m_tvDesc;
	/**
	 * One listener serves every clickable view; procOnClick dispatches on the view id.
	 */
	private View.OnClickListener m_btnClick = new View.OnClickListener() {
		public void onClick(View v) {
			procOnClick(v);
		}
	};
	/**
	 * Serves both DatePickers: only the end picker's id selects the end fields, and any other
	 * picker updates the start fields. The picker's 0-based month is stored 1-based, so March
	 * arrives as 2 and is stored as 3.
	 */
	private DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {

		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Log.i(TAG, "year = " + year + ", monthOfYear = " + monthOfYear
					+ ", dayOfMonth = " + dayOfMonth);
			if (R.id.end_dtpicker == view.getId()) {
				m_iYearTo = year;
				m_iMonthTo = monthOfYear + 1;
				m_iDayTo = dayOfMonth;
				updateData(m_tvEndTime, m_iYearTo, m_iMonthTo, m_iDayTo,
						m_iHourTo, m_iMinutesTo);
			} else {
				m_iYearForm = year;
				m_iMonthForm = monthOfYear + 1;
				m_iDayForm = dayOfMonth;
				updateData(m_tvStartTime, m_iYearForm, m_iMonthForm,
						m_iDayForm, m_iHourForm, m_iMinutesForm);
			}
		}
	};
	/**
	 * Same split as the date listener, for the two TimePickers; hours arrive as 0–23 because both
	 * pickers use the 24-hour view.
	 */
	private TimePicker.OnTimeChangedListener onTimeChangedListener = new TimePicker.OnTimeChangedListener() {
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			Log.i(TAG, "hourOfDay = " + hourOfDay + ", minute = " + minute);
			if (R.id.end_tipicker == view.getId()) {
				m_iHourTo = hourOfDay;
				m_iMinutesTo = minute;
				updateData(m_tvEndTime, m_iYearTo, m_iMonthTo, m_iDayTo,
						m_iHourTo, m_iMinutesTo);
			} else {
				m_iHourForm = hourOfDay;
				m_iMinutesForm = minute;
				updateData(m_tvStartTime, m_iYearForm, m_iMonthForm,
						m_iDayForm, m_iHourForm, m_iMinutesForm);
			}
		}
	};

	/**
	 * -1 marks a value not yet set; initVal replaces it during onCreate. While the start year is
	 * still -1, both validators return true and the selection is rejected.
	 */
	private int m_iYearForm = -1;
	private int m_iMonthForm = -1;
	private int m_iDayForm = -1;
	private int m_iHourForm = -1;
	private int m_iMinutesForm = -1;
	private int m_iYearTo = -1;
	private int m_iMonthTo = -1;
	private int m_iDayTo = -1;
	private int m_iHourTo = -1;
	private int m_iMinutesTo = -1;

	private Calendar m_calendar = null;
	/**
	 * Maximum allowed span in hours, 120 unless the caller passes "hours_cnt".
	 */
	private int iHoursCnt = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_duration_period_selector);
		widgetBangdingId();
		initVal();
		parseBundle();
		widgetBangdingListener();
	}

	private void parseBundle() {
		Bundle bd = getIntent().getExtras();
		if (null != bd) {
			if (bd.containsKey("actTitle"))
				setTitle(bd.getString("actTitle"));
			if (bd.containsKey("msg_det"))
				m_tvDesc.setText(bd.getString("msg_det"));
			if (bd.containsKey("hours_cnt"))
				iHoursCnt = bd.getInt("hours_cnt", 120);
		}
	}

	private void widgetBangdingId() {
		m_tvDesc = (TextView) findViewById(R.id.playback_desc);
		m_rlStartTime = (RelativeLayout) findViewById(R.id.start_time_val_layout);
		m_rlEndTime = (RelativeLayout) findViewById(R.id.end_time_val_layout);
		m_llStartWheel = (LinearLayout) findViewById(R.id.start_time_wheels);
		m_llEndWheel = (LinearLayout) findViewById(R.id.end_time_wheels);
		m_tvStartTime = (TextView) findViewById(R.id.start_time_val_txt);
		m_tvEndTime = (TextView) findViewById(R.id.end_time_val_txt);
		m_dpStart = (DatePicker) findViewById(R.id.start_dtpicker);
		m_tpStart = (TimePicker) findViewById(R.id.start_tipicker);
		m_tpStart.setIs24HourView(true);
		m_dpEnd = (DatePicker) findViewById(R.id.end_dtpicker);
		m_tpEnd = (TimePicker) findViewById(R.id.end_tipicker);
		m_tpEnd.setIs24HourView(true);
		m_tvCommit = (TextView) findViewById(R.id.button_commit);
		m_tvCommit.setText(R.string.str_app_setting_feedback_commit);

		IconTextView btn = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		btn.setText(R.string.actionbar_comfirm);
		btn.setOnClickListener(m_btnClick);
	}

	private void widgetBangdingListener() {
		// init both sets the picker's date and registers the listener, so the month is converted
		// back to 0-based here.
		m_dpStart.init(m_iYearForm, m_iMonthForm - 1, m_iDayForm,
				onDateChangedListener);
		m_tpStart.setOnTimeChangedListener(onTimeChangedListener);
		m_dpEnd.init(m_iYearTo, m_iMonthTo - 1, m_iDayTo, onDateChangedListener);
		m_tpEnd.setOnTimeChangedListener(onTimeChangedListener);

		m_rlStartTime.setOnClickListener(m_btnClick);
		m_rlEndTime.setOnClickListener(m_btnClick);
		m_llStartWheel.setOnClickListener(m_btnClick);
		m_llEndWheel.setOnClickListener(m_btnClick);
		m_tvCommit.setOnClickListener(m_btnClick);

		findViewById(R.id.app_items_imageButton_left).setOnClickListener(
				m_btnClick);
	}

	private void initVal() {
		setTitle(R.string.str_app_main_popup_title_selete_duration);
		// The calendar reads the current date and time in the device's default time zone.
		m_calendar = Calendar.getInstance(Locale.ENGLISH);
		m_iYearForm = m_calendar.get(Calendar.YEAR);
		m_iMonthForm = m_calendar.get(Calendar.MONTH) + 1;
		m_iDayForm = m_calendar.get(Calendar.DAY_OF_MONTH);

		m_iYearTo = m_calendar.get(Calendar.YEAR);
		m_iMonthTo = m_calendar.get(Calendar.MONTH) + 1;
		m_iDayTo = m_calendar.get(Calendar.DAY_OF_MONTH);
		m_iHourTo = m_calendar.get(Calendar.HOUR_OF_DAY);
		m_iMinutesTo = m_calendar.get(Calendar.MINUTE);

		// default range: the last two hours, clamped to the start of today
		if (m_iHourTo < 2) {
			// At 01:40 the start becomes 00:00 today; at 14:25 it becomes 12:25, the end staying
			// at the current time.
			m_iHourForm = 0;
			m_iMinutesForm = 0;
		} else {
			m_iHourForm = m_iHourTo - 2;
			m_iMinutesForm = m_iMinutesTo;
		}
		initData();
	}

	/**
	 * Shows the first 16 characters of formatSvrTime for each end, with seconds fixed at 0, and
	 * moves the start time picker to the default start hour and minute.
	 */
	private void initData() {
		String szVal = formatSvrTime(m_iYearForm, m_iMonthForm, m_iDayForm,
				m_iHourForm, m_iMinutesForm, 0);
		m_tvStartTime.setText(szVal.substring(0, 16));
		m_tpStart.setCurrentHour(m_iHourForm);
		m_tpStart.setCurrentMinute(m_iMinutesForm);

		szVal = formatSvrTime(m_iYearTo, m_iMonthTo, m_iDayTo, m_iHourTo,
				m_iMinutesTo, 0);
		m_tvEndTime.setText(szVal.substring(0, 16));
	}

	/**
	 * Called by the picker listeners after each change to refresh the one label that belongs to
	 * the changed end.
	 */
	private void updateData(TextView tv, int year, int month, int day,
			int hour, int minute) {
		String szTime = formatSvrTime(year, month, day, hour, minute, 0)
				.substring(0, 16);
		tv.setText(szTime.substring(0, 16));
	}

	/**
	 * Returns true when the start falls after the end; equal start and end count as valid. Both
	 * Dates are built the same way from the stored fields, with the month shifted to 0-based.
	 */
	private boolean isInvalid() {
		boolean bRet = true;
		if (-1 != m_iYearForm) {
			Date dateForm = new Date(m_iYearForm, m_iMonthForm - 1, m_iDayForm,
					m_iHourForm, m_iMinutesForm, 0);
			Date dateTo = new Date(m_iYearTo, m_iMonthTo - 1, m_iDayTo, m_iHourTo,
					m_iMinutesTo, 0);
			if (dateForm.getTime() > dateTo.getTime())
				bRet = true;
			else
				bRet = false;
		}
		return bRet;
	}

	/**
	 * Returns true when the end is more than iHoursCnt hours after the start. With 120 the limit
	 * is 3,600,000 × 120 = 432,000,000 ms; the product is computed as long because iHoursCnt is
	 * long, and a span of exactly the limit is accepted.
	 */
	private boolean isDurationMoreThanHours(long iHoursCnt) {
		boolean bRet = true;
		if (-1 != m_iYearForm) {
			Date dateForm = new Date(m_iYearForm, m_iMonthForm - 1, m_iDayForm,
					m_iHourForm, m_iMinutesForm, 0);
			Date dateTo = new Date(m_iYearTo, m_iMonthTo - 1, m_iDayTo, m_iHourTo,
					m_iMinutesTo, 0);
			long time = dateTo.getTime() - dateForm.getTime();
			if (time > 60 * 60 * 1000 * iHoursCnt)
				bRet = true;
			else
				bRet = false;
		}
		return bRet;
	}

	/**
	 * The order check runs first, so a reversed range reports the order warning rather than the
	 * length warning.
	 */
	private void procOnBtnClick() {
		Intent intent = new Intent(this, AppMain.class);
		Bundle bundle = new Bundle();
		if (isInvalid())
			showErrDlg(getString(R.string.str_msgdlg_playback_set_duration_warning));
		else if (isDurationMoreThanHours(iHoursCnt))
			showErrDlg(getString(R.string.str_msgdlg_playback_set_duration_too_long));
		else {
			// Start values go under the dur* keys and end values under the *End keys, with months
			// 1-based.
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

	/**
	 * The left action-bar button cancels; the right button and the commit text both run
	 * validation; tapping a time row toggles its picker section.
	 */
	private void procOnClick(View v) {
		switch (v.getId()) {
		case R.id.app_items_imageButton_left:
			toExit(RESULT_CANCELED, true);
			break;
		case R.id.app_items_imageButton_right:
		case R.id.button_commit:
			procOnBtnClick();
			break;
		case R.id.start_time_val_layout:
			switchLayout(m_llStartWheel, m_llEndWheel);
			break;
		case R.id.end_time_val_layout:
			switchLayout(m_llEndWheel, m_llStartWheel);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		toExit(RESULT_CANCELED, true);
	}

	/**
	 * Tapping an open section closes it; opening one section hides the other.
	 */
	private void switchLayout(View clickLayout, View un_clickLayout) {

		if (clickLayout.getVisibility() == View.VISIBLE)
			clickLayout.setVisibility(View.GONE);
		else {
			clickLayout.setVisibility(View.VISIBLE);
			un_clickLayout.setVisibility(View.GONE);
		}
	}
}
