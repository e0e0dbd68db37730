/*
 * Runs a vehicle "examination": it asks a server for the device's diagnostic trouble codes, sorts
 * them into five categories, plays a timed scanning animation, then shows a score and one pager
 * tab per category. Tapping the scan mask calls getHttpExamination, which sets m_bScaning and
 * sends the async request. The response handler stores the body in m_szResponse, and
 * procOnHttpFinish parses it into the five list fields. On success, restartExamination starts a
 * worker thread that posts SCAN_* messages to m_handler, and procOnMessage animates on the UI
 * thread until SCAN_FINSH clears m_bScaning and shows the score. While m_bScaning is true, back
 * navigation and new requests are refused.
 */
package com.lorvetix.tracker_old;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.AppBaseFragmentActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.util.Dtc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

// 优化项 - 体检

public class AppMoreInfoTabOptExamination extends AppBaseFragmentActivity {

	private final static String TAG = "AppMoreInfoExamination";
	
	// DTC故障类型
	public final static int DTC_TAB_PWOER	= 0;
	/**
	 * These indexes double as ViewPager positions, as indexes into m_lstTypeIconId,
	 * m_lstScanSystem and texts, and as the tabId given to page fragments, so their order must
	 * match those arrays.
	 */
	public final static int DTC_TAB_BODY	= 1;
	public final static int DTC_TAB_CHASSIS = 2;
	public final static int DTC_TAB_SIGNAL	= 3;
	public final static int DTC_TAB_OTHER	= 4;
	
	// Json相关
	private final static String DTC_JSON_PWOER		= "power";
	/**
	 * Keys of the per-category objects inside the "dtcs" object of a successful response.
	 */
	private final static String DTC_JSON_BODY 		= "body";
	private final static String DTC_JSON_CHASSIS	= "chassis";
	private final static String DTC_JSON_SIGNAL		= "network";
	private final static String DTC_JSON_OTHER		= "other";
	/**
	 * Each code entry is an object holding a description and a category string under these keys.
	 */
	private final static String DTC_JSON_SUB_DESCR	= "dscr";
	private final static String DTC_JSON_SUB_CTG	= "ctg";
	private final static String DTC_JSON_DTCS		= "dtcs";
	
	// 扫描状态	
	public final static int SCAN_LODING	= 0;
	/**
	 * Message codes posted by restartExamination's worker thread to m_handler; SCAN_LODING is sent
	 * but procOnMessage does nothing with it.
	 */
	public final static int SCAN_START		= 1;
	public final static int SCAN_BEAT		= 2;
	public final static int SCAN_FINSH		= 3;
	
	// ICON图标Id
	public final static int m_lstTypeIconId[] = {
		R.drawable.dev_examination_car_power,
		R.drawable.dev_examination_car_body,
		R.drawable.dev_examination_car_chassis,
		R.drawable.dev_examination_car_signal,
		R.drawable.dev_examination_car_other
	};
	
	// 资源ID
	private final static int m_lstScanSystem[] = {
		R.string.str_app_opt_examination_scaning_power,
		R.string.str_app_opt_examination_scaning_body,
		R.string.str_app_opt_examination_scaning_chassis,
		R.string.str_app_opt_examination_scaning_signal,
		R.string.str_app_opt_examination_scaning_other
	};
	
	// 设备Did
	private String m_szDevDid = "";
	
