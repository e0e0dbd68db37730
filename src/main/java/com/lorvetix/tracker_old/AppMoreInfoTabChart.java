/*
 * Shows a 30-day line chart of OBD data, either mileage or fuel, for the user and device passed in
 * the fragment arguments. onCreateView draws the chart from data cached on the parent
 * AppMoreInfoTab activity, or else computes the time window and starts a server request. The
 * response handler collects the reply in m_szResponse and, on finish, procOnHttpFinish routes it
 * to one of four panels toggled by showViewModel. Tapping the negative or question panel retries
 * the query, the radio group redraws the chart, and the zoom buttons forward to the chart view.
 */
package com.lorvetix.tracker_old;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ZoomButton;

import com.welveTo.AppBaseFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brivelio.ChartData4ObdLine;
import com.brivelio.ChartObdLine;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.util.Tools;
import com.util.timeConversion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppMoreInfoTabChart extends AppBaseFragment{
	private final static String TAG = "AppMoreInfoTabChart";
	/**
	 * Set in onStart and cleared in onDestroy; procOnHttpFinish checks it so a reply arriving
	 * after destruction does not touch views.
	 */
	public static AppMoreInfoTabChart        m_instance	= null;
	private View.OnClickListener        		m_OnClick              = new View.OnClickListener() {
		@Override
    	public void onClick(View v) {
			procOnClick(v);
		}
	};
	private AsyncHttpResponseHandler        m_rspHdlr			= new AsyncHttpResponseHandler(){
		@Override
	    public void onStart() {
			// Presetting the sentinel means the response stays marked as failed unless onSuccess
			// overwrites it, which is why onFailure has nothing to do.
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}
	
		@Override
	    public void onSuccess(String response) {
	    	m_szResponse = response;
	    }

		@Override
		public void onFinish() {
			procOnHttpFinish();
		}

		@Override
		public void onFailure(Throwable e, String response) {

		}
		
	};
	
	private RadioGroup.OnCheckedChangeListener m_OnChecked         = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			procOnCheckedChanged(group, checkedId);
			
		}
	};
	
	private SvrRequestParams     		m_httpReq			= null;
	private String                   	m_szResponse		= "";
	
	private Bundle                   	m_bundle			= null;
	
	private String					 	m_szUsr				= "";	
	private String					 	m_szDevDid			= "";
	
	private RelativeLayout			 	m_rlView			= null;
	private RelativeLayout              m_rlQuering  		= null;
	private RelativeLayout              m_rlNegative 		= null;
	private RelativeLayout              m_rlQuestion 		= null;
	private RelativeLayout              m_rlViewChart 		= null;
	private RadioGroup            		m_rgViewChart 		= null;
	private ZoomButton                  m_zoomPlus   		= null;
	private ZoomButton                  m_zoomMinus  		= null;
	
	private ChartObdLine		           m_chartView   = null;
	private String 						m_szTimeStart		= "";
	private String 						m_szTimeEnd			= "";
	private AppMoreInfoTab		        m_actParent			= null;
	/**
	 * Mode values for showViewModel; VIEW_DAYS is the length of the query window in days.
	 */
	private final int VIEW_CHART   = 0;
	private final int VIEW_QUREING = 1;
	private final int VIEW_NEGATIVE= 2;
	private final int VIEW_QUESTION= 3;
	private final int VIEW_DAYS    = 30;
	
	public AppMoreInfoTabChart(){
		
	}
	
	/**
	 * The bundle must carry "usrId" and "devDid"; without arguments onCreateView throws
	 * IllegalStateException.
	 */
	public static AppMoreInfoTabChart newInstance(Bundle bundle) {
		AppMoreInfoTabChart frag = new AppMoreInfoTabChart();
		frag.setArguments(bundle);
		return frag;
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
        // Cancels any request still in flight; clearing m_instance makes late callbacks stop at
        // the check in procOnHttpFinish.
        if (m_httpReq != null) {
        	m_httpReq.cancelRequests();
        }
        m_instance= null;
        m_httpReq = null;
        Log.i(TAG, "onDestroy()");
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreateView()->Entry");
        View v = null;

        if (container == null) {
            // Currently in a layout without a container, so no reason to create our view.
        	return null;
        }
       
		m_bundle = getArguments();
		
		if (m_bundle == null){
			throw new IllegalStateException("m_bundle null in [AppMoreInfoTabChart]");
		}
		
		// The cast requires the host to be AppMoreInfoTab, whose m_dataObdLine caches chart data
		// across recreations of this fragment.
		m_actParent = (AppMoreInfoTab)getActivity();
		if (m_actParent == null){
			throw new IllegalStateException("Parent's Activity null in [AppMoreInfoTabChart]");
		}
		
		// Cancels requests from the previous request object before it is replaced, so only the new
		// one stays active.
		if (m_httpReq != null) {
			m_httpReq.cancelRequests();
		}
		m_httpReq = new SvrRequestParams(m_actParent);
		
		m_szUsr = m_bundle.getString("usrId");
		m_szDevDid = m_bundle.getString("devDid");
		
		v 			  = inflater.inflate(R.layout.app_more_info_tab_chart,container,false);
		initWidget(v);
		// With cached data the chart is drawn without any network call; otherwise a query is
		// started.
		if (m_actParent.m_dataObdLine == null) {
			// Must run before entering query mode because showViewModel sends m_szTimeStart and
			// m_szTimeEnd; later retries reuse this same window.
			calcTime();
			showViewModel(VIEW_QUREING);
		}
		else {
			showViewModel(VIEW_CHART);
		}
				
		return v;
	}

	private void initWidget(View v) {		
		m_rlView  	  =  (RelativeLayout) v.findViewById(R.id.chart_view);
		m_rlQuering   =  (RelativeLayout) v.findViewById(R.id.chart_quering);
		m_rlNegative  =  (RelativeLayout) v.findViewById(R.id.chart_negative);
		m_rlQuestion  =  (RelativeLayout) v.findViewById(R.id.chart_question);
		m_rlViewChart =  (RelativeLayout) v.findViewById(R.id.chart_line_view);

		m_rgViewChart =  (RadioGroup) v.findViewById(R.id.chart_type_rg);
		m_zoomPlus    =  (ZoomButton) v.findViewById(R.id.chart_zoom_plus);
		m_zoomMinus   =  (ZoomButton) v.findViewById(R.id.chart_zoom_minus);
		m_rlNegative.setOnClickListener(m_OnClick);
		m_rlQuestion.setOnClickListener(m_OnClick);
		m_zoomPlus.setOnClickListener(m_OnClick);
		m_zoomMinus.setOnClickListener(m_OnClick);
		m_rgViewChart.setOnCheckedChangeListener(m_OnChecked);
	}

	@SuppressLint("SimpleDateFormat") 
	private void calcTime() {
		Date                   endDate		= null;
		Date                   startDate	= null;
    	timeConversion 		   tCov			= new timeConversion();
    	SimpleDateFormat       sDateFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    	
    	endDate = new Date();
    	// The current local time is formatted as yyyy-MM-dd HH:mm:ss and converted by tCov before
    	// being sent.
    	m_szTimeEnd = tCov.parseLocaleTime2Uct(sDateFormat.format(endDate));
    	// 30 * 86400000L = 2,592,000,000 ms; the long literal keeps this from overflowing int,
    	// whose maximum is 2,147,483,647.
    	startDate = new Date(endDate.getTime() - (VIEW_DAYS * 86400000L));
    	m_szTimeStart = tCov.parseLocaleTime2Uct(sDateFormat.format(startDate));
		Log.i(TAG, "TimeStart: " + m_szTimeStart + ", TimeEnd: " + m_szTimeEnd);		
	}

	private void addChart2View() {
		// Only the mileage button selects the mileage chart; any other id, including -1 when
		// nothing is checked, gives the fuel chart.
		int vId = m_rgViewChart.getCheckedRadioButtonId();
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                																	   RelativeLayout.LayoutParams.MATCH_PARENT);
		
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);		
		// Removes the previous chart so repeated redraws from radio changes replace it rather than
		// stacking views.
		if (m_chartView != null) {
			m_rlViewChart.removeView(m_chartView);
			m_chartView = null;
		}	
		
		if (R.id.chart_type_mileage == vId) 
			m_chartView = new ChartObdLine(m_actParent, 
											m_actParent.m_dataObdLine, 			                    		   
									       ChartObdLine.chartType.mileage);
		else 
			m_chartView = new ChartObdLine(m_actParent, 
											m_actParent.m_dataObdLine, 
											ChartObdLine.chartType.fuel);
		m_rlViewChart.addView(m_chartView, layoutParams);
	}

	private void showViewModel(int iMode) {
		if (iMode == VIEW_CHART) {
			m_rlQuestion.setVisibility(View.GONE);
			m_rlNegative.setVisibility(View.GONE);
			m_rlQuering.setVisibility(View.GONE);
			m_rlView.setVisibility(View.VISIBLE);
			addChart2View();
		}
		else if (VIEW_QUREING == iMode) {
			m_rlQuestion.setVisibility(View.GONE);
			m_rlNegative.setVisibility(View.GONE);
			m_rlView.setVisibility(View.GONE);
			m_rlQuering.setVisibility(View.VISIBLE);		
			// Entering query mode always issues a new request, so each retry click sends one.
			m_httpReq.ahcToGetObdNote(m_szUsr, m_szDevDid, m_szTimeStart, m_szTimeEnd, m_rspHdlr);
		}
		else if (VIEW_NEGATIVE == iMode) {
			m_rlQuestion.setVisibility(View.GONE);			
			m_rlView.setVisibility(View.GONE);
			m_rlQuering.setVisibility(View.GONE);
			m_rlNegative.setVisibility(View.VISIBLE);
		}
		else if (VIEW_QUESTION == iMode){
			m_rlQuestion.setVisibility(View.VISIBLE);
			m_rlNegative.setVisibility(View.GONE);
			m_rlQuering.setVisibility(View.GONE);
			m_rlView.setVisibility(View.GONE);
		}
	}

	private void procOnClick(View v) {
		switch (v.getId()){
		case R.id.chart_negative :
			Log.i(TAG, "procOnClick(chart_negative)");
			showViewModel(VIEW_QUREING);
			break;
			
		case R.id.chart_question :
			Log.i(TAG, "procOnClick(chart_question)");
			showViewModel(VIEW_QUREING);
			break;
			
		// The minus button calls zoomIn and the plus button calls zoomOut; both are ignored until
		// a chart exists.
		case R.id.chart_zoom_minus :
			if (m_chartView != null) m_chartView.zoomIn();
			break;
			
		case R.id.chart_zoom_plus  :
			if (m_chartView != null) m_chartView.zoomOut();
			break;
			
		default :
			break;
		}
	}

	private void procOnHttpFinish() {
		// The raw reply is written to ObdNote.json before the instance check, so it is saved even
		// when the fragment is gone.
		Tools.saveFile(Tools.getLogPath() + "ObdNote.json", m_szResponse);
		if (null == m_instance) 
			return;

        // Failure leaves the onStart sentinel in place; the literal "[]" is an empty JSON array,
        // meaning no records in the window.
        if (m_szResponse.equals("OPT_HTTP_ON_FAILURE")) {	//request failed
			showViewModel(VIEW_NEGATIVE);
		}
        else if (m_szResponse.equals("[]")) {								//empty result
        	showViewModel(VIEW_QUESTION);
		}
		else {																//chart data received
			// Caching the parsed data on the parent lets a recreated fragment skip the request; a
			// text dump is also written beside the raw reply.
			m_actParent.m_dataObdLine = new ChartData4ObdLine(m_szResponse);
			Tools.saveFile(Tools.getLogPath() + "ChartData4ObdLine.cxt", m_actParent.m_dataObdLine.toString());
			showViewModel(VIEW_CHART);
        }
	}
	
	/**
	 * Any change redraws the chart; the arguments go unused because addChart2View reads the
	 * checked id itself.
	 */
	private void procOnCheckedChanged(RadioGroup group, int checkedId) {
		showViewModel(VIEW_CHART);
	}
}
