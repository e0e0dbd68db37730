/*
 * Shows one row per alarm type the device supports, each with an on/off switch and push and SMS
 * checkboxes, and sends the user's choices to the device and to the push service. A query sends
 * "WARNING?". Its reply, fresh or cached, starts a push-settings fetch, and the two results are
 * then merged into the rows. A commit packs the rows into hex bitmasks and sends a WARNING
 * command; an "OK" reply then saves the push choices. For protocol "1", a MYSELF reply is fetched
 * first to supply the password. m_ihttpStatus records which request is in flight, and onHttpFinish
 * and netRetry branch on it, so every request method sets it before sending.
 */
package com.lorvetix.tracker_old;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welveTo.BaseCmdCacheActivity_old;
import com.lorvetix.tracker.AppContext;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.taltarex.DevPairList;
import com.taltarex.DevPairListHongyuan;
import com.util.DevFunSet_old;
import com.util.DevPush;
import com.widget.IconTextView;
import com.widget.SwitchView;

import java.util.Timer;
import java.util.TimerTask;

public class AppMoreInfoTabOptAlarmAll extends BaseCmdCacheActivity_old
{
	/**
	 * Status codes for the push-service requests, kept apart from the command statuses that share
	 * m_ihttpStatus: 0 query, 1 commit, 2 MYSELF lookup, 3 protocol "1" commit.
	 */
	private static final int GET_PUSH = 101;
	private static final int SET_PUSH = 102;

	/**
	 * Cleared by hideSms when the device reply has no SMS field; a later commit then sends
	 * "WARNING,0#" with no SMS mask.
	 */
	private boolean hasSms = true;
	/**
	 * True while code rather than the user changes checkboxes, so checkListener does not show the
	 * SMS tip. refreshElRsp clears it at its end, and the listener sets it again after showing the
	 * tip once.
	 */
	private boolean isRefresh = true;

	private SvrRequestParams m_httpReq = null;
	
	/**
	 * Parsed MYSELF reply for protocol "1". doSend(3) reads its PASSWORD entry, so onHttpFinish
	 * must set it before that call.
	 */
	private DevPairListHongyuan m_DplHyMySelf = null;
	/**
	 * Hex masks built by GetValues. A set bit means push (str_warn) or SMS (str_sms) is off for
	 * that alarm.
	 */
	private String str_warn = null;
	private String str_sms = null;
	
	private DevFunSet_old m_devFunSet = null;
	/**
	 * Push flags per row index. pushOnFinish replaces them with the server copy, GetValues updates
	 * them and setPush sends them.
	 */
	private DevPush devPush = null;
	private String m_szModelId = null;

	private LinearLayout alarmLayout = null;
	/**
	 * Every row array is indexed 0 to 8 like m_visible and m_strings. An entry stays null when the
	 * device lacks that alarm type.
	 */
	private SwitchView[] m_sv_alls = null;
	private CheckBox[] push_check = null;
	private TextView[] push_check_txt = null;
	private CheckBox[] sms_check = null;
	private TextView[] sms_check_txt = null;
	private LinearLayout[] setPushSms = null;
	private ImageView[] toggle_set = null;
	private ImageView[] detail_set = null;
	private TextView[] textViews = null;
	
	private Button m_submit = null;		//提交

	//报警选项（位掩码）
	private int[] m_visible = { 
			1, 
			4, 
			8,
			64, 
			128, 
			256,
			512, 
			4096, 
			3072};
	
