/*
 * Abstract base for device command screens that cache the last command reply for each device and
 * screen. On first focus, enterFirst looks in the application's shared command list for an entry
 * matching this device id and this subclass's simple name, then calls hadCache or noCache.
 * Subclasses send with cmdSend. ResponseHandler turns each reply into httpCode, shows dialogs or
 * toasts, and calls netFinish on success. saveStutes and deleteStutes write or remove the cached
 * entry. While isAltered is true, toExit asks for confirmation before leaving.
 */
package com.welveTo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.util.CmdEntity;
import com.widget.CustomDialog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下发指令查询缓存的基类
 * 以及SAVE、EXIT、SEND指令、ALTER设备属性
 *
 */
public abstract class BaseCmdCacheActivity_old extends AppBaseFragmentActivity {

	/**
	 * Called from enterFirst after a cached reply has been put into m_szResponse and cmd. noCache
	 * is called when no entry matches.
	 */
	protected abstract void hadCache();// 有缓存
	
	protected abstract void noCache();

	/**
	 * Called from onStart for each request, after the cancel dialog has been set for queries.
	 */
	protected abstract void netStart();// 发起网络请求之前
	
	protected abstract void netRetry();

	/**
	 * Called from onFinish only when httpCode is 1 or iscmd is false.
	 */
	protected abstract void netFinish();// 完全接收网络数据之后
	
	protected abstract void sure2Exit();

	//循环会用到按钮或imageview
	protected void procOnClick(View view)
	{
	};

	/**
	 * The runtime subclass's simple name, which serves both as the log tag and as the cache key
	 * that separates screens in the shared command list.
	 */
	protected final String TAG = getClass().getSimpleName();
	
