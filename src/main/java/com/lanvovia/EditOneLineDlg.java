/*
 * An Activity shown as a dialog with a title, a tip, a single edit field and two buttons, whose
 * texts all come from intent extras. onCreate parses the extras before filling the widgets, then
 * publishes the instance in m_instance until onDestroy clears it. Either button calls toExit with
 * code 258 (left) or 259 (right) and an Intent holding the edited text under editOneDlgDetails.
 * Touch events and the back key are consumed, so only the buttons close it.
 */
package com.lanvovia;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.lorvetix.tracker.AppDevManageGroup;
import com.lorvetix.tracker.R;
import com.widget.ClearEditText;

public class EditOneLineDlg extends AppBaseActivity {
	// 单例
	public static EditOneLineDlg m_instance = null;
	private TextView m_tvTitle = null;
	private TextView m_tvTip = null;
	private TextView m_tvLeft = null;
	private TextView m_tvRight = null;
	private ClearEditText m_ed = null;
	// Title
	private String m_szTitle = "";
	// Tip
	private String m_szTip = "";
	// 左按钮
	private String m_szLeft = "";
	// 右按钮
	private String m_szRight = "";
	// hint
	private String m_szHint = "";
	// 详细信息
	private String m_szDetails = "";

	// 监听
	private View.OnClickListener m_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialogLeftBtn:
				// Both buttons return the current text; only the result code differs.
				toExit(258, dlgfinishIntent(), false);
				break;
			case R.id.dialogRightBtn:
				toExit(259, dlgfinishIntent(), false);
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_edit_one_line_dialog);
		initVal();
		parserBundle();
		initWidget();
		m_instance = this; // 提供外部调用
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch the views don't handle, including the default close
		// on a touch outside the window.
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// A back key release that was not cancelled is consumed, so back does not close the
			// dialog.
			if (!event.isCanceled()) {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onDestroy() {
		m_instance = null; // 释放
		super.onDestroy();
	}

	/**
	 * 提取Bundle信息
	 */
	private void parserBundle() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			m_szTitle = bundle.getString("editOneDlgTitle");
			m_szTip = bundle.getString("editOneDlgTip");
			m_szLeft = bundle.getString("editOneDlgLeft");
			m_szRight = bundle.getString("editOneDlgRight");
			m_szHint = bundle.getString("editOneDlgHint");
			m_szDetails = bundle.getString("editOneDlgDetails");
		}
	}

	/**
	 * 初始化widget
	 */
	private void initWidget() {
		m_tvTitle = findViewById(R.id.dialogTitle);
		m_tvTip = findViewById(R.id.dialogTipText);
		m_tvLeft = findViewById(R.id.dialogLeftBtn);
		m_tvRight = findViewById(R.id.dialogRightBtn);
		m_ed = findViewById(R.id.dialogEdit);
		m_tvTitle.setText(m_szTitle);
		m_tvTip.setText(m_szTip);
		m_tvLeft.setText(m_szLeft);
		m_tvRight.setText(m_szRight);
		m_ed.setText(m_szDetails);
		m_ed.setHint(m_szHint);
		// 设置最大长度
		m_ed.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		m_ed.setSelection(m_szDetails.length());
		// 添加监听
		m_tvLeft.setOnClickListener(m_OnClick);
		m_tvRight.setOnClickListener(m_OnClick);
	}

	/**
	 * 返回的参数
	 */
	private Intent dlgfinishIntent() {
		// The returned Intent names AppDevManageGroup and carries only the edited text.
		Intent intent = new Intent(EditOneLineDlg.this,
				AppDevManageGroup.class);
		Bundle bundle = new Bundle();
		bundle.putString("editOneDlgDetails", m_ed.getText().toString());
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 初始化内部参数
	 */
	private void initVal() {

	}
}
