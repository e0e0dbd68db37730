/*
 * Builds a filter panel for sold devices inside a Dialog and turns the user's choices into a
 * Bundle of query criteria. The constructor stores the sub-user, model and group lists, then
 * createDialog calls Custor, which fills each spinner with an "all" entry followed by one label
 * per list item and wires the three buttons to onClick. Confirm cancels the dialog and hands the
 * listener a Bundle holding only the criteria that were set. Reset clears every field and notifies
 * the listener with a null Bundle. setDialogOnClick must have been called before confirm or reset
 * is pressed, as onClick invokes the listener directly.
 */
package com.lanvovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.lorvetix.tracker.R;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.util.Group;
import com.util.Model;
import com.util.SubuserMessage;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

public class DialogDeviceSoldFiltrate implements View.OnClickListener {
    private Button confirmBt;
    private DialogOnClick dialogOnClick;
    private Button resetBt;
    private Dialog dialog;
    private IconTextView close;
    private Context context;
    private DisplayMetrics metrics;
    private MaterialSpinner model_val;
    private List<SubuserMessage> subuserMessages;
    private String[] targetArray;
    private String[] expirationArray;
    private String[] modelArray;
    private String[] groupArray;
    private List<Model> models;
    private List<Group> groups;
    private EditText did_val ,order_num_val;
    /**
     * Every spinner here has an "all" choice at index 0 ahead of the labels built from the lists,
     * so index 0 means no filter and index n maps to list item n - 1.
     */
    private MaterialSpinner expiration_val,group_val,order_sell_target_val;
    public void setDialogOnClick(DialogOnClick dialogOnClick) {
        this.dialogOnClick = dialogOnClick;
    }
    /**
     * The lists are assigned before createDialog because Custor reads them to fill the spinners,
     * and the context must be an Activity since Custor casts it to get a layout inflater.
     */
    public DialogDeviceSoldFiltrate(Context context, List<SubuserMessage> subuserMessages,List<Model> models,List<Group> groups){
        this.subuserMessages = subuserMessages;
        this.models = models;
        this.groups = groups;
        this.context = context;
        this.metrics = context.getResources().getDisplayMetrics();
        createDialog();
    }

