/*
 * Lets the user add, rename and delete device groups shown in a swipe list whose data comes from
 * the live AppDevManage instance. Add starts from the add row and rename from the first swipe
 * button. Both open a one-line edit dialog whose result comes back through onActivityResult, while
 * delete, from the second swipe button, posts at once. Each change is sent as a hand-built JSON
 * string through ahcToSetRelation. The shared response handler then either reports failure or
 * starts GetDataTask, which refetches the list, pushes it to the adapter and AppDevManage, and
 * stores it in the launch bundle that is handed back on exit. m_iAction and m_iGroup carry the
 * pending operation from the dialog launch to its result and response.
 */
package com.lorvetix.tracker_old;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.SwipeAdapter_old;
import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.R;
import com.http.QyjHttp;
import com.evraRex.ResponseParser;
import com.evraRex.SvrRequestParams;
import com.util.trackerUsrGroup;
import com.widget.IconTextView;
import com.widget.swipemenulistview.SwipeMenu;
import com.widget.swipemenulistview.SwipeMenuCreator;
import com.widget.swipemenulistview.SwipeMenuItem;
import com.widget.swipemenulistview.SwipeMenuListView;

import java.util.List;

////////////////////////////////////////////////////////////////////////////////////////
public class AppDevManageGroup extends AppBaseActivity
{
	// 操作
	public static final int HTTP_DMG_ADD = 0;
	public static final int HTTP_DMG_DEL = 1;
	public static final int HTTP_DMG_MODIFY = 2;
	
	// Handle
	private static final int MSG_START			= 0;
	/**
	 * Message codes for m_handler; the arg1 of each message holds a string resource id.
	 */
	private static final int MSG_SUCCESS			= 1;
	private static final int MSG_FAILURE		= 2;
		
	// View
	private IconTextView				m_btnLeft;
	private SwipeMenuListView			m_lv;
	private ImageView					m_ivTutorial;
	private LinearLayout				m_llAdd;
	private RelativeLayout				m_rlAdd;
	
	// data
	private SvrRequestParams			m_httpRequest;
	private SwipeAdapter_old				m_adapter;
	private List<trackerUsrGroup>		m_groupData;
	
	// action
	private View.OnClickListener		m_OnClickListener;
	private AsyncHttpResponseHandler	m_httpRspHdlr;
	/**
	 * Pending operation (an HTTP_DMG_* value), set when the edit dialog opens or a delete is sent,
	 * and read again when the dialog result and the HTTP response arrive.
	 */
	private int                         m_iAction;
	private Handler                     m_handler;                              ///< app msg消息接口
	/**
	 * List position being renamed; add passes -1. Only the rename branch reads it, to get the old
	 * name.
	 */
	private int                         m_iGroup;
	
	// msg
	private Bundle						m_bundle = null;
	private String                      m_szUsr = "";
	/**
	 * Last HTTP body, or the OPT_HTTP_ON_FAILURE sentinel when no successful body has arrived for
	 * the current request.
	 */
	private String                      m_szResponse = "";

	private final String                TAG = "AppDevManageGroup";
	
