package com.widget.wheelview.adapter;

import android.content.Context;

/**
 * The numbers minValue..maxValue for a WheelView, each shown with the format plus the label.
 */
public class NumericWheelAdapter {

    private final Context context;
    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label = "";
    private int textColor = 0xFF000000;
    private int textSize = 24;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @param colorRes 颜色资源
     */
    public void setTextColor(int colorRes) {
        this.textColor = context.getResources().getColor(colorRes);
    }

    /**
     * @param textSize sp
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public String getItemText(int index) {
        int value = minValue + index;
        return (format != null ? String.format(format, value) : Integer.toString(value)) + label;
    }
}
