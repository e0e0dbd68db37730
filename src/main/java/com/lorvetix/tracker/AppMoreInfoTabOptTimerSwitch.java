/*
 * Edits a device's timed power-on and power-off schedule under command code "20". A switch enables
 * the schedule, four wheels pick the on and off hour and minute, and a spinner picks a repeat
 * mode. The cache hooks either render the cached command through `refreshElRsp` or query the
 * device with type 0. Submitting sends the power-on record (type 1). `commitSuccess` then sends
 * the power-off record (`CMD_COMMIT_EL`), and `defaultSuccess` shows a popup when that second
 * reply contains "OK". Wheel positions are saved per device in `SharedPreferences` on destroy and
 * restored at startup.
 */
package com.lorvetix.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.valmezo.ArrayWheelAdapter;
import com.valmezo.OnWheelChangedListener;
import com.valmezo.WheelView;
import com.taltarex.DevCmdPush;
import com.widget.CustomSinnper;
import com.widget.IconTextView;
import com.widget.SwitchView;

import org.json.JSONException;

/**
 * 定时开关机设置界面
 */
public class AppMoreInfoTabOptTimerSwitch extends BaseCmdCacheActivity {

	// constant values ////////////////////////////////////////////////////////////////////////////////
	private static final int CMD_COMMIT_EL = 4;

	/**
	 * Minutes come in 10-minute steps, so a minute wheel's item index times 10 gives the minute,
	 * which `saveWheelVal` relies on.
	 */
	private static final String[] listMinute = new String[] { "00", "10", "20", "30", "40", "50" };// 分钟表
	/**
	 * An hour wheel's item index equals the hour it shows.
	 */
	private static final String[] listHour = new String[] { "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
			"11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23" };// 24小时表

	/**
	 * Indexed by spinner position, in the same order as `R.array.swith_mode`. `refreshElRsp`
	 * parses these as hex, e.g. "7F" is 127, "3E" is 62 and "41" is 65, and matches them against
	 * the decimal week value.
	 */
	private static final String[] listOptions = new String[] { "7F", "3E", "41" };

	/**
	 * Index into both `listOptions` and the `swith_mode` labels.
	 */
	private int m_sinnperSelect = 0;

	private SwitchView m_sv_time_swith = null;

	private LinearLayout m_ll_time_swith = null;
	private LinearLayout m_ll_wheelView = null;
	private WheelView m_on_hour = null;
	private WheelView m_on_minute = null;
	private WheelView m_off_hour = null;
	private WheelView m_off_minute = null;

	private Button m_btnSubmit = null;

	private String m_szModelId = null; // 设备型号

	private CustomSinnper m_sinnper = null;

