package com.widget;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.TextView;

/**
 * CustomDialog for longer messages: the message is left-aligned and scrolls when it is higher
 * than a third of the screen.
 */
public class CustomDialogPlus extends CustomDialog {

    public CustomDialogPlus(Context context) {
        super(context);
    }

    public static class Builder extends CustomDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public CustomDialogPlus create() {
            CustomDialogPlus dialog = new CustomDialogPlus(context);
            TextView tvMessage = build(dialog);
            tvMessage.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            tvMessage.setMaxHeight(context.getResources().getDisplayMetrics().heightPixels / 3);
            tvMessage.setMovementMethod(new ScrollingMovementMethod());
            return dialog;
        }
    }
}
