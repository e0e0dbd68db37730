/*
 * Shows the result of a device command as HTML built by a configured script. Bundle extras supply
 * the command item, the script text and a flag. When the flag is set and the base class reports no
 * cache, the command goes out through HttpWrap, and its callback passes the reply to onHttpFinish.
 * onHttpFinish runs the script in Rhino, calls the item's named function with the reply payload
 * and loads the returned markup into the WebView.
 */
package com.lorvetix.tracker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.BaseCmdCacheActivity;
import com.evraRex.ResponseSplit;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.TabOptItem;

import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class AppMoreInfoDealerCmd extends BaseCmdCacheActivity {
	private TabOptItem optItem;
	private String script;
	private WebView webView;
	/**
	 * parserBundle overwrites this before intVal reads it, and a bundle without "user_power" gives
	 * false, not this initializer.
	 */
	private boolean isSaler = true;
	private HttpWrap httpWrap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_more_info_dealer);

		parserBundle();
		initWidget();

		intVal();
	}

	/**
	 * Must run after parserBundle, since the branch depends on isSaler; only the true branch
	 * creates the HttpWrap that toSendCmd uses.
	 */
	private void intVal() {
		if (isSaler) {
			httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
		} else {
			m_httpRspHdlr = new ResponseHandler();
		}
	}

	private void initWidget() {
		View v1 = findViewById(R.id.app_items_imageButton_right);
		v1.setVisibility(View.INVISIBLE);

		TextView tvTitle = (TextView)findViewById(R.id.app_items_textView_title);
		tvTitle.setText(optItem.getName());

		webView = (WebView)findViewById(R.id.show_info_web);
	}

	private MyCallback callback = new MyCallback() {
		@Override
		public void onSuccess(String retMsg, Object okRsp) {
			loadingDialogDismiss();
			// Two fixed leading fields are prepended so the reply matches the three-part form
			// onHttpFinish checks for, with the list's first element in the last part.
			m_szResponse = "0&9&"+(String)((List)okRsp).get(0);
			onHttpFinish();
		}

		@Override
		public void onFailure(String retMsg, Object errRsp) {
			loadingDialogDismiss();
			if (m_app.getErrorTips(retMsg) != null)
				showTipDlg(m_app.getErrorTips(retMsg));
		}

		@Override
		public void onStart() {

		}
	};

	private void toSendCmd() {
		loadingDialogShow(optItem.getName()+"...", false);
		if (optItem.getAlert()!=null && !"".equals(optItem.getAlert())) {
			m_ihttpStatus = 1;
		} else {
			m_ihttpStatus = 0;
		}
		if (isSaler) {
			boolean isAdd = false;
			if (optItem.getCmd().contains("?")) {
				isAdd = true;
			}
			// A GET carries par in the query: plain quotes, as BaseCmdCacheActivity.testcmd sends them
			// (a backslash is not allowed in a URL).
			httpWrap.testcmd(m_szDevDid,m_szDevProtocol,""+optItem.getId(), "", "\""+optItem.getCmd()+"\"", callback, "GET", "testcmd", true);
		}
	}

	@Override
	protected void parserBundle() {
		super.parserBundle();

		optItem = m_bundle.getParcelable(TabOptItem.TAG);
		script = m_bundle.getString("script");
		isSaler = m_bundle.getBoolean("user_power", false);
	}

	private void onHttpFinish() {
		ResponseSplit split = new ResponseSplit(m_szResponse);
		// A reply that does not split into exactly three parts is dropped with no message, leaving
		// the WebView empty.
		if (split.split().size() != 3) {
			return;
		}
		try {
			Context cx = Context.enter();
			// Level -1 makes Rhino interpret the script instead of generating bytecode, which
			// Android cannot load.
			cx.setOptimizationLevel(-1);
			Scriptable scope=cx.initStandardObjects();
			String tmpScript = script;
			cx.evaluateString(scope, tmpScript, null, 1, null);
			// If the script defines nothing callable under the item's function name, nothing is
			// rendered and no error is shown.
			Object fObj=scope.get(optItem.getFunction(), scope);
			if ( fObj instanceof Function) {
				Object result = ((Function)fObj).call(cx, scope, scope, new Object[]{split.split().get(2)});
				webView.loadDataWithBaseURL(null,result.toString(),"text/html","utf-8",null);
			}
		} catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.str_msgdlg_query_fail, Toast.LENGTH_SHORT).show();
		} finally {
			// Pairs with Context.enter on both the success and the exception path.
			Context.exit();
		}
	}

	@Override
	protected void netStart() {

	}

	@Override
	protected void hadCache() {

	}

	@Override
	protected void noCache() {
		toSendCmd();
	}

	@Override
	protected void netRetry() {

	}

	@Override
	protected void netFinish() {
		onHttpFinish();
	}

	@Override
	protected void sure2Exit() {
		toExit(Activity.RESULT_CANCELED, true);
	}
}
