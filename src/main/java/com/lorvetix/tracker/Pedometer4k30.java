/*
 * Shows pedometer totals (steps, distance, active time, calories) for today, yesterday and the day
 * before for one device. onCreate inflates and sizes three stat panels. The base-class hook
 * noCache then calls requestData, which fills the two past-day panels from a stored JSON record or
 * an HTTP "pedometer" query. commitSuccess stores and shows the queried data and sends command
 * "19". Today's figures come from that command's content, which rspHdlrSendCmd writes into the
 * today panel. The arrays bdys and keys share index order: 0 is yesterday, 1 is the day before.
 */
package com.lorvetix.tracker;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveTo.BaseCmdCacheActivity;
import com.taltarex.DevCmdPush;
import com.zalneren.DbManger;
import com.util.timeConversion;
import com.widget.IconTextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * 计步器展示
 *
 */
public class Pedometer4k30 extends BaseCmdCacheActivity {
	public static final String TAG = Pedometer4k30.class.getName();
	public static final String STEPS = "t_step";
	public static final String DISTANCE = "t_dis";
	public static final String TIME = "t_time";
	public static final String CALORIE = "t_kl";
	public static final String DATA = "data";
	/**
	 * Past-day panels, indexed to match keys: 0 holds yesterday, 1 the day before yesterday.
	 */
	private View[] bdys = new View[2];
	/**
	 * Date strings in yyyy-MM-dd form, filled by getDateStr, used as the keys of per-day objects
	 * in stored and returned data.
	 */
	private String[] keys = new String[2];
	private String cachedata;
	private boolean isFirst = true;
	public DbManger m_db;
	private timeConversion m_tCov;
	private View today;
	private TextView steps;
	private TextView distance;
	private TextView time;
	private TextView energy;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedometer4k30);
		initWidget();
		parserBundle();
		initVal();
	}

	private void initWidget() {
		TextView tv = (TextView) findViewById(R.id.app_items_textView_title);
		tv.setText(R.string.pedometer);

		IconTextView bt = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		bt.setText(R.string.actionbar_refresh);
		bt.setOnClickListener(tListener);
		findViewById(R.id.update_text_button).setOnClickListener(tListener);

		// The day-before panel goes into slot 1 so it lines up with keys[1], the date two days
		// back.
		bdys[1] = ((ViewStub) findViewById(R.id.before_yesterday)).inflate();
		TextView textView = (TextView) bdys[1].findViewById(R.id.steps_key);
		textView.setText(R.string.day_before_yesterday);

		bdys[0] = ((ViewStub) findViewById(R.id.yesterday)).inflate();
		TextView textView1 = (TextView) bdys[0].findViewById(R.id.steps_key);
		textView1.setText(R.string.yesterday);

		today = ((ViewStub) findViewById(R.id.today)).inflate();
		TextView textView2 = (TextView) today.findViewById(R.id.steps_key);
		textView2.setText(R.string.today);

		calculateCircle();
	}

	private void calculateCircle() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Each circle is a third of the screen width; on a 1080 px wide screen side is 360, and
		// with density 3.0 the margin half is (int)(30.5) = 30 px.
		int side = dm.widthPixels / 3 * 1;
		int half = (int)(10 * dm.density + 0.5);
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(side, side);
		ll.setMargins(half, half, half, half);
		bdys[0].findViewById(R.id.circle_layout).setLayoutParams(ll);
		bdys[1].findViewById(R.id.circle_layout).setLayoutParams(ll);
		today.findViewById(R.id.circle_layout).setLayoutParams(ll);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, side);
		params.setMargins(0, half, half, half);
		// The value area fills the remaining width to the right of its circle and takes the
		// circle's height.
		params.addRule(RelativeLayout.RIGHT_OF, R.id.circle_layout);
		bdys[0].findViewById(R.id.item_val).setLayoutParams(params);
		bdys[1].findViewById(R.id.item_val).setLayoutParams(params);
		today.findViewById(R.id.item_val).setLayoutParams(params);
	}

	private void initVal() {
		m_db = new DbManger (this);
		m_tCov = new timeConversion();
		// Same command code that requestCmd sends.
		cmdCode = "19";
	}

	private void requestData(boolean cache) {
		// Must run before the cache check because it refreshes keys, which decide whether the
		// stored record covers both past days.
		String[] date = getDateStr();
		cachedata = m_db.queryPedom(m_szDevDid);
		Log.i(TAG, cachedata);
		// The stored record is used only when it holds both past dates; today's figures are then
		// still fetched by command.
		if (cache && cachedata != null && !"".equals(cachedata)) {
			JSONObject jo = JSON.parseObject(cachedata);
			if (jo.containsKey(keys[0]) && jo.containsKey(keys[1])) {
				Log.i(TAG, "read cache");
				iteratData(jo);
				isFirst = false;
				requestCmd();
				return;
			}
		}
		Log.i(TAG, "do http request");
		// Marks the pending reply as the HTTP query; requestCmd sets it back to true.
		iscmd = false;
        Map<String, Object> gparams = new HashMap<> ();
        gparams.put("st", date[0]);
        gparams.put("et", date[1]);
        gparams.put("did", m_szDevDid);
        m_ihttpStatus = 1;
        httpWrap.appconf("pedometer", "\"\"", httpCallback, gparams);
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
	}

	private void requestCmd() {
		iscmd = true;
		cmdSend("19", null, "GET", 0);
		loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
	}

	private String[] getDateStr() {
		String[] st = new String[2];
		long currentTime = System.currentTimeMillis();
		// Two days in milliseconds, 172,800,000, which still fits in an int product.
		long t = currentTime - 24*60*60*1000*2;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
		keys[0] = simpleDateFormat.format(new Date(currentTime - 24 * 60 * 60 * 1000));
		keys[1] = simpleDateFormat.format(new Date(t));
		String start = sdf.format(new Date(t));
		// Both range bounds are converted to UTC and cut to their first ten characters.
		st[0] = m_tCov.parseLocaleTime2Uct(start).substring(0,10);
		String end = sdf.format(new Date(currentTime));
		st[1] = m_tCov.parseLocaleTime2Uct(end).substring(0,10);
		return st;
	}

	@Override
	protected void netStart() {

	}
	@Override
	protected void netSuccess(Object sucVal) {
		httpSuccess(sucVal);
	}

	@Override
	protected void netRetry() {

	}

	@Override
	protected void netFinish() {
	}

	@Override
	protected void analysisResponse() {
		// Status is cleared before the today panel is filled from the command content.
		deleteStatus();
		rspHdlrSendCmd();
	}

	@Override
	protected void commitSuccess(Object result) {
    	// The today command goes out before the past-day data is parsed, so a parse failure does
    	// not stop it.
    	requestCmd();
		rspHdlrRequetPedometer((String)result);
		isFirst = false;
    }

	private void rspHdlrRequetPedometer(String result) {
		try {
			JSONObject jo = JSON.parseObject(result);
			if (jo.containsKey(DATA)) {
				JSONObject data = jo.getJSONObject(DATA);
				// An empty stored record means a new row is added; otherwise the existing row's
				// content is replaced.
				if ("".equals(cachedata)) {
					m_db.addPed(m_szDevDid, data.toString(), "");
				} else
					m_db.setPedContent(m_szDevDid, data.toString());
				iteratData(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void iteratData(JSONObject data) {
		// A date missing from data leaves that panel showing whatever it showed before.
		for (int i = 0; i < keys.length; i++) {
			if (data.containsKey(keys[i]))
				showData(data.getJSONObject(keys[i]), bdys[i]);
		}
	}

	/**
	 * Repoints the four shared TextView fields at the given panel, so it must run before any
	 * setText on them.
	 */
	private void initItemWidget(View item) {
		steps = (TextView)item.findViewById(R.id.steps_val);
		distance = (TextView) item.findViewById(R.id.distance_val);
		time = (TextView) item.findViewById(R.id.time_val);
		energy = (TextView) item.findViewById(R.id.calories_val);
	}
	private void showData(JSONObject data, View item) {
		initItemWidget(item);
		if (data.containsKey(CALORIE))
			energy.setText(procCalorChange(data.getIntValue(CALORIE)));
		if (data.containsKey(DISTANCE))
			distance.setText(procDistChange(data.getDouble(DISTANCE)));
		if (data.containsKey(TIME))
			time.setText(proctimeChange(data.getIntValue(TIME)));
		if (data.containsKey(STEPS))
			steps.setText(data.getString(STEPS));
	}

	private String procCalorChange(int calories) {
		String str = null;
		if (calories < 10)
			str = "0.00" + getString(R.string.energy);
		else if (calories < 1000) {
			// Example: 567 becomes 56, then 0.56, shown as "0.56"; from 1000 upward integer
			// division is used, so 2500 shows "2".
			str = calories / 10 + "";
			int so = Integer.parseInt(str);
			BigDecimal b = new BigDecimal ((double)so/100);
			str = b.setScale(2, BigDecimal.ROUND_HALF_UP) + getString(R.string.energy);
		} else {
			str = calories/1000 + getString(R.string.energy);
		}
		return str;
	}

    private String procDistChange(Double dists) {
		String str = null;
		if (dists == 0)
			str = "0.00" + getString(R.string.distance);
		else {
			// Example: 1234.0 becomes 1.234, rounded to 1.23; doubleValue drops trailing zeros, so
			// 1500.0 shows "1.5".
			Double ds = dists / 1000;
			BigDecimal b = new BigDecimal(ds);
			ds = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			str = ds + getString(R.string.distance);
		}
        return str;
    }

    private String proctimeChange(int times) {
		String str = null;
		if (times == 0)
			str = "0" + getString(R.string.str_global_minute);
		else if (times < 60) {
			str = getString(R.string.less1min);
		} else {
			String hour = null;
			// Treats times as seconds: 5400 gives 90 minutes, so 1 hour, and 90 % 60 = 30 minutes.
			int hours = times/60;
			int time2 = hours/60;
			if (time2 > 0)
				hour = time2 + getString(R.string.str_global_hour);
			else
				hour = "";
			str = hour + times/60%60 + getString(R.string.str_global_minute);
		}
        return str;
    }
	
	private void rspHdlrSendCmd() {
		initItemWidget(today);
		String[] info = null;
		try {
			// The returned array follows the argument order: energy, distance, time, steps.
			DevCmdPush dcp = DevCmdPush.newInstance(cmd.getContent(), !m_cmdVersion, true);
			info = dcp.getObjVal("energy", "distance", "time", "steps");
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse failure an error text chosen from the command content is shown and the
			// today panel is left untouched.
			String code = AppMoreInfoTabOpt.getOptCode(cmd.getContent());
			showErrDlg(getString(AppMoreInfoTabOpt.getOptTipMsgResId(code)));
			return;
		}

		steps.setText(info[3]);
		// Time arrives as an "h:m" string, handled by the String overload of proctimeChange.
		time.setText(proctimeChange(info[2]));
		distance.setText(info[1]);
		energy.setText(info[0]);
	}

	private String proctimeChange(String info) {
		String time = null;
		// Example: "1:25" shows one hour and 25 minutes, "0:40" only 40 minutes; a value without a
		// colon throws StringIndexOutOfBoundsException.
		int ih = Integer.parseInt(info.substring(0, info.indexOf(":")));
		int ms = Integer.parseInt(info.substring(info.indexOf(":") + 1));
		if (ih > 0)
			time = ih + getString(R.string.str_global_hour) + ms + getString(R.string.str_global_minute);
		else
			time = ms + getString(R.string.str_global_minute);
		return time;
	}

	private View.OnClickListener tListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				// The top refresh button skips the stored record and always queries over HTTP; the
				// update button only refetches today.
				case R.id.app_items_imageButton_right:
					requestData(false);
					break;
				case R.id.update_text_button:
					requestCmd();
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void sure2Exit() {
		toExit(-1, true);
	}

	@Override
	protected void noCache() {
		// Without cached command content, past days are loaded, preferring the stored record.
		requestData(true);
	}

	@Override
	protected void hadCache() {
		// With cached command content, the today panel is filled from it directly.
		super.hadCache();
		rspHdlrSendCmd();
	}

}
