/*
 * Caches two TextView references for reuse through paired setters and getters.
 */
package com.util;

import android.widget.TextView;

public class ViewHolder {
private TextView textView;
	private TextView textView1;

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setTextView1(TextView textView) {
		this.textView1 = textView;
	}

	public TextView getTextView() {
		return textView;
	}

	public TextView getTextView1() {
		return textView1;
	}
}