	/**
	 * Set to 1 by initItem for each built row. GetValues skips indices left at 0. In m_visible,
	 * index 8 uses two bits (3072 = 1024 + 2048), so both are set and tested together.
	 */
	private int[] m_show = {0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * Row titles for indices 0 to 8, in the same order as the m_visible bits.
	 */
	private final int[] m_strings = { 
			R.string.opt_alarm_all_type_sos,			R.string.opt_alarm_all_type_power_shut,
			R.string.opt_alarm_all_type_battery_low,	R.string.opt_alarm_all_type_motion,
			R.string.opt_alarm_all_type_crash,			R.string.opt_alarm_all_type_fall,
			R.string.opt_alarm_all_type_speed,			R.string.opt_alarm_all_type_shift,
			R.string.opt_alarm_all_type_fence};

	/**
	 * parserBundle must run before initWidget, because Refresh builds rows from the m_devFunSet it
	 * parses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_alarm_all);

		parserBundle();
		initWidget();
		initVal();
	}
	
	@Override
	protected void hadCache()
 {
		// The cached reply is already in m_szResponse. Status 0 treats it as a query result, and
		// false keeps it from being saved again.
		m_ihttpStatus = 0;
		getDataCmd(false);
	}
	@Override
	protected void noCache()
 {
		// With no cache, the device is queried with "WARNING?".
		doSend(0);

	}

	@Override
	protected void netRetry()
 {
		// Re-issues the request named by m_ihttpStatus; command statuses go back through doSend.
		if (m_ihttpStatus == GET_PUSH)
			getPush();
		else if (m_ihttpStatus == SET_PUSH)
			setPush();
		else
			doSend(m_ihttpStatus);
	}

	@Override
	protected void netStart() {
		Log.i(TAG, "netStart...");

	}

	@Override
	protected void netFinish() {
		Log.i(TAG, "netFinish...");
		onHttpFinish();
	}

	@Override
	protected void sure2Exit() {
		toExit(0, null, true);
	}
	
	@Override
	protected void netSuccess(String szContxt)
 {
		// Push replies are handled only in onHttpFinish, reached through netFinish, so the base
		// handling is skipped for them.
		if (m_ihttpStatus == GET_PUSH || m_ihttpStatus == SET_PUSH) {
		} else {
			super.netSuccess(szContxt);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		boolean bRet = false;

		switch (keyCode)
		{

		case KeyEvent.KEYCODE_BACK:
			// A back press whose key-down was cancelled falls through to the superclass.
			if (!event.isCanceled())
			{
				sure2Exit();
				bRet = true;
			}
			break;
		}

		if (!bRet)
			bRet = super.onKeyUp(keyCode, event);

		return bRet;
	}


	@Override
	protected void parserBundle() {
		super.parserBundle();

		if (m_bundle == null)
			return;
		m_szModelId = m_bundle.getString("modelId");

		// If modelFun fails to parse, m_devFunSet stays null and Refresh builds no rows.
		if (m_bundle.containsKey("modelFun"))
		{
			try
			{
				String szFun = m_bundle.getString("modelFun");
				m_devFunSet = new DevFunSet_old(JSON.parseObject(szFun));
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void initVal()
	{
		// Runs after initWidget, so building rows in Refresh must not depend on the request
		// objects created here.
		m_app = (AppContext) getApplicationContext();
		m_httpReq = new SvrRequestParams(this);
		m_httpRspHdlr = new ResponseHandler();
		devPush = new DevPush();

	}

	private void initWidget()
	{
		TextView tv = (TextView) findViewById(R.id.app_items_textView_title);
		tv.setText(R.string.str_app_fragment_info_tab_opt_alarm);

		IconTextView rightbtn = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		rightbtn.setText(R.string.actionbar_refresh);
		
		m_submit = (Button)findViewById(R.id.button_commit);

		setClick(m_submit, rightbtn);
		// protocol "1" devices get no query button
		if (m_szDevProtocol.equals("1"))
			rightbtn.setVisibility(View.GONE);
		
		alarmLayout = (LinearLayout) findViewById(R.id.alarm_linearlayout);
		// Nine slots, one per m_visible entry; Refresh fills only those the device supports.
		m_sv_alls = new SwitchView[9];
		push_check = new CheckBox[9];
		push_check_txt = new TextView[9];
		sms_check = new CheckBox[9];
		sms_check_txt = new TextView[9];
		setPushSms = new LinearLayout[9];
		toggle_set = new ImageView[9];
		detail_set = new ImageView[9];
		textViews = new TextView[9];
		Refresh();
	}
	
	/**
	 * Opens a detail screen for a result with requstCode. It passes the device identity and, when
	 * m_bundle exists, the map coordinates and model function string from the incoming bundle.
	 */
	private void launchTabOpt(int requstCode, Class<?> cls)
	{
		Intent intent = new Intent(this, cls);
		Bundle bunBack = new Bundle();
		
		bunBack.putInt("from", 2);
		bunBack.putString("devDid", m_szDevDid);
		bunBack.putString("devProtocol", m_szDevProtocol);
		bunBack.putString("modelId", m_szModelId);
		bunBack.putString("fromAlarm", "alarms");
		bunBack.putBoolean("cmdVersion", m_cmdVersion);
		bunBack.putBoolean("isNewCmd", m_isNewCmd);
		bunBack.putInt("mapType", m_app.m_cfg.m_mapType);
		bunBack.putString("devName", m_szDevName);
		if (m_bundle != null)
		{
			bunBack.putString("devBmapLat", m_bundle.getString("devBmapLat"));
			bunBack.putString("devBmapLng", m_bundle.getString("devBmapLng"));
			bunBack.putString("devGmapLat", m_bundle.getString("devGmapLat"));
			bunBack.putString("devGmapLng", m_bundle.getString("devGmapLng"));
			
			if (m_bundle.containsKey("modelFun"))
				bunBack.putString("modelFun", m_bundle.getString("modelFun"));
		}
		intent.putExtras(bunBack);
		toIntent(intent, true, requstCode, true);
	}

	@Override
	protected void procOnClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.app_items_imageButton_right://刷新
				doSend(0);
				break;
			case R.id.button_commit://提交
				// Protocol "1" sends the MYSELF lookup first; onHttpFinish then calls doSend(3)
				// with the reply.
				if (m_szDevProtocol.equals("1"))
					doHyMySelf();
				else
					doSend(1);
				break;
			case R.id.toggle_push_sms: //显示或隐藏推送与短信的view
				toggleSet(v);
				break;
				
			case R.id.opt_sub_alarm_all_type_txt://第几个报警模块
			case R.id.setting_detail: //设置图标
				detailSet(v);
				break;
				
			case R.id.check_sms_txt: //点击选中短信checkbox
			case R.id.check_push_txt: //点击选中推送checkbox
				setCheck(v);
				break;
		}
		
