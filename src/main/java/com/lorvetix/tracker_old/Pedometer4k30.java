/*
 * Shows a device's step count, distance, active time and calories in three panels: today,
 * yesterday and the day before. The two past days come from a JSON history. It is read from the
 * local database cache when the cache holds both date keys. Otherwise it is fetched over HTTP and
 * then written back to the cache. Today's figures come from a separate "PDM?" device command,
 * whose text reply is parsed line by line. netFinish routes each reply by the isFirst flag: the
 * first reply is taken as history and every later one as a command reply. The TextView fields are
 * shared and re-pointed at whichever panel is being filled.
 */
package com.lorvetix.tracker_old;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveTo.BaseCmdCacheActivity_old;
import com.lorvetix.tracker.R;
import com.evraRex.ResponseSplit;
import com.evraRex.SvrRequestParams;
import com.zalneren.DbManger;
import com.util.timeConversion;
import com.widget.IconTextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Pedometer4k30 extends BaseCmdCacheActivity_old {
	private String cachedata;
	public static final String TAG = Pedometer4k30.class.getName();
	/**
	 * Index 0 is yesterday's panel and index 1 the day before's. This matches keys[0] and keys[1],
	 * so iteratData can pair them by index.
	 */
	private View[] bdys = new View[2];
	private View tdy;
	private timeConversion m_tCov;
	private SvrRequestParams m_httpReq;
	public DbManger m_db;

	private TextView steps, distance, time, energy;
	public static final String DISTANCE = "t_dis", CALORIE = "t_kl",
			STEPS = "t_step", TIME = "t_time", DATA = "data";
	/**
	 * Filled by getDateStr as "yyyy-MM-dd" dates for yesterday and the day before. They must be
	 * set before the cache check in requestData.
	 */
	private String[] keys = new String[2];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedometer4k30);
		initWidget();
		parserBundle();
		initVal();
	}

	private void initWidget() {
		((TextView) findViewById(R.id.app_items_textView_title))
				.setText(R.string.pedometer);
		IconTextView iv = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		iv.setText(R.string.actionbar_refresh);
		iv.setOnClickListener(tListener);

		findViewById(R.id.update_text_button).setOnClickListener(tListener);

		bdys[1] = ((ViewStub) findViewById(R.id.before_yesterday)).inflate();
		((TextView) bdys[1].findViewById(R.id.steps_key))
				.setText(R.string.day_before_yesterday);
		bdys[0] = ((ViewStub) findViewById(R.id.yesterday)).inflate();
		((TextView) bdys[0].findViewById(R.id.steps_key))
				.setText(R.string.yesterday);
		tdy = ((ViewStub) findViewById(R.id.today)).inflate();
		((TextView) tdy.findViewById(R.id.steps_key))
				.setText(R.string.today);

		calculateCircle();
	}

	private void calculateCircle() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Each circle is a third of the screen width, for example 1080 px gives 360 px.
		int circleDimen = metrics.widthPixels / 3 * 1;
		// Converts 10 dp to pixels and rounds, for example density 3.0 gives (int) 30.5 = 30 px.
		int margin = (int) (10 * metrics.density + 0.5);
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
				circleDimen, circleDimen);
		layoutparams.setMargins(margin, margin, margin, margin);

		bdys[0].findViewById(R.id.circle_layout).setLayoutParams(layoutparams);
		bdys[1].findViewById(R.id.circle_layout).setLayoutParams(layoutparams);
		tdy.findViewById(R.id.circle_layout).setLayoutParams(layoutparams);

		// The value block fills the rest of the row, is as tall as the circle and sits right of
		// it.
		layoutparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, circleDimen);
		layoutparams.setMargins(0, margin, margin, margin);
		layoutparams.addRule(RelativeLayout.RIGHT_OF, R.id.circle_layout);
		bdys[0].findViewById(R.id.item_val).setLayoutParams(layoutparams);
		bdys[1].findViewById(R.id.item_val).setLayoutParams(layoutparams);
		tdy.findViewById(R.id.item_val).setLayoutParams(layoutparams);
	}

	@Override
	protected void sure2Exit() {
		toExit(RESULT_OK, true);
	}

	@Override
	protected void noCache() {
		requestData();
	}

	@Override
	protected void hadCache() {

	}

	@Override
	protected void netRetry() {

	}

	@Override
	protected void netStart() {

	}

	@Override
	protected void netFinish() {
		onHttpFinish(m_szResponse);
	}

	private void initVal() {
		m_db = new DbManger(this);
		m_httpReq = new SvrRequestParams(this);
		m_tCov = new timeConversion();
		m_httpRspHdlr = new ResponseHandler();
	}

	private void requestData() {
		// getDateStr must run first, because it also fills keys, which the cache check below uses.
		String[] timeparm = getDateStr();
		cachedata = m_db.queryPedom(m_szDevDid);
		Log.i(TAG, cachedata);
		if (cachedata != null && !"".equals(cachedata)) {
			JSONObject obj = JSON.parseObject(cachedata);
			// The cache is used only if it holds both past days. Otherwise a fresh HTTP fetch
			// replaces it.
			if (obj.containsKey(keys[0]) && obj.containsKey(keys[1])) {
				Log.i(TAG, "read cache");
				iteratData(obj);
				// The history is already shown, so the next reply must be read as a command reply,
				// not as history.
				isFirst = false;
				requestCmd();
				return;
			}
		}
		Log.i(TAG, "do http request");
		// Marks the reply as the history request before the asynchronous call is sent.
		m_httpRspHdlr.setHttpCode(1);
		iscmd = false;
		m_httpReq.ahcToPedometer(m_szDevDid,timeparm[0],timeparm[1],m_httpRspHdlr);
		loadingDialogShow(getString(R.string.str_app_main_in_qureying),
				false);
	}

	private boolean isFirst = true;
	private void requestCmd() {
		String szCmdContext = "PDM?";
		String szCmdId = "9";
		iscmd = true;
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
				m_szDevProtocol, szCmdContext, szCmdId, m_cmdVersion,
				m_szDevName, "19", m_httpRspHdlr);
		loadingDialogShow(getString(R.string.str_app_main_in_qureying),
				false);
	}

	private String[] getDateStr() {
		String[] stAndet = new String[2];
		long DAY = 24 * 60 * 60 * 1000;
		long currTime = System.currentTimeMillis();
		// The HTTP query covers the three days up to now. Both ends go through
		// m_tCov.parseLocaleTime2Uct.
		long time_mon = currTime - 3 * DAY;
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH), format = new SimpleDateFormat(
				"yyyy-MM-dd", Locale.ENGLISH);
		keys[0] = format.format(new Date(currTime - DAY));
		keys[1] = format.format(new Date(currTime - 2 * DAY));
		stAndet[0] = m_tCov.parseLocaleTime2Uct(dateFormat.format(new Date(
				time_mon)));
		stAndet[1] = m_tCov.parseLocaleTime2Uct(dateFormat.format(new Date(
				currTime)));
		return stAndet;
	}

	private void onHttpFinish(String content) {
		Log.i(TAG, "content = " + content);
		if ("".equals(content)) {
			showErrDlg(getString(R.string.str_msgdlg_splash_query_fail));
		} else {
			// The first non-empty reply is the history. The device command is sent right away and
			// its reply arrives later through netFinish, where isFirst is then false.
			if (isFirst) {
				requestCmd();
				rspHdlrRequetPedometer(content);
				isFirst = false;	
			}else {
				rspHdlrSendCmd(content);
			}
			
		}
	}

	private void rspHdlrRequetPedometer(String content) {
		try {
			JSONObject json = JSON.parseObject(content);
			if (json.containsKey(DATA)) {
				json = json.getJSONObject(DATA);
				// An empty cache string adds a new database row. Otherwise the row's content is
				// replaced.
				if ("".equals(cachedata))
					m_db.addPed(m_szDevDid, json.toString(), "");
				else
					m_db.setPedContent(m_szDevDid, json.toString());
				iteratData(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void iteratData(JSONObject json) {
		for (int i = 0; i < keys.length; i++) {
			if (json.containsKey(keys[i]))
				showData(json.getJSONObject(keys[i]), bdys[i]);
		}
	}

	private void showData(JSONObject json, View view) {
		// Must come first: the four TextView fields are re-pointed at this panel's widgets.
		initItemWidget(view);
		if (json.containsKey(CALORIE))
			energy.setText(procCalorChange(json.getIntValue(CALORIE)));
		if (json.containsKey(DISTANCE))
			distance.setText(procDistChange(json.getDouble(DISTANCE)));
		if (json.containsKey(TIME))
			time.setText(proctimeChange(json.getIntValue(TIME)));
		if (json.containsKey(STEPS))
			steps.setText(json.getString(STEPS));
	}

	private void initItemWidget(View view) {
		steps = (TextView) view.findViewById(R.id.steps_val);
		distance = (TextView) view.findViewById(R.id.distance_val);
		time = (TextView) view.findViewById(R.id.time_val);
		energy = (TextView) view.findViewById(R.id.calories_val);
	}

	/**
	 * Scales the value by 1000 for display. For example, 456 gives 45, then 0.45, shown as "0.45".
	 * 1234 gives "1", truncated. Values below 10 give "0".
	 */
	private String procCalorChange(int calor) {
		String st;
		if (calor < 10)
			st = "0" + getString(R.string.energy);
		else if (calor < 1000) {
			int c_10 = calor / 10;
			BigDecimal bd = new BigDecimal(c_10 / 100.0);
			st = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
					+ getString(R.string.energy);
		} else
			st = calor / 1000 + getString(R.string.energy);
		return st;
	}

	private String procDistChange(Double meter) {
		String st;
		if (meter == 0.0)
			st = "0" + getString(R.string.distance);
		else {
			// For example, 1234 m gives 1.234 and then "1.23". 1500 m gives "1.5", because
			// doubleValue drops the trailing zero.
			Double kmeter = meter / 1000;
			BigDecimal bd = new BigDecimal(kmeter);
			st = bd
					.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()
					+ getString(R.string.distance);
		}
		return st;
	}

	private String proctimeChange(int second) {
		String st = "";
		if (second == 0)
			st = "0" + getString(R.string.str_global_minute);
		else if (second < 60)
			st = getString(R.string.less1min);
		else {
			// For example, 3725 s gives min 62 and h 1, so it shows 1 hour and 2 minutes. Whole
			// hours are omitted when h is 0.
			int min = second / 60, h = min / 60;
			if (h > 0)
				st += h + getString(R.string.str_global_hour);
			st = st + min % 60 + getString(R.string.str_global_minute);
		}
		return st;
	}

	private void rspHdlrSendCmd(String content) {
		initItemWidget(tdy);
		ResponseSplit rs = new ResponseSplit(content);
		List<String> lstRs = rs.split();
		if (lstRs.size() == 3) {
			String resultSt = lstRs.get(2);
			String[] result = resultSt.split("\n");
			if (result.length > 9) {
				// The pattern "[\\d]+.[\\d]+" means digits, any one character, then digits, since
				// the dot is not escaped.
				steps.setText(regex("[\\d]+", result[6]));
				time.setText(proctimeChange(regex("[\\d]+:[\\d]+", result[7])));
				distance.setText(procDistChange(regex("[\\d]+.[\\d]+",
						result[8])));
				energy.setText(procCarlChange(regex("[\\d]+.[\\d]+", result[9])));
			}
		} else
			showErrDlg(getString(AppMoreInfoTabOpt.getOptTipMsgResId(AppMoreInfoTabOpt.getOptCode(content))));
	}

	private String procDistChange(String dist) {
		String strVal;
		if ("0.00".equals(dist)) {
			strVal = "0" + getString(R.string.distance);
		} else
			strVal = dist + getString(R.string.distance);
		return strVal;
	}

	private String procCarlChange(String carl) {
		// carl must contain "." or substring throws StringIndexOutOfBoundsException. For example,
		// "12.34" gives "12", "0.56" stays "0.56" and "0.00" gives "0".
		String c = carl.substring(0, carl.indexOf("."));
		String strVal;
		if ("0".equals(c)) {
			if ("0.00".equals(carl)) {
				strVal = "0" + getString(R.string.energy);
			} else {
				strVal = carl + getString(R.string.energy);
			}
		} else {
			strVal = c + getString(R.string.energy);
		}
		return strVal;
	}

	private String proctimeChange(String hour) {
		String st = "";
		// Expects "h:mm", for example "1:05" gives 1 hour and 5 minutes. "0:30" shows only the
		// minutes.
		int h = Integer.parseInt(hour.substring(0, hour.indexOf(":")));
		if (h > 0)
			st += h + getString(R.string.str_global_hour);
		int min = Integer.parseInt(hour.substring(hour.indexOf(":") + 1));
		st += min + getString(R.string.str_global_minute);
		return st;
	}

	/**
	 * Returns the first match of the pattern in val, or the initVal string resource when nothing
	 * matches.
	 */
	private String regex(String Pstart, String val) {
		String strVal = "";
		Pattern p = Pattern.compile(Pstart);
		Matcher m = p.matcher(val);
		if (m.find()) {
			strVal = m.group();
		} else {
			strVal = getString(R.string.initVal);
		}
		return strVal;
	}

	private View.OnClickListener tListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both refresh controls re-send only the today command, not the HTTP history.
			switch (v.getId()) {
			case R.id.app_items_imageButton_right:
			case R.id.update_text_button:
				requestCmd();
				break;
			default:
				break;
			}
		}
	};

}
