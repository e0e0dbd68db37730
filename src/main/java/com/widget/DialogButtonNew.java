/*
 * Builds a dialog anchored at the bottom of the screen where the user picks a date range: today,
 * yesterday, the day before, or a custom span. Custor inflates the layout, registers this object
 * as listener for the options and both buttons, and fills the dates map that
 * ClickSpecialEffects_Date uses to move the highlight. onClick keeps time_quantum current and
 * forwards button presses and custom-range taps to ButtonNewOnClick, and DateShow lets the caller
 * push a chosen custom range back in. A cancel listener reports through IsNormalCancel whether the
 * query button was pressed since the last show.
 */
package com.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvetix.tracker.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 日期选择dialog
 */
public class DialogButtonNew implements View.OnClickListener {

    public interface ButtonNewOnClick {
        /**
         * Receives the clicked view id and the current range code; both buttons pass the same
         * code.
         */
        void onCancel(int id, int time_quantum);
    }

    /**
     * Must be set before any button or custom-range click, since onClick does not check it for
     * null.
     */
    private ButtonNewOnClick buttonNewOnClick;
    private Dialog dialog;
    private IsNormalCancel isNormalCancel;
    /**
     * Only the query button sets this and show clears it, letting the cancel listener separate a
     * confirmed close from others.
     */
    private boolean normalCancel = false;
    private Context context;
    private LinearLayout date_linear, custom_time;
    private TextView select_today, select_yester, select_before_yesterday, select_defined, start_time, end_time, title;
    /**
     * View id of the highlighted date option; Custor starts it at today.
     */
    private int id = -1;
    /**
     * Only "en" stacks the date options vertically; a null value would fail in Custor.
     */
    private String language = "zh-cn";
    private DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Lets ClickSpecialEffects_Date look up both the option being selected and the one losing its
     * highlight.
     */
    private Map<Integer, TextView> dates = new HashMap<>();
    /**
     * 0 today, 1 yesterday, 2 the day before, 3 custom range from DateShow.
     */
    private int time_quantum = 0;
    private Map<Integer, TextView> times = new HashMap<>();


    /**
     * context must be an Activity, because Custor casts it to get the layout inflater.
     */
    public DialogButtonNew(Context context, String language) {
        this.context = context;
        this.language = language;
        metrics = context.getResources().getDisplayMetrics();
        createDialog();
    }

    private void createDialog() {
        //定义Dialog布局和参数
        dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        // Custor runs here, filling every view field before the constructor returns.
        dialog.setContentView(Custor(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        // A y offset equal to the screen height moves the window toward the bottom edge.
        lp.y = (int) metrics.heightPixels;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        dialogWindow.setWindowAnimations(R.style.navi_dialog_button);
        dialog.setCanceledOnTouchOutside(true);

        // dismiss and outside touches both cancel, so this listener sees each of those closes.
        dialog.setOnCancelListener(cancelListener);
    }

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (isNormalCancel != null) {
                isNormalCancel.onCancel(normalCancel);
            }
        }
    };

    public void setIsNormalCancel(IsNormalCancel isNormalCancel) {
        this.isNormalCancel = isNormalCancel;
    }

    public interface IsNormalCancel {
        void onCancel(boolean isCancel);
    }

    public void setButtonNewOnClick(ButtonNewOnClick buttonNewOnClick) {
        this.buttonNewOnClick = buttonNewOnClick;
    }

    //  关闭Dialog
    public void dismiss() {
        // cancel rather than dismiss so the cancel listener runs.
        if (dialog != null) {
            dialog.cancel();
        }
    }

