/*
 * Progress dialog kept as one static instance. createDialog builds it in the progress style or
 * reuses it, then sets the progress layout, centres it and makes it non-cancelable. The setters
 * look up views in that shared instance and return it, so calls can be chained after createDialog.
 * The frame animation of the loading image is started on window focus changes. Every setter reads
 * the static field, so calling one before createDialog throws NullPointerException.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetix.tracker.R;

public class CustomProgressDialog extends Dialog {

    private static String TAG = "CustomProgressDialog";
    /**
     * Shared by all callers. While it is held, the dialog and the context it was built with stay
     * reachable until a new instance replaces it.
     */
    private static CustomProgressDialog dialogObj = null;

    //<<<<<<<<<<<<<<<<<<<<<<< Constructor 1
    public CustomProgressDialog(Context context) {
        super(context);
    }

    //<<<<<<<<<<<<<<<<<<<<<<< Constructor 2
    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    //>>>>>>>>>>>>>>>>>>>>>>> createDialog()
    public static CustomProgressDialog createDialog(Context context) {
        Log.i(TAG, "createDialog() -> Entry");

        // The instance is built again whenever a different context is passed in. Later calls with
        // the same context reuse it and only reapply the content view, gravity and cancelable flag.
        if (null == dialogObj || ((ContextWrapper) dialogObj.getContext()).getBaseContext() != context) {
            dialogObj = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        }

        // The layout is set again on every call, which replaces the earlier views, so text or
        // button state set by the setters during a previous use is reset.
        dialogObj.setContentView(R.layout.widget_custom_progress_dialog);
        dialogObj.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Back presses and outside touches cannot dismiss it, so the caller must dismiss it or
        // wire up the close button.
        dialogObj.setCancelable(false);

        Log.i(TAG, "createDialog() -> Exit");

        return dialogObj;
    }

    //>>>>>>>>>>>>>>>>>>>>>>> onWindowFocusChanged(boolean hasFocus)
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "onWindowFocusChanged(" + hasFocus + ") -> Entry");

        if (null == dialogObj) {
            Log.i(TAG, "(null == dialogObj)");
            return;
        }

        // Reads from the static instance, not from this. The background must be an
        // AnimationDrawable for the cast to succeed.
        ImageView imageView = dialogObj.findViewById(R.id.widget_custom_progress_dialog_loadingImageView);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        // Runs on every focus change, whether focus is gained or lost.
        animationDrawable.start();

        Log.i(TAG, "onWindowFocusChanged(" + hasFocus + ") -> Exit");
    }

    //>>>>>>>>>>>>>>>>>>>>>>> setTitile(String strTitle)
    public CustomProgressDialog setTitile(String strTitle) {
        return dialogObj;
    }

    //>>>>>>>>>>>>>>>>>>>>>>> setMessage(String strMessage)
    public CustomProgressDialog setMessage(String strMessage) {
        Log.i(TAG, "setMessage(" + strMessage + ") -> Entry");
        TextView lodingMsg = dialogObj.findViewById(R.id.widget_custom_progress_dialog_loadingmsg);
        // A missing text view is skipped without error, and the instance is still returned for
        // chaining.
        if (null != lodingMsg) {
            lodingMsg.setText(strMessage);
        }

        Log.i(TAG, "setMessage(" + strMessage + ") -> Exit");

        return dialogObj;
    }

    //>>>>>>>>>>>>>>>>>>>>>>> setCloseButtonsetVisibility(boolean setShow)
    public CustomProgressDialog setCloseButtonsetVisibility(boolean setShow) {
        Log.i(TAG, "setCloseButtonsetVisibility(" + setShow + ") -> Entry");

        Button closebtn = dialogObj.findViewById(R.id.widget_custom_progress_dialog_button);
        if (null != closebtn) {
            if (setShow) {
                closebtn.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the hidden button takes no layout space.
                closebtn.setVisibility(View.GONE);
            }
        }

        Log.i(TAG, "setCloseButtonsetVisibility(" + setShow + ") -> Exit");

        return dialogObj;
    }

    //>>>>>>>>>>>>>>>>>>>>>>> setCloseButtonOnClickListener(View.OnClickListener listener)
    public CustomProgressDialog setCloseButtonOnClickListener(View.OnClickListener listener) {
        Log.i(TAG, "setCloseButtonOnClickListener(View.OnClickListener) -> Entry");

        Button closebtn = dialogObj.findViewById(R.id.widget_custom_progress_dialog_button);
        if (null != closebtn) {
            // The listener is set as given, so clicking the button does not dismiss the dialog
            // unless the listener does.
            closebtn.setOnClickListener(listener);
        }

        Log.i(TAG, "setCloseButtonOnClickListener(View.OnClickListener) -> Exit");

        return dialogObj;
    }
}
