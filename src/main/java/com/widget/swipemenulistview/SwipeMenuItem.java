package com.widget.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One button of a SwipeMenu: background, width in pixels, an icon and/or a title.
 */
public class SwipeMenuItem {

    private final Context mContext;
    private Drawable background;
    private int width;
    private int icon = 0;
    private String title;
    private int titleSize = 0;
    private int titleColor = Color.WHITE;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param titleSize 像素
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    int getWidth() {
        return width;
    }

    TextView createView() {
        TextView tv = new TextView(mContext);
        tv.setGravity(Gravity.CENTER);
        tv.setBackground(background);
        tv.setTextColor(titleColor);
        if (titleSize > 0)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        tv.setText(title);
        if (icon != 0)
            tv.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        return tv;
    }
}
