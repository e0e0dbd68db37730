/*
 * Shows and edits which alarm push notifications are enabled for one device, and queries and saves
 * them on a server. onCreate reads the device id and optional model capabilities from the intent,
 * builds the switches, and syncs them from a DevPush model. The first window focus triggers a
 * query. Toggling a switch writes straight into m_devPush, and commit sends its JSON. Both
 * requests share m_rspHdlr, m_szResponse and m_ihttpStatus, and onHttpFinish dispatches on
 * m_ihttpStatus to tell a query result from a save result.
 */
package com.lorvetix.tracker_old;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.util.DevFunSet_old;
import com.util.DevPush;
import com.util.Tools;
import com.widget.IconTextView;
import com.widget.SwitchView;

/**
 * Each request puts the loading dialog up, and onHttpFinish takes it down again after every
 * finished request.
 */
public class AppMoreInfoTabOptPush extends AppBaseActivity
{
	// Callback for SvrRequestParams
	private AsyncHttpResponseHandler m_rspHdlr = new AsyncHttpResponseHandler()
	{
		// Seeds the failure sentinel before each request, so a request that never succeeds is
		// reported as failed by onHttpFinish.
		@Override
		public void onStart()
		{
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}

		// Overwrites the sentinel with the server body; only a success path replaces it.
		@Override
		public void onSuccess(String response)
		{
			m_szResponse = response;
		}

		// Left empty on purpose: the sentinel set in onStart already marks the failure, and
		// onFinish still runs to report it.
		@Override
		public void onFailure(Throwable e, String response)
		{

		}

		// Runs after success or failure, so onHttpFinish is the single place that reacts to either
		// request.
		@Override
		public void onFinish()
		{
			onHttpFinish();
		}
	};
	// Callback for Click event
	private android.view.View.OnClickListener m_onClick = new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			procOnClick(v);
		}
	};
	// Initial setting params
	private SvrRequestParams m_httpReq = null;
	/**
	 * Last response body, or the sentinel "OPT_HTTP_ON_FAILURE"; it is non-null once any request
	 * has started.
	 */
	private String m_szResponse = null;
	/**
	 * Holds PUSH_GET or PUSH_SET; it starts at 0, which equals PUSH_GET.
	 */
	private int m_ihttpStatus = 0;
	/**
	 * Cleared on the first focus gain, so the automatic query runs only once per activity
	 * instance.
	 */
	private boolean m_bFirst = true;
	private String m_szDevDid = "";
	private String m_szDevProtocol = "";
	// widget
	private RelativeLayout m_rlSos = null;
	private RelativeLayout m_rlMotion = null;
	private RelativeLayout m_rlPowerShut = null;
	private RelativeLayout m_rlBatteryLow = null;
	private RelativeLayout m_rlCrash = null;
	private RelativeLayout m_rlFall = null;
	private RelativeLayout m_rlSpeed = null;
	private RelativeLayout m_rlFence = null;
	private RelativeLayout m_rlShift = null;
	private RelativeLayout m_rlTravel = null;
	private RelativeLayout m_rlAccOff = null;
	private RelativeLayout m_rlAccOn = null;
	private LinearLayout m_llSos = null;
	private LinearLayout m_llMotion = null;
	private LinearLayout m_llPowerShut = null;
	private LinearLayout m_llBatteryLow = null;
	private LinearLayout m_llCrash = null;
	private LinearLayout m_llFall = null;
	private LinearLayout m_llSpeed = null;
	private LinearLayout m_llFence = null;
	private LinearLayout m_llShift = null;
	private LinearLayout m_llTravel = null;
	private LinearLayout m_llAccOff = null;
	private LinearLayout m_llAccOn = null;
	private SwitchView m_svSos = null;
	private SwitchView m_svMotion = null;
	private SwitchView m_svPowerShut = null;
	private SwitchView m_svBatteryLow = null;
	private SwitchView m_svCrash = null;
	private SwitchView m_svFall = null;
	private SwitchView m_svSpeed = null;
	private SwitchView m_svFence = null;
	private SwitchView m_svShift = null;
	private SwitchView m_svTravel = null;
	private SwitchView m_svAccOff = null;
	private SwitchView m_svAccOn = null;
	// Title bar and commit button
	private IconTextView m_btnLeft = null;
	private IconTextView m_btnRight = null;
	private Button m_btnCommit = null;
	// Push settings and device functions
	private DevPush m_devPush = null;
	/**
	 * Stays null when no "modelFun" extra is passed or its JSON fails to parse; Refresh then shows
	 * every row and leaves the flags as they are.
	 */
	private DevFunSet_old m_devFunSet = null;
	// Request types
	private final int PUSH_GET = 0;
	private final int PUSH_SET = 1;
	private final String TAG = AppMoreInfoTabOptPush.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_push);

		parserBundle();
		initVal();
		initWidget();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Defers the initial query until the window first has focus; later focus changes, such as
		// closing a dialog, do not re-query.
		if (hasFocus && m_bFirst)
		{
			m_bFirst = false;
			getPush();
		}

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean ret = true;

		Log.i(TAG, "onKeyUp(" + keyCode + ")");

		// A back key release that was not cancelled closes the screen with RESULT_CANCELED, and
		// the method returns true so the event is consumed.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && !event.isCanceled())
		{
			toExit(RESULT_CANCELED, null, true);
		}
		else
		{
			ret = super.onKeyUp(keyCode, event);
		}

		return ret;
	}

	// User Defined Function
	private void parserBundle()
	{
		Bundle bundle = getIntent().getExtras();

		if (bundle != null)
		{
			// Bundle.getString returns null for a missing key, so these fields can become null and
			// are passed as-is to the requests.
			m_szDevDid = bundle.getString("devDid");
			m_szDevProtocol = bundle.getString("devProtocol");

			if (bundle.containsKey("modelFun"))
			{
				try
				{
					String szFun = bundle.getString("modelFun");
					// A parse failure is only logged, leaving m_devFunSet null.
					m_devFunSet = new DevFunSet_old(JSON.parseObject(szFun));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private void initVal()
	{
		m_httpReq = new SvrRequestParams(this);
		m_devPush = new DevPush();
	}

	private void initWidget()
	{
		((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.str_app_fragment_info_tab_opt_push);
		// Title bar
		m_btnLeft = (IconTextView) findViewById(R.id.app_items_imageButton_left);
		m_btnRight = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		// Button
		m_btnCommit = (Button) findViewById(R.id.opt_sub_push_button_commit);
		// Clicking Event
		m_btnLeft.setOnClickListener(m_onClick);
		m_btnRight.setOnClickListener(m_onClick);
		m_btnCommit.setOnClickListener(m_onClick);
		// RelativeLayout
		m_rlSos = (RelativeLayout) findViewById(R.id.opt_sub_push_type_sos);
		m_rlMotion = (RelativeLayout) findViewById(R.id.opt_sub_push_type_motion);
		m_rlPowerShut = (RelativeLayout) findViewById(R.id.opt_sub_push_type_power_shut);
		m_rlBatteryLow = (RelativeLayout) findViewById(R.id.opt_sub_push_type_battery_low);
		m_rlCrash = (RelativeLayout) findViewById(R.id.opt_sub_push_type_crash);
		m_rlFall = (RelativeLayout) findViewById(R.id.opt_sub_push_type_fall);
		m_rlSpeed = (RelativeLayout) findViewById(R.id.opt_sub_push_type_speed);
		m_rlFence = (RelativeLayout) findViewById(R.id.opt_sub_push_type_fence);
		m_rlShift = (RelativeLayout) findViewById(R.id.opt_sub_push_type_shift);
		m_rlTravel = (RelativeLayout) findViewById(R.id.opt_sub_push_type_travel);
		m_rlAccOff = (RelativeLayout) findViewById(R.id.opt_sub_push_type_acc_off);
		m_rlAccOn = (RelativeLayout) findViewById(R.id.opt_sub_push_type_acc_on);
		// Switch containers
		m_llSos = (LinearLayout) findViewById(R.id.opt_sub_push_type_sos_ll);
		m_llMotion = (LinearLayout) findViewById(R.id.opt_sub_push_type_motion_ll);
		m_llPowerShut = (LinearLayout) findViewById(R.id.opt_sub_push_type_power_shut_ll);
		m_llBatteryLow = (LinearLayout) findViewById(R.id.opt_sub_push_type_battery_low_ll);
		m_llCrash = (LinearLayout) findViewById(R.id.opt_sub_push_type_crash_ll);
		m_llFall = (LinearLayout) findViewById(R.id.opt_sub_push_type_fall_ll);
		m_llSpeed = (LinearLayout) findViewById(R.id.opt_sub_push_type_speed_ll);
		m_llFence = (LinearLayout) findViewById(R.id.opt_sub_push_type_fence_ll);
		m_llShift = (LinearLayout) findViewById(R.id.opt_sub_push_type_shift_ll);
		m_llTravel = (LinearLayout) findViewById(R.id.opt_sub_push_type_travel_ll);
		m_llAccOff = (LinearLayout) findViewById(R.id.opt_sub_push_type_acc_off_ll);
		m_llAccOn = (LinearLayout) findViewById(R.id.opt_sub_push_type_acc_on_ll);
		// Switches
		m_svSos = new SwitchView(this);
		m_svMotion = new SwitchView(this);
		m_svPowerShut = new SwitchView(this);
		m_svBatteryLow = new SwitchView(this);
		m_svCrash = new SwitchView(this);
		m_svFall = new SwitchView(this);
		m_svSpeed = new SwitchView(this);
		m_svFence = new SwitchView(this);
		m_svShift = new SwitchView(this);
		m_svTravel = new SwitchView(this);
		m_svAccOff = new SwitchView(this);
		m_svAccOn = new SwitchView(this);
		m_llSos.addView(m_svSos);
		m_llMotion.addView(m_svMotion);
		m_llPowerShut.addView(m_svPowerShut);
		m_llBatteryLow.addView(m_svBatteryLow);
		m_llCrash.addView(m_svCrash);
		m_llFall.addView(m_svFall);
		m_llSpeed.addView(m_svSpeed);
		m_llFence.addView(m_svFence);
		m_llShift.addView(m_svShift);
		m_llTravel.addView(m_svTravel);
		m_llAccOff.addView(m_svAccOff);
		m_llAccOn.addView(m_svAccOn);

		// The first sync runs before any change listener is attached, so the initial setChecked
		// calls cannot feed back into m_devPush.
		Refresh();

		m_svSos.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(boolean isChecked, boolean isUser)
			{
				// Each listener mirrors its switch into the matching DevPush flag, so m_devPush
				// always holds what the commit button will send.
				m_devPush.Sos(isChecked);
			}
		});
		m_svMotion.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(boolean isChecked, boolean isUser)
			{
				m_devPush.Motion(isChecked);
			}
		});
		m_svPowerShut.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(boolean isChecked, boolean isUser)
			{
				m_devPush.PowerShut(isChecked);
			}
		});
		m_svBatteryLow.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(boolean isChecked, boolean isUser)
			{
				m_devPush.BatteryLow(isChecked);
			}
		});
		m_svCrash.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(boolean isChecked, boolean isUser)
			{
				m_devPush.Crash(isChecked);
			}
		});
		m_svFall.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(boolean isChecked, boolean isUser)
			{
				m_devPush.Fall(isChecked);
			}
		});
		m_svSpeed.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(boolean isChecked, boolean isUser)
			{
				m_devPush.Speed(isChecked);
			}
		});
		m_svFence.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(boolean isChecked, boolean isUser)
			{
				m_devPush.Fence(isChecked);
			}
		});
		m_svShift.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(boolean isChecked, boolean isUser)
			{
				m_devPush.Shift(isChecked);
			}
		});
		m_svTravel.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(boolean isChecked, boolean isUser)
			{
				m_devPush.Travel(isChecked);
			}
		});
		m_svAccOff.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(boolean isChecked, boolean isUser)
			{
				m_devPush.AccOff(isChecked);
			}
		});
		m_svAccOn.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(boolean isChecked, boolean isUser)
			{
				m_devPush.AccOn(isChecked);
			}
		});
	}

	private void Refresh()
	{
		// With no capability info, every row stays visible and the server flags are shown
		// unfiltered.
		if (m_devFunSet != null)
		{
			// The rows from Sos to Shift are always hidden when capabilities are known; only the
			// three ACC-related rows can show, and only when m_bAcc is set.
			m_rlSos.setVisibility(View.GONE);
			m_rlMotion.setVisibility(View.GONE);

			m_rlPowerShut.setVisibility(View.GONE);
			m_rlBatteryLow.setVisibility(View.GONE);
			m_rlCrash.setVisibility(View.GONE);
			m_rlFall.setVisibility(View.GONE);
			m_rlSpeed.setVisibility(View.GONE);
			m_rlFence.setVisibility(View.GONE);

			m_rlShift.setVisibility(View.GONE);
			m_rlTravel.setVisibility(m_devFunSet.m_bAcc ? View.VISIBLE : View.GONE);
			m_rlAccOff.setVisibility(m_devFunSet.m_bAcc ? View.VISIBLE : View.GONE);
			m_rlAccOn.setVisibility(m_devFunSet.m_bAcc ? View.VISIBLE : View.GONE);

			// ANDs each flag with its capability, so a feature the model lacks is forced off in
			// the model and is sent as off on commit. For example, Sos true with m_bAlarmSos false
			// becomes false. Shift has no capability check and keeps its value.
			m_devPush.Sos( m_devPush.Sos() && m_devFunSet.m_bAlarmSos );
			m_devPush.Motion( m_devPush.Motion() && m_devFunSet.m_bAlarmVib );
			m_devPush.PowerShut( m_devPush.PowerShut() && m_devFunSet.m_bBrk );
			m_devPush.BatteryLow( m_devPush.BatteryLow() && m_devFunSet.m_bBattery );
			m_devPush.Crash( m_devPush.Crash() && m_devFunSet.m_bAlarmCollide );
			m_devPush.Fall( m_devPush.Fall() && m_devFunSet.m_bAlarmFall );
			m_devPush.Speed( m_devPush.Speed() && m_devFunSet.m_bAlarmSpeed );
			m_devPush.Fence( m_devPush.Fence() && m_devFunSet.m_bAlarmFence );
			m_devPush.Travel( m_devPush.Travel() && m_devFunSet.m_bAcc );
			m_devPush.AccOff( m_devPush.AccOff() && m_devFunSet.m_bAcc );
			m_devPush.AccOn( m_devPush.AccOn() && m_devFunSet.m_bAcc );
		}


		// Pushes the model into the switches; this runs after a successful query and at startup.
		m_svSos.setChecked(m_devPush.Sos());
		m_svMotion.setChecked(m_devPush.Motion());
		m_svPowerShut.setChecked(m_devPush.PowerShut());
		m_svBatteryLow.setChecked(m_devPush.BatteryLow());
		m_svCrash.setChecked(m_devPush.Crash());
		m_svFall.setChecked(m_devPush.Fall());
		m_svSpeed.setChecked(m_devPush.Speed());
		m_svFence.setChecked(m_devPush.Fence());
		m_svShift.setChecked(m_devPush.Shift());
		m_svTravel.setChecked(m_devPush.Travel());
		m_svAccOff.setChecked(m_devPush.AccOff());
		m_svAccOn.setChecked(m_devPush.AccOn());
	}

	private void getPush()
	{
		loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
		// Sends the query with the logged-in user and device id. m_ihttpStatus is set to PUSH_GET
		// so onHttpFinish treats the reply as a query result.
		m_httpReq.ahcToGetPush(m_app.m_cfg.login_szUsr, m_szDevDid, m_rspHdlr);
		m_ihttpStatus = PUSH_GET;
	}

	private void setPush()
	{
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
		Log.i(TAG, "json = " + m_devPush.toJson());
		// Sends the whole current m_devPush as JSON, so all flags are saved, including any that
		// Refresh forced off.
		m_httpReq.ahcToSetPush(m_app.m_cfg.login_szUsr, m_szDevDid, m_devPush.toJson(), m_rspHdlr);
		m_ihttpStatus = PUSH_SET;
	}

	private void procOnClick(final View v)
	{
		switch (v.getId())
		{
			case R.id.app_items_imageButton_left:
				toExit(RESULT_CANCELED, null, true);
				break;
			case R.id.app_items_imageButton_right:
				// The right title button re-runs the query and replaces any unsaved switch changes
				// with the server state.
				getPush();
				break;
			case R.id.opt_sub_push_button_commit:
				setPush();
				break;
		}
	}

	private void onHttpFinish()
	{
		loadingDialogDismiss();
		if (m_ihttpStatus == PUSH_GET)
		{
			// Every raw response, including the failure sentinel, is written to the log directory,
			// one file per request type, overwriting the previous one.
			Tools.saveFile(Tools.getLogPath() + "GetPush.json", m_szResponse);
		}
		else
		{
			Tools.saveFile(Tools.getLogPath() + "SetPush.json", m_szResponse);
		}
		// The failure check must run before parsing, because the sentinel and an empty body are
		// not JSON.
		if ((m_szResponse.length() == 0) || m_szResponse.equals("OPT_HTTP_ON_FAILURE"))
		{
			if (m_ihttpStatus == PUSH_GET)
			{
				showTipDlg(getString(R.string.str_msgdlg_splash_query_fail));
			}
			else
			{
				showTipDlg(getString(R.string.str_msgdlg_set_fail));
			}
		}
		else
		{
			// A body containing "404.htm" is treated as the server script page being missing and
			// gets its own tip instead of a parse error.
			if (m_szResponse.contains("404.htm"))
			{
				showTipDlg(getString(R.string.str_msgdlg_php_not_exist));
			}
			else
			{
				try
				{
					JSONObject json = JSON.parseObject(m_szResponse);
					// err defaults to 1, so a reply without an "err" key counts as a failure. For
					// example, {"push":...} alone shows the refresh-fail tip.
					int err = 1;
					if (json.containsKey("err"))
					{
						err = json.getIntValue("err");
					}
					if (m_ihttpStatus == PUSH_GET)
					{
						if (err == 0)
						{
							// A query needs both err == 0 and a "push" member. {"err":0} alone
							// still shows the refresh-fail tip, and the current switches are kept.
							if (json.containsKey("push"))
							{
								// Replaces the model with the server copy, then Refresh filters it
								// by capability and updates the switches.
								m_devPush = new DevPush(json.getString("push"));
								Refresh();
								Toast.makeText(this, R.string.str_app_fragment_info_tab_opt_refresh_succeed, Toast.LENGTH_SHORT).show();
							}
							else
							{
								showTipDlg(getString(R.string.str_app_main_device_list_refresh_fail));
							}
						}
						else
						{
							showTipDlg(getString(R.string.str_app_main_device_list_refresh_fail));
						}
					}
					else
					{
						if (err == 0)
						{
							showTipDlg(getString(R.string.str_msgdlg_set_ok));
						}
						else
						{
							// A rejected save uses the error dialog, whereas transport and parse
							// failures use the tip dialog.
							showErrDlg(getString(R.string.str_msgdlg_set_fail));
						}
					}

				}
				catch (JSONException e)
				{
					// A response that fails to parse shows the same failure tip as an empty one.
					e.printStackTrace();
					if (m_ihttpStatus == PUSH_GET)
					{
						showTipDlg(getString(R.string.str_msgdlg_splash_query_fail));
					}
					else
					{
						showTipDlg(getString(R.string.str_msgdlg_set_fail));
					}
				}
			}
		}
	}
}
