// Stand-in for TopRightMenu (not served): a drop-down PopupWindow listing the menu items in a
// ListView; a click tells the listener the item's position and closes the menu. With dimBackground
// the activity is dimmed while the menu shows.
package com.zaaach.toprightmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TopRightMenu {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position);
	}

	private final Activity activity;
	private final List<MenuItem> items = new ArrayList<MenuItem>();
	private int height = WindowManager.LayoutParams.WRAP_CONTENT;
	private boolean showIcon = true;
	private boolean dimBackground = true;
	private boolean needAnimationStyle = true;
	private int animationStyle;
	private OnMenuItemClickListener listener;

	public TopRightMenu(Activity activity) {
		this.activity = activity;
	}

	public TopRightMenu setHeight(int height) {
		this.height = height;
		return this;
	}

	public TopRightMenu showIcon(boolean show) {
		showIcon = show;
		return this;
	}

	public TopRightMenu dimBackground(boolean dim) {
		dimBackground = dim;
		return this;
	}

	public TopRightMenu needAnimationStyle(boolean need) {
		needAnimationStyle = need;
		return this;
	}

	public TopRightMenu setAnimationStyle(int style) {
		animationStyle = style;
		return this;
	}

	public TopRightMenu addMenuList(List<MenuItem> list) {
		items.addAll(list);
		return this;
	}

	public TopRightMenu setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
		return this;
	}

	public TopRightMenu showAsDropDown(View anchor, int xoff, int yoff) {
		final float density = activity.getResources().getDisplayMetrics().density;
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<MenuItem>(activity, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = convertView != null ? (TextView) convertView : new TextView(activity);
				int pad = (int) (12 * density);
				row.setPadding(pad, pad, pad, pad);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setTextColor(Color.BLACK);
				row.setCompoundDrawablePadding(pad);
				row.setText(getItem(position).getText());
				row.setCompoundDrawablesWithIntrinsicBounds(showIcon ? getItem(position).getIcon() : 0, 0, 0, 0);
				return row;
			}
		});
		final PopupWindow popup = new PopupWindow(list, (int) (160 * density), height, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
		if (needAnimationStyle)
			popup.setAnimationStyle(animationStyle);
		list.setOnItemClickListener((parent, view, position, id) -> {
			popup.dismiss();
			if (listener != null)
				listener.onMenuItemClick(position);
		});
		if (dimBackground) {
			setBackgroundAlpha(0.7f);
			popup.setOnDismissListener(() -> setBackgroundAlpha(1f));
		}
		popup.showAsDropDown(anchor, xoff, yoff);
		return this;
	}

	private void setBackgroundAlpha(float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}
}
