/*
 * Builds a bottom-anchored dialog in which the user picks a subuser id from a spinner, types a
 * remark and picks an expiry date, then hands those values to a listener in a Bundle. The
 * constructor builds the whole view once through createDialog and Custor, which fill the spinner
 * with the uids of the given SubuserMessage list and set the date text one year ahead. Tapping the
 * date text opens a DatePickerDialog whose choice overwrites it. Tapping submit runs getBundle,
 * and only a non-null result reaches DialogOnClick.onCancel before the dialog is cancelled. The
 * spinner listener and getBundle share the point field, so submit does nothing until a selection
 * has been accepted, and setDialogOnClick must be called before submit is pressed.
 */
package com.lanvovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvetix.tracker.R;
import com.util.SubuserMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DialogUnsoldSelect implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private DisplayMetrics metrics;
    private Spinner tag_val;
    private EditText remark;
    private Button submit;
    private TextView exp_time;
    private String[] targetArray;
    private DialogOnClick dialogOnClick;
    private List<SubuserMessage> subuserMessages;
    /**
     * Stays false until the first onItemSelected callback, which the spinner delivers for its
     * initial item.
     */
    private boolean isShow = false;
    /**
     * Stays true until the callback after the first has been swallowed; only later callbacks
     * record a position.
     */
    private boolean isDeta = true;
    /**
     * Accepted spinner position, or -1 (AdapterView.INVALID_POSITION) while none has been
     * accepted; getBundle returns null while it is -1.
     */
    private int point = -1;
    /**
     * The view id passed is always R.id.submit, together with the filled Bundle.
     */
    public interface DialogOnClick {
        void onCancel(int viewId, Bundle mBundle);
    }

    public DialogUnsoldSelect(Context context, List<SubuserMessage> subuserMessages) {
        this.subuserMessages = subuserMessages;
        this.context = context;
        metrics = context.getResources().getDisplayMetrics();
        createDialog();
    }

    public void setDialogOnClick(DialogOnClick dialogOnClick) {
        this.dialogOnClick = dialogOnClick;
    }

    private void createDialog() {
        dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        dialog.setContentView(Custor(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        // A y offset equal to the screen height pushes the window down as far as it can go; full
        // width and wrapped height keep it a strip only as tall as its content.
        params.y = metrics.heightPixels;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        window.setWindowAnimations(R.style.navi_dialog_button);
        dialog.setCanceledOnTouchOutside(true);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exp_time_val:
                Calendar calendar = Calendar.getInstance();
                // The picker opens one year ahead of today to match the default text; monthOfYear
                // is 0-based, so month index 2 and day 7 are written as year-3-7, unpadded.
                DatePickerDialog dialog = new DatePickerDialog(context, R.style.dialog_date,
                        (view, year, monthOfYear, dayOfMonth) ->
                                updateTime(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth),
                        calendar.get(Calendar.YEAR) + 1, calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // The dialog's buttons only exist once it has been shown, so their colours are set
                // after show().
                dialog.show();
                dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY);//取消按钮
                dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                break;
            case R.id.submit:
                // A null result means the input was rejected: the dialog stays open and no
                // callback fires.
                Bundle mBundle = getBundle();
                if (mBundle == null) {
                    return;
                }
                dialogOnClick.onCancel(v.getId(), mBundle);
                dismiss();
                break;
        }
    }

    private void updateTime(String dateTime) {
        exp_time.setText(dateTime);
    }

    private View Custor() {
        targetArray = getUserA();
        // The cast requires the Context passed to the constructor to be an Activity.
        @SuppressLint("InflateParams") View view = ((Activity) context).getLayoutInflater().inflate(R.layout.app_user_unsold_menu_dlg, null);
        tag_val = view.findViewById(R.id.sold_tag_val);
        submit = view.findViewById(R.id.submit);
        remark = view.findViewById(R.id.remark_val);
        exp_time = view.findViewById(R.id.exp_time_val);
        tag_val.setAdapter(creatorArrayAdapter(targetArray));
        tag_val.setOnItemSelectedListener(mItemSelectedListene);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 1);
        // The default expiry is the same day next year (or the month's last day if that day does
        // not exist), in the same unpadded year-month-day form the picker writes.
        updateTime(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
        // 初始化时间
        submit.setOnClickListener(this);
        exp_time.setOnClickListener(this);
        return view;
    }

    private AdapterView.OnItemSelectedListener mItemSelectedListene = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // On the first callback the initial item's view is hidden so the spinner looks empty.
            // mOldSelectedPosition is reset through reflection so that the same position can be
            // reported again; a failure there is only printed.
            if (!isShow) {
                view.setVisibility(View.GONE);
                isShow = true;
                try {
                    Field field = AdapterView.class.getDeclaredField("mOldSelectedPosition");
                    field.setAccessible(true);
                    field.setInt(tag_val, AdapterView.INVALID_POSITION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The next callback is swallowed the same way, with another reset, and point stays
                // -1.
                if (isDeta) {
                    try {
                        Field field = AdapterView.class.getDeclaredField("mOldSelectedPosition");
                        field.setAccessible(true);
                        field.setInt(tag_val, AdapterView.INVALID_POSITION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isDeta = false;
                    return;
                }
                // From then on each selection is recorded, and its view is made visible again.
                point = position;
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    @SuppressLint("WrongConstant")
    private ArrayAdapter<String> creatorArrayAdapter(String[] data) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                context, android.R.layout.simple_spinner_item, data);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_app);
        return arrayAdapter;
    }

    /**
     * The remark is optional and stored under CSREMAK only when non-empty. An empty date sets an
     * error on the date field and returns null. A date with no accepted spinner selection also
     * returns null, but without any message. Otherwise timeRegister and TAG_USER (the selected
     * uid) are filled in.
     */
    private Bundle getBundle() {
        Bundle bundle = new Bundle();
        if (!remark.getText().toString().equals("")) {
            bundle.putString("CSREMAK", remark.getText().toString());
        }
        if (!exp_time.getText().toString().equals("")) {
            bundle.putString("timeRegister", exp_time.getText().toString());
            if (point != AdapterView.INVALID_POSITION)
                bundle.putString("TAG_USER", (String) tag_val.getSelectedItem());
            else
                return null;
        } else {
            exp_time.setError(context.getString(R.string.app_dlg_select_time_title));
            return null;
        }
        return bundle;
    }

    /**
     * One uid per message, in list order; an empty list gives an empty spinner, which never
     * reports a selection, so submit can never succeed.
     */
    private String[] getUserA() {
        List<String> strings = new ArrayList<>();
        for (SubuserMessage message : subuserMessages) {
            strings.add(message.getUid());
        }
        return strings.toArray(new String[strings.size()]);
    }
}
