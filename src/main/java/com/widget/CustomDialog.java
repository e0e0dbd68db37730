package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvetix.tracker.R;

/**
 * Prompt dialog with a title, a message and up to two buttons. The id set with setId lets one
 * shared DialogInterface.OnClickListener tell the dialogs apart. A button press calls its listener
 * with BUTTON_POSITIVE/BUTTON_NEGATIVE and then dismisses the dialog.
 */
public class CustomDialog extends Dialog {

    private int m_id = 0;

    public CustomDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        this.m_id = id;
    }

    public static class Builder {
        protected Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            build(dialog);
            return dialog;
        }

        /**
         * Fills the dialog's content; returns the message view.
         */
        protected TextView build(final CustomDialog dialog) {
            View layout = LayoutInflater.from(context).inflate(R.layout.widget_custom_dialog, null);
            TextView tvTitle = (TextView) layout.findViewById(R.id.custom_dialog_title);
            TextView tvMessage = (TextView) layout.findViewById(R.id.custom_dialog_message);
            if (title == null || "".equals(title))
                tvTitle.setVisibility(View.GONE);
            else
                tvTitle.setText(title);
            tvMessage.setText(message);
            setButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return tvMessage;
        }

        private void setButton(final CustomDialog dialog, Button btn, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                btn.setVisibility(View.GONE);
                return;
            }
            btn.setText(text);
            btn.setOnClickListener(v -> {
                if (listener != null)
                    listener.onClick(dialog, which);
                dialog.dismiss();
            });
        }
    }
}
