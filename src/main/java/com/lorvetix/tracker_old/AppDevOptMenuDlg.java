/*
 * Shows a menu for one device offering rename, move to another group and cancel, and ends by
 * calling toExit with one of the OPT_ACTION_MENU codes. The launch extras supply the group names
 * and the index of the device's current group; the names are required before any widget is built.
 * The move row toggles a hidden list of groups drawn by GroupNameAdapter, which numbers each group
 * and ticks the current one. Picking a group returns an intent whose positionGroup is the picked
 * index.
 */
package com.lorvetix.tracker_old;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.AppBaseFragmentActivity;
import com.lorvetix.tracker.R;

import java.text.DecimalFormat;

public class AppDevOptMenuDlg extends AppBaseFragmentActivity
{
	// 操作
	public static final int OPT_ACTION_MENU_MODIFY = 0;
	/**
	 * Result codes passed to toExit; NONE is used for both the cancel button and the back key.
	 */
	public static final int OPT_ACTION_MENU_MOVE   = 1;
	public static final int OPT_ACTION_MENU_NONE   = 2;
	
	// 私有
	// 组信息
	private String [] m_aryGroupName;
	
	// 基本操作
	private RelativeLayout m_rlModify;
	private RelativeLayout m_rlMove;
	private ImageView      m_ivMove;
	private ListView       m_lvMove;
	private Button         m_btn;
	private GroupNameAdapter m_adapter;
	
	// 当前组
	private int m_iGroup;
	 
	// 其它
	private static final  String TAG = "AppDevOptMenuDlg";
	private View.OnClickListener  m_onClick;
	private AdapterView.OnItemClickListener   m_lstItemClick;
	
	///////////////////////////////////////////////////////////////////////////////系统函数

	public AppDevOptMenuDlg()
	{
		m_onClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				procOnClick(v);
			}
		};
		
		m_lstItemClick = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				procOnLstItemClick(arg0, arg1, arg2, arg3);
			}
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

        setContentView(R.layout.app_dev_opt_menu_dlg);	
        
        parserBundle();
        initWidget();
	}
	
	///////////////////////////////////////////////////////////////////////////////接口
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean bUserKey = true;
		
    	if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())// 退出
    	{
    		toExit(OPT_ACTION_MENU_NONE, null, false);
    	}
    	else // 豁免
    	{
    		bUserKey = super.onKeyUp(keyCode, event);
    	}
    	
    	return bUserKey;
	}

	///////////////////////////////////////////////////////////////////////////////处理函数
	
	private void parserBundle()
	{
		Bundle bundle = getIntent().getExtras();
		if (null == bundle)
			throw new IllegalStateException("(null == bundle)AppDevOptMenuDlg");
		
		// The name array is mandatory because the adapter sizes the list from it. Bundle.getInt
		// gives 0 when positionGroup is absent, which ticks the first group.
		m_aryGroupName = bundle.getStringArray("groupNameAry");
		if (null == m_aryGroupName)
			throw new IllegalStateException("(null == m_aryGroupName)AppDevOptMenuDlg");

		m_iGroup = bundle.getInt("positionGroup");
	}
	
	
	////////////////////////////////
	/**
	 *  @brief:  初始化UI
	 */ 
	private void initWidget()
	{
		// 组件
		m_rlModify = (RelativeLayout)findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_modify_rl);
		m_rlMove   = (RelativeLayout)findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_move_rl);
		m_ivMove   = (ImageView)findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_move_rl_img);
		m_lvMove   = (ListView)findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_listView);
		m_btn      = (Button)findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_btn);
		
		// 监听
		m_rlModify.setOnClickListener(m_onClick);
		m_rlMove.setOnClickListener(m_onClick);
		m_btn.setOnClickListener(m_onClick);
		
		initList();
	}
	
	////////////////////////////////
	/**
	 *  @brief:  初始化listview
	 */ 
	private void initList()
	{
		m_adapter = new GroupNameAdapter(this, m_aryGroupName, m_iGroup);
		m_lvMove.setAdapter(m_adapter);
		m_lvMove.setOnItemClickListener(m_lstItemClick);
		
		// The group list starts collapsed; procOnClickMove opens it.
		m_lvMove.setVisibility(View.GONE);
	}
	
	////////////////////////////////
	/**
	 * Run in UI
	 */ 
	private void procOnClick(View v)
	{
		switch ( v.getId() )
		{  
			case R.id.app_dev_opt_menu_dlg_rl_ll_modify_rl:         ///< 修改名称 
			{
				toExit(OPT_ACTION_MENU_MODIFY, null, false);
		    }
			break;
			
			case R.id.app_dev_opt_menu_dlg_rl_ll_move_rl:           ///< 移到组
		    {
		    	procOnClickMove();
		    }
			break;
			
			case R.id.app_dev_opt_menu_dlg_rl_ll_btn:               ///< 取消按钮
		    {
		    	toExit(OPT_ACTION_MENU_NONE, null, false);
		    }
			break;

			default:
			break;
		}
	}
	
	private void procOnClickMove()
	{
		// Toggles on the list's current visibility and flips the arrow between right (closed) and
		// down (open).
		if ( m_lvMove.isShown() )
		{
			m_ivMove.setImageResource(R.drawable.arrow_indicator_right);
			m_lvMove.setVisibility(View.GONE);
		}
		else
		{
			m_ivMove.setImageResource(R.drawable.arrow_indicator_down);
			m_lvMove.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void procOnLstItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		Intent intent = new Intent(this, AppDevManage.class);
		Bundle bundle = new Bundle();
		// arg2 is the clicked row, which is also the index into groupNameAry because the adapter
		// maps rows to array entries one to one.
		bundle.putInt("positionGroup", arg2);
		intent.putExtras(bundle);
		toExit(OPT_ACTION_MENU_MOVE, intent, false);
	}
	
	final class GroupNameAdapter extends BaseAdapter
	{
		private Context  m_cxt;
		private String[] m_lstGroupName;
		private int      m_iCurGroup;

		/**
		 * Keeps the given array itself; m_iCurGroup marks the row that gets the check icon.
		 */
		private GroupNameAdapter(Context cxt, String[] lstGroupName, int iCurGroup)
		{
			m_cxt           = cxt;
			m_lstGroupName  = lstGroupName;
			m_iCurGroup     = iCurGroup;
		}
		
		@Override
		public int getCount()
		{
			return m_lstGroupName.length;
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View viewItem = convertView;
			// Recycled rows are reused; the index, name and tick are all set again below, so
			// nothing stale carries over.
			if ( null == viewItem )
			{
				viewItem = LayoutInflater.from(m_cxt).inflate(R.layout.group_name_list_item, null);
			}
			
			// 序号
			TextView tvIndex = (TextView)viewItem.findViewById(R.id.group_list_item_view_textView_index);
			// Numbers are one-based with at least two digits: position 0 shows 01, position 11
			// shows 12, and position 99 shows 100.
			tvIndex.setText(new DecimalFormat("00").format(position + 1));
			
			// 名称
			TextView tvName = (TextView)viewItem.findViewById(R.id.group_list_item_view_textView_name);
			tvName.setText(m_lstGroupName[position]);
			
			// 对勾	
			ImageView ivCheck = (ImageView)viewItem.findViewById(R.id.group_list_item_view_img_check_icon);
			// Only the row equal to the current group shows the tick; if positionGroup is out of
			// range, no row does.
			ivCheck.setVisibility( (position == m_iCurGroup) ? View.VISIBLE : View.GONE );
			
			return viewItem;
		}
		
	}
	
}
