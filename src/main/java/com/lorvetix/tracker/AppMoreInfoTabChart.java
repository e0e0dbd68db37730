/*
 * Shows a line chart of one device's mileage or fuel readings over the last VIEW_DAYS days.
 * onCreateView reads the "devDid" argument and inflates the layout. If the host activity holds no
 * chart data yet, it computes the time range and enters the querying state, which sends the
 * request. The callback stores the parsed data on the activity and switches to the chart, or shows
 * the question or negative panel on failure. Tapping either panel queries again, changing the
 * radio selection rebuilds the chart, and the zoom buttons act on the current chart.
 */
package com.lorvetix.tracker;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ZoomButton;

import com.welveTo.AppBaseFragment;
import com.brivelio.ChartData4ObdLine;
import com.brivelio.ChartObdLine;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.timeConversion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppMoreInfoTabChart extends AppBaseFragment {
	private final static String TAG = "AppMoreInfoTabChart";
	/**
	 * Set in onStart and cleared in onDestroy, so it is non-null only while a started instance
	 * exists.
	 */
	public static AppMoreInfoTabChart m_instance = null;
	private HttpWrap httpWrap;
	
	private View.OnClickListener m_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			procOnClick(view);
		}
	};

	/**
	 * On success the reply is cast to String, parsed, and kept on the parent activity rather than
	 * here, so a recreated fragment can draw it without a new request. Error "56081" selects the
	 * question panel and any other error the negative panel; both panels are clickable and retry
	 * the query.
	 */
	private MyCallback callback = new MyCallback() {
		@Override
		public void onStart() {
		}
		@Override
		public void onSuccess(String des, Object msg) {
			m_actParent.m_dataObdLine = new ChartData4ObdLine((String)msg);
			showViewModel(VIEW_CHART);
		}
		@Override
		public void onFailure(String err, Object msg) {
			if ("56081".equals(err)) {
				showViewModel(VIEW_QUESTION);
			} else {
				showViewModel(VIEW_NEGATIVE);
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener m_OnChecked = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			procOnCheckedChanged(radioGroup, checkedId);
		}
	};

	private Bundle m_bundle = null;
	private String m_szDevDid = "";
	private RelativeLayout m_rlView = null;
	private RelativeLayout m_rlQuering = null;
	private RelativeLayout m_rlNegative = null;
	private RelativeLayout m_rlQuestion = null;
	private RelativeLayout m_rlViewChart = null;
	private RadioGroup m_rgViewChart = null;
	private ZoomButton m_zoomPlus = null;
	private ZoomButton m_zoomMinus = null;
	private ChartObdLine m_chartView = null;
	private String  m_szTimeStart = "";
	private String  m_szTimeEnd = "";
	private AppMoreInfoTab m_actParent = null;
	
	/**
	 * The first four values select the panel in showViewModel; VIEW_DAYS is the query window
	 * length, not a view state.
	 */
	private final int VIEW_CHART = 0;
	private final int VIEW_QUREING = 1;
	private final int VIEW_NEGATIVE = 2;
	private final int VIEW_QUESTION = 3;
	private final int VIEW_DAYS = 30;
	
	public static AppMoreInfoTabChart newInstance(Bundle bundle) {
		AppMoreInfoTabChart inst = new AppMoreInfoTabChart();
		inst.setArguments(bundle);
		return inst;
	}
	
    @Override  
    public void onStart() {  
        super.onStart();
        m_instance = this;
        Log.i(TAG, "onStart()");
    }
    @Override  
    public void onDestroy() {  
        super.onDestroy();
        m_instance = null;
        Log.i(TAG, "onDestroy()");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView()->Entry");
		// Returning here skips initWidget, so every widget field stays null.
		if (container == null) { return null; }
		m_bundle = getArguments();
		// Requires creation through newInstance or another path that sets arguments.
		if (m_bundle == null) {
			throw new IllegalStateException("m_bundle null in [" + TAG + "]");
		}
		// The cast throws ClassCastException if the host activity is not AppMoreInfoTab.
		m_actParent = (AppMoreInfoTab)this.getActivity();
		if (m_actParent == null) {
			throw new IllegalStateException("Parent's Activity null in [" + TAG + "]");
		}
		
        // Must be assigned before showViewModel(VIEW_QUREING) below, which calls it.
        this.httpWrap = HttpWrap.getInstance(35,AppContext.GetServiceAddress(),m_actParent.m_app.getLangVal());
		m_szDevDid = m_bundle.getString("devDid");
		View view = inflater.inflate(R.layout.app_more_info_tab_chart, container, false);
		initWidget(view);
		// Cached data on the activity skips both the time calculation and the request.
		if (m_actParent.m_dataObdLine == null) {
			// Must precede the query, since both range strings start empty; retries from the
			// panels reuse this range.
			calcTime();
			showViewModel(VIEW_QUREING);
		} else {
			showViewModel(VIEW_CHART);
		}
		return view;
	}

	private void initWidget(View view) {
		m_rlView = (RelativeLayout) view.findViewById(R.id.chart_view);
		m_rlQuering = (RelativeLayout) view.findViewById(R.id.chart_quering);
		m_rlNegative = (RelativeLayout) view.findViewById(R.id.chart_negative);
		m_rlQuestion = (RelativeLayout) view.findViewById(R.id.chart_question);
		m_rlViewChart = (RelativeLayout) view.findViewById(R.id.chart_line_view);
		m_rgViewChart = (RadioGroup) view.findViewById(R.id.chart_type_rg);
		m_zoomPlus = (ZoomButton) view.findViewById(R.id.chart_zoom_plus);
		m_zoomMinus = (ZoomButton) view.findViewById(R.id.chart_zoom_minus);
		m_rlNegative.setOnClickListener(m_OnClick);
		m_rlQuestion.setOnClickListener(m_OnClick);
		m_zoomPlus.setOnClickListener(m_OnClick);
		m_zoomMinus.setOnClickListener(m_OnClick);
		m_rgViewChart.setOnCheckedChangeListener(m_OnChecked);
	}
	
	// Query range: the last VIEW_DAYS days up to now, converted to UTC
	private void calcTime() {
		Date now = new Date();
		timeConversion tmConversion = new timeConversion();
		SimpleDateFormat clsSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		String strTime = clsSdf.format(now);
		m_szTimeEnd = tmConversion.parseLocaleTime2Uct(strTime);
		// The offset is 30 * 24 * 3600 = 2,592,000 as int, then * 1000L gives 2,592,000,000 ms as
		// long; that exceeds the int maximum of 2,147,483,647, so the long factor is needed.
		m_szTimeStart = tmConversion.parseLocaleTime2Uct(clsSdf.format(new Date(now.getTime() - VIEW_DAYS * 24 * 3600 * 1000L)));

		Log.i(TAG, "TimeStart: " + m_szTimeStart + ", TimeEnd: " + m_szTimeEnd);
	}

	/**
	 * Any previous chart is removed first so the container holds at most one. The mileage button
	 * selects the mileage type, and any other id gives fuel, including -1 when nothing is checked.
	 * Reads m_dataObdLine from the parent activity.
	 */
	private void addChart2View() {
		int resId = m_rgViewChart.getCheckedRadioButtonId();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		if (m_chartView != null) {
			m_rlViewChart.removeView(m_chartView);
			m_chartView = null;
		}
		if (R.id.chart_type_mileage == resId) {
			m_chartView = new ChartObdLine(m_actParent, m_actParent.m_dataObdLine, ChartObdLine.chartType.mileage);
		} else {
			m_chartView = new ChartObdLine(m_actParent, m_actParent.m_dataObdLine, ChartObdLine.chartType.fuel);
		}
		m_rlViewChart.addView(m_chartView, params);
	}
	
	/**
	 * Each state shows one panel and hides the other three. VIEW_CHART rebuilds the chart every
	 * time it is entered, and VIEW_QUREING sends a new request every time. Any other value changes
	 * nothing.
	 */
	private void showViewModel(int state) {
		if (state == VIEW_CHART) {
			m_rlQuestion.setVisibility(View.GONE);
			m_rlNegative.setVisibility(View.GONE);
			m_rlQuering.setVisibility(View.GONE);
			m_rlView.setVisibility(View.VISIBLE);
			addChart2View();
		} else if (VIEW_QUREING == state) {
			m_rlQuestion.setVisibility(View.GONE);
			m_rlNegative.setVisibility(View.GONE);
			m_rlView.setVisibility(View.GONE);
			m_rlQuering.setVisibility(View.VISIBLE);
			httpWrap.oneWeekObd(m_szTimeStart, m_szTimeEnd, m_szDevDid, callback);
		} else if (VIEW_NEGATIVE == state) {
			m_rlQuestion.setVisibility(View.GONE);
			m_rlView.setVisibility(View.GONE);
			m_rlQuering.setVisibility(View.GONE);
			m_rlNegative.setVisibility(View.VISIBLE);
		} else if (VIEW_QUESTION == state) {
			m_rlQuestion.setVisibility(View.VISIBLE);
			m_rlNegative.setVisibility(View.GONE);
			m_rlQuering.setVisibility(View.GONE);
			m_rlView.setVisibility(View.GONE);
		}
	}
	
	private void procOnClick(View view) {
		switch (view.getId()) {
			case R.id.chart_negative:
				Log.i(TAG, "procOnClick(chart_negative)");
				showViewModel(VIEW_QUREING);
				break;
			case R.id.chart_question:
				Log.i(TAG, "procOnClick(chart_question)");
				showViewModel(VIEW_QUREING);
				break;
			case R.id.chart_zoom_minus:
				// No chart exists until data has arrived and the chart state has been shown.
				if (m_chartView != null) {
					m_chartView.zoomIn();
				}
				break;
			case R.id.chart_zoom_plus:
				if (m_chartView != null) {
					m_chartView.zoomOut();
				}
				break;
		}
	}

	/**
	 * Both parameters are unused because addChart2View reads the checked id itself.
	 */
	private void procOnCheckedChanged(RadioGroup radioGroup, int checkedId) {
		showViewModel(VIEW_CHART);
	}
}