    //  打开Dialog
    public void show() {
        if (dialog != null) {
            // Cleared each time so a confirm from an earlier showing is not reported.
            normalCancel = false;
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The highlight is not moved here; it moves when the caller later calls DateShow.
            case R.id.custom_time:
            case R.id.select_defined:
                buttonNewOnClick.onCancel(view.getId(), time_quantum);
                break;
            case R.id.select_before_yesterday:
                time_quantum = 2;
                ClickSpecialEffects_Date(view.getId());
                break;
            case R.id.select_yester:
                time_quantum = 1;
                ClickSpecialEffects_Date(view.getId());
                break;
            case R.id.select_today:
                time_quantum = 0;
                ClickSpecialEffects_Date(view.getId());
                break;
            case R.id.but_cancel:
                buttonNewOnClick.onCancel(view.getId(), time_quantum);
                break;
            case R.id.but_query:
                // Set before the callback so a dismiss made inside it already reports true.
                normalCancel = true;
                buttonNewOnClick.onCancel(view.getId(), time_quantum);
                break;
            default:
                break;
        }
    }

    /**
     * For the caller once a custom range is chosen: fills both time labels, sets range code 3 and
     * highlights the custom option.
     */
    public void DateShow(String start_Time, String end_Time) {
        time_quantum = 3;
        start_time.setText(start_Time);
        end_time.setText(end_Time);
        custom_time.setVisibility(View.VISIBLE);
        ClickSpecialEffects_Date(R.id.select_defined);
    }

    private View Custor() {
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.navi_dialog_button_new, null);
        view.findViewById(R.id.but_cancel).setOnClickListener(this);
        view.findViewById(R.id.but_query).setOnClickListener(this);
        date_linear = view.findViewById(R.id.date_linear);
        select_today = (TextView) view.findViewById(R.id.select_today);
        select_yester = (TextView) view.findViewById(R.id.select_yester);
        select_before_yesterday = (TextView) view.findViewById(R.id.select_before_yesterday);
        select_defined = (TextView) view.findViewById(R.id.select_defined);
        custom_time = view.findViewById(R.id.custom_time);
        start_time = (TextView) view.findViewById(R.id.start_time);
        end_time = (TextView) view.findViewById(R.id.end_time);
        // Today is highlighted first, matching range code 0.
        id = select_today.getId();
        dates.put(select_today.getId(), select_today);
        dates.put(select_yester.getId(), select_yester);
        dates.put(select_before_yesterday.getId(), select_before_yesterday);
        dates.put(select_defined.getId(), select_defined);

        custom_time.setOnClickListener(this);
        // Hidden until DateShow provides the custom times.
        custom_time.setVisibility(View.GONE);
        select_today.setOnClickListener(this);
        select_yester.setOnClickListener(this);
        select_before_yesterday.setOnClickListener(this);
        select_defined.setOnClickListener(this);

        title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.str_app_main_popup_title_selete_duration);
        // Exact match only, so "EN" or "en-us" keep the horizontal row.
        if (language.equals("en")) {
            date_linear.setOrientation(LinearLayout.VERTICAL);
        } else {
            date_linear.setOrientation(LinearLayout.HORIZONTAL);
        }
        return view;
    }

    /**
     * Restyles the view with id select as selected and the view in id as unselected, then stores
     * select in id; select must be a key in dates. Example: yesterday highlighted and the day
     * before tapped, so the custom row hides, the day before turns white on circular_bead_eight,
     * yesterday black on circular_bead_one.
     */
    private void ClickSpecialEffects_Date(int select) {
        if (R.id.select_defined != select) {
            custom_time.setVisibility(View.GONE);
        }
        // Tapping the already highlighted option only hides the custom row.
        if (select == id) {
            return;
        }
        TextView select_clik = dates.get(select);
        TextView lastselect = dates.get(id);
        select_clik.setTextColor(context.getResources().getColor(R.color.white));
        select_clik.setBackground(context.getDrawable(R.drawable.circular_bead_eight));
        lastselect.setTextColor(context.getResources().getColor(R.color.black));
        lastselect.setBackground(context.getDrawable(R.drawable.circular_bead_one));
        id = select;
    }

}
