/*
 * Shows and edits a device's speed-alarm limits: an upper limit (off or 40 to 200) and a lower
 * limit (off or 5 to 35), held as indices dVal1 and dVal2 into two label arrays. It reuses the
 * alarm setter layout and relabels its title, row texts and notes for speed. With no cache it
 * queries command "11" by GET. analysisResponse turns replies into the indices, selector results
 * arrive in onActivityResult, and valSet redraws both labels. Commit sends the digits of both
 * limits by POST, lower limit first.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.taltarex.DevCmdPush;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppMoreInfoTabOptAlarmSpeed extends BaseCmdCacheActivity {
	
	private RelativeLayout speedUp_rl = null;
	private RelativeLayout speedDown_rl = null;
	private TextView speedUp_val = null;
	private TextView speedDown_val = null;
	private Button m_btnSubmitSp = null;
	/**
	 * dVal1 indexes listSpeedUp and dVal2 indexes listSpeedDown, and valSet and doSend use them as
	 * array indices without checks.
	 */
	private int dVal1 = 0;
	private int dVal2 = 0;
	private final int request_dVal1 = 1;
	private final int request_dVal2 = 2;
	private String[] listSpeedUp;
	private String[] listSpeedDown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.alarm_setter_layout);
		parserBundle();
		initWidget();
		initVal();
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
		// Without cached data, the current limits are fetched from the device.
		doSend(0);
	}
	
	@Override
	protected void hadCache() {
		super.hadCache();
		analysisResponse();
	}
	
    private void initVal() {
    	// cmdCode matches the "11" used in doSend.
    	cmdCode = "11";    	
    	String string = getString(R.string.alarm_speed_up_lable);    	
    	// Index 0 is the off entry and index n holds 30 + 10n, so index 1 is 40 and index 17 is
    	// 200.
    	listSpeedUp = new String[]{getString(R.string.str_app_setting_push_switch_off),
    			                          "40" + string,
    			                          "50" + string,
    			                          "60" + string,
    			                          "70" + string,
    			                          "80" + string,
    			                          "90" + string,
    			                          "100" + string,
    			                          "110" + string,
    			                          "120" + string,
    			                          "130" + string,
    			                          "140" + string,
    			                          "150" + string,
    			                          "160" + string,
    			                          "170" + string,
    			                          "180" + string,
    			                          "190" + string,
    			                          "200" + string
    	                                  };
    	                                  
    	// Index n holds 5n, so index 7 is 35. Both lists append the same unit string, which must
    	// contain no digits for regVal to recover the number.
    	listSpeedDown = new String[]{getString(R.string.str_app_setting_push_switch_off),
    			                          "5" + string,
    			                          "10" + string,
    			                          "15" + string,
    			                          "20" + string,
    			                          "25" + string,
    			                          "30" + string,
    			                          "35" + string
    	                                  };
    }
	
    private void initWidget() {
		((TextView) this.findViewById(R.id.app_items_textView_title))
				.setText(R.string.opt_alarm_all_type_speed);
		this.findViewById(R.id.app_items_imageButton_right).setVisibility(View.INVISIBLE);
		m_btnSubmitSp = (Button) this.findViewById(R.id.button_commit);
		speedUp_rl = (RelativeLayout) this.findViewById(R.id.alarm_up_rl);
		speedDown_rl = (RelativeLayout) this.findViewById(R.id.alarm_down_rl);
		speedUp_val = (TextView) this.findViewById(R.id.alarm_up_val);				
		speedDown_val = (TextView) this.findViewById(R.id.alarm_down_val);
		
		((TextView)this.findViewById(R.id.alarm_name)).setText(R.string.alarm_type_speed);
		((TextView)this.findViewById(R.id.alarm_up_txt)).setText(R.string.alarm_speed_up);
		((TextView)this.findViewById(R.id.alarm_down_txt)).setText(R.string.alarm_speed_down);
		((TextView)this.findViewById(R.id.alarm_notes_details)).setText(R.string.alarm_speed_notes);
		
		// The three views wired here are the ones procOnClick handles.
		setClick(m_btnSubmitSp, speedDown_rl, speedUp_rl);
    }
    
    @Override
    protected void procOnClick(View v) {
    	switch (v.getId()) {			
		    case R.id.alarm_up_rl:
		    	// The current index goes with the list so the selector opens on it.
		    	launchItemSelector(listSpeedUp, getString(R.string.alarm_speed_up), request_dVal1, dVal1);
		    	break;		    
		    case R.id.alarm_down_rl:
		    	launchItemSelector(listSpeedDown, getString(R.string.alarm_speed_down), request_dVal2, dVal2);
		    	break;
			case R.id.button_commit:				
				doSend(1);		
				break;
			default:
				break;
		}
    }	
    
    /**
     * Starts ItemSelector for a result, passing the labels as "item", the row title as "index" and
     * the current position as "value".
     */
    private void launchItemSelector(String [] item, String index, int requestCode, int value){
    	Intent intent =new Intent(AppMoreInfoTabOptAlarmSpeed.this, ItemSelector.class);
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
		// Only an accepted selection changes the indices.
		if (RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode) {		
			case request_dVal1:{
				// A missing "value" extra keeps the current index, and the untouched index is
				// passed back so valSet redraws both rows.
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
	 * Keeps only decimal digits and returns "0" when none remain, so the off entry sends 0 as long
	 * as its label carries no digits.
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
    	int openMsgId = R.string.str_app_main_in_qureying;
    	if (0 == httpStatus) {
			cmdSend("11", null, "GET", 0);
		} else {
			String valPar1 = regVal(listSpeedUp[dVal1]);									
			String valPar2 = regVal(listSpeedDown[dVal2]);
			// The lower limit precedes the upper one, so with dVal1 3 and dVal2 2 the parameters
			// are "10" then "60".
			String[] par = {valPar2, valPar1};
			cmdSend("11", par, "POST", 1);
			openMsgId = R.string.str_app_main_in_sending;
		}
		loadingDialogShow(getString(openMsgId), false);
		return;
	}
	
	
    @Override
    protected void analysisResponse() {
    	
    	// m_cmdVersion chooses between a JSON reply, whose "data" holds "hi" (upper) and "lo"
    	// (lower), and a value list read through DevCmdPush.
    	if (m_cmdVersion) {
    		String cnt_m = cmd.getContent();
    		try {
    			JSONObject ojson = new JSONObject(cnt_m).getJSONObject("data");
    			String valUp = ojson.getString("hi");
    			String valDown = ojson.getString("lo");
    			
    			dVal2 = getValIndex(listSpeedDown, valDown);
    			dVal1 = getValIndex(listSpeedUp, valUp);

    			valSet(dVal1, dVal2);
    		} catch (Exception e) {
    			// On a parse failure, both rows fall back to index 0, the off entry.
    			valSet(0, 0);
    		}
    	} else {
	        DevCmdPush cmdRsp = DevCmdPush.newInstance(cmd.getContent(), true, false);
	        try {
	            String[] arrVal = cmdRsp.getArrVal();           
	            // The list form mirrors the POST order, with the lower limit at position 0 and the
	            // upper at position 1. Fewer than two values leaves the screen unchanged.
	            if (arrVal.length > 1) {
	            	dVal2 = getValIndex(listSpeedDown, arrVal[0]);
	            	dVal1 = getValIndex(listSpeedUp, arrVal[1]);

	            	valSet(dVal1, dVal2);
				}
			} catch (Exception e) {
				valSet(0, 0);
			}
    	}
    }
    
	/**
	 * Returns the first index whose label digits equal valString as a number, so "60" against
	 * listSpeedUp gives 3. An unparseable value or no match gives 0, the off entry.
	 */
	private int getValIndex(String[] list, String valString) {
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
	
	/**
	 * Stores both indices and writes their labels; an out-of-range index throws here.
	 */
	private void valSet(int dval1, int dval2) {
		dVal1 = dval1;
		dVal2 = dval2;
		speedUp_val.setText(listSpeedUp[dval1]);
		speedDown_val.setText(listSpeedDown[dval2]);
	}
		
}
