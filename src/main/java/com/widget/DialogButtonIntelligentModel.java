/*
 * Shows a bottom dialog with two wheels, the motionless picker choosing interval and the kinetic
 * picker choosing active, and hands both values to ButtonNewOnClick on confirm. The constructor
 * seeds the two values, Custor turns them into wheel positions with setMotionlessValue and
 * setKineticValue, and each wheel change turns the position back into a fixed value through
 * indexView. Query reports the current pair and closes; cancel only closes.
 */
package com.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorvetix.tracker.R;

import java.lang.reflect.Field;

/**
 * 智能模式的设置
 */
public class DialogButtonIntelligentModel implements View.OnClickListener {

    public interface ButtonNewOnClick {
        /**
         * Gets interval from 180, 300 or 600 and active from 0, 30, 60, 180 or 300 once a wheel
         * has moved; an unmoved value is whatever the constructor stored.
         */
        void onCancel(int interval, int active);
    }

    private ButtonNewOnClick buttonNewOnClick;
    private Dialog dialog;
    private Context context;
    private QNumberPicker motionless_picker, kinetic_picker;
    private TextView title;
    private DisplayMetrics metrics;
    /**
     * Defaults kept when the constructor receives -1.
     */
    private int interval = 180, active = 0;


    /**
     * Any value other than -1 is stored as is, even one no wheel position produces, such as an
     * interval of 200.
     */
    public DialogButtonIntelligentModel(Context context, int interval, int active) {
        if (interval != -1) this.interval = interval;
        if (active != -1) this.active = active;
        this.context = context;
        metrics = context.getResources().getDisplayMetrics();
        createDialog();
    }

    private void createDialog() {
        //定义Dialog布局和参数
        dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        dialog.setContentView(Custor(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        // The full screen height as y offset pushes the window toward the bottom edge.
        lp.y = (int) metrics.heightPixels;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        dialogWindow.setWindowAnimations(R.style.navi_dialog_button);
        dialog.setCanceledOnTouchOutside(true);
    }


    public void setButtonNewOnClick(ButtonNewOnClick buttonNewOnClick) {
        this.buttonNewOnClick = buttonNewOnClick;
    }

    //  关闭Dialog
    public void dismiss() {
        if (dialog != null) {
            // cancel rather than dismiss, the same close path an outside touch uses.
            dialog.cancel();
        }
    }

    //  打开Dialog
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.but_cancel:
                // Closes without calling the callback, so a pending wheel change is never
                // reported.
                dismiss();
                break;
            case R.id.but_query:
                // Needs setButtonNewOnClick first, since there is no null check here.
                buttonNewOnClick.onCancel(interval, active);
                dismiss();
                break;
            default:
                break;
        }
    }


    private View Custor() {
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.navi_dialog_button_model, null);
        view.findViewById(R.id.but_cancel).setOnClickListener(this);
        view.findViewById(R.id.but_query).setOnClickListener(this);
        kinetic_picker = view.findViewById(R.id.kinetic_picker);
        motionless_picker = view.findViewById(R.id.motionless_picker);
        // Labels are positions 1 to 3 in this order, which setInterval maps to 180, 300 and 600,
        // each 60 times the shown number.
        initPicker(motionless_picker, new String[]{"3" + context.getString(R.string.str_obd_code_4D_units), "5" + context.getString(R.string.str_obd_code_4D_units),
                "10" + context.getString(R.string.str_obd_code_4D_units)});
        // Positions 1 to 5 map in setActive to 0, 30, 60, 180 and 300.
        initPicker(kinetic_picker, new String[]{"0" + context.getString(R.string.str_obd_code_1F_units), "30" + context.getString(R.string.str_obd_code_1F_units),
                "1" + context.getString(R.string.str_obd_code_4D_units), "3" + context.getString(R.string.str_obd_code_4D_units),
                "5" + context.getString(R.string.str_obd_code_4D_units)});
        // Must follow initPicker, which sets the range and resets the value to 1.
        motionless_picker.setValue(setMotionlessValue(interval));
        kinetic_picker.setValue(setKineticValue(active));
        title = (TextView) view.findViewById(R.id.title);
        title.setText(context.getString(R.string.smart_mode));
        return view;
    }


    /**
     * API 29 and later has a public setter; older versions fall back to reflection.
     */
    private void setSelectionDividerHeight(QNumberPicker picker) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setSelectionDividerHeight(1);
        } else {
            setNumberPickerDividerColor(picker);
        }
    }


    // 低版本通过反射设置分割线高度
    private void setNumberPickerDividerColor(final NumberPicker picker) {
        // Searches NumberPicker's own declared fields by name; if none matches nothing changes,
        // and a failed set is printed and ignored.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void initPicker(QNumberPicker qNumberPicker, String[] str) {
        // Positions run from 1 to the label count so they line up with the cases in setInterval
        // and setActive; wrapping is off so the wheel stops at both ends.
        qNumberPicker.setMinValue(1);
        qNumberPicker.setMaxValue(str.length);
        qNumberPicker.setValue(1);
        qNumberPicker.setWrapSelectorWheel(false);
        qNumberPicker.setDisplayedValues(str);
        qNumberPicker.setOnLongPressUpdateInterval(1000L);
        // Blocks focus on the picker's children so the value cannot be typed.
        qNumberPicker.setDescendantFocusability(QNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setSelectionDividerHeight(qNumberPicker);
        // Routed by the picker's view id, so one listener serves both wheels.
        qNumberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> indexView(picker.getId(), newVal));
    }


    private void indexView(int resId, int value) {
        switch (resId) {
            case R.id.motionless_picker:
                setInterval(value);
                break;
            case R.id.kinetic_picker:
                setActive(value);
                break;
        }
    }

    /**
     * A position outside 1 to 3 leaves interval unchanged.
     */
    private void setInterval(int value) {
        switch (value) {
            case 1:
                interval = 180;
                break;
            case 2:
                interval = 300;
                break;
            case 3:
                interval = 600;
                break;
        }
    }

    /**
     * A position outside 1 to 5 leaves active unchanged.
     */
    private void setActive(int value) {
        switch (value) {
            case 1:
                active = 0;
                break;
            case 2:
                active = 30;
                break;
            case 3:
                active = 60;
                break;
            case 4:
                active = 180;
                break;
            case 5:
                active = 300;
                break;
        }
    }

    /**
     * Rounds an active value up to a wheel position: 45 is above 30 but at most 60, giving 3; zero
     * or below gives 1, above 180 gives 5.
     */
    private int setKineticValue(int active) {
        if (active <= 0) {
            return 1;
        } else if (active <= 30) {
            return 2;
        } else if (active <= 60) {
            return 3;
        } else if (active <= 180) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * Rounds up the same way: 200 gives 2, anything above 300 gives 3.
     */
    private int setMotionlessValue(int interval) {
        if (interval <= 180) {
            return 1;
        } else if (interval <= 300) {
            return 2;
        } else {
            return 3;
        }
    }

}
