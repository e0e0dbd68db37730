/*
 * Shows a filter dialog for unsold devices with a device id field plus model and group spinners,
 * and packs the chosen values into a Bundle. The constructor keeps the model and group lists, then
 * createDialog builds the view through Custor, which fills both spinners with an "all" entry
 * followed by the list labels. Confirm passes the Bundle to the listener and then cancels the
 * dialog. Reset only clears the fields, without calling the listener.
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
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

public class DialogDeviceUnsoldFiltrate implements View.OnClickListener {
    private Button confirmBt;
    private DialogOnClick dialogOnClick;
    private Button resetBt;
    private Dialog dialog;
    private IconTextView close;
    private Context context;
    private DisplayMetrics metrics;
    /**
     * Both spinners hold "all" at index 0, so a selected index n refers to list item n - 1.
     */
    private MaterialSpinner model_val,group_val;
    private String[] modelArray;
    private String[] groupArray;
    private List<Model> models;
    private List<Group> groups;
    private EditText did_val ;
    public void setDialogOnClick(DialogOnClick dialogOnClick) {
        this.dialogOnClick = dialogOnClick;
    }
    /**
     * The lists are assigned before createDialog because Custor reads them through getModel and
     * getGroup, and the context must be an Activity for Custor's cast.
     */
    public DialogDeviceUnsoldFiltrate(Context context, List<Model> models,List<Group> groups){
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
        // The vertical offset is the screen height in pixels measured in the constructor.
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
            // The Bundle is built and delivered before the dialog is cancelled, and the listener
            // must already be set through setDialogOnClick.
            case R.id.inquire_order:
                dialogOnClick.onCancel(view.getId(),getBundle());
                dismiss();
                break;
            // Reset stays local: the id field empties and both spinners go back to "all", and the
            // listener hears nothing until the next confirm.
            case R.id.resetBt:
                did_val.setText("");
                model_val.setSelectedIndex(0);
                group_val.setSelectedIndex(0);
                break;
        }
    }
    /**
     * Only filled criteria are added, so an untouched form gives an empty Bundle.
     */
    private Bundle getBundle(){
        Bundle bundle = new Bundle();
        if(!did_val.getText().toString().equals("")) {
            bundle.putString("devDid", did_val.getText().toString());
        }
        if(model_val.getSelectedIndex() != 0){
            // The index is shifted by one for the leading "all" entry: with models [A, B, C],
            // index 3 reads models.get(2) and sends C's pnum.
            bundle.putInt("MODEL_VAL",models.get(model_val.getSelectedIndex() - 1).getPnum());
        }
        if(group_val.getSelectedIndex() != 0){
            // The group criterion is the label text shown in the spinner, not an index.
            bundle.putString("GROUP_VAL",group_val.getText().toString());
        }
        return bundle;
    }
    /**
     * The arrays are built before inflation since the adapters are set from them once the views
     * are found.
     */
    private View Custor() {
        modelArray = getModel();
        groupArray = getGroup();
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.app_dev_unsold_menu_dlg,null);
        did_val = (EditText) v.findViewById(R.id.did_val);
        model_val = (MaterialSpinner) v.findViewById(R.id.model_val);
        group_val = (MaterialSpinner) v.findViewById(R.id.group_val);
        resetBt = (Button) v.findViewById(R.id.resetBt);
        confirmBt = (Button) v.findViewById(R.id.inquire_order);
        close = (IconTextView) v.findViewById(R.id.close_icon);
        model_val.setAdapter(creatorArrayAdapter(modelArray));
        group_val.setAdapter(creatorArrayAdapter(groupArray));
        resetBt.setOnClickListener(this);
        close.setOnClickListener(this);
        confirmBt.setOnClickListener(this);
        return v;
    }
    /**
     * Both builders put the "all" label first, so an empty list gives a one-entry spinner that can
     * only select index 0.
     */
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
}