	/* 网络连接入口*/
	protected SvrRequestParams m_httpReq;
	/**
	 * cmdSend and the handler's callbacks read this field, but nothing here assigns it, so a
	 * subclass must create it before sending.
	 */
	protected ResponseHandler m_httpRspHdlr;
	public class ResponseHandler extends
			AsyncHttpResponseHandler {
		/*
		 * 0为连接远程服务器发生异常，或者接收服务器数据发生异常，也有可能 是设备原型指令的冒号":"号遗漏
		 * 1为设备回码查询成功 -1为设备指令版本不兼容
		 */
		private int httpCode = 0;//默认为0

		public int getHttpCode() {
			return httpCode;
		}

		public void setHttpCode(int httpCode) {
			this.httpCode = httpCode;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// The retry dialog is skipped while the activity is finishing so that no dialog opens
			// on a closing window.
			if (!isFinishing()) {
				showHttpDefeat();
			}
		}

		@Override
		public void onStart() {
			if (m_ihttpStatus == 0)
			{
				setCancelDialog();
			}
			netStart();
		}

		@Override
		public void onSuccess(String content) {

			Log.i(TAG, "cmd comtent = " + content);
			// The raw reply is always kept, even when iscmd is false, so subclasses can read it in
			// netFinish.
			m_szResponse = content;
			
			if(iscmd)
			{
				// For the newer command version the server answers in JSON, and errorcode 0 means
				// success. Its data is rewritten into the legacy form, so
				// {"errorcode":0,"data":"A,B"} becomes 0&9&A,B. The early return skips netSuccess
				// and its query toast. Other JSON, or text that fails to parse, goes to netSuccess
				// unchanged.
				if (m_cmdVersion) {
					try {
						JSONObject jsonobj = new JSONObject(content);
						if (jsonobj.has("errorcode")
								&& jsonobj.getInt("errorcode") == 0) {
							m_httpRspHdlr.httpCode =1;
							m_szResponse = "0&9&"+jsonobj.getString("data");
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	

				netSuccess(content);
			}
		}

		@Override
		public void onFinish() {
			loadingDialogDismiss();
			// onSuccess and netSuccess set httpCode before onFinish runs.
			if (m_httpRspHdlr.httpCode == 1||!iscmd) {
				netFinish();
			} 
		}
	};

	/**
	 * Prefix of a successful legacy reply; the JSON success path adds it too.
	 */
	public static final String CMD_HEAD = "0&9&";// 指令头
	protected static final int CMD_QUERY = 0;// 查询type
	protected static final int CMD_COMMIT = 1;// 更改type
	// 互约互解的命令type
	protected static final int CMD_QUERY_HY = 2;// 查询type
	protected static final int CMD_COMMIT_HY = 3;// 更改type
	protected static final int CMD_COMMIT_SUPPLY = -1;// 更改type
	protected CmdEntity cmd;

	protected Bundle m_bundle;// 页面传值
	protected String m_szDevProtocol = "";// 设备指令类型协议
	protected String m_szDevDid="";//设备id
	protected String m_szResponse="";//网络返回结果
	protected String m_szModelId="";//监管设备型号
	
	/*设备指令版本*/
	protected boolean m_cmdVersion = false;
	protected boolean m_isNewCmd = false; // 是否新的协议
	protected String m_szDevName = ""; // 设备名称
	/**
	 * Set by cmdSend. 0 (query) enables the cancel dialog, the query-success toast and the query
	 * failure title.
	 */
	protected int m_ihttpStatus = 0;// http状态 0为查询，1为设置
	/**
	 * While true, toExit shows the EXIT_SURE confirmation. saveStutes, deleteStutes and a
	 * confirmed exit clear it.
	 */
	protected boolean isAltered = false;
	/**
	 * When false, replies are neither rewritten nor classified, and onFinish calls netFinish
	 * anyway.
	 */
	protected boolean iscmd = true;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_httpReq = new SvrRequestParams(this.getApplicationContext());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, but m_bFirst limits enterFirst to acting once.
		if (hasFocus) {
			enterFirst();
		}
	}

	// 第一次的缓存处理，子类子父类第一次进入都需要
	protected boolean m_bFirst=true;// 是否第一次中取出缓存数据
	protected void enterFirst() {
		// For protocol "1" neither hook is called. Otherwise the first entry whose isExpire() is
		// true and whose device id and TAG match is loaded.
		if (m_bFirst && !"1".equals(m_szDevProtocol)) {
			m_bFirst = false;
			// 再集合中找出符合的缓存数据
			for (CmdEntity cmd : m_app.getListCmd()) {
				if (cmd.isExpire() && m_szDevDid.equals(cmd.getImei())
						&& TAG.equals(cmd.getType())) {
					m_szResponse = cmd.getContent();
					this.cmd = cmd;
					hadCache();
					return;
				}
			}
			// 如果没有就发网络
			noCache();
		}
	}

	protected void setClick(View... views) {
		for (View view : views) {
			view.setOnClickListener(clickListener);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The left title-bar button goes back and still reaches procOnClick like any other
			// view.
			if (v.getId() == R.id.app_items_imageButton_left) {
				back();
			}
			procOnClick(v);
		}
	};

	protected void parserBundle() {// 取出页面传值的bundle

		findViewById(R.id.app_items_imageButton_left).setOnClickListener(
				clickListener);

		// A missing extra leaves its field at the default of "" or false.
		m_bundle = this.getIntent().getExtras();

		if (m_bundle != null) {

			if (m_bundle.containsKey("devDid")) {
				m_szDevDid = m_bundle.getString("devDid");
			}

			if (m_bundle.containsKey("devProtocol")) {
				m_szDevProtocol = m_bundle.getString("devProtocol");
			}

			if (m_bundle.containsKey("cmdVersion")) {
				m_cmdVersion = m_bundle.getBoolean("cmdVersion");
			}

			if (m_bundle.containsKey("isNewCmd")) {
				m_isNewCmd = m_bundle.getBoolean("isNewCmd");
			}

			if (m_bundle.containsKey("devName")) {
				m_szDevName = m_bundle.getString("devName");
			}

			if (m_bundle.containsKey("modelId")) {
				m_szModelId = m_bundle.getString("modelId");
			}

		}

	}
	
	@Override
	public void toExit(int nExitCode,boolean bAnim)
    {
		if (isAltered) {
			// The exit code and intent are dropped here, because a confirmed exit goes through
			// sure2Exit instead.
			showConfirmDlg(EXIT_SURE, getString(R.string.config_exit),
					dialogClick);
		} else {
			super.toExit(nExitCode, bAnim);
		}
    }
    
	@Override
	public void toExit(int nExitCode,Intent intent,boolean bAnim)
    {
		if (isAltered) {
			showConfirmDlg(EXIT_SURE, getString(R.string.config_exit),
					dialogClick);
		} else {
			super.toExit(nExitCode, intent, bAnim);
		}
    }

	/**
	 * Dialog ids that come back through dialogClick to onDialogClick.
	 */
	private static final int HTTP_DEFEAT = 799;
	private static final int EXIT_SURE = 801;
	
	// 对话框按钮监听
	protected DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The cast requires every dialog that uses this listener to be a CustomDialog, whose
			// stored id selects the action.
			onDialogClick(((CustomDialog) dialog).getId(), which);
		}
	};

	/**
	 * The positive button on HTTP_DEFEAT calls netRetry. The positive button on EXIT_SURE clears
	 * isAltered before calling sure2Exit. Subclasses can override this method to handle their own
	 * ids.
	 */
	protected void onDialogClick(int id, int which) {
		switch (id) {
		case HTTP_DEFEAT: {
			// 重试
			if (DialogInterface.BUTTON_POSITIVE == which) {
				netRetry();
			}
		}
			break;
		case EXIT_SURE: {
			if (DialogInterface.BUTTON_POSITIVE == which) {
				isAltered = false;
				sure2Exit();
			}
			break;
		}
		}
	}

