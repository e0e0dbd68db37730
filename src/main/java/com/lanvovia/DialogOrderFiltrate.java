/*
 * Presents an order-search dialog with a device id, an order number, a date chosen in a
 * DatePickerDialog, an order-type spinner and a sub-user spinner, and turns the filled fields into
 * a Bundle. createDialog first builds the sub-user and type arrays, then Custor inflates the
 * layout and attaches adapters made from them, so that order matters. Confirm cancels the dialog
 * and then sends the Bundle. Reset clears every field and sends the now-empty Bundle. Tapping the
 * date text opens a picker whose choice is written back through updateTime.
 */
package com.lanvovia;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvetix.tracker.R;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.util.SubuserMessage;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DialogOrderFiltrate implements View.OnClickListener {
    private Button confirmBt;
    private DialogOnClick dialogOnClick;
    private Button resetBt;
    private Dialog dialog;
    private IconTextView close;
    private Context context;
    private DisplayMetrics metrics;
    private TextView order_time_val;
    /**
     * Holds the last date chosen in the picker; getBundle reads the text view, not this field.
     */
    private String time_val;
    private MaterialSpinner order_type_val;
    private String[] typeArray;
    private List<SubuserMessage> subuserMessageList;
    private EditText did_val ,order_num_val;
    private MaterialSpinner order_sell_target_val;
    private String[] userArray;
    public void setDialogOnClick(DialogOnClick dialogOnClick) {
        this.dialogOnClick = dialogOnClick;
    }
    /**
     * The context must be an Activity, because Custor casts it to inflate the layout.
     */
    public DialogOrderFiltrate(Context context, List<SubuserMessage> subuserMessageList){
        this.subuserMessageList = subuserMessageList;
        this.context = context;
        this.metrics = context.getResources().getDisplayMetrics();
        createDialog();
    }

    private void createDialog(){
        userArray = getUserA();
        // Index 0 is "all", and indices 1 to 3 line up with the three values that getBehavior
        // returns.
        typeArray = new String[]{context.getString(R.string.app_item_all_select),context.getString(R.string.app_item_behavior_sale),context.getString(R.string.app_item_behavior_revoke),context.getString(R.string.app_item_behavior_update_time)};
        dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        dialog.setContentView(Custor(), new ViewGroup.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The vertical offset is the screen height in pixels read in the constructor.
        wl.y = metrics.heightPixels;
        // 设置窗口高度为包裹内容
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 将属性设置给窗体
        dialog.onWindowAttributesChanged(wl);
        window.setWindowAnimations(R.style.navi_dialog_button);
        dialog.setCanceledOnTouchOutside(true);
    }

    private ArrayAdapter<String> creatorArrayAdapter(String[] arr){
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arr);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_app);
        return arrayAdapter;
    }
    private String[] getUserA(){
        List<String> stringList = new ArrayList<>();
        stringList.add(context.getString(R.string.app_item_all_select));
        for(SubuserMessage s: subuserMessageList){
            stringList.add(s.getUid());
        }
        return stringList.toArray(new String[stringList.size()]);
    }
    public void dismiss(){
        if(dialog != null){
            dialog.cancel();
        }
    }

    public void show(){
        if(dialog != null){
            dialog.show();
        }
    }

    public boolean isShow(){
        if(dialog != null){
            return dialog.isShowing();
        }
        return false;
    }

    public interface DialogOnClick{
        void onCancel(int id , Bundle bundle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close_icon:
                dismiss();
                break;
            case R.id.inquire_order:
                dismiss();
                // The view fields keep their contents after cancel, so the Bundle still reflects
                // the entered values.
                dialogOnClick.onCancel(view.getId(),getBundle());
                break;
            case R.id.resetBt:
                did_val.setText("");
                order_num_val.setText("");
                order_time_val.setText("");
                order_type_val.setSelectedIndex(0);
                order_sell_target_val.setSelectedIndex(0);
                // After the clearing above, every check in getBundle fails, so the listener
                // receives an empty Bundle rather than null.
                dialogOnClick.onCancel(view.getId(),getBundle());
                break;
            case R.id.time_val:
                Calendar calendar = Calendar.getInstance();
                // The picker opens on today's date. The month it reports is zero-based, hence i1 +
                // 1, and the parts are joined without padding, so single-digit months and days
                // keep one digit.
                DatePickerDialog d = new DatePickerDialog(context, R.style.dialog_date, (datePicker, i, i1, i2) -> updateTime(i + "-" + (i1 + 1) + "-" + i2), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                d.show();
                // The buttons are recoloured after show() because getButton returns them only once
                // the dialog has been shown.
                d.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
                d.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                break;
        }
    }
    private void updateTime(String time){
        this.time_val = time;
        order_time_val.setText(time_val);
    }
    /**
     * Each criterion is added only when set, under the key the listener reads: the date text goes
     * under timeRegister, and the type goes in as its request word.
     */
    private Bundle getBundle(){
        Bundle bundle = new Bundle();
        if(!did_val.getText().toString().equals("")) {
            bundle.putString("devDid", did_val.getText().toString());
        }
        if(!order_num_val.getText().toString().equals("")){
            bundle.putString("ORDER_NUM",order_num_val.getText().toString());
        }
        if(!order_time_val.getText().toString().equals("")){
            bundle.putString("timeRegister",order_time_val.getText().toString());
        }
        if(order_type_val.getSelectedIndex() != 0){
            bundle.putString("ORDER_TYPE",getBehavior(order_type_val.getSelectedIndex()));
        }
        if(order_sell_target_val.getSelectedIndex() != 0){
            bundle.putString("TAG_USER",order_sell_target_val.getText().toString());
        }
        return bundle;
    }
    /**
     * getBehavior maps 1 to sale, 2 to revoke and 3 to uptime; getBundle calls it only for indices
     * above 0.
     */
    private String getBehavior(int i){
        String[] types = {"sale","revoke","uptime"};
        return types[i - 1];
    }
    /**
     * userArray and typeArray must already exist from createDialog. The date text view also gets
     * this object as its click listener so that tapping it opens the picker.
     */
    private View Custor() {
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.app_dev_order_menu_dlg,null);
        did_val = (EditText) v.findViewById(R.id.did_val);
        order_num_val = (EditText) v.findViewById(R.id.order_val);
        order_time_val = (TextView) v.findViewById(R.id.time_val);
        order_type_val = (MaterialSpinner) v.findViewById(R.id.order_type_val);
        order_sell_target_val = (MaterialSpinner) v.findViewById(R.id.target_val);
        resetBt = (Button) v.findViewById(R.id.resetBt);
        confirmBt = (Button) v.findViewById(R.id.inquire_order);
        close = (IconTextView) v.findViewById(R.id.close_icon);
        order_sell_target_val.setAdapter(creatorArrayAdapter(userArray));
        order_type_val.setAdapter(creatorArrayAdapter(typeArray));
        resetBt.setOnClickListener(this);
        close.setOnClickListener(this);
        order_time_val.setOnClickListener(this);
        confirmBt.setOnClickListener(this);
        return v;
    }
}
