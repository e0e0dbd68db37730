/*
 * An Activity shown as a dialog with a title, a tip, two short edit fields and two buttons, all
 * filled from intent extras. onCreate parses the extras, fills the widgets, and publishes the
 * instance in m_instance until onDestroy clears it. Either button calls toExit with code 258
 * (left) or 259 (right) and an Intent holding both edited values. Touch events and the back key
 * are consumed, so only the buttons close it.
 */
package com.lanvovia;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.lorvetix.tracker.R;

public class EditTwoLineDlg extends AppBaseActivity {
	// 单例
	public static EditTwoLineDlg m_instance = null;
	private TextView m_tvTitle = null;
	private TextView m_tvTip = null;
	private TextView m_tvLeft = null;
	private TextView m_tvRight = null;
	private EditText editOneValue = null;
	private EditText editTwoValue = null;
	// Title
	private String m_szTitle = "";
	// Tip
	private String m_szTip = "";
	// 左按钮
	private String m_szLeft = "";
	// 右按钮
	private String m_szRight = "";
	// 详细信息
	private String m_szDetailsOne = "";
	/**
	 * Both detail defaults hold only without extras. With extras, editOneDlgDetailsOne and
	 * editOneDlgDetailsTwo must be present, because getString gives null for a missing key and
	 * initWidget calls length() on both values.
	 */
	private String m_szDetailsTwo = "";

	// 监听
	private View.OnClickListener m_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialogLeftBtn:
				// Both buttons return both current values; only the code differs, 258 for left and
				// 259 for right.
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
		setContentView(R.layout.app_edit_two_line_dialog);
		initVal();
		parserBundle();
		initWidget();
		m_instance = this; // 提供外部调用
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes touches the views don't handle, so a touch outside the window does not close
		// the dialog.
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// A back key release that was not cancelled is swallowed so the user must choose a
			// button.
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
			// The keys keep the editOneDlg prefix shared with EditOneLineDlg, so callers build
			// both extras with the same key names.
			m_szTitle = bundle.getString("editOneDlgTitle");
			m_szTip = bundle.getString("editOneDlgTip");
			m_szLeft = bundle.getString("editOneDlgLeft");
			m_szRight = bundle.getString("editOneDlgRight");
			m_szDetailsOne = bundle.getString("editOneDlgDetailsOne");
			m_szDetailsTwo = bundle.getString("editOneDlgDetailsTwo");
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
		editOneValue = findViewById(R.id.editOneValue);
		editTwoValue = findViewById(R.id.editTwoValue);
		m_tvTitle.setText(m_szTitle);
		m_tvTip.setText(m_szTip);
		m_tvLeft.setText(m_szLeft);
		m_tvRight.setText(m_szRight);
		editOneValue.setText(m_szDetailsOne);
		// Each field caps typed input at 5 characters. The cap is added after setText, so a longer
		// initial value is kept and setSelection's index stays within the text.
		editOneValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		editOneValue.setSelection(m_szDetailsOne.length());
		editTwoValue.setText(m_szDetailsTwo);
		editTwoValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		editTwoValue.setSelection(m_szDetailsTwo.length());
		// 添加监听
		m_tvLeft.setOnClickListener(m_OnClick);
		m_tvRight.setOnClickListener(m_OnClick);
	}

	/**
	 * 返回的参数
	 */
	private Intent dlgfinishIntent() {
		// Unlike EditOneLineDlg, the result Intent names no component and only carries the two
		// values.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("editOneDlgDetailsOne", editOneValue.getText()
				.toString());
		bundle.putString("editOneDlgDetailsTwo", editTwoValue.getText()
				.toString());
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 初始化内部参数
	 */
	private void initVal() {

	}
}