	/**
	 * The checks run in order, so a reply containing "0&" counts as success before any error
	 * marker is tested. "2&!" sets -1 and shows the blocked tip. A reply matching no marker leaves
	 * httpCode unchanged from the previous request.
	 */
	protected void netSuccess(String szContxt) {
		Log.i(TAG, "network response = " + szContxt);
		// 没有得到返回数据
		if (szContxt == null) {
			m_httpRspHdlr.httpCode = 0;
		} else if (szContxt.length() == 0) {
			m_httpRspHdlr.httpCode = 0;
		}
		// 最优先
		// "0&9&" 查询已经返回值
		else if (szContxt.contains("0&")) {
			m_httpRspHdlr.httpCode = 1;
		}
		// 网络错误
		else if (szContxt.contains("1&!")) {
			m_httpRspHdlr.httpCode = 0;
		}
		// 冒号遗漏
		else if (szContxt.contains("2&!")) {
			m_httpRspHdlr.httpCode = -1;
		}
		// 请检查手机是否在线
		else if (szContxt.contains("3&!")) {
			m_httpRspHdlr.httpCode = 0;
		}
		// 请检查设备是否在线
		else if (szContxt.contains("4&!")) {
			m_httpRspHdlr.httpCode = 0;
		} else if (szContxt.contains("5&!")) {
			m_httpRspHdlr.httpCode = 0;
		}

		// 0为连接远程服务器发生异常，或者接收服务器数据发生异常

		if (m_httpRspHdlr.httpCode == 0) {
			if (!isFinishing()) {
				showHttpDefeat();
			}
		} else if (m_httpRspHdlr.httpCode == -1) {
			if (!isFinishing()) {
				showTipDlg(getString(R.string.str_app_fragment_info_tab_opt_tip_block));
			}
		} else if (m_httpRspHdlr.httpCode == 1) {
			// Only queries show a success toast; a commit reports success through netFinish.
			if (m_ihttpStatus == 0) {
				if (!isFinishing()) {
					Toast.makeText(this, R.string.str_msgdlg_query_ok,
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Updates the existing entry for this TAG and device in place with the current reply and time,
	 * or adds a new one if none matches.
	 */
	protected void saveStutes() {// 保存状态key是设备id

		isAltered = false;
		// 已经保存了则拿出缓存直接修改
		cmd = null;
		for (CmdEntity cmd : m_app.getListCmd()) {
			if (TAG.equals(cmd.getType()) && m_szDevDid.equals(cmd.getImei())) {
				this.cmd = cmd;
				break;
			}
		}
		if (cmd != null) {
			cmd.setTime(System.currentTimeMillis());
			cmd.setContent(m_szResponse);
		} else {
			cmd = new CmdEntity(m_szDevDid, m_szResponse,
					System.currentTimeMillis(), TAG);
			m_app.getListCmd().add(cmd);
		}
	}

	protected void deleteStutes() {// 还原默认数据
		isAltered = false;
		// Removes only the entry held in cmd from hadCache or saveStutes. If cmd is null, the list
		// is left as it is.
		if (cmd != null && m_app.getListCmd().contains(cmd)) {
			m_app.getListCmd().remove(cmd);
		}
	}

	private void showHttpDefeat() {
		int strContent = R.string.opt_tip_defeat;
		int titleId = R.string.str_app_setting_feedback_failed;

		// Queries get a query-specific failure title, and any other status keeps the generic one.
		switch (m_ihttpStatus) {
		case 0: {// 查询
			titleId = R.string.str_monitor_query_act_fail;
			break;
		}
		default: {
			break;
		}
		}

		showDlg(HTTP_DEFEAT, getString(titleId), getString(strContent), null,
				getString(R.string.str_edit_one_line_btn_right_ok));

	}

	@Override
	public int dp2px(int dp) {
		// Converts dp to pixels with the display density and truncates to int, so 10 dp at density
		// 2.0 gives 20 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public void back() {
		sure2Exit();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back goes to sure2Exit only while no loading dialog is showing. Otherwise the default
		// key handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && !loadingDialogInShowing()) {
			back();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	protected void showPopup() {
		// Inflates only for the newer command version. After inflate() the stub is no longer
		// found, so repeated calls do nothing.
		if (m_cmdVersion) {
			// 添加弹出框
			ViewStub stub = (ViewStub) findViewById(R.id.popupwindow);
			if (stub != null) {
				stub.inflate();
			}
		}
	}

	protected void cmdSend(String cmd_code,String szCmd,int httpStatus)
	{
		// Set before sending because onStart, netSuccess and showHttpDefeat read it. "9" is passed
		// as a fixed argument, and replies go to m_httpRspHdlr.
		m_ihttpStatus=httpStatus;
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
				m_szDevProtocol,szCmd ,"9", m_cmdVersion,m_szDevName,cmd_code,m_httpRspHdlr);
	}
}