	public AppDevManageGroup() 
	{
		m_OnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				procOnClick(v);
			}
		};
		
		// HTTP请求应答
		m_httpRspHdlr = new AsyncHttpResponseHandler() 
		{
			@Override
			public void onStart()
			{
				// Preset the sentinel: only onSuccess replaces it, so a failed request reaches
				// onFinish still carrying it.
				m_szResponse = "OPT_HTTP_ON_FAILURE";
			}

			@Override
			public void onSuccess(String response)
			{
				m_szResponse = response;
			}

			@Override
			public void onFailure(Throwable e, String response)
			{
				Log.i(TAG, "onFailure(" + e.getMessage() + ", rsp = " + response + ")");
			}

			@Override
			public void onFinish()
			{
				// onFinish runs after both success and failure, so the loading dialog shown before
				// the request is closed here before the result is handled.
				loadingDialogDismiss();
				procOnHttpFinishResponse();
				
				Log.i(TAG, "onFinish(m_szResponse) = " + m_szResponse);
			}
		};
		
		// 消息
		m_handler = new Handler()
		{
			// Lets GetDataTask, whose doInBackground runs off the UI thread, show the loading
			// dialog, toast and tip dialog by posting messages instead of touching views directly.
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case MSG_START:
						loadingDialogShow(getString(msg.arg1), false);
					break;

					case MSG_SUCCESS:
						loadingDialogDismiss();
						Toast.makeText(AppDevManageGroup.this, msg.arg1, Toast.LENGTH_SHORT).show();
					break;

					case MSG_FAILURE:
						loadingDialogDismiss();
						showTipDlg(getString(msg.arg1));
					break;
					
					default:
					break;
				}
			}
		};
	}
	
	///////////////////////////////////////////////////////////////////////////////系统函数
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_dev_manage_group);
		
		parserBundle();
		initVal();
		initWidget();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if ( hasFocus )
		{
			// 提示显示图片
			if (m_app.getBoolVal4Key("SPKEY_APP_DEV_MANAGE_GROUP", true) && m_adapter.getCount() > 0)
			{
				// Clear the preference flag before showing, so the swipe tutorial appears once,
				// and only after the list has at least one row.
				m_app.setBoolVal4Key("SPKEY_APP_DEV_MANAGE_GROUP", false);
				showTutorial(true, R.drawable.tutorial_app_swipe_list);
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	///////////////////////////////////////////////////////////////////////////////接口
		
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean bUserKey = true;
     	
    	// A non-canceled back release is consumed and leaves through toExitManageGroup, which
    	// hands the possibly refreshed bundle back; other keys go to the superclass.
    	if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())// 退出
    	{
    		toExitManageGroup(-1);	
    	}
    	else // 豁免
    	{
    		bUserKey = super.onKeyUp(keyCode, event);
    	}
    	
    	return bUserKey;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		switch (requestCode)
		{
			// Only request code 1322 is handled; its result is read as the edited group name.
			case 1322:
			{
				procOnResultEditOneLine(resultCode, data);
			}
			break;
			
			default:
			break;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////处理函数
	
	private void parserBundle()
	{
		// Extras are required: they hold usrId, are later updated with devList, and are handed
		// back on exit.
		m_bundle = getIntent().getExtras();
		if (null == m_bundle)
			throw new IllegalStateException("AppDevManageGroup m_bundle no null when launch from AppDevManage.class");
        
         m_szUsr      = m_bundle.getString("usrId");         
	}
	
	private void initVal()
	{
		// The list and the adapter both start from AppDevManage's current list data; GetDataTask
		// later replaces both together.
		m_groupData			= AppDevManage.m_instance.manageListData();
		m_adapter 			= new SwipeAdapter_old(this, AppDevManage.m_instance.manageListData());
		m_httpRequest		= new SvrRequestParams(this);
	}
	
	private void initWidget()
	{
		m_ivTutorial	= (ImageView)findViewById(R.id.app_dev_manage_group_tutorial_image_view);
		m_btnLeft		= (IconTextView)findViewById(R.id.app_items_imageButton_left);
		((TextView)findViewById(R.id.app_items_textView_title)).setText(R.string.str_app_manage_group);
		
		m_llAdd			= (LinearLayout)findViewById(R.id.app_dev_manage_group_sub_rl_ll_add);
		m_rlAdd			= (RelativeLayout)findViewById(R.id.app_dev_manage_group_sub_rl_ll_add_rl);
		m_lv		= (SwipeMenuListView)findViewById(R.id.app_dev_manage_group_sub_rl_list_view);
		m_lv.setAdapter(m_adapter);
		m_lv.setBackgroundColor(getResources().getColor(R.color.es_theme_item));
		m_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				// Index 0 is the orange modify item and 1 the red delete item, in the order create
				// adds them below.
				if ( 0 == index )
				{
					pronOnRightItemClickLeft(position);
				}
				else
				{
					pronOnRightItemClickRight(position);
				}
			}
		});
		m_lv.setMenuCreator(new SwipeMenuCreator()
		{
			@Override
			public void create(SwipeMenu menu)
			{
				// Each row gets two 80dp buttons; the order they are added here fixes the index
				// the click listener above receives.
				SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
				editItem.setWidth(dp2px(80));
				editItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x9D, 0x01)));
				editItem.setTitleSize(dp2px(9));
				editItem.setTitleColor(Color.WHITE);
				editItem.setTitle(getString(R.string.str_dev_opt_menu_modify));
				
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setWidth(dp2px(80));
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x3A, 0x2F)));
				deleteItem.setTitleSize(dp2px(9));
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitle(getString(R.string.str_dev_opt_menu_del));
				
				menu.addMenuItem(editItem);
				menu.addMenuItem(deleteItem);
			}
		});
		
		m_ivTutorial.setOnClickListener(m_OnClickListener);
		m_btnLeft.setOnClickListener(m_OnClickListener);
		m_llAdd.setOnClickListener(m_OnClickListener);
		m_rlAdd.setOnClickListener(m_OnClickListener);
	}
	
	////////////////////////////////
	/**
	 *  @brief  是否显示引导图
	 *
	 *  @param[in] bShow, true为显示，false为隐藏要
	 */ 
	private void showTutorial(boolean bShow, int backgroundResId)
	{
		if ( bShow )
		{
			// Keeps the screen on while the tutorial image is visible; a tap on the image hides it
			// again through procOnClick.
			m_ivTutorial.setKeepScreenOn(true);
			m_ivTutorial.setVisibility(View.VISIBLE);
			m_ivTutorial.setBackgroundResource(backgroundResId);
		}
		else
		{
			m_ivTutorial.setKeepScreenOn(false);
			m_ivTutorial.setVisibility(View.GONE);
		}
	}
	
	/**
	 *  @brief  弹出编辑对话框
	 *
	 *  @param[in] iEditAct 操作
	 *  @param[in] position 组号
	 */ 
	private void launchEditGroupName(int iEditAct, int position)
	{
		String  szGroupName = "";

		// Saves the action and position for procOnResultEditOneLine. Add passes -1, so the range
		// check leaves the dialog prefilled empty, while rename prefills the current name.
		m_iAction  = iEditAct;
		m_iGroup   = position;
		if ( position >= 0 && position < m_groupData.size() )
		{
			szGroupName = m_groupData.get(position).groupName();
		}			
		
		launchEditOneLineDlg(this, (m_iAction == HTTP_DMG_ADD) ? getString(R.string.str_app_manage_group_add)
												   			   : getString(R.string.str_app_manage_group_edit),
								   				   getString(R.string.str_edit_one_line_title_edit_group_tip), 
								   				   getString(R.string.str_edit_one_line_title_edit_group_hint), 
								   				   szGroupName,
								   				   getString(R.string.str_edit_one_line_btn_left_cancel),
								   				   getString(R.string.str_edit_one_line_btn_right_ok)
							   );
	}
	
	/**
	 *  @brief  转义JSON字符串中的反斜杠和引号
	 */ 
	private static String escJson(String sz)
	{
		// Backslashes are doubled before quotes are escaped; in the other order the backslash
		// added for a quote would be doubled again. For example a"b gives a\"b and a\b gives a\\b.
		return (null == sz) ? null : sz.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/**
	 *  @brief  处理编辑对话框返回值
	 * 
	 *  @param[in] resultCode 标识值，成功或失败等
	 *  @param[in] data app传递的数据信息、数据集合等
	 */ 
	private void procOnResultEditOneLine(int resultCode, Intent data)
	{
		Log.i(TAG, "procOnResultEditOneLine(" + resultCode + ") -> Entry");
		
		// 259 is taken as the dialog's confirm code; any other code or a null intent does nothing.
		if ( 259 == resultCode && null != data )
		{
			Bundle	bundle  = data.getExtras();
			String  szGroup = "";
			
			if ( bundle.containsKey("editOneDlgDetails") )
			{
				szGroup = bundle.getString("editOneDlgDetails");
				Log.i(TAG, "szGroup = " + szGroup);
			}
			
			// A missing or empty name is refused and the dialog's tip text is shown instead.
			if ( null != szGroup && !"".equals(szGroup) )
			{
				String szJsonInfo = "";
				
				// Only add and modify build requests here; delete never goes through the dialog.
				switch ( m_iAction )
				{
					case HTTP_DMG_ADD:
						// For the name Home this yields
						// {"action":"addGroup","data":{"size":1,"new":{"0":"Home"}}}.
						szJsonInfo += "{";
							szJsonInfo += "\"action\":\"addGroup\",";
							szJsonInfo += "\"data\":{";
								szJsonInfo += "\"size\":1,";
		                        szJsonInfo += "\"new\":{\"0\":\"" + escJson(szGroup) + "\"}";
							szJsonInfo += "}";
						szJsonInfo += "}";
						
						Log.i(TAG, "HTTP_DMG_ADD => " + szJsonInfo);
						loadingDialogShow(getString(R.string.str_app_manage_group_name_add_tip), false);
						m_httpRequest.ahcToSetRelation(m_szUsr, szJsonInfo, m_httpRspHdlr);
					break;
					
					case HTTP_DMG_MODIFY:
						szJsonInfo += "{";
							szJsonInfo += "\"action\":\"renGroup\",";
							szJsonInfo += "\"data\":{";
								szJsonInfo += "\"size\":1,";
		                        // The old name is read from m_groupData at the position stored
		                        // when the dialog opened, so renaming A to B sends
		                        // "grp":{"0":{"old":"A", "new":"B"}}.
		                        szJsonInfo += "\"grp\":{\"0\":{\"old\":\"" + escJson(m_groupData.get(m_iGroup).groupName()) + "\", \"new\":\"" + escJson(szGroup) + "\"}}";
							szJsonInfo += "}";
						szJsonInfo += "}";
						
						Log.i(TAG, "HTTP_DMG_MODIFY => " + szJsonInfo);
						loadingDialogShow(getString(R.string.str_app_manage_group_name_update_tip), false);
						m_httpRequest.ahcToSetRelation(m_szUsr, szJsonInfo, m_httpRspHdlr);
					break;
	
					default:
					break;
				}
	
			}
			else
			{
				showTipDlg(getString(R.string.str_edit_one_line_title_edit_group_tip));
			}
		}
		
		Log.i(TAG, "procOnResultEditOneLine(" + resultCode + ") -> Exit");
	}
	
	///////////////////////////////
	/**
	 * Run in UI
	 */ 
	private void procOnClick(View v)
	{
		switch ( v.getId() )
		{
			case R.id.app_dev_manage_group_sub_rl_ll_add:
			case R.id.app_dev_manage_group_sub_rl_ll_add_rl:
		    {
		    	launchEditGroupName(HTTP_DMG_ADD, (-1));
		    }
			break;
			
			case R.id.app_dev_manage_group_tutorial_image_view:
			{
				showTutorial(false, 0);	
			}
			break;
			
			case R.id.app_items_imageButton_left:
			{
				toExitManageGroup(-1);	
			}
		    break;
		    
			default:
			break;
		}
	}
	
	//////////////////////////////////////////////////////////////////////右侧Item点击事件, Run in UI
	private void pronOnRightItemClickLeft(int position)
	{
		launchEditGroupName(HTTP_DMG_MODIFY, position);
	}
	
	private void pronOnRightItemClickRight(int position)
	{
		// Delete needs no dialog: the JSON is built from the row at once, e.g.
		// {"action":"delGroup","data":{"name":"Home"}}. m_iAction is set so that a failure reports
		// the delete message.
		String szJsonInfo = "";
		
		szJsonInfo += "{";
			szJsonInfo += "\"action\":\"delGroup\",";
			szJsonInfo += "\"data\":{";
                szJsonInfo += "\"name\":\"" + escJson(m_groupData.get(position).groupName()) + "\"}";
		szJsonInfo += "}";
		
		Log.i(TAG, "HTTP_DMG_DEL => " + szJsonInfo);
		m_iAction  = HTTP_DMG_DEL;
		loadingDialogShow(getString(R.string.str_app_manage_group_name_del_tip), false);
		m_httpRequest.ahcToSetRelation(m_szUsr, szJsonInfo, m_httpRspHdlr);
	}
	
	//////////////////////////////////////////////////////////////////////异步，HTTP请求应答之后续处理, Run in UI
	
	private void procOnHttpFinishResponse()
	{
		// The sentinel marks a request that never reached onSuccess.
		if ( m_szResponse.equals("OPT_HTTP_ON_FAILURE") )
		{
			showTipDlg(getString(R.string.str_msgdlg_network_disconnected_server));
		}
		else
		{
			ResponseParser rp = new ResponseParser(m_szResponse);
			// On err 0 the list is refetched from the server rather than edited locally, so adds,
			// renames and deletes all show the server's result.
			if ( rp.err() == 0 )
			{
				new GetDataTask().execute();
			}
			else
			{
				String szMsg = "";
			
				// Any action other than add or modify, which here means delete, gets the delete
				// failure text.
				if ( m_iAction == HTTP_DMG_ADD )
				{
					szMsg = getString(R.string.str_app_manage_group_name_add_failure);
				}
				else if ( HTTP_DMG_MODIFY == m_iAction )
				{
					szMsg = getString(R.string.str_app_manage_group_name_update_failure);
				}
				else
				{
					szMsg = getString(R.string.str_app_manage_group_name_del_failure);
				}
			
				showTipDlg(szMsg);
			}	
		}
	}
	
	////////////////////////////////
	/**
	 *  @brief  退出
	 *
	 *  @param[in] iCode Activity.RESULT_OK, Activity.RESULT_CANCELED
	 */ 
	private void toExitManageGroup(int iCode)
	{
		Intent i = new Intent(AppDevManageGroup.this, AppDevManage.class);
		// The launch extras go back, including any devList stored by GetDataTask.
		i.putExtras(m_bundle);
		
		toExit(iCode, i, true);
	}

	////////////////////////////////////////////////////////////////////////////////////异步操作
	private class GetDataTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... arg0)
		{
			QyjHttp eeHttp = new QyjHttp();
			// Posts the loading dialog through the handler, then pauses one second before
			// querying; an interrupt only cuts the pause short.
			m_handler.obtainMessage(MSG_START, R.string.str_app_manage_edit_dev_name_ind_tip, 0).sendToTarget();
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e) {}
			
			boolean bRet = eeHttp.QyjQueryGps(m_szUsr);
			// A failed query is turned into the same sentinel string the HTTP handler uses.
			return bRet ? eeHttp.GetQueryString() : "OPT_HTTP_ON_FAILURE";
		}

		@Override
		protected void onPostExecute(String result)
		{
			if ( result.equals("OPT_HTTP_ON_FAILURE") )
			{
				// On failure devList is cleared and the old list stays on screen.
				m_bundle.putString("devList", "");
				m_handler.obtainMessage(MSG_FAILURE, R.string.str_app_main_device_list_refresh_fail, 0).sendToTarget();
			}
			else
			{		
				m_bundle.putString("devList", result);
				// The new list replaces m_groupData, the adapter's data and AppDevManage's copy,
				// so later swipe positions index the refreshed list.
				m_groupData = trackerUsrGroup.parser(result, null);
				m_adapter.setGroupData(m_groupData);
				
				if ( AppDevManage.m_instance != null )
				{
					AppDevManage.m_instance.manageListData(m_groupData);
					
					m_handler.obtainMessage(MSG_SUCCESS, R.string.str_app_main_device_list_refresh_succeed, 0).sendToTarget();
				}	
			}
			
			super.onPostExecute(result);
		}
	}
}