    private void createDialog(){
        dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        dialog.setContentView(Custor(), new ViewGroup.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The vertical offset is the full screen height in pixels, taken from the metrics read in
        // the constructor.
        wl.y = metrics.heightPixels;
        // 设置窗口高度为包裹内容
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 将属性设置给窗体
        dialog.onWindowAttributesChanged(wl);
        window.setWindowAnimations(R.style.navi_dialog_button);
        // A touch outside closes the dialog without calling the DialogOnClick listener.
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * The platform simple_spinner_item draws the closed spinner, while the app's spinner_item_app
     * layout draws each dropdown row.
     */
    private ArrayAdapter<String> creatorArrayAdapter(String[] arr){
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arr);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_app);
        return arrayAdapter;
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

    /**
     * Reports false when no dialog has been created.
     */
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
        // All three clickable views have this object as their listener, set in Custor, so the id
        // picks the action.
        switch (view.getId()){
            case R.id.close_icon:
                dismiss();
                break;
            case R.id.inquire_order:
                // The dialog is cancelled before the listener runs, but the view fields keep their
                // contents, so getBundle still reads what was entered.
                dismiss();
                dialogOnClick.onCancel(view.getId(),getBundle());
                break;
            // Reset returns the text fields to empty and every spinner to the "all" entry, then
            // notifies the listener with null instead of a Bundle, leaving the dialog open.
            case R.id.resetBt:
                did_val.setText("");
                order_num_val.setText("");
                expiration_val.setSelectedIndex(0);
                model_val.setSelectedIndex(0);
                group_val.setSelectedIndex(0);
                order_sell_target_val.setSelectedIndex(0);
                dialogOnClick.onCancel(view.getId(),null);
                break;
        }
    }
    /**
     * Only criteria that were set are added, so an untouched form yields an empty Bundle.
     */
    private Bundle getBundle(){
        Bundle bundle = new Bundle();
        if(!did_val.getText().toString().equals("")) {
            bundle.putString("devDid", did_val.getText().toString());
        }
        if(!order_num_val.getText().toString().equals("")){
            bundle.putString("ORDER_NUM",order_num_val.getText().toString());
        }
        if(model_val.getSelectedIndex() != 0){
            // The index is shifted by one for the leading "all" entry: with models [A, B] the
            // spinner shows [all, A, B], so choosing B gives index 2, models.get(1), and B's pnum.
            bundle.putInt("MODEL_VAL",models.get(model_val.getSelectedIndex() - 1).getPnum());
        }
        if(expiration_val.getSelectedIndex() != 0){
            // The spinner index itself is sent, so 1, 2 and 3 follow the order of the entries
            // after "all" in getExpiration.
            bundle.putInt("EXPIRATION_VAL",expiration_val.getSelectedIndex());
        }
        if(group_val.getSelectedIndex() != 0){
            // Group and target send the label text shown in the spinner rather than an index, so
            // the values match what getJname and getUid returned.
            bundle.putString("GROUP_VAL",group_val.getText().toString());
        }
        if(order_sell_target_val.getSelectedIndex() != 0){
            bundle.putString("TAG_USER",order_sell_target_val.getText().toString());
        }
        return bundle;
    }
    /**
     * getUserA, getModel and getGroup each put the "all" string first, giving arrays one longer
     * than their lists; an empty list yields a spinner with only "all".
     */
    private String[] getUserA(){
        List<String> stringList = new ArrayList<>();
        stringList.add(context.getString(R.string.app_item_all_select));
        for(SubuserMessage s: subuserMessages){
            stringList.add(s.getUid());
        }
        return stringList.toArray(new String[stringList.size()]);
    }
    private String[] getExpiration(){
        return new String[]{
                context.getString(R.string.app_item_all_select),
                context.getString(R.string.app_item_already_expired_select),
                context.getString(R.string.app_item_not_expired_expired_select),
                context.getString(R.string.app_item_soon_expire_select)
        };
    }
    private String[] getModel(){
        List<String> stringList = new ArrayList<>();
        stringList.add(context.getString(R.string.app_item_all_select));
        for(Model s: models){
            stringList.add(s.getNewmodel());
        }
        return stringList.toArray(new String[stringList.size()]);
    }
    private String[] getGroup(){
        List<String> stringList = new ArrayList<>();
        stringList.add(context.getString(R.string.app_item_all_select));
        for(Group s: groups){
            stringList.add(s.getJname());
        }
        return stringList.toArray(new String[stringList.size()]);
    }
    /**
     * The arrays are built before inflation because the adapters are attached from them right
     * after the views are found; the layout is inflated with no parent, so its size comes from the
     * parameters passed to setContentView.
     */
    private View Custor() {
        targetArray = getUserA();
        expirationArray = getExpiration();
        modelArray = getModel();
        groupArray = getGroup();
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.app_dev_sold_menu_dlg,null);
        did_val = (EditText) v.findViewById(R.id.did_val);
        order_num_val = (EditText) v.findViewById(R.id.order_val);
        model_val = (MaterialSpinner) v.findViewById(R.id.model_val);
        expiration_val = (MaterialSpinner) v.findViewById(R.id.expiration_val);
        group_val = (MaterialSpinner) v.findViewById(R.id.group_val);
        order_sell_target_val = (MaterialSpinner) v.findViewById(R.id.target_val);
        resetBt = (Button) v.findViewById(R.id.resetBt);
        confirmBt = (Button) v.findViewById(R.id.inquire_order);
        close = (IconTextView) v.findViewById(R.id.close_icon);
        order_sell_target_val.setAdapter(creatorArrayAdapter(targetArray));
        group_val.setAdapter(creatorArrayAdapter(groupArray));
        expiration_val.setAdapter(creatorArrayAdapter(expirationArray));
        model_val.setAdapter(creatorArrayAdapter(modelArray));
        resetBt.setOnClickListener(this);
        close.setOnClickListener(this);
        confirmBt.setOnClickListener(this);
        return v;
    }
}
