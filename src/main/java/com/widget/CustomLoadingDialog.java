/*
 * Dialog in the app's Dialog style whose content is an inflated loading layout. The constructor
 * centres the window, removes the background dim and keeps full opacity. setLoadText changes the
 * label found in that layout.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvetix.tracker.R;

public class CustomLoadingDialog extends Dialog {

    private LayoutInflater inflater;

    private TextView loadtext;

    private WindowManager.LayoutParams lp;

    private Context mContext;

    public CustomLoadingDialog(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.widget_custom_loading_dialog,
                null);

        loadtext = (TextView) mView.findViewById(R.id.loading_text);
        setContentView(mView);

        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // A dim amount of 0 leaves the screen behind the dialog undarkened.
        lp.dimAmount = 0.0f;
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    public void setLoadText(String text) {
        loadtext.setText(text);
    }
}