		Log.i(TAG, "procOnClick(" + v.getId() + ")");
	}
	
	private void toggleSet(View view)
	{
		// Finds the row by the identity of the clicked icon, then flips that row's push/SMS panel
		// and its icon image.
		for (int i=0; i < toggle_set.length; i++)
		{
			if (view != toggle_set[i])
				continue;
			if (setPushSms[i].getVisibility() == View.VISIBLE)
			{
				setPushSms[i].setVisibility(View.GONE);
				((ImageView) view).setImageResource(R.drawable.alarm_hide_push_sms);
			}
			else
			{
				setPushSms[i].setVisibility(View.VISIBLE);
				((ImageView) view).setImageResource(R.drawable.alarm_show_push_sms);
			}
			break;
		}
	}
	
	private void detailSet(View view)
	{
		int j = -1;
		// Either the title text or the settings icon selects the row. j stays -1 when nothing
		// matches and falls to default.
		for (int i=0; i < detail_set.length; i++)
		{
			if (view == detail_set[i] || view == textViews[i])
			{
				j = i;
				break;
			}
		}
		switch (j)
		{
			// The SOS screen depends on protocol: "3" or "4" choose by m_cmdVersion, "1" opens the
			// master number screen, and any other shows an error.
			case 0: //sos
				if (m_szDevProtocol.equals("3") || m_szDevProtocol.equals("4")) //监护模式
				{
					if (m_cmdVersion == true)
						launchTabOpt(1309, AppGurdianshipNum.class);
					else
						launchTabOpt(1309, AppMoreInfoTabOptSosNum.class);
				}
				else if (m_szDevProtocol.equals("1")) //管理号码
					launchTabOpt(1308,AppMoreInfoTabOptMasterNum.class);
				else
					showErrDlg(getString(R.string.str_msgdlg_set_fail_param_error));
				break;
	
			case 3: //震动
				launchTabOpt(1328, AppMoreInfoTabOptAlarmMotion.class);
				break;
				
			case 6: //超速
			    launchTabOpt(1328, AppMoreInfoTabOptAlarmSpeed.class);
				break;
				
			case 7: //偏移
				launchTabOpt(1360, AppMoreInfoTabOptShift.class);
				break;
			
			case 8: //越界
			    launchTabOpt(1331, SafetyZone.class);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Records in m_show whether a row exists at index; GetValues reads this.
	 */
	private void Show(boolean bShow, int index)
	{
		if (m_show.length < index)
		{
			Log.i(TAG, "m_show.length" + index);
			showErrDlg(getString(R.string.str_msgdlg_set_fail_param_error));
		}
		else if (bShow)
		{
			m_show[index] = 1;
		}
		else
		{
			m_show[index] = 0;
		}
	}
	
	private void initItem(LayoutInflater inflater, int index)
	{
		// Inflated without a parent; the view joins alarmLayout at the end of this method.
		View v = inflater.inflate(R.layout.alarm_all_item, null);
		
		// 模块
		textViews[index] = (TextView) v.findViewById(R.id.opt_sub_alarm_all_type_txt);
		textViews[index].setText(m_strings[index]);
		
		// 动态SwitchView
		m_sv_alls[index] = new SwitchView(this);
		// Turning on shows the toggle and settings icons and checks push if neither box is set, so
		// the row starts with a channel. Turning off hides the panel, and the settings icon
		// becomes INVISIBLE so its space is kept.
		m_sv_alls[index].setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener()
		{			
			@Override
			public void onCheckedChanged(boolean isChecked, boolean isUser)
			{
				int visible = View.GONE;
				
				if (isChecked)
				{
					visible = View.VISIBLE;
					toggle_set[index].setImageResource(R.drawable.alarm_hide_push_sms);
					if (!push_check[index].isChecked() && !sms_check[index].isChecked())
						push_check[index].setChecked(true);
				}
				else
					setPushSms[index].setVisibility(visible);		
				toggle_set[index].setVisibility(visible);
				detail_set[index].setVisibility((visible == View.VISIBLE)?View.VISIBLE:View.INVISIBLE);
				// Marks unsaved changes; pushOnFinish clears this 301 ms after a successful reply.
				isAltered = true;
			}
		});
		LinearLayout myLayout = (LinearLayout)v.findViewById(R.id.my_switch);
		myLayout.addView(m_sv_alls[index]);

		// 推送
		push_check[index] = (CheckBox) v.findViewById(R.id.check_push);
		// The tag lets checkListener find the row from the CheckBox alone.
		push_check[index].setTag(index);
		push_check_txt[index] = (TextView) v.findViewById(R.id.check_push_txt);
		
		// 短信
		sms_check[index] = (CheckBox) v.findViewById(R.id.check_sms);
		sms_check[index].setTag(index);
		sms_check_txt[index] = (TextView) v.findViewById(R.id.check_sms_txt);
		
		// 推送短信整体
		setPushSms[index] = (LinearLayout) v.findViewById(R.id.set_push_sms);
		
		// 隐藏或显示推送短信按钮
		toggle_set[index] = (ImageView) v.findViewById(R.id.toggle_push_sms);
		
		// 设置
		detail_set[index] = (ImageView) v.findViewById(R.id.setting_detail);
		// Only these indices have a screen in detailSet. Other rows lose the icon image but keep a
		// 56 by 56 pixel slot.
		if (index == 0 || index == 3 || index == 6 || index == 7 || index == 8)
			setClick(textViews[index], detail_set[index]);
		else
		{
			detail_set[index].setImageDrawable(null);
			ViewGroup.LayoutParams lp = detail_set[index].getLayoutParams();
			lp.width = 56;
			lp.height = 56;
		}
		
		// 设置点击事件
		setClick(toggle_set[index], push_check_txt[index], sms_check_txt[index]);
		
		alarmLayout.addView(v);
		Show(true, index);
	}
	
	// 选择
	private void setCheck(View v)
	{
		CheckBox checkBox = null;
		// Tapping a label flips its CheckBox, which runs checkListener once refreshElRsp has
		// attached it.
		for (int i=0; i < push_check_txt.length; i++)
		{
			if (v == push_check_txt[i])
			{
				checkBox = push_check[i];
				break;
			}
			else if (v == sms_check_txt[i])
			{
				checkBox = sms_check[i];
				break;
			}
		}
		
		if (checkBox != null)
			checkBox.setChecked(!checkBox.isChecked());
	}
	
	private void Refresh()
	{
		if (m_devFunSet == null)
		{
			Log.i(TAG, "Refresh = ERROR");
			return;
		}
		
		LayoutInflater inflater = getLayoutInflater();
		// Rows are added to alarmLayout in index order 0 to 8, skipping unsupported types.
		if (m_devFunSet.m_bAlarmSos == true)
			initItem(inflater, 0);
		if (m_devFunSet.m_bBrk == true)
			initItem(inflater, 1);
		if (m_devFunSet.m_bAlarmLow == true)
			initItem(inflater, 2);
		if (m_devFunSet.m_bAlarmVib == true)
			initItem(inflater, 3);
		if (m_devFunSet.m_bAlarmCollide == true)
			initItem(inflater, 4);
		if (m_devFunSet.m_bAlarmFall == true)
			initItem(inflater, 5);
		if (m_devFunSet.m_bAlarmSpeed == true)
			initItem(inflater, 6);
		if (m_devFunSet.m_bAlarmShift == true)
			initItem(inflater, 7);
		if (m_devFunSet.m_bAlarmFence == true)
			initItem(inflater, 8);
	}

	private void doHyMySelf()
	{
		// Status 2 sends the reply to the MYSELF parsing in onHttpFinish.
		m_ihttpStatus = 2;
		m_httpReq.setTimeOut(45);
		m_httpReq.cancelRequests();
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, "MYSELF", "5", m_httpRspHdlr);
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);	
	}
	
	private void GetValues() //获取信息
	{
		long warns = 0;
		long sms = 0;
		
		// Example: rows 0 (bit 1) and 4 (bit 128) are shown, row 0 is on with push only and row 4
		// is off. Row 0 adds 1 to sms, and row 4 adds 128 to both, so str_warn is "80" and str_sms
		// is "81".
		for (int i=0; i < m_sv_alls.length; i++)
		{
			if (m_show[i] == 0)
				continue;
			if (m_sv_alls[i].isChecked())
			{
				// The push choice is also stored by index for setPush, separately from the warns
				// mask.
				devPush.setValByIndex(push_check[i].isChecked(), i);
				
				if (!sms_check[i].isChecked())
					sms |= m_visible[i];
				if (!push_check[i].isChecked())
					warns |= m_visible[i];
			}
			else
			{
				devPush.setValByIndex(false, i);
				sms |= m_visible[i];
				warns |= m_visible[i];
			}
		}
		
		str_warn = Long.toHexString(warns);
		str_sms = Long.toHexString(sms);
		Log.i(TAG, "str_warn = " + str_warn + ", str_sms = " + str_sms);
	}
	
	/**
	 * Builds and sends a WARNING command by status: 0 queries, 1 commits with the SMS mask, and 3
	 * commits the push mask with the MYSELF password under command id "5". Any other status shows
	 * a toast and sends nothing.
	 */
	private void doSend(int status)
	{
		String szCmdId = "9";
		String szCmd = "";
		int resID = R.string.str_app_main_in_sending;

		// Cancelling first keeps an earlier reply from arriving under the new status.
		m_httpReq.cancelRequests();
		m_ihttpStatus = status;

		if (m_szDevProtocol.equals("1"))
		{
			GetValues();
			szCmdId = "5";
			// For protocol "1", only status 3 builds a command; any other status throws.
			if (3 == status)
				szCmd = "WARNING," + m_DplHyMySelf.val4key("PASSWORD") + "," + str_warn;
			else
				throw new IllegalStateException("httpStatus = " + status);
			
		}
		else if (status == 1)
		{
			GetValues();
			// Example: SOS on with push only makes sms 1, giving "WARNING,0,1#".
			if (hasSms)
				szCmd = "WARNING,0," + str_sms + "#";
			else
				szCmd = "WARNING,0#";
				
			Log.i(TAG, "szCmd(" + szCmd + ")");
		}
		else if (status == 0)
		{
			resID = R.string.str_app_main_in_qureying;
			szCmd = "WARNING?";
		}
		else
		{
			Toast.makeText(this, R.string.throw_exception, Toast.LENGTH_LONG).show();
			return;
		}
		
		if (m_app.m_cfg != null && m_app.m_cfg.login_szUsr != null)
			m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid, m_szDevProtocol, szCmd, szCmdId, m_cmdVersion, m_szDevName, "22", m_httpRspHdlr);
		Log.i(TAG, "httpStatus = " + m_ihttpStatus + ", CmdId = " + szCmdId + ", Cmd = " + szCmd);
		loadingDialogShow(getString(resID), false);
	}
	
	private void getDataCmd(boolean isHttpRsp)
	{
		// Continues only for a reply containing "WARNING:". The rows are filled only after getPush
		// returns, so devPush is current when refreshElRsp runs.
		int nPos = m_szResponse.indexOf("WARNING:");
		if (-1 != nPos)
		{
			if (isHttpRsp)
				saveStutes();
			getPush();
		}
	}

	private void refreshElRsp()
	{
		// The first value of the reply holds comma-separated hex fields. The first is the push-off
		// mask; when there are three fields, the second is the SMS-off mask. Otherwise smsStatus
		// stays -1.
		DevPairList elDpl = new DevPairList(cmd.getContent());

		String warns = (String) elDpl.val().get(0);
		String[] warnsArray = warns.split(",");
		
		long warnStatus = Long.parseLong(warnsArray[0],16);
		long smsStatus = -1;
		
		if (warnsArray.length == 3)
			smsStatus = Long.parseLong(warnsArray[1], 16);
		isRefresh = true;
		Log.i(TAG, "warnsStatus = " + warnStatus + ", smsStatus = " + smsStatus);
		
		for (int i=0; i < m_sv_alls.length; i++)
		{
			// Rows the device lacks were never built.
			if (m_sv_alls[i] == null)
				continue;
			
			// A row is off when its bit is in the push-off mask, or when it is in the SMS-off mask
			// and devPush has push off. Example: row 6 (bit 512) with a first field of "200" is
			// off, since 0x200 is 512.
			if (!((m_visible[i] & warnStatus) == 0) || (((m_visible[i] & smsStatus) != 0) && !devPush.getValByIndex(i)))
				m_sv_alls[i].setChecked(false);
			else
			{
				m_sv_alls[i].setChecked(true);
				if (devPush.getValByIndex(i) == true)
					push_check[i].setChecked(true);
				else
					push_check[i].setChecked(false);
				
				// -1 means the reply had no SMS field, so SMS controls are hidden.
				if (smsStatus != -1)
					if ((m_visible[i] & smsStatus) == 0)
						sms_check[i].setChecked(true);
					else
						sms_check[i].setChecked(false);
				else
					hideSms();
			}
			
			// Listeners are attached only after a row's values are set, so the first fill fires no
			// checkListener. Later refreshes do fire it, which isRefresh guards against.
			sms_check[i].setOnCheckedChangeListener(checkListener);
			push_check[i].setOnCheckedChangeListener(checkListener);
		}
		isRefresh = false;
	}

	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked)
		{
			int index = -1;
			try{
				// A view without an integer tag leaves index at -1 and is ignored.
				index = (Integer) buttonView.getTag();
			}catch (Exception e) {}
			if (index == -1)
				return;
			
			int color = R.color.gray;
			if (isChecked)
				color = R.color.pale_blue;

			if (buttonView.getId() == R.id.check_push) //push_check
				push_check_txt[index].setTextColor(getResources().getColor(color));
			else //sms_check
			{
				sms_check_txt[index].setTextColor(getResources().getColor(color));
				// The tip text depends on m_bk30. After it is shown once, isRefresh blocks it
				// until the next refreshElRsp.
				if (isChecked && !isRefresh)
				{
					String sos = null;
					if (m_devFunSet.m_bk30)
						sos = getString(R.string.str_app_fragment_info_tab_opt_sos_num);
					else
						sos = getString(R.string.str_app_fragment_info_tab_opt_sos_manage_num);
					sos = sos + getString(R.string.open_sms_tips);
					showTipDlg(sos);
					isRefresh = true;
				}
			}

			// Unchecking the last channel turns the row's switch off.
			if (push_check[index].isChecked() || sms_check[index].isChecked()) //推送和短信都未选中时关闭对应开关
			{}
			else
				m_sv_alls[index].setChecked(false);

			isAltered = true;
		}
	};
	
	private void getPush()
	{
		// The reply goes through onHttpFinish to pushOnFinish.
		m_ihttpStatus = GET_PUSH;
		m_httpRspHdlr.setHttpCode(1);
		m_httpReq.ahcToGetPush(m_app.m_cfg.login_szUsr, m_szDevDid, m_httpRspHdlr);
	}
	
	private void pushOnFinish()
	{
		JSONObject jResp = null;
		try{
			jResp = JSON.parseObject(m_szResponse);
		}catch (JSONException e2)
		{
			showTipDlg(getString(R.string.str_msgdlg_splash_query_fail));
			return;
		}
		// A reply without "err" counts as failure and shows nothing. A parse failure shows the
		// query-fail tip for either push status.
		int errCode = 1;
		if (jResp.containsKey("err"))
			errCode = jResp.getIntValue("err");
		if (errCode == 0)
		{
			if (m_ihttpStatus == GET_PUSH)
			{
				if (jResp.containsKey("push"))
				{
					// The server copy replaces the local devPush before the rows are refreshed
					// from it.
					devPush = new DevPush(jResp.getString("push"));
					refreshElRsp();
				}
			}
			else
			{
				showPopup();
				showTipDlg(getString(R.string.str_msgdlg_set_ok));
			}
			// The Timer runs on its own thread. It clears isAltered after 301 ms, after the
			// listeners fired during this refresh have set it.
			Timer timer = new Timer();
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					isAltered = false;
				}
			}, 301);
		}
	}
	
	private void hideSms()
	{
		// Hides every built row's panel toggle; a commit then leaves out the SMS mask.
		hasSms = false;
		for (ImageView image : toggle_set)
		{
			if (image != null)
				image.setVisibility(View.INVISIBLE);
		}
	}

	private void onHttpFinish()
	{
		Log.i(TAG, "m_szResponse = " + m_szResponse);

		// Status 2 is the MYSELF reply. A valid parse moves on to the protocol "1" commit.
		if (2 == m_ihttpStatus)
		{
			m_DplHyMySelf = new DevPairListHongyuan(m_szResponse);
			if (m_DplHyMySelf.isValidParser())
				doSend(3);
		} 
		else if (m_ihttpStatus == 0)
		{
			getDataCmd(true);
		} 
		else if (GET_PUSH == m_ihttpStatus || SET_PUSH == m_ihttpStatus)
		{
			pushOnFinish();
		}
		else
		{
			// For statuses 1 and 3, an "OK" reply calls deleteStutes and then saves the push
			// choices.
			if (m_szResponse.contains("OK"))
			{
				deleteStutes();
				setPush();
			}
		}
	}

	private void setPush()
	{
		m_ihttpStatus = SET_PUSH;
		// Saves devPush as JSON; pushOnFinish then shows the popup and the success tip.
		m_httpReq.ahcToSetPush(m_app.m_cfg.login_szUsr, m_szDevDid, devPush.toJson(), m_httpRspHdlr);
	}
	

}
