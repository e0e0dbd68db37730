/*
 * An Activity that shows a message as a web page under an optional title. onCreate reads a
 * MsgDetail parcel from the extras before initWidget uses it. initWidget sizes the WebView to 80%
 * of the screen width and 70% of its height, gives the title the same width, and loads the
 * detail's URL with JavaScript on. The close icon calls toExit(0, false).
 */
package com.lanvovia;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.lorvetix.tracker.R;
import com.util.MsgDetail;

public class MsgInfoDlg extends AppBaseActivity {

	private WebView loadingUrl;
	private TextView msgTitle;
	private MsgDetail detail;
	/**
	 * Worked example: on a 1080 by 1920 pixel screen, the WebView gets 864 pixels of width and
	 * 1344 of height, with fractions truncated by the int cast.
	 */
	private final static float percent_height = 0.7f;
	private final static float percent_width = 0.8f;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_info_dialog);
		this.parseBundle();
		this.initWidget();
	};

	private void initWidget() {
		msgTitle = this.findViewById(R.id.message_title);
		loadingUrl = this.findViewById(R.id.loading_url);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int height = (int) (metrics.heightPixels * percent_height);
		int width = (int) (metrics.widthPixels * percent_width);
		// Both casts require the WebView and the title to sit directly in a LinearLayout in
		// message_info_dialog.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loadingUrl
				.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = width;
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) msgTitle
				.getLayoutParams();
		layoutParams1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		layoutParams1.width = width;
		loadingUrl.getSettings().setJavaScriptEnabled(true);
		loadingUrl.loadUrl(detail.getUrl());
		// A null or empty title hides the title view; setText still runs afterwards but changes
		// nothing visible.
		if (detail.getTitle() == null || detail.getTitle().isEmpty()) {
			msgTitle.setVisibility(View.GONE);
		}
		msgTitle.setText(detail.getTitle());
		this.findViewById(R.id.close_img).setOnClickListener(view -> toExit(0, false));
	}

	/**
	 * 提取Bundle信息
	 */
	private void parseBundle() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Precondition: the intent must carry extras holding msg_det. Otherwise bundle or detail
		// is null, and the next call into them fails.
		detail = bundle.getParcelable("msg_det");
	}
}