	// 按钮点击事件
	private View.OnClickListener m_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			procOnClick(v);
		}
	};
	
	// 消息句柄
	private Handler m_handler = new Handler() {
		// A no-argument Handler binds to the Looper of the thread that creates the activity, the
		// main thread, so the worker thread's messages run UI updates there.
		public void handleMessage(Message msg) { 
			procOnMessage(msg);
		}
    };
    
    // 网络请求处理
    private AsyncHttpResponseHandler m_responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
        	// The sentinel is reset at the start of each request, so if no onSuccess arrives
        	// procOnHttpFinish takes the failure branch instead of reparsing an earlier response.
        	m_szResponse = "OPT_HTTP_ON_FAILURE";
        }
        
        @Override
        public void onSuccess(final String response) {
        	// Replaces the sentinel with the body, which procOnHttpFinish then parses as JSON.
        	m_szResponse  = response;
        }
        
        @Override
        public void onFailure(Throwable e, final String response) {
        	// Only logs; the sentinel set in onStart stays, and onFinish drives the error
        	// handling.
        	Log.i(TAG, "e = " + e.getMessage() + ", response = " + response);
        }
        
        @Override
        public void onFinish() {
        	// onFinish follows both success and failure, so all result handling is done in
        	// procOnHttpFinish.
        	procOnHttpFinish();
        }

    };
    
    // ViewPager标签页改变事件
    private ViewPager.OnPageChangeListener m_OnPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			Log.i(TAG, "onPageScrollStateChanged(" + arg0 + ")");
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Log.i(TAG, "onPageScrolled(" + arg0 + ", " + arg1 + ", " + arg2 + ")");
		}
		
		@Override
		public void onPageSelected(int arg0) {
			// arg0 is the new page index 0 to 4; it picks the category icon, and the matching
			// label turns black while the others turn white.
			Log.i(TAG, "onPageSelected(" + arg0 + ")");
			// ICON的显示
			m_ivTypeIcon.setImageResource( m_lstTypeIconId[arg0] );
			// 标签TEXT显示
			for ( TextView tv : texts )
				tv.setTextColor( getResources().getColor(R.color.white) );
			texts[arg0].setTextColor( getResources().getColor(R.color.black) );
		}
	};

	// 扫描旋转动画
	private RotateAnimation m_aniRotate = null;
	// 透明渐变动画
	private AlphaAnimation m_aniAlpha = null;

	// 网络请求实例
	private SvrRequestParams m_httpReq = null;
	// 获取LIST列表信息
	private String m_szResponse = "";
	
	// 是否正在扫描故障
	private boolean m_bScaning = false;

	// 图标
	private ImageView m_ivTypeIcon = null;
	private ImageView m_ivNimbus = null;		// 扫光
	private ImageView m_ivSweep = null;			// 扫描十字架
	private View m_vAniMaskBottom = null;		// 扫描背景按钮

	private TextView m_tvScanInfo = null; 		// 扫描信息
	private TextView m_tvScanScore = null;		// 扫描分数
	private LinearLayout m_llScanScore = null;	// 扫描分数布局
	
	// ViewPager标签页
	private ViewPager m_ViewPager = null;
	/**
	 * Tab labels indexed by the DTC_TAB_* constants, filled in initWidget.
	 */
	private TextView[] texts = new TextView[5];
	
	// 数据列表
	private List<Dtc> m_lstDtcPower = null;
	private List<Dtc> m_lstDtcBody = null;
	private List<Dtc> m_lstDtcChassis = null;
	private List<Dtc> m_lstDtcSignal = null;
	private List<Dtc> m_lstDtcOther = null;
	
	/**
	 * Milliseconds slept between worker-thread messages; 102 sleeps in restartExamination make a
	 * scan last about 10.2 seconds.
	 */
	private final long THREAD_SCAN_HEARTBEAT = 100; // 扫描心跳间隔
	
	public AppMoreInfoTabOptExamination() {}
	
	  @Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.app_more_info_tab_opt_sub_examination);
		parserBundle();		// 获取传递信息
		// initWidget must follow setContentView because it looks views up. The animations and
		// request object from initVal are used only later, by click and message handling.
		initWidget();		// 初始化界面控件
		initVal();			// 初始全局变量
	}
	
	@Override  
	public void onWindowFocusChanged(boolean bHasFocus) {
		super.onWindowFocusChanged(bHasFocus);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}
	
	@Override  
	public void onStop() {  
		super.onStop();  
		Log.i(TAG, "onStop");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}
	
	@Override  
	public void onRestart() {  
		super.onRestart();
		Log.i(TAG, "onReStart");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause"); 
	}

	@Override  
	public void onDestroy() {
		super.onDestroy();  
		Log.i(TAG, "onDestroy");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event ) {  
		Log.i(TAG, "onKeyUp("+ keyCode + ")");
		boolean bHandled = false;
		// Back is consumed either way: during a scan it only shows a toast, otherwise the activity
		// exits with RESULT_CANCELED.
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
			// 扫描完成,Handler才退出
			if ( m_bScaning ) {
				Toast.makeText(this, R.string.str_app_opt_examination_scaning, Toast.LENGTH_LONG).show();
			} else {   
				// 非按钮操作，为异常退出
				toExit( Activity.RESULT_CANCELED, null, true );
			}
			bHandled = true; 
		} else {
			bHandled = super.onKeyUp( keyCode, event );  
		}
		return bHandled;   
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	// ==================================================================================================================
	
	/**
	 * 获取故障列表数据
	 * @param nTabId 故障ID
	 * @return List<Dtc> 故障列表数据
	 */
	public List<Dtc> getDtcData( int nTabId ) {
		// Power is the default, so an id outside 0 to 4 returns the power list. Any list can be
		// null before a scan or after resetListData.
		List<Dtc> rst = m_lstDtcPower;
		switch ( nTabId ) {
			case DTC_TAB_PWOER: rst = m_lstDtcPower; break;
			case DTC_TAB_BODY: rst = m_lstDtcBody; break;
			case DTC_TAB_CHASSIS: rst = m_lstDtcChassis; break;
			case DTC_TAB_SIGNAL: rst = m_lstDtcSignal; break;
			case DTC_TAB_OTHER: rst = m_lstDtcOther; break;
		}
		return rst;
	}
	
	
	/**
	 * 解析传递过来的参数(Intent参数)
	 */
	private void parserBundle() {
		Bundle buddle = getIntent().getExtras();
		if ( null != buddle ) {
			// If the extra is absent, Bundle.getString returns null, replacing the empty default.
			m_szDevDid = buddle.getString("devDid");
		}
	}
	
	/**
	 * 初始化变量，Animation，网络异步变量
	 */
	private void initVal() {
		// 扫描旋转动画
		m_aniRotate = new RotateAnimation( 0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
		// A full turn about the view's centre every 500 ms, repeating until SCAN_FINSH calls
		// clearAnimation.
		m_aniRotate.setDuration(500);
		m_aniRotate.setRepeatCount(Animation.INFINITE);
		
		// 透明渐变动画
		m_aniAlpha = new AlphaAnimation(0f, 1f);
		// A one-second fade-in of the scan mask, repeated until SCAN_FINSH clears it.
		m_aniAlpha.setDuration(1000);
		m_aniAlpha.setRepeatCount(Animation.INFINITE);
		
		m_httpReq = new SvrRequestParams(this);
		m_httpReq.setTimeOut(20);
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		((TextView)findViewById(R.id.app_items_textView_title)).setText( getString(R.string.str_app_fragment_info_tab_opt_examination) );
		// The title bar's right button has no use on this screen.
		findViewById(R.id.app_items_imageButton_right).setVisibility( View.INVISIBLE );

		// 扫描标识
		m_ivTypeIcon = (ImageView)findViewById(R.id.dev_examination_scanning_type_icon);
		m_ivNimbus = (ImageView)findViewById(R.id.dev_examination_scan_nimbus);
		m_ivSweep = (ImageView)findViewById(R.id.dev_examination_scan_sweep);
		m_vAniMaskBottom = (View)findViewById(R.id.dev_examination_scanning_ani_mask_bottom);
		
		m_tvScanInfo = (TextView)findViewById(R.id.dev_examination_scanning_info_text);
		m_tvScanScore = (TextView)findViewById(R.id.dev_examination_score_text);
		m_llScanScore = (LinearLayout)findViewById(R.id.dev_examination_sub_examination_rl_ll_ll_scan_info_score_ll);
		
		m_vAniMaskBottom.setOnClickListener(m_onClick);
		// The sweep cross stays hidden until SCAN_START, and the score until a result is shown.
		m_ivSweep.setVisibility(View.GONE);
		m_llScanScore.setVisibility(View.GONE);
		
		// ViewPager标签页
        m_ViewPager = (ViewPager) findViewById(R.id.dev_examination_sub_ll_dtcs_tab_pager);
        
        texts[0] = (TextView) findViewById(R.id.power);
        texts[0].setOnClickListener(m_onClick);
        texts[1] = (TextView) findViewById(R.id.body);
        texts[1].setOnClickListener(m_onClick);
        texts[2] = (TextView) findViewById(R.id.classis);
        texts[2].setOnClickListener(m_onClick);
        texts[3] = (TextView) findViewById(R.id.signal);
        texts[3].setOnClickListener(m_onClick);
        texts[4] = (TextView) findViewById(R.id.other);
        texts[4].setOnClickListener(m_onClick);

        // The first adapter is built while every list is still null; later paths rebuild it after
        // changing the lists.
        m_ViewPager.setAdapter( new ExaminationAdapter(getSupportFragmentManager()) );
        m_ViewPager.setOnPageChangeListener(m_OnPageChangeListener);
	}
	
	/**
	 * Http网络异步请求
	 */
	private void getHttpExamination() {
		// 语言
		Locale locale = Locale.getDefault();
		// For example, "zh_TW" becomes "zh_tw" and gives 2, "zh_CN" gives 1, and "en_US" stays 0.
		String szLanguage = locale.toString().toLowerCase( Locale.ENGLISH );
		int nLanguage = 0;
		if ( szLanguage.equals("zh") || szLanguage.startsWith("zh") ) {
			nLanguage = 1;
			if ( szLanguage.contains("hk") || szLanguage.contains("tw") ) {
				nLanguage = 2;
			}
		}
		
		// The flag is set before the request, so back and a second tap are refused until a finish
		// path clears it.
		m_bScaning = true;
		m_llScanScore.setVisibility(View.GONE);
		m_tvScanInfo.setText( R.string.str_app_opt_examination_scaning );
		// The loading dialog is dismissed first thing in procOnHttpFinish.
		loadingDialogShow( getString(R.string.str_app_opt_examination_scaning), false );
		m_httpReq.ahcToDevExamination(m_szDevDid, nLanguage, m_responseHandler);
	}
	
	/**
	 * 清空列表数据，防止显示过期数据
	 */
	private void resetListData() {
		// Nulls make calcScanScore skip these lists and keep stale codes off the pager.
		m_lstDtcPower = null;
		m_lstDtcBody = null;
		m_lstDtcChassis = null;
		m_lstDtcSignal = null;
		m_lstDtcOther = null;
	}
	
	/**
	 * 计算扫描分数
	 * @return 99减去全部故障数
	 */
	private int calcScanScore() {
		// For example, 3 power codes and 2 body codes give 99 - 5 = 94; null lists count as zero.
		int nScore = 99;
		if ( null != m_lstDtcPower )	nScore -= m_lstDtcPower.size();
		if ( null != m_lstDtcBody )	nScore -= m_lstDtcBody.size();
		if ( null != m_lstDtcChassis )	nScore -= m_lstDtcChassis.size();
		if ( null != m_lstDtcSignal )	nScore -= m_lstDtcSignal.size();
		if ( null != m_lstDtcOther )	nScore -= m_lstDtcOther.size();
		return nScore;
	}
	
	/**
	 * 显示体检分数
	 * @param nScore 体検分数
	 */
	private void showScanScore(int nScore) {
		// -1 means there is no result: the start tip is shown and the score is hidden.
		if ( -1 == nScore ) {
			m_tvScanInfo.setText( R.string.str_app_opt_examination_Tip_start );
			m_llScanScore.setVisibility(View.GONE);
		} else {
			// The shown score is clamped to 60..99. The err 3 path passes 100, which shows 99, and
			// 50 codes give 49, which shows 60.
			int nRstScore = ( nScore > 99 ) ? 99 : nScore;
			nRstScore = ( nRstScore < 60 ) ? 60 : nRstScore;	// 分数最小60
			m_tvScanInfo.setText( R.string.str_app_opt_examination_Tip_score );
			m_llScanScore.setVisibility(View.VISIBLE);
			m_tvScanScore.setText( "" + nRstScore );
		}
	}
	
	/**
	 * 重新启动体检扫描
	 */
	private void restartExamination() {
		// The worker thread only posts messages and sleeps; every view change happens in
		// procOnMessage on the UI thread.
		new Thread() {
			@Override
			public void run() {
				// 清除过期数据
				try {
					Message message = Message.obtain();
					message.what = SCAN_LODING;
					m_handler.sendMessage(message);
					Thread.sleep(THREAD_SCAN_HEARTBEAT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
				
				// 开始扫描
				try {
					Message message = Message.obtain();
					message.what = SCAN_START;
					m_handler.sendMessage(message);
					Thread.sleep(THREAD_SCAN_HEARTBEAT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
				// 开始扫描心跳
				for ( int iBeat = 0; iBeat < 100; iBeat ++ ) {
					Message message = Message.obtain();
					message.what = SCAN_BEAT;
					message.arg1 = iBeat;
					// 显示扫描项
					if ( 20 > iBeat )
						message.arg2 = DTC_TAB_PWOER;
					else if ( 40 > iBeat )
						message.arg2 = DTC_TAB_BODY;
					else if ( 60 > iBeat )
						message.arg2 = DTC_TAB_CHASSIS;
					else if ( 80 > iBeat )
						message.arg2 = DTC_TAB_SIGNAL;
					else
						message.arg2 = DTC_TAB_OTHER;
					
					m_handler.sendMessage(message);
					// 扫描动画
					try {
						Thread.sleep(THREAD_SCAN_HEARTBEAT);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
				}
				// 扫描结束
				Message message = Message.obtain();
				// SCAN_FINSH is sent after the last sleep, so the finish handling runs after all
				// beats.
				message.what = SCAN_FINSH;
				m_handler.sendMessage(message);
			}
		}.start();
		
	}
	
	/**
	 * 顶部工具栏返回点击事件
	 * @param v UI布局
	 */
	public void bakcTo(View v) {
		// 扫描完成,Handler才退出
		if ( m_bScaning ) {
			// Same guard as onKeyUp, but leaving through this button returns RESULT_OK.
			Toast.makeText(this, R.string.str_app_opt_examination_scaning, Toast.LENGTH_LONG).show();
		} else {   
			// 按钮返回，非异常退出
			toExit(Activity.RESULT_OK, null, true);
		}
	}
	
	/**
	 * 按钮点击事件处理
	 * @param v UI布局
	 */
	private void procOnClick(View v) {
		// The five labels switch pages with a smooth scroll. The scan mask starts a request only
		// when no scan is running.
		switch (v.getId()) {
			case R.id.power:
				m_ViewPager.setCurrentItem(DTC_TAB_PWOER, true);
				break;
			case R.id.body:
				m_ViewPager.setCurrentItem(DTC_TAB_BODY, true);
				break;
			case R.id.classis:
				m_ViewPager.setCurrentItem(DTC_TAB_CHASSIS, true);
				break;
			case R.id.signal:
				m_ViewPager.setCurrentItem(DTC_TAB_SIGNAL, true);
				break;
			case R.id.other:
				m_ViewPager.setCurrentItem(DTC_TAB_OTHER, true);
				break;
			case R.id.dev_examination_scanning_ani_mask_bottom:
				if ( m_bScaning ) { 
					Toast.makeText(this, R.string.str_app_opt_examination_scaning, Toast.LENGTH_LONG).show();
				} else {
					// 请求体检
					getHttpExamination();
				}
				break;
		}
	}
	
	/**
	 * 消息处理
	 * @param msg 回传参数
	 */
	private void procOnMessage(Message msg) {
		Log.i(TAG, "procOnMessage(" + msg.what + ", " + msg.arg1 + ")");
		switch ( msg.what ) {
			case SCAN_START:
				// 扫描开始
				m_ivSweep.setVisibility(View.VISIBLE);
				m_ivSweep.startAnimation(m_aniRotate);
				m_vAniMaskBottom.startAnimation(m_aniAlpha);
				break;
			case SCAN_BEAT:
				// 扫描显示
				m_ivNimbus.setVisibility( ( 0 != (msg.arg1 % 2) ) ? View.VISIBLE : View.GONE);
				// 显示动态效果
				String szDots = "";
				// The dots cycle with the beat. For example, beat 6 gives 6 % 4 = 2, which shows
				// "..".
				switch ( msg.arg1 % 4 ) {
					case 0: szDots = ""; break;
					case 1: szDots = "."; break;
					case 2: szDots = ".."; break;
					case 3: szDots = "..."; break;
				}
				// 扫描项显示
				m_tvScanInfo.setText( getString(m_lstScanSystem[msg.arg2]) + szDots );
				// 扫描项ICON
				m_ivTypeIcon.setImageResource( m_lstTypeIconId[msg.arg2] );
				break;
			case SCAN_FINSH:
				// 扫描结束
				m_bScaning = false;
				// 停止扫描动画
				m_ivSweep.clearAnimation();
				m_vAniMaskBottom.clearAnimation();
				m_ivSweep.setVisibility(View.GONE);
				m_ivNimbus.setVisibility(View.VISIBLE);
				// A fresh adapter makes the pager create new pages for the parsed lists. The icon
				// returns to the first category.
				m_ViewPager.setAdapter( new ExaminationAdapter(getSupportFragmentManager()) );
				m_ivTypeIcon.setImageResource(m_lstTypeIconId[0]);
				// 计算扫描结果分数
				showScanScore( calcScanScore() );
				Toast.makeText(this, R.string.str_app_fragment_info_tab_opt_refresh_succeed, Toast.LENGTH_LONG).show();
				break;
			case SCAN_LODING:
				break;
		}
	}
	
	// 解析数据,以Key为索引
	private List<Dtc> parserDtcKeys(JSONObject objData) {
		// Each key of the category object becomes one Dtc with that key plus the entry's
		// description and category. An entry that raises JSONException is skipped while the rest
		// are kept.
		List<Dtc> objList = new ArrayList<Dtc>();
		Iterator<?> iterator = objData.keys();
		while ( iterator != null && iterator.hasNext() ) {
			try {
				Dtc dtuDid = new Dtc();
        		dtuDid.m_szKey = iterator.next().toString();
        		JSONObject objItem = objData.getJSONObject( dtuDid.m_szKey );
        		
        		dtuDid.m_szDscr = objItem.getString(AppMoreInfoTabOptExamination.DTC_JSON_SUB_DESCR);
        		dtuDid.m_szCtg = objItem.getString(AppMoreInfoTabOptExamination.DTC_JSON_SUB_CTG);
        		objList.add( dtuDid );
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return objList;
	}

	/**
	 * 网络异步请求返回数据
	 */
	private void procOnHttpFinish() {
		// The dialog is dismissed on every path, before the response is inspected.
		loadingDialogDismiss();
		if ( m_szResponse.equals("OPT_HTTP_ON_FAILURE") ) {
			// 处理SOCKET异常	
			m_bScaning = false;
			resetListData();
			m_ViewPager.setAdapter( new ExaminationAdapter(getSupportFragmentManager()) );
			showScanScore( -1 );
			showErrDlg( getString(R.string.str_app_fragment_info_tab_opt_tip_timeout) );
		} else {
			try {
				JSONObject JSON = new JSONObject(m_szResponse);
				// A missing "err" throws JSONException and goes to the catch path. 3 means no
				// faults, 2 means the owner has uploaded no data, 1 means a parameter error, any
				// other non-zero value is unknown, and 0 means the codes are parsed.
				int iErr = JSON.getInt("err");
				if ( 3 == iErr ) {
					// DTC故障为空
					m_bScaning = false;
					Toast.makeText(this, R.string.str_app_opt_examination_has_none_fault, Toast.LENGTH_LONG).show();
					// 体检得漫分
					showScanScore( 100 );
					// 初始化,全部为空
					m_lstDtcPower = new ArrayList<Dtc>();
					m_lstDtcBody = new ArrayList<Dtc>();
					m_lstDtcChassis = new ArrayList<Dtc>();
					m_lstDtcSignal = new ArrayList<Dtc>();
					m_lstDtcOther = new ArrayList<Dtc>();
					m_ViewPager.setAdapter( new ExaminationAdapter(getSupportFragmentManager()) );
				} else if ( 2 == iErr ) {
					// 车主未上传数据
					m_bScaning = false;
					Toast.makeText(this, R.string.str_app_opt_examination_has_none_record, Toast.LENGTH_LONG).show();
					resetListData();
					m_ViewPager.setAdapter( new ExaminationAdapter(getSupportFragmentManager()) );
					showScanScore( -1 );
				} else if ( 1 == iErr ) {
					// 指定参数错误
					m_bScaning = false;
					showErrDlg( getString(R.string.str_app_opt_examination_has_err_parameter) );
					resetListData();
					m_ViewPager.setAdapter( new ExaminationAdapter(getSupportFragmentManager()) );
					showScanScore( -1 );
				} else if ( 0 != iErr ) {
					m_bScaning = false;
					// 未知错误
					showErrDlg( getString(R.string.str_obd_err_name_unknow) );
					showScanScore( -1 );
					resetListData();
					m_ViewPager.setAdapter( new ExaminationAdapter(getSupportFragmentManager()) );
				} else {
					// 解析故障列表
					JSONObject objDtcJson = JSON.getJSONObject(AppMoreInfoTabOptExamination.DTC_JSON_DTCS);
	        		if ( objDtcJson.has(AppMoreInfoTabOptExamination.DTC_JSON_PWOER) )
	        			m_lstDtcPower = parserDtcKeys( objDtcJson.getJSONObject(AppMoreInfoTabOptExamination.DTC_JSON_PWOER) );
	        		else
	        			m_lstDtcPower = new ArrayList<Dtc>();
	        		
	        		if ( objDtcJson.has(AppMoreInfoTabOptExamination.DTC_JSON_BODY) )
	        			m_lstDtcBody = parserDtcKeys( objDtcJson.getJSONObject(AppMoreInfoTabOptExamination.DTC_JSON_BODY) );
	        		else
	        			m_lstDtcBody = new ArrayList<Dtc>();
	        		
	        		if ( objDtcJson.has(AppMoreInfoTabOptExamination.DTC_JSON_CHASSIS) )
	        			m_lstDtcChassis = parserDtcKeys( objDtcJson.getJSONObject(AppMoreInfoTabOptExamination.DTC_JSON_CHASSIS) );
	        		else
	        			m_lstDtcChassis = new ArrayList<Dtc>();
	        		
	        		if ( objDtcJson.has(AppMoreInfoTabOptExamination.DTC_JSON_SIGNAL) )
	        			m_lstDtcSignal = parserDtcKeys( objDtcJson.getJSONObject(AppMoreInfoTabOptExamination.DTC_JSON_SIGNAL) );
	        		else
	        			m_lstDtcSignal = new ArrayList<Dtc>();
	        		
	        		if ( objDtcJson.has(AppMoreInfoTabOptExamination.DTC_JSON_OTHER) )
	        			m_lstDtcOther = parserDtcKeys( objDtcJson.getJSONObject(AppMoreInfoTabOptExamination.DTC_JSON_OTHER) );
	        		else
	        			m_lstDtcOther = new ArrayList<Dtc>();
	        		
					// 重新启动体检扫描
					restartExamination();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON is handled like an unknown error: the lists are cleared, the
				// pager is emptied and the start tip returns.
				m_bScaning = false;
				showErrDlg( getString(R.string.str_obd_err_name_unknow) );
				showScanScore( -1 );
				resetListData();
				m_ViewPager.setAdapter( new ExaminationAdapter(getSupportFragmentManager()) );
			}
		}
	}
	
	//
	// ViewPager内容适配器
	//
	private class ExaminationAdapter extends FragmentPagerAdapter {
		
		// 标签内容资源ID
		private final int[] tabContextResId = new int[] {
		    R.string.str_app_opt_examination_dtc_power, 
		    R.string.str_app_opt_examination_dtc_body,
		    R.string.str_app_opt_examination_dtc_chassis,
		    R.string.str_app_opt_examination_dtc_signal,
		    R.string.str_app_opt_examination_dtc_other
		};
		
		public ExaminationAdapter(FragmentManager fm) {
			super(fm);
		}
		
        @Override  
        public Fragment getItem(int position) {
    		// Each page is a new fragment told its category through "tabId", equal to its
    		// position.
    		Bundle args = new Bundle();  
    		args.putInt("tabId", position);
    		return AppMoreInfoTabOptExaminationDtcsFragment.newInstance(args);
        }  
        
        @Override  
        public int getCount() {
            return tabContextResId.length;  
        }  
        
        @Override  
        public CharSequence getPageTitle(int position) {  
        	return getString( tabContextResId[position] );
        }  
    } 
	// ViewPager内容适配器 end ===========================================
}
// 优化项 - 体检 end ==============================================