	/**
	 * Any wheel movement marks the screen as altered.
	 */
	private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			isAltered = true;
		}
	};

	private static final int WHEEL_TEXT_SIZE = 40;// 字体大小
	private static final int VALID_ITEMS = 3;

	// ********************************************************************************************
	////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_more_info_tab_opt_sub_timer_switch);

		parserBundle();
		initVal();
		initWidget();
	}

	@Override
	protected void onDestroy() {
		// Saved on destroy so the next visit restores these positions even before any server
		// reply.
		saveWheelVal();// 存进SharePreference
		super.onDestroy();
	}

	@Override
	protected void sure2Exit() {
		toExit(0,null, true);
	}

	@Override
	protected void noCache() {
		doSend(0);
	}

	@Override
	protected void hadCache() {
		super.hadCache();
		// Cached content is rendered the same way as a fresh query reply.
		refreshElRsp(0);
	}

	@Override
	protected void netRetry() {
		// Resends the last request type (query, on-time or off-time).
		doSend(m_ihttpStatus);

	}

	@Override
	protected void netSuccess(Object json) {
		httpSuccess(json);

	}

	@Override
	protected void netFinish() {
	}

	@Override
	protected void netStart() {
	}

	///////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyUp(" + keyCode + ")");

		// Only a back key-up that was not cancelled leads to `sure2Exit`.
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
			sure2Exit();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	// ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
	// ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓ 支持函数 ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
	// ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
	///////////////////////////////////////////////////////////////////////////////
	@Override
	protected void parserBundle() {
		super.parserBundle();

		if (null == m_bundle) {
			return;
		}

		m_szModelId = m_bundle.getString("modelId");
	}

	private void initVal() {

		// Matches the command code that `doSend` passes to `cmdSend`.
		cmdCode = "20";
	}

	// 界面布局和初始化////////////////////////////////////////////////////////////////////////
	private void initWidget() {
		m_sv_time_swith = new SwitchView(this);
		m_ll_time_swith = (LinearLayout) findViewById(R.id.opt_sub_timer_swith_switch);
		m_ll_time_swith.addView(m_sv_time_swith);

		// Model id "21" gets a different notes text.
		if ("21".equals(m_szModelId)) {
			TextView gpt18 = (TextView) findViewById(R.id.opt_sub_working_hours_notes_notes_details);
			gpt18.setText(R.string.timer_swith_notes_gpt18);
		}

		m_sinnper = (CustomSinnper) findViewById(R.id.custom_sinnper);
		m_ll_wheelView = (LinearLayout) findViewById(R.id.opt_sub_working_hours_wheelview);
		m_on_hour = (WheelView) findViewById(R.id.opt_working_hours_switch_on_wheelview_hour);
		m_on_minute = (WheelView) findViewById(R.id.opt_working_hours_switch_on_wheelview_minute);
		m_off_hour = (WheelView) findViewById(R.id.opt_working_hours_switch_off_wheelview_hour);
		m_off_minute = (WheelView) findViewById(R.id.opt_working_hours_switch_off_wheelview_minute);

		m_on_hour.setAdapter(new ArrayWheelAdapter<String>(listHour, listHour.length));
		m_on_hour.setCyclic(true);
		m_on_hour.setVisibleItems(VALID_ITEMS);// 设置可以看见的项目为3
		m_on_hour.TEXT_SIZE = WHEEL_TEXT_SIZE;// 调整字体大小
		m_on_hour.addChangingListener(wheelListener);

		m_on_minute.setAdapter(new ArrayWheelAdapter<String>(listMinute, listMinute.length));
		m_on_minute.setCyclic(true);
		m_on_minute.setVisibleItems(VALID_ITEMS);
		m_on_minute.TEXT_SIZE = WHEEL_TEXT_SIZE;
		m_on_minute.addChangingListener(wheelListener);

		m_off_hour.setAdapter(new ArrayWheelAdapter<String>(listHour, listHour.length));
		m_off_hour.setCyclic(true);
		m_off_hour.setVisibleItems(VALID_ITEMS);
		m_off_hour.TEXT_SIZE = WHEEL_TEXT_SIZE;
		m_off_hour.addChangingListener(wheelListener);

		m_off_minute.setAdapter(new ArrayWheelAdapter<String>(listMinute, listMinute.length));
		m_off_minute.setCyclic(true);
		m_off_minute.setVisibleItems(VALID_ITEMS);
		m_off_minute.TEXT_SIZE = WHEEL_TEXT_SIZE;
		m_off_minute.addChangingListener(wheelListener);

		// Runs after the adapters are set, so the restored indexes fall within the lists. A later
		// server reply overrides them only when the schedule is on.
		initWheelVal();

		///////////////////////////////////////////////////////////////////
		TextView text = (TextView) findViewById(R.id.app_items_textView_title);
		text.setText(R.string.str_app_fragment_info_tab_time_swith);

		IconTextView btRight = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		btRight.setText(R.string.actionbar_refresh);
		m_btnSubmit = (Button) findViewById(R.id.button_commit);

		setClick(btRight, m_btnSubmit);
		//////////////////////////////////////////////////////////////////////////
		m_sv_time_swith.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(boolean CheckState, boolean fromUser) {
				isAltered = true;
				// The wheel panel is shown only while the schedule switch is on.
				if (CheckState) {
					m_ll_wheelView.setVisibility(View.VISIBLE);
				} else {
					m_ll_wheelView.setVisibility(View.GONE);
				}
			}
		});

		String[] arrValue = getResources().getStringArray(R.array.swith_mode);
		// spinner 选择框
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, arrValue);
		m_sinnper.setAdapter(adapter1);
		m_sinnper.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {
			@Override
			public void onItemSeleted(AdapterView<?> parent, View view, int position, long id) {
				// Picking the already-selected mode does not mark a change.
				if (m_sinnperSelect != position)
					isAltered = true;
				m_sinnperSelect = position;
			}
		});
	}

	// 只尝试从缓存中初始化定时开关机时间，开关由服务器确定
	private void initWheelVal() {
		// Context.MODE_PRIVATE 表示她只能被应用程序本身访问，除此之外还有别的访问模式
		SharedPreferences sharedPreferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// 默认值表示倘若在sharedPreferences中找不到这个key对应的键值，则使用默认值
		String point = sharedPreferences.getString(m_szDevDid, "09-00,21-00");
		String[] sites = point.split(",");
		String[] on_strings = sites[0].split("-");
		String[] off_strings = sites[1].split("-");

		refreshWheelView(m_on_hour, m_on_minute, on_strings);
		refreshWheelView(m_off_hour, m_off_minute, off_strings);
	}

	private void saveWheelVal() {
		SharedPreferences sharedPreferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// 获得一个编辑器
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Stored as item indexes, with minutes scaled back: hour item 7 and minute item 3 give
		// "7-30". `refreshWheelView` parses these as numbers, so the lack of zero padding is fine.
		String point = m_on_hour.getCurrentItem() + "-" + m_on_minute.getCurrentItem() * 10 + ","
				+ m_off_hour.getCurrentItem() + "-" + m_off_minute.getCurrentItem() * 10;
		editor.putString(m_szDevDid, point);
		editor.commit();
	}

	@Override
	protected void procOnClick(View v) {

		switch (v.getId()) {

		case R.id.app_items_imageButton_right:
			doSend(0);
			break;

		case R.id.button_commit:
			doSend(1);
			break;
		}

		Log.i(TAG, "procOnClick(" + v.getId() + ")");
	}

	private void refreshWheelView(WheelView h, WheelView m, String[] hm) {// 根据时间更新wheelview显示
		// Picks the largest list entry not above the value. Minute 35 first hits "40" > 35 at i=4,
		// so item 3 ("30") is selected; values at or past the last entry, e.g. 55, keep the last
		// item ("50").
		double hour = Double.parseDouble(hm[0]);
		double minute = Double.parseDouble(hm[1]);

		h.setCurrentItem(listHour.length - 1);
		for (int i = 1; i < listHour.length; i++) {
			if (hour < Double.parseDouble(listHour[i])) {
				h.setCurrentItem(i - 1);
				break;
			}
		}
		m.setCurrentItem(listMinute.length - 1);
		for (int i = 1; i < listMinute.length; i++) {
			if (minute < Double.parseDouble(listMinute[i])) {
				m.setCurrentItem(i - 1);
				break;
			}
		}

	}

	// 0: 查询, 1: 提交开机时间, CMD_COMMIT_EL: 提交关机时间
	private void doSend(int type) {
		//	模式选择
		String el1 = m_sv_time_swith.isChecked() ? "1" : "0";
		// With the switch off, the flags are "0" and the times stay "0", so the records sent are
		// "1,0,0:0,<mode>" and "2,0,0:0,<mode>".
		String el2 = m_sv_time_swith.isChecked() ? "2" : "0";
		String onHour = "0", onMinute = "0", offHour = "0", offMinute = "0";
		int resId = R.string.str_app_main_in_sending;

		// Wheels are read only for commits. The modulo keeps each index inside its list, and
		// identical on and off times are rejected before anything is sent.
		if (0 != type && m_sv_time_swith.isChecked()) {
			offHour = listHour[m_off_hour.getCurrentItem() % listHour.length];
			offMinute = listMinute[m_off_minute.getCurrentItem() % listMinute.length];
			onHour = listHour[m_on_hour.getCurrentItem() % listHour.length];
			onMinute = listMinute[m_on_minute.getCurrentItem() % listMinute.length];
			if (offHour.equals(onHour) && offMinute.equals(onMinute)) {
				showErrDlg(getString(R.string.str_msg_dlg_timer_switch_err));
				return;
			}
		}

		if (1 == type) {//（定时开机时间为1,1,10:20,7F）
			cmdSend("20", new String[]{"1," + el1 + "," + onHour + ":" + onMinute + "," + listOptions[m_sinnperSelect]},
					"POST", type);
		} else if (CMD_COMMIT_EL == type) {//（定时关机时间为2,2,10:20,7F）
			cmdSend("20", new String[]{"2," + el2 + "," + offHour + ":" + offMinute + "," + listOptions[m_sinnperSelect]},
					"POST", type);
		} else if (0 == type) {
			resId = R.string.str_app_main_in_qureying;
			cmdSend("20", null, "GET", type);
		} else {
			// Only 0, 1 and `CMD_COMMIT_EL` are accepted.
			throw new IllegalStateException("httpStatus = " + type);
		}

		loadingDialogShow(getString(resId), false);
	}

	@Override
	protected void analysisResponse() {
		refreshElRsp(0);
	}

	@Override
	protected void commitSuccess(Object json) {

		if(json != null && json.toString().contains("OK")) {
			// An "OK" reply to the first commit chains the second, power-off commit.
			doSend(CMD_COMMIT_EL);
		}
	}

	@Override
	protected void defaultSuccess(Object json) {
		// Only the reply to the power-off commit ends the sequence with the popup.
		if(json != null && json.toString().contains("OK")) {
			if (m_ihttpStatus == CMD_COMMIT_EL) {
				showPopup();
			}
		}
	}

	private void refreshElRsp(int nSel) {
		// A null result means there is no parsable content, so nothing is rendered.
		DevCmdPush devCmdPush = DevCmdPush.newInstance(cmd.getContent(), !m_cmdVersion, m_cmdVersion);
		if (null == devCmdPush) {
			return;
		}
		String[][] obj4k = null;
		try {
			// Each row's columns come in this key order (action, hour, minute, note, week). Row 0
			// is read as the power-on record and row 1 as the power-off record.
			obj4k = devCmdPush.getArrVal(new String[]{"action","hour","minute","note","week"});
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		///////////////////////////////////////////////////////////////////////////
		String[] arrValue = getResources().getStringArray(R.array.swith_mode);

		if (0 == nSel) {
			String[] elDpl_1 = obj4k[0];
			String[] elDpl_2 = obj4k[1];

			// The schedule counts as on if either record's action is not "0".
			boolean isOn = !elDpl_1[0].equals("0") || !elDpl_2[0].equals("0");
			String options = "";
			for (int i = 0; i < listOptions.length; i++){
				// A week value of "127" matches "7F". When nothing matches, the first mode label
				// is shown, but `m_sinnperSelect` keeps its previous index.
				if (Integer.parseInt(listOptions[i], 16) == Integer.parseInt(elDpl_1[4])){
						options = arrValue[i];
						m_sinnperSelect = i;
				}
			}
			options = options.equals("") ? arrValue[0] : options;
			String[] arrOn = new String[]{ elDpl_1[1], elDpl_1[2]};// 时间戳
			String[] arrOff = new String[]{ elDpl_2[1], elDpl_2[2]};
			Log.i(TAG, "elDpl_1.val4key = " + arrOn[0] + ":" + arrOn[1] + "&&" + "elDpl_2.val4key = " + arrOff[0] + ":" + arrOff[1]);
			///////////////////////////////////////////////////////////////////////////
			m_sinnper.setText(options);
			m_sv_time_swith.setChecked(isOn);
			// With the schedule off, the wheels keep their restored local values.
			if (isOn) {
				refreshWheelView(m_on_hour, m_on_minute, arrOn);
				refreshWheelView(m_off_hour, m_off_minute, arrOff);
			}

			// Cleared last so the state just loaded from the device counts as unmodified.
			isAltered = false;
		}
	}
}
