/*
 * Activity that sets alarm limits for one sensor, chosen by an integer extra. That extra decides
 * which key goes into the commands, the allowed value range and the tip text. The refresh button
 * sends a "SENSOR?" query with status 0. Commit checks the low and high values against the range,
 * then sends a SENSOR command with status 1. When a request finishes, onHttpFinish branches on
 * m_ihttpStatus: status 0 fills the three fields from the reply, and status 1 or -1 looks for "OK"
 * in the reply.
 */
package com.lorvetix.tracker_old;

import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvetix.tracker.R;
import com.widget.SwitchView;

/**
 * 警报设置页面(温度、光照)
 * 
 */
public class AppAlarmCHLT extends com.welveTo.BaseCmdCacheActivity_old {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before the layout and before initWidget, because initWidget shows the
		// stitle and stips values set here.
		parserBundle1();
		setContentView(R.layout.alarm_chlt);
		parserBundle();
		initWidget();
	}
	
	private void parserBundle1()
	{
		m_bundle = getIntent().getExtras();
		if(m_bundle.containsKey("modelId"))
			m_szModelId = m_bundle.getString("modelId");
		// 在调用前设置Bundle项 INDEX:功能索引 TINY_TITLE:标题文字
		switch(m_bundle.getInt(INDEX)){
		case 802:
			isSwitch = true;
			id = 2;
			mininum = 0;
			maximum = 2048;
			commitVal = "light";
			stips = getString(R.string.tips_sensor_l);
			break;
		case 803:
			id = 0;
			mininum = -20;
			maximum = 100;
			commitVal = "probe";
			stips = getString(R.string.tips_sensor_t);
			break;
		case 805:
			id = 4;
			mininum = -20;
			maximum = 100;
			commitVal = "temperature";
			stips = getString(R.string.tips_sensor_t);
			break;
		}
		if (m_bundle.containsKey(TINY_TITLE))
			stitle = m_bundle.getString(TINY_TITLE);
	}

	private void initWidget()
	{
		// 初始化AHC
		m_httpRspHdlr = new com.welveTo.BaseCmdCacheActivity_old.ResponseHandler();
		mtitle = (TextView) findViewById(R.id.app_items_textView_title);
		mtinyTitle = (TextView) findViewById(R.id.alarm_chlt_tiny_title);
		mtips = (TextView) findViewById(R.id.alarm_chlt_tips);
		// A missing title or tip shows as empty text, not "null".
		mtitle.setText(stitle == null ? "" : stitle);
		mtinyTitle.setText(stitle == null ? "" : stitle);
		mtips.setText(stips == null ? "" : stips);
		
		com.widget.IconTextView docIv = (com.widget.IconTextView) findViewById(R.id.app_items_imageButton_right);
		docIv.setText(R.string.actionbar_refresh);
		// 提交点击
		setClick(findViewById(R.id.button_commit), docIv);
		// 载入初始化值
		initWidgetSetVal();
	}

	private void initWidgetSetVal()
	{
		hi = (EditText) findViewById(R.id.alarm_up_val);
		lo = (EditText) findViewById(R.id.alarm_down_val);
		delay = (EditText) findViewById(R.id.alarm_time_val);
	    // 设置用户输入空间范围
		KeyListener keyListener = DigitsKeyListener.getInstance("0123456789");
		delay.setKeyListener(keyListener);
	}
	
	@Override
	protected void procOnClick(View view){
		super.procOnClick(view);
		switch (view.getId()) {
		case R.id.button_commit:
			// 提交
			commit();
			break;
		case R.id.app_items_imageButton_right:
			noCache();
			break;
		}
	}

	private void commit()
	{
		String s_low = lo.getText().toString();
		String s_high = hi.getText().toString();
		// 验证输入
		if (checkData(s_low, s_high)) {
			// 符合？发送
			loadingDialogShow(getString(R.string.str_app_main_in_setting), true);
			// With key "temperature", low "-5", high "40" and delay "10", this sends
			// "SENSORtemperature,-5,40,10#".
			cmdSend("31", "SENSOR" + commitVal + "," + s_low + "," + s_high + "," + delay.getText().toString() + "#", 1);
		}
		else
			// 不符合？给出提示
			showTipDlg(getString(R.string.submit_data_unvalidated));
	}
	
	/**
	 * Both values must parse as floats and lie inside the inclusive range. With the light range 0
	 * to 2048, "100" and "3000" fail because 3000 is above 2048. An empty string fails to parse
	 * and is caught below.
	 */
	private boolean checkData(String low, String high)
	{
		// 假定无效
		boolean valid = false;
		// 为空？无效
		if ((low == null) || (high == null))
			return false;
		try {
			float f_low = Float.parseFloat(low);
			float f_high = Float.parseFloat(high);
			// 值在范围内？有效
			valid = ((f_low >= mininum) && (f_low <= maximum) && (f_high >= mininum) && (f_high <= maximum));
		}
		catch(NumberFormatException nfe) {
			// After a parse failure, valid stays false.
			nfe.printStackTrace();
		}

		return valid;
	}

	@Override
	protected void onDialogClick(int id, int which){
		super.onDialogClick(id, which);
	}
	
	@Override
	protected void parserBundle(){
		super.parserBundle();
	}
	
	@Override
	protected void sure2Exit(){
		toExit(0, null, true);
	}
	
	@Override
	protected void netStart(){}
	
	@Override
	protected void netFinish(){
		onHttpFinish();
	}
	
	@Override
	protected void netRetry(){}
	
	@Override
	protected void netSuccess(String szContxt){
		super.netSuccess(szContxt);
	}
	
	@Override
	protected void noCache(){
		loadingDialogShow(getString(R.string.str_app_main_in_qureying), true);
		// Status 0 makes onHttpFinish parse the reply into the fields, not check it for "OK".
		cmdSend("31", "SENSOR?", 0);
	}
	
	@Override
	protected void hadCache(){}
	
	@Override
	protected void saveStutes(){
		super.saveStutes();
	}
	
	@Override
	protected void deleteStutes(){
		super.deleteStutes();
	}
	
	@Override
	protected void showPopup(){
		super.showPopup();
	}

	/**
	 * Status 0 is the query and status 1 is the save. Status -1 gets the same "OK" check as a
	 * save.
	 */
	private void onHttpFinish()
	{
		// 查询当前值？
		if (m_ihttpStatus == 0){
			// 解析信息并设置
			analyticsTCP();
		}
		// 是否是保存按钮？
		else if (m_ihttpStatus == 1){
			// 是否包含OK？
			if(m_szResponse.contains("OK")){
				showPopup();
				showTipDlg(getString(R.string.str_msgdlg_set_ok));
			}
			else
				// 保存失败？
				showTipDlg(getString(R.string.str_msgdlg_set_fail));
		}
		else if (m_ihttpStatus == -1){
			// 是否包含OK？
			if (m_szResponse.contains("OK")) {
				showPopup();
				showTipDlg(getString(R.string.str_msgdlg_set_ok));
			}
			else
				showTipDlg(getString(R.string.str_msgdlg_set_fail));
		}
	}

	/**
	 * The reply is split into lines. The first line that contains the key, ignoring case, is cut
	 * after its first colon and split on commas into low, high and delay. For example,
	 * "temperature:-5,40,10" gives "-5", "40" and "10". The line must have at least three comma
	 * fields.
	 */
	private void analyticsTCP()
	{
		// 解析信息
		String TYPES = m_szResponse;
		Log.i(TAG, "analyticsTCP: " + TYPES);
		// 先按换行分行
		String[] ts = TYPES.split("\n");
		int i = 0;
		// 找到本次要设置的项目
		for (i = 0; i < ts.length; i++){
			// 获取每一项开始
			String t = ts[i].toLowerCase();
			// 是本次要设置的项目？
			if (!(t.contains(commitVal)))
				continue;
			break;
		}
		// If no line has the key, the fields keep their current text.
		if (i >= ts.length)
			return;
		// 获取设置的值
		int start = ts[i].indexOf(":");
		String t = ts[i].substring(start + 1);
		// 按COMMA分隔开
		ts = t.split(",");
		lo.setText(ts[0]);
		hi.setText(ts[1]);
		delay.setText(ts[2]);
	}
	
	private String stitle;
	private String stips;
	private EditText hi;
	private EditText lo;
	private EditText delay;
	private TextView mtitle;
	private TextView mtinyTitle;
	private TextView mtips;
	private String m_szModelId;
	
	private int id;
	
	// 开关
	private SwitchView sv;
	private boolean isSwitch = false;
	private String commitVal = "";
	// Bundle名字
	public static final String TINY_TITLE = "tiny_title";
	/**
	 * Bundle key whose integer picks the sensor in parserBundle1.
	 */
	public static final String INDEX = "index";
	// 取值
	private int num = 256;
	/**
	 * These defaults set the range used for any index the switch does not list.
	 */
	private int maximum = 100;
	private int mininum = 0;
}
