/*
 * Shows a bottom-anchored menu dialog of up to three text rows and forwards a tapped row's view id
 * to DialogOnClick, then cancels the dialog. Both constructors build the view at once. The
 * optional string array relabels and trims the rows: two strings relabel the first two rows and
 * hide the third, one string relabels the first row and hides the other two, and null or any other
 * length keeps the layout's own texts and all three rows. setDialogOnClick must be called before a
 * row is tapped, since onClick uses the listener without a null check.
 */
package com.lanvovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvetix.tracker.R;

public class DialogUserSelect implements View.OnClickListener {

	private Context context;
	private Dialog dialog;
	private DisplayMetrics metrics;
	private TextView groupEditInfo, groupDelete, groupResetPwd;
	private DialogOnClick dialogOnClick;
	/**
	 * Null means the layout's default row texts are kept.
	 */
	private String[] listItemText = null;

	public interface DialogOnClick {
		/**
		 * Receives one of the three row ids: edit info, delete or reset password.
		 */
		public void onClick(int viewId);
	}

	public DialogUserSelect(Context context) {
		this.context = context;
		metrics = context.getResources().getDisplayMetrics();
		createDialog();
	}

	public DialogUserSelect(Context context, String[] listItemText) {
		this.context = context;
		this.listItemText = listItemText;
		metrics = context.getResources().getDisplayMetrics();
		createDialog();
	}

	public void setDialogOnClick(DialogOnClick dialogOnClick) {
		this.dialogOnClick = dialogOnClick;
	}

	private void createDialog() {
		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(Custor(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		// Same placement as the other bottom dialogs: full width, wrapped height, pushed to the
		// bottom by a y offset of the screen height.
		params.y = metrics.heightPixels;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(params);
		window.setWindowAnimations(R.style.navi_dialog_button);
		dialog.setCanceledOnTouchOutside(true);
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_dev_opt_menu_dlg_rl_ll_editinfo_rl:
		case R.id.app_dev_opt_menu_dlg_rl_ll_delete_rl:
		case R.id.app_dev_opt_menu_dlg_rl_ll_resetpwd_rl:
			dialogOnClick.onClick(v.getId());
			dismiss();
			break;
		// Ids of other views are ignored and leave the dialog open.
		default:

			break;
		}
	}

	@SuppressLint("InflateParams")
	private View Custor() {
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.app_dev_user_menu_dlg, null);

		groupEditInfo = (TextView) view.findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_editinfo_rl);
		groupDelete = (TextView) view.findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_delete_rl);
		groupResetPwd = (TextView) view.findViewById(R.id.app_dev_opt_menu_dlg_rl_ll_resetpwd_rl);

		// For example, two labels set the edit row and the delete row and hide the reset row; one
		// label keeps only the edit row.
		if (listItemText != null && listItemText.length == 2) {
			groupEditInfo.setText(listItemText[0]);
			groupDelete.setText(listItemText[1]);
			groupResetPwd.setVisibility(View.GONE);
		} else if (listItemText != null && listItemText.length == 1) {
			groupEditInfo.setText(listItemText[0]);
			groupResetPwd.setVisibility(View.GONE);
			groupDelete.setVisibility(View.GONE);
		}

		groupEditInfo.setOnClickListener(this);
		groupDelete.setOnClickListener(this);
		groupResetPwd.setOnClickListener(this);
		return view;
	}

}
