/*
 * Shows one order's header and its paged list of item rows, and lets a sale order's rows be edited
 * in bulk. The order comes in as a parcelable intent extra. It fills the header, and its id drives
 * every orderInfo request. The shared callback passes each page to the adapter and the refresh
 * helper. Tapping the right action button first shows the selection bar; a later tap offers a menu
 * to change an expiry time or to revoke. Either choice opens a remark dialog under a request code,
 * and onActivityResult turns the checked rows into JSON for the matching HttpWrap call, whose
 * success calls toExit with 8196.
 */
package com.lorvetix.tracker;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adapter.OrderInfoAdapter;
import com.welveTo.AppBaseActivity;
import com.lanvovia.DialogUserSelect;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.Order;
import com.util.OrderInfo;
import com.util.timeConversion;
import com.widget.IconTextView;
import com.widget.loadmore.RefreshHelper;
import com.widget.loadmore.RefreshLayout;
import com.widget.loadmore.XListViewFooter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppOrderDetails extends AppBaseActivity {
     /**
      * Assigned in loadList, which initWidget calls after building the refresh helper; the
      * helper's page requests and both bulk actions depend on it being set by then.
      */
     public HttpWrap httpWrap;
    @BindView(R.id.order_number)
    public TextView order_number;
    @BindView(R.id.time_order)
    public TextView time_order;
    @BindView(R.id.order_type)
    public TextView order_type;
    @BindView(R.id.cancel_bt)
    public TextView cancel_bt;
    @BindView(R.id.select_count)
    public TextView select_count;
    @BindView(R.id.loadingLayout)
    public RefreshLayout refreshLayout;

    @BindView(R.id.order_info)
    public ListView orderInfolist;

    @BindView(R.id.select_all_group)
    public RelativeLayout select_all_group;
    @BindView(R.id.bottom_menu)
    public RelativeLayout bottom_menu;
    @BindView(R.id.select)
    public ImageView select_all;
    private OrderInfoAdapter orderInfoAdapter;
    public RefreshHelper helper;
    /**
     * Read from the ORDER_INFO extra; stays null when that extra is absent.
     */
    private Order order;
    private timeConversion  m_tCov;
    /**
     * Date picked in the date dialog, held until the remark dialog returns so orderUtime can send
     * it.
     */
    private String time;
    /**
     * Shared by every HttpWrap request here; the method string tells which request finished.
     */
    private MyCallback callback = new MyCallback() {
        @Override
        public void onFailure(String method, Object object) {

            // Errors with no tip text are dropped without any message; the 70030 code is shown
            // through showTipDlgPlus instead of showTipDlg.
            if (m_app.getErrorTips(method) != null) {
                if (method.equals("70030")) {
                    showTipDlgPlus(m_app.getErrorTips(method));
                } else {
                    showTipDlg(m_app.getErrorTips(method));
                }

            }
        }

        @Override
        public void onSuccess(String method, Object object) {

            switch (method) {
                case "orderInfo_http":
                    // Each page goes to the adapter through setOrderList; only a non-empty page is
                    // passed on to the helper's laterHandle.
                    List<OrderInfo> list = (List<OrderInfo>) object;
                    orderInfoAdapter.setOrderList(list);
                    if (list.size() > 0) {
                        helper.laterHandle(list);
                    }
                    break;
                // Both bulk edits end the same way on success: toExit with 8196.
                case "orderUtime_http":
                case "sales_http":
                    toExit(8196, null, true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStart() {

        }
    };
    /**
     * Handles taps on the menu built in OnClickRight, matched by row id: the editinfo row starts
     * the expiry change and the delete row starts revocation.
     */
    private DialogUserSelect.DialogOnClick dialogOnClick = which -> {
        switch (which){
            case R.id.app_dev_opt_menu_dlg_rl_ll_editinfo_rl:

                Calendar c = Calendar.getInstance();
                // The picker's month is zero-based, so a picked month index of 0 and day 7 give a
                // string ending in "-1-7", with no zero padding.
                DatePickerDialog dialog = new DatePickerDialog(this, R.style.dialog_date, (view, year, month, dayOfMonth) -> {
                    updateTime(year + "-" + (month + 1) + "-" + dayOfMonth);
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.show();

                // Button colours are set after show(), because getButton only returns the buttons
                // once the dialog has been shown.
                int textColorPrimaryId = Color.GRAY;
                int textColorPrimaryId2 = Color.BLACK;
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(textColorPrimaryId);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(textColorPrimaryId2);
                break;
            case R.id.app_dev_opt_menu_dlg_rl_ll_delete_rl:
                RevocationSold();
                break;

            default:
                break;
        }

    };
    /**
     * Tracks the select-all icon state; cancel resets it and showChanges resyncs it.
     */
    private boolean btSelectAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_order_details_layout);
        // Binding must come before inserBundle and initWidget, which use the bound views.
        ButterKnife.bind(this);
        // order must be read before initWidget, which calls getBehavior and getOrderid on it.
        inserBundle();
        initWidget();
    }

    private void initWidget() {
        m_tCov = new timeConversion();
        ((TextView) findViewById(R.id.app_items_textView_title)).setText(getString(R.string.str_app_order_details));
        // Only a "sale" order shows the edit button, so only sale orders can reach select mode and
        // the bulk actions.
        if (order.getBehavior().equals("sale")) {
            findViewById(R.id.app_items_imageButton_right).setVisibility(View.VISIBLE);
            ((IconTextView) findViewById(R.id.app_items_imageButton_right)).setText(getString(R.string.actionbar_edit));
        } else {
            findViewById(R.id.app_items_imageButton_right).setVisibility(View.GONE);
        }
        orderInfoAdapter = new OrderInfoAdapter(this);
        orderInfolist.setAdapter(orderInfoAdapter);

        // Paging hooks: getDataList asks for 20 rows from startIndex, and clearData empties the
        // adapter before a reload.
        helper = new RefreshHelper(refreshLayout, new XListViewFooter(this), this, orderInfolist, new Handler(), new RefreshHelper.OnGetListViewDataInterface() {
            @Override
            public void getDataList(int startIndex) {
                String parse1 = order.getOrderid();
                httpWrap.orderInfo(callback, parse1, startIndex, 20);
            }

            @Override
            public void clearData() {
                refresh();
            }

            @Override
            public void setData() {

            }
        });
        // Header first, then the first page, which starts at index 1.
        setALLText();
        loadList();
    }

    @OnClick(R.id.app_items_imageButton_left)
    public void OnClickLeft() {
        toExit(0, null, true);
    }

    @OnClick(R.id.select_all_group)
    public void OnClickSelectAllGroup() {
        // Flips the flag and applies it to every row through the adapter.
        btSelectAll = !btSelectAll;
        orderInfoAdapter.SelectAll(btSelectAll);
        if (btSelectAll) {
            select_all.setImageResource(R.mipmap.checked_min);
        } else {
            select_all.setImageResource(R.mipmap.unselected_min);
        }
    }

    @OnClick(R.id.cancel_bt)
    public void OnClickCancelBt() {
        // Leaving select mode also clears the select-all state, then slides the bar down by its
        // own height over 200 ms.
        btSelectAll = false;
        select_all.setImageResource(R.mipmap.unselected_min);
        orderInfoAdapter.setShow(false);
        orderInfoAdapter.notifyDataSetChanged();

        TranslateAnimation SlideUp = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

        SlideUp.setDuration(200);
        bottom_menu.startAnimation(SlideUp);
        bottom_menu.setVisibility(View.GONE);
    }

    @OnClick(R.id.app_items_imageButton_right)
    public void OnClickRight() {

        // First tap enters select mode; later taps open the action menu only when at least one row
        // is checked, or show a toast asking for a selection.
        if (orderInfoAdapter.isShow()) {
            //说明选中可操作状态
            if(isButtomShow().size() > 0) {
                //弹窗
                DialogUserSelect dlg = new DialogUserSelect(this, new String[]{
                        getString(R.string.modify_expiration_time),
                        getString(R.string.revoke_order),
                });

                dlg.setDialogOnClick(dialogOnClick);
                dlg.show();
            }else{
                Toast.makeText(this,getString(R.string.app_item_select_device),Toast.LENGTH_SHORT).show();
            }
        } else {

            // Slides the bar up from one full height below into place over 200 ms.
            TranslateAnimation SlideUp = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

            SlideUp.setDuration(200);
            bottom_menu.startAnimation(SlideUp);
            bottom_menu.setVisibility(View.VISIBLE);
            orderInfoAdapter.setShow(true);
            orderInfoAdapter.notifyDataSetChanged();
        }
    }

    private void refresh() {
        orderInfoAdapter.clearList();
    }

    /**
     * Enters select mode if it is off, then syncs the select-all icon and the count label with the
     * checked rows. A partial selection leaves btSelectAll and the icon unchanged: with 3 of 5
     * rows checked, only the label changes, to the selected text followed by "(3)".
     */
    public void showChanges() {
        if (!orderInfoAdapter.isShow()) {
            TranslateAnimation SlideUp = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

            SlideUp.setDuration(200);
            bottom_menu.startAnimation(SlideUp);

            bottom_menu.setVisibility(View.VISIBLE);
            orderInfoAdapter.setShow(true);
            orderInfoAdapter.notifyDataSetChanged();
        }
        List<Integer> booleans = isButtomShow();
        if(booleans.size()==0){
            btSelectAll = false;
            select_all.setImageResource(R.mipmap.unselected_min);
        }else if(booleans.size()==orderInfoAdapter.getCount()){
            btSelectAll = true;
            select_all.setImageResource(R.mipmap.checked_min);
        }
        select_count.setText(getString(R.string.selected)+"("+booleans.size()+")");
    }

    /**
     * Returns the positions of checked rows; null entries count as unchecked, and a null or empty
     * flag list gives an empty list. Callers use these positions as adapter item indexes, so the
     * flag list must line up with the adapter's items.
     */
    private List<Integer> isButtomShow() {
        List<Boolean> booleanList = orderInfoAdapter.getBooleans();
        List<Integer> index_did = new ArrayList<>();
        if (booleanList != null && booleanList.size()>0) {
            for (int i = 0; i < booleanList.size(); i++) {
                if (booleanList.get(i) != null && booleanList.get(i)) {
                    index_did.add(i);
                }
            }
            return index_did;
        }
        return index_did;
    }

    private void setALLText(){
        // Leaves the header fields as laid out when no order was passed.
        if(order!=null){
            order_number.setText(order.getOrderid());
            time_order.setText(m_tCov.parseSvrTime2Locale(order.getTradetime(),""));
            order_type.setText(getOrderType(order.getBehavior()));
        }
    }

    private void loadList() {
        httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
        // The first page uses start index 1 and page size 20, the same size the helper asks for.
        httpWrap.orderInfo(callback, order.getOrderid(),1, 20);
    }

    /**
     * Any behavior other than uptime or revoke, including sale, gets the sale label.
     */
    private String getOrderType(String behavior){
        if(behavior.equals("uptime")){
            return getString(R.string.app_item_behavior_update_time);
        }else if(behavior.equals("revoke")){
            return getString(R.string.app_item_behavior_revoke);
        }else{
            return getString(R.string.app_item_behavior_sale);
        }
    }


    /**
     * Returns early, leaving order null, when the intent has no extras.
     */
    private void inserBundle() {
        Bundle resultMsg = this.getIntent().getExtras();
        if (resultMsg == null) {
            return;
        }
        if (resultMsg.containsKey("ORDER_INFO")) {
            order = resultMsg.getParcelable("ORDER_INFO");
        }
    }

    /**
     * Stores the date for onActivityResultRemarkDlg, then asks for a remark under request code
     * 1545 with the date in the title.
     */
    private void updateTime(String time){
        this.time = time;
        launchEditRemarkDlg(1545,
                this,
                getString(R.string.str_app_time_update)+"("+time+")",
                getString(R.string.button_cancel),
                getString(R.string.button_ok));

    }

    /**
     * Request code 1552 routes the remark back to onActivityResultRemarkRevocationDlg.
     */
    private void RevocationSold(){
        launchEditRemarkDlg(1552,
                this,
                getString(R.string.str_app_revocation_device),
                getString(R.string.button_cancel),
                getString(R.string.button_ok));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code matches one of the two remark dialogs; any other code falls through to
        // the superclass only.
        switch (requestCode) {
            case 1545:
                onActivityResultRemarkDlg(resultCode, data);
                break;
            case 1552:
                onActivityResultRemarkRevocationDlg(resultCode,data);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onActivityResultRemarkRevocationDlg(int resultCode, Intent data) {
        // Only result code 259 goes on; a missing remark becomes an empty string. The checked rows
        // are read again at this point, not when the menu was opened.
        if (resultCode == 259) {

            Bundle resultMsg = data.getExtras();
            if (resultMsg != null) {
                String m_remark = resultMsg.containsKey("ORDER_REMARK") ? resultMsg.getString("ORDER_REMARK") : "";
                httpWrap.RevocationDevice(callback,m_remark,sellArrayHax(isButtomShow()));
            }
        }
    }

    private void onActivityResultRemarkDlg(int resultCode, Intent data) {
        // 更新到期时间
        if (resultCode == 259) {

            Bundle resultMsg = data.getExtras();
            if (resultMsg != null) {
                String m_remark = resultMsg.containsKey("ORDER_REMARK") ? resultMsg.getString("ORDER_REMARK") : "";
                // Sends the remark, the checked rows' did values as a flat JSON array, and the
                // date stored by updateTime.
                httpWrap.orderUtime(callback,m_remark,listArrayHax(isButtomShow()),time);
            }
        }
    }

    /**
     * Builds one object per checked row holding its did and this order's id, so two rows give an
     * array of two objects, each with "did" and "oid"; any exception inside the loop returns null.
     */
    private String sellArrayHax(List<Integer> list){

        try {
            JSONArray jsonArray= new JSONArray();
            for (final int index: list) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("did",((OrderInfo)orderInfoAdapter.getItem(index)).getDid());
                jsonObject.put("oid",order.getOrderid());
                jsonArray.put(jsonObject);
            }
            return jsonArray.toString();
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * Collects dids in selection order, then wraps them as a flat JSON string array such as
     * ["a","b"]; a failure while building that array returns null.
     */
    private String listArrayHax(List<Integer> list){
        List<String> didlist = new ArrayList<>();
        for (final int index: list) {
            didlist.add(((OrderInfo)orderInfoAdapter.getItem(index)).getDid());
        }
        try {

            String[] did = didlist.toArray(new String[didlist.size()]);
            JSONArray jsonarray = new JSONArray(did);
            return jsonarray.toString();
        }catch (Exception e) {
            return null;
        }
    }


}
