/*
 * Shows and edits a device's motion-alarm settings: a sensitivity choice (off or 1 to 9) and a
 * duration choice, held as indices dVal1 and dVal2 into two label arrays. With no cached reply it
 * queries command "9" by GET, and analysisResponse turns a cached or returned reply into those
 * indices. Tapping a row opens ItemSelector with the list and the current index, and its result
 * comes back through onActivityResult into valSet, which redraws both labels. Commit reduces each
 * chosen label to its digits and POSTs them as command "9". The duration row is greyed and
 * disabled while sensitivity is off.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.taltarex.DevCmdPush;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppMoreInfoTabOptAlarmMotion extends BaseCmdCacheActivity {

	/**
	 * Index 0 is the off label and index n (1 to 9) is the label for sensitivity n, so dVal1
	 * equals the sensitivity level.
	 */
	private String [] listSensitivity;
	/**
	 * Nine duration labels whose leading numbers are 1, 3, 5, 10, 20, 30, 40, 50 and 60, so index
	 * 3 means 10.
	 */
	private String [] listDuration;
	private RelativeLayout m_sensitivity = null;
	private RelativeLayout m_duration = null;
	private TextView sensitivity_val = null;
	private TextView duration_val = null;
	private ImageView bottom_right = null;
	private TextView duration_txt = null;
	private Button m_btnSubmitMo = null;
	/**
	 * dVal1 and dVal2 must stay valid indices into listSensitivity and listDuration, because
	 * valSet and doSend index the arrays with them directly.
	 */
	private int dVal1 = 0;
	private int dVal2 = 0;
	/**
	 * Request codes passed to the selector, so onActivityResult knows which of the two indices the
	 * returned value replaces.
	 */
	private final int request_dVal1 = 1;
	private final int request_dVal2 = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.alarm_setter_layout);
		parserBundle();
		// Widgets are looked up before the label arrays are built, and both must exist before
		// analysisResponse or valSet run, since those write array labels into the widgets.
		initWidget();
		initVal();
		return;
	}
	
	@Override
	protected void sure2Exit() {
		toExit(0, null, true);
		return;
	}
	
	@Override
	protected void netStart() {
	}
	
	@Override
	protected void netFinish() {

	}
	
	@Override
	protected void netRetry() {
		
	}
	
	@Override
	protected void noCache() {
		// With nothing cached, the screen loads its values by querying the device with a GET.
		doSend(0);
	}
	
	@Override
	protected void hadCache() {
		super.hadCache();
		// Cached content is parsed the same way as a fresh reply.
		analysisResponse();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp(" + keyCode + ")");
		// Only a back-key release that was not cancelled leaves the screen, and returning true
		// keeps the superclass from handling it as well.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& !event.isCanceled()) {
			toExit(0, null, true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
    private void initVal(){
    	// cmdCode is set to the same "9" that doSend passes to cmdSend.
    	cmdCode = "9";
    	// regVal extracts each label's digits for sending and getValIndex compares against them,
    	// so the number must lead the label and the suffix strings must carry no digits of their
    	// own.
    	listSensitivity = new String[]{getString(R.string.str_app_setting_push_switch_off),
    	                               "1" + getString(R.string.alarm_motion_sensitivity_lable),
    	                               "2" + getString(R.string.alarm_motion_sensitivity_lable),
    	                               "3" + getString(R.string.alarm_motion_sensitivity_lable),
    	                               "4" + getString(R.string.alarm_motion_sensitivity_lable),
    	                               "5" + getString(R.string.alarm_motion_sensitivity_lable),
    	                               "6" + getString(R.string.alarm_motion_sensitivity_lable),
    	                               "7" + getString(R.string.alarm_motion_sensitivity_lable),
    	                               "8" + getString(R.string.alarm_motion_sensitivity_lable),
    	                               "9" + getString(R.string.alarm_motion_sensitivity_lable),
    	                               };
    	listDuration = new String[]{ 
    			                    "1" + getString(R.string.alarm_motion_duration_lable),
    			                    "3" + getString(R.string.alarm_motion_duration_lable),
    			                    "5" + getString(R.string.alarm_motion_duration_lable),
    			                    "10" + getString(R.string.alarm_motion_duration_lable),
    			                    "20" + getString(R.string.alarm_motion_duration_lable),
    			                    "30" + getString(R.string.alarm_motion_duration_lable),
    			                    "40" + getString(R.string.alarm_motion_duration_lable),
    			                    "50" + getString(R.string.alarm_motion_duration_lable),
    			                    "60" + getString(R.string.alarm_motion_duration_lable)
    	                              };
    }
	
    private void initWidget() {
		((TextView) this.findViewById(R.id.app_items_textView_title))
				.setText(R.string.opt_alarm_all_type_motion);
		this.findViewById(R.id.app_items_imageButton_right).setVisibility(View.INVISIBLE);
		m_sensitivity = (RelativeLayout) this.findViewById(R.id.alarm_up_rl);				
		m_duration = (RelativeLayout) this.findViewById(R.id.alarm_down_rl);
		sensitivity_val = (TextView) this.findViewById(R.id.alarm_up_val);
		duration_val = (TextView) this.findViewById(R.id.alarm_down_val);
		bottom_right = (ImageView)this.findViewById(R.id.bottom_right_image);
		duration_txt = (TextView) this.findViewById(R.id.alarm_down_txt);
		m_btnSubmitMo = (Button) this.findViewById(R.id.button_commit);
		// Only these three views get the click handling that routes to procOnClick.
		setClick(m_sensitivity, m_duration, m_btnSubmitMo);
    }
    
    @Override
    protected void procOnClick(View v) {
    	switch (v.getId()) {			
		    case R.id.alarm_up_rl:
		    	// The current index goes along so the selector can open on it.
		    	launchItemSelector(listSensitivity, getString(R.string.alarm_motion_sensitivity), request_dVal1, dVal1);		    
		    	break;		    
		    case R.id.alarm_down_rl:
		    	launchItemSelector(listDuration, getString(R.string.alarm_motion_duration), request_dVal2, dVal2);
		    	break;
			case R.id.button_commit:
				// Commit sends the present indices, and the argument 1 marks this as a set rather
				// than a query.
				doSend(1);		
				break;
			default:
				break;
		    }
        Log.i(TAG, "procOnClick(" + v.getId() + ")");
    }	
    
    /**
     * Packs the labels under "item", the dialog title under "index" and the current position under
     * "value", then starts ItemSelector for a result under the given request code.
     */
    private void launchItemSelector(String [] item, String index, int requestCode, int value){
    	Intent intent =new Intent(AppMoreInfoTabOptAlarmMotion.this, ItemSelector.class);
		Bundle bndl = new Bundle();
		bndl.putStringArray("item", item);
		bndl.putString("index", index);		            
		bndl.putInt("value", value);
		intent.putExtras(bndl);
		toIntent(intent, true, requestCode, true);	
		return;
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed selection leaves both indices unchanged.
		if (RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode) {		
			case request_dVal1:{			
				// If the selector returns no "value" extra, the current index is kept. The other
				// index is passed through unchanged so valSet redraws both rows.
				valSet(data.getIntExtra("value", dVal1), dVal2);						
			}
				break;
			case request_dVal2:
			    valSet(dVal1, data.getIntExtra("value", dVal2));				
			    break;
			default:
				break;
		}
		return;		
	}
	
	/**
	 * Returns only the decimal digits of val, or "0" when it has none. For example, "20" plus a
	 * digit-free suffix gives "20", and a digit-free off label gives "0".
	 */
	private String regVal(String val){
		String result = "";	
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(val);
		result = m.replaceAll("").trim();
		if ("".equals(result)) {
			result = "0";
		}		
		return result;
	}

    private void doSend(int httpStatus) {
    	// m_ihttpStatus records whether the pending request is a query (0) or a set (1).
    	m_ihttpStatus = httpStatus;
    	int msgId = R.string.str_app_main_in_qureying;
		
    	if (0 == httpStatus) {
    		cmdSend("9", null, "GET", 0);
		} else {
			// Sensitivity digits go first and duration digits second, so with dVal1 3 and dVal2 4
			// the parameters are "3" and "20".
			String par[] = {
					        regVal(listSensitivity[dVal1]),
					        regVal(listDuration[dVal2])
					        };
			cmdSend("9", par, "POST", 1);			
			msgId = R.string.str_app_main_in_sending;				
		}
		loadingDialogShow(getString(msgId), false);
	}
	
	/**
	 * Stores both indices and enables or disables the duration row from the sensitivity index
	 * before writing both labels. An index outside its array throws here.
	 */
	private void valSet(int dval1, int dval2) {
		dVal1 = dval1;
		dVal2 = dval2;
		setDurationClickable(dVal1);
		sensitivity_val.setText(listSensitivity[dVal1]);
		duration_val.setText(listDuration[dVal2]);
	}
	
	private void setDurationClickable(int val) {
		// Sensitivity index 0 is the off entry, so the duration row is greyed, its arrow hidden
		// and its clicks turned off; any other index restores all three.
		if (val == 0) {
			m_duration.setClickable(false);
			duration_txt.setTextColor(getResources().getColor(R.color.gray));
			bottom_right.setVisibility(View.INVISIBLE);
		} else {
			m_duration.setClickable(true);
			duration_txt.setTextColor(getResources().getColor(R.color.black));
			bottom_right.setVisibility(View.VISIBLE);
		}
	}
	
    @Override
    protected void analysisResponse() {
    	// m_cmdVersion selects the reply format: either a JSON object whose "data" holds "delay"
    	// and "sense", or a value list read through DevCmdPush.
    	if (m_cmdVersion) {
    		String cnt_m = cmd.getContent();
    		try {
    			JSONObject ojson = new JSONObject(cnt_m).getJSONObject("data");
    			String duration = ojson.getString("delay");
    			String sensitivity = ojson.getString("sense");

    			dVal1 = getValIndex(listSensitivity, sensitivity);
    			dVal2 = getValIndex(listDuration, duration);
    			valSet(dVal1, dVal2);
    		} catch (Exception e) {
    			return;
    		}
    	} else {
	        DevCmdPush cmdRsp = DevCmdPush.newInstance(cmd.getContent(), true, false);
	        try {
	            String[] arrVal = cmdRsp.getArrVal();
	            // The list form carries sensitivity at position 0 and duration at position 1.
	            // Fewer than two values changes nothing.
	            if (arrVal.length > 1) {
	            	dVal1 = getValIndex(listSensitivity, arrVal[0]);
	            	dVal2 = getValIndex(listDuration, arrVal[1]);
		            valSet(dVal1, dVal2);
				}
	        } catch (Exception e) {}
    	}
    	
        return;
    }
    
    /**
     * Finds the first entry whose digits equal valString as a number, so "10" or "10.0" against
     * listDuration gives 3. Unparseable text or no match yields 0.
     */
    private int getValIndex(String [] list, String valString) {
    	int index = 0;
    	try {
    		float val = Float.parseFloat(valString);
			for (int i = 0; i < list.length; i++) {
				String str = regVal(list[i]);
				if (Float.parseFloat(str) == val) {
					index = i;
					break;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return index;
    }
		
}
