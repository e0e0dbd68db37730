/*
 * Hosts a three-page order screen (all orders, then the two device lists) inside a ViewPager whose
 * pages stay in step with a row of radio tabs. Startup fetches the sub-user list and then the
 * device models, and the filter button later fetches the groups, through one shared callback that
 * caches each list in a field. The filter button opens a different dialog depending on the current
 * page and on the isFiltModel flag. Dialog choices turn into HTTP requests, or into result intents
 * sent straight to the current page's fragment. Success responses refresh all three fragments
 * through UpdateList.
 */
package com.lorvetix.tracker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.adapter.MyPagerAdapter;
import com.welveTo.AppBaseFragmentActivity;
import com.lanvovia.DialogDeviceSoldFiltrate;
import com.lanvovia.DialogDeviceUnsoldFiltrate;
import com.lanvovia.DialogOrderFiltrate;
import com.lanvovia.DialogUnsoldSelect;
import com.lanvovia.DialogUserSelect;
import com.quarevex.OrderAllFragment;
import com.quarevex.SellDeviceFragment;
import com.quarevex.UnsoldDeviceFragment;
import com.google.gson.reflect.TypeToken;
import com.misarex.HttpResult;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.DeviceSell;
import com.util.DeviceUnsell;
import com.util.Filt;
import com.util.Group;
import com.util.Model;
import com.util.SoldFilt;
import com.util.SubuserMessage;
import com.widget.EditRemarkDlg;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.xclcharts.common.DensityUtil;

public class AppOrderManagement extends AppBaseFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private IconTextView leftButton, RightButton;

    private HorizontalScrollView mHorizontalScrollView;

    private RadioGroup mRadioGroup;
    private RadioButton mRadioButton1, mRadioButton2, mRadioButton3;

    private ViewPager mViewPager;
    /**
     * Screen width in pixels from DensityUtil; it sizes the radio group and gives each tab's left
     * offset in thirds.
     */
    private int MaxWidth;
    private float mCurrentCheckedRadioLeft;

    /**
     * Page order is fixed by initWidget: 0 all orders, 1 UnsoldDeviceFragment, 2
     * SellDeviceFragment. Code elsewhere casts by these indexes, so reordering breaks those casts.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    /**
     * Date chosen in the picker, kept until the remark dialog returns so onActivityResultRemarkDlg
     * can send it.
     */
    private String time;
    /**
     * These three lists stay null until their HTTP responses arrive; initFiltrate checks for null
     * to decide whether to fetch first or open a dialog.
     */
    private List<SubuserMessage> subuserMessages = null;
    private List<Model> models = null;
    private List<Group> groups = null;

    /**
     * Each filter dialog is built once on first use and then reused, so it keeps the lists it was
     * given at that time.
     */
    private DialogOrderFiltrate dialogOrderFiltrate = null;
    private DialogDeviceSoldFiltrate dialogDeviceSoldFiltrate = null;
    private DialogDeviceUnsoldFiltrate dialogDeviceUnsoldFiltrate = null;

    private HttpWrap httpWrap;

    /**
     * Null means the order list is unfiltered; GetListData picks the plain or the filtered request
     * on this.
     */
    private Filt filt = null;
    /**
     * When true, pages 1 and 2 open filter dialogs on the right button; when false they open
     * action menus instead.
     */
    private boolean isFiltModel = true;
    private boolean isFilt = false;
    /**
     * Set when the filter button had to fetch models or groups first; the callback clears it and
     * calls initFiltrate again so the dialog opens once the data is there.
     */
    private boolean filtrateRequested = false;

    private SoldFilt soldFilt;

    private SoldFilt sellFilt;

    public SoldFilt getSoldFilt() {
        return soldFilt;
    }

    public void setSoldFilt(SoldFilt soldFilt) {
        this.soldFilt = soldFilt;
    }

    public SoldFilt getSellFilt() {
        return sellFilt;
    }

    public void setSellFilt(SoldFilt sellFilt) {
        this.sellFilt = sellFilt;
    }

    public void setFilt(Filt filt) {
        this.filt = filt;
    }

    public boolean isFiltModel() {
        return isFiltModel;
    }

    public void setFiltModel(boolean filtModel) {
        isFiltModel = filtModel;
    }

    public boolean isFilt() {
        return isFilt;
    }

    public void setFilt(boolean filt) {
        isFilt = filt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the init calls matters: initWidget sets httpWrap, MaxWidth and the
        // fragments; iniController reads MaxWidth and finds the views; the listener is attached
        // before iniVariable checks the first tab, so that check already goes through
        // onCheckedChanged.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_order_activity);
        parseBundle();
        initWidget();
        iniController();
        iniListener();
        iniVariable();

    }

    private void parseBundle() {
    }

    public Filt getFilt() {
        return filt;
    }

    public HttpWrap getHttpWrap() {
        return httpWrap;
    }

    /**
     * Paged loader for the order list, used with the current filter: a null filter sends the plain
     * OrderList request, and any other value sends orderFilt with it.
     */
    public void GetListData(MyCallback callback, int page, int page_size) {
        if (getFilt() == null) {
            getHttpWrap().OrderList(callback, page, page_size);
        } else {
            getHttpWrap().orderFilt(callback, page, page_size, getFilt());
        }
    }

    public void GetSoldDevData(MyCallback callback, int page, int page_size) {
        // Both device loaders share one request and differ only in the filter, the mode string and
        // the result type they parse into.
        getHttpWrap().soldDevice(callback, page, page_size, getSoldFilt(), "sale",new TypeToken<HttpResult<DeviceSell>>(){}.getType());
    }

    public void GetSellDevData(MyCallback callback, int page, int page_size) {
        getHttpWrap().soldDevice(callback, page, page_size, getSellFilt(), "unsale",new TypeToken<HttpResult<DeviceUnsell>>(){}.getType());
    }

    private void initWidget() {
        // The request for sub-users starts the callback chain: its success stores the list and
        // then asks for device models.
        httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
        httpWrap.subuser_list(callback);

        leftButton = (IconTextView) findViewById(R.id.app_items_imageButton_left);

        RightButton = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        TextView title = (TextView) findViewById(R.id.app_items_textView_title);
        title.setText(R.string.str_app_manage_order);


        leftButton.setOnClickListener(this);
        RightButton.setText(getString(R.string.filtrate_icon));
        RightButton.setOnClickListener(this);

        MaxWidth = DensityUtil.getScreenWidth(this);

        fragmentList.add(OrderAllFragment.newInstance(null));
        fragmentList.add(UnsoldDeviceFragment.newInstance(null));
        fragmentList.add(SellDeviceFragment.newInstance(null));
        initView();
    }
    //更新下Fragment列表
    public void UpdateList() {
        // Sends the same request and result code pair to every page fragment so that each one
        // reloads; it needs all three entries of fragmentList to exist.
        fragmentList.get(0).onActivityResult(12291, 8196, null);
        fragmentList.get(1).onActivityResult(12291, 8196, null);
        fragmentList.get(2).onActivityResult(12291, 8196, null);
    }

    public void setRightIcon(int icon) {
        RightButton.setText(getString(icon));
    }

    private void iniController() {
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
        mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
        mRadioButton3 = (RadioButton) findViewById(R.id.btn3);
        ViewGroup.LayoutParams lp1 = mRadioGroup.getLayoutParams();
        // Stretches the radio group to the full screen width so the three tabs split it into
        // thirds.
        lp1.width = MaxWidth;
        mRadioGroup.setLayoutParams(lp1);

        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

        mViewPager = (ViewPager) findViewById(R.id.pager);
    }

    private void iniVariable() {
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentList));

        mRadioButton1.setChecked(true);
        mViewPager.setCurrentItem(0);
        // A limit of 3 keeps every page alive, so the index-based calls into fragmentList reach
        // live fragments.
        mViewPager.setOffscreenPageLimit(3);
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();

        clickButtonBreakground(R.id.btn1);
    }

    private float getCurrentCheckedRadioLeft() {
        // Left offset of the checked tab. With MaxWidth 1000, integer division gives 333 for the
        // second tab and 666 for the third (333 times 2), not 667. The first tab uses a dimension
        // resource, and 0 is returned if no tab is checked.
        if (mRadioButton1.isChecked())
            return getResources().getDimension(R.dimen.rdo1);
        else if (mRadioButton2.isChecked())
            return MaxWidth / 3;
        else if (mRadioButton3.isChecked())
            return MaxWidth / 3 * 2;
        return 0f;
    }


    private void iniListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int arg0) {
                // Swipes are mirrored onto the tabs by clicking the matching radio button. That
                // runs onCheckedChanged, which asks the pager for the page it is already showing.
                switch (arg0) {
                    case 0:
                        mRadioButton1.performClick();
                        break;
                    case 1:
                        mRadioButton2.performClick();
                        break;
                    case 2:
                        mRadioButton3.performClick();
                        break;
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_items_imageButton_left:
                // The left button leaves through toExit with a fixed result code.
                toExit(8197, null, true);
                break;
            case R.id.app_items_imageButton_right:
                initFiltrate();
                break;
        }
    }

    private void initFiltrate() {
        // Chooses the action from the current page. Page 0 needs sub-users; pages 1 and 2 need
        // models and groups, fetched one at a time, each success coming back here. When page 0
        // still lacks sub-users, only a fetch starts; the callback for that list does not open the
        // dialog, so a later press does.
        int currentItemID = mViewPager.getCurrentItem();
        switch (currentItemID) {
            case 0:
                if (subuserMessages == null) {
                    httpWrap.subuser_list(callback);
                } else {
                    startOrderFiltrate(subuserMessages);
                }
                break;
            case 1:
                if (isFiltModel()) {
                    if (models == null) {
                        filtrateRequested = true;
                        httpWrap.DeviceModel(callback);
                    } else if (groups == null) {
                        filtrateRequested = true;
                        httpWrap.list(callback);
                    } else {
                        startSoldFiltrate(models, subuserMessages, groups);
                    }
                } else {
                    // Action menu with two entries, the new expiry date and the revoke action;
                    // dialogOnClick handles the choice.
                    DialogUserSelect dialogUserSelect = new DialogUserSelect(this, new String[]{getString(R.string.modify_expiration_time), getString(R.string.revoke_order)});
                    dialogUserSelect.setDialogOnClick(dialogOnClick);
                    dialogUserSelect.show();
                }
                break;
            case 2:
                if (isFiltModel()) {
                    if (models == null) {
                        filtrateRequested = true;
                        httpWrap.DeviceModel(callback);
                    } else if (groups == null) {
                        filtrateRequested = true;
                        httpWrap.list(callback);
                    } else {
                        startUnsoldFiltrate(models, groups);
                    }
                } else {
                    // Sub-user picker whose submit runs submitNewOreder.
                    DialogUnsoldSelect dlg=new DialogUnsoldSelect(this,subuserMessages);
                    dlg.setDialogOnClick(UnsoldClick);
                    dlg.show();

                }
                break;
        }
    }

    private void RevocationSold() {
        // Opens the remark dialog under request code 1552; its result goes to
        // onActivityResultRemarkRevocationDlg.
        launchEditRemarkDlg(1552, this,
                getString(R.string.str_app_revocation_device), getString(R.string.button_cancel), getString(R.string.button_ok));

    }

    private void updateTime(String time) {
        // Stores the date before opening the remark dialog under 1545, so the result handler can
        // send it with the remark.
        this.time = time;
        launchEditRemarkDlg(1545, this,
                getString(R.string.str_app_time_update) + "(" + time + ")", getString(R.string.button_cancel), getString(R.string.button_ok));
    }

    public void launchEditRemarkDlg(int resultID, Context context, String title, String left, String right) {
        // Sends the title and the two button labels as extras to EditRemarkDlg. The result comes
        // back to onActivityResult under resultID.
        Intent intent = new Intent(context, EditRemarkDlg.class);
        Bundle bundle = new Bundle();
        bundle.putString("editOneDlgTitle", title);
        bundle.putString("editOneDlgLeft", left);
        bundle.putString("editOneDlgRight", right);

        intent.putExtras(bundle);
        // Finishes a remark dialog that is still open first, so only the new one is left.
        if (EditRemarkDlg.m_instance != null) {
            EditRemarkDlg.m_instance.finish();
        }
        startActivityForResult(intent, resultID);
    }

    private DialogUserSelect.DialogOnClick dialogOnClick = (v) -> {
        switch (v) {
            case R.id.app_dev_opt_menu_dlg_rl_ll_editinfo_rl:
                final Calendar calendar = Calendar.getInstance();
                // DatePickerDialog months start at zero, so 1 is added: month index 2 and day 5
                // give the text year-3-5, with no zero padding.
                DatePickerDialog dialog = new DatePickerDialog(this, R.style.dialog_date, (view, year, month, dayOfMonth) ->
                        updateTime(year + "-" + (month + 1) + "-" + dayOfMonth)
                        , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                // The buttons are colored after show(), because an AlertDialog's buttons exist
                // only once it has been shown.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                break;
            case R.id.app_dev_opt_menu_dlg_rl_ll_delete_rl:
                RevocationSold();
                break;
            default:
                break;
        }
    };

    private DialogUnsoldSelect.DialogOnClick UnsoldClick = (v, b) -> {
        switch (v) {
            case R.id.submit:
                submitNewOreder(b);
                break;
        }
    };

    private DialogOrderFiltrate.DialogOnClick OrderDialogOnClick = (v, b) -> {
        switch (v) {
            case R.id.inquire_order:
                // Marks the list as filtered, then builds the Filt and requests its first page.
                setFilt(true);
                submitGetOrederAll(b);
                break;
            case R.id.resetBt:
                // The cast picks the Filt overload over the boolean one; a null filter makes
                // GetListData go back to the plain order list.
                setFilt((Filt) null);
                break;
            default:
                break;
        }
    };
    private DialogDeviceSoldFiltrate.DialogOnClick soldDialogOnClick = (v, b) -> {
        switch (v) {
            case R.id.inquire_order:
                Intent intent = new Intent();
                // Forwards the dialog's bundle, wrapped in an intent, to the fragment on the
                // current page using fixed request and result codes.
                intent.putExtras(b);
                fragmentList.get(mViewPager.getCurrentItem()).onActivityResult(12306, 8198, intent);
                break;
            case R.id.resetBt:
                setSoldFilt(null);
                break;
            default:
                break;
        }
    };
    private DialogDeviceUnsoldFiltrate.DialogOnClick unsoldDialogOnClick = (v, b) -> {
        switch (v) {
            case R.id.inquire_order:
                Intent intent = new Intent();
                intent.putExtras(b);
                fragmentList.get(mViewPager.getCurrentItem()).onActivityResult(12306, 8198, intent);
                break;
            case R.id.resetBt:
                setSellFilt(null);
                break;
            default:
                break;
        }
    };

    /**
     * Creates the dialog and its click handler on the first call. Later calls only show it again
     * when it is hidden, so the lists passed later are ignored.
     */
    private void startOrderFiltrate(List<SubuserMessage> subuserMessages) {
        if (dialogOrderFiltrate == null) {
            dialogOrderFiltrate = new DialogOrderFiltrate(this, subuserMessages);
            dialogOrderFiltrate.setDialogOnClick(OrderDialogOnClick);
            dialogOrderFiltrate.show();
        } else {
            if (!dialogOrderFiltrate.isShow()) {
                dialogOrderFiltrate.show();
            }
        }

    }

    private void startSoldFiltrate(List<Model> models, List<SubuserMessage> messages, List<Group> groups) {
        if (dialogDeviceSoldFiltrate == null) {
            dialogDeviceSoldFiltrate = new DialogDeviceSoldFiltrate(this, messages, models, groups);
            dialogDeviceSoldFiltrate.setDialogOnClick(soldDialogOnClick);
            dialogDeviceSoldFiltrate.show();
        } else {
            if (!dialogDeviceSoldFiltrate.isShow()) {
                dialogDeviceSoldFiltrate.show();
            }
        }
    }

    private void startUnsoldFiltrate(List<Model> models, List<Group> groups) {
        if (dialogDeviceUnsoldFiltrate == null) {
            dialogDeviceUnsoldFiltrate = new DialogDeviceUnsoldFiltrate(this, models, groups);
            dialogDeviceUnsoldFiltrate.setDialogOnClick(unsoldDialogOnClick);
            dialogDeviceUnsoldFiltrate.show();
        } else {
            if (!dialogDeviceUnsoldFiltrate.isShow()) {
                dialogDeviceUnsoldFiltrate.show();
            }
        }
    }

    public void submitGetOrederAll(Bundle b) {
        // Keys the dialog did not fill default to empty strings. The Filt constructor takes
        // status, device, number, time and users in that order.
        String did = b.getString("devDid", "");
        String num = b.getString("ORDER_NUM", "");
        String accounttime = b.getString("timeRegister", "");
        String status = b.getString("ORDER_TYPE", "");
        String users = b.getString("TAG_USER", "");

        setFilt(new Filt(status, did, num, accounttime, users));
        // Always asks for page 1 with 20 rows; the rows come back under filt_http.
        httpWrap.orderFilt(callback, 1, 20, getFilt());
    }

    public void submitNewOreder(Bundle bundle) {
        String registermark = bundle.getString("CSREMAK", "");
        String accounttime = bundle.getString("timeRegister", "");
        String users = bundle.getString("TAG_USER", "");
        // Index 2 must hold a SellDeviceFragment, or this cast throws.
        String DevArray=((SellDeviceFragment)fragmentList.get(2)).sellArrayHax();
        httpWrap.soldDevice(callback, accounttime, users, registermark, DevArray);
    }

    private MyCallback callback = new MyCallback() {
        @Override
        public void onFailure(String typeID, Object result) {
            // A tip is shown only when a message exists for the type, the type is not "0", and
            // result is not null.
            if (m_app.getErrorTips(typeID) != null && !typeID.equals("0")) {
                if (result != null) {
                    showTipDlg(m_app.getErrorTips(typeID));
                }
            }
        }

        @Override
        public void onSuccess(String typeID, Object result) {
            switch (typeID) {
                case "subuser_http":
                    // The result is cast unchecked to the list type for each request. Storing
                    // sub-users then requests models, so both are ready before the first filter
                    // press.
                    subuserMessages = (ArrayList<SubuserMessage>) result;
                    httpWrap.DeviceModel(callback);
                    break;
                case "sales_http":
                    UpdateList();
                    showTipDlg(getString(R.string.app_dlg_device_recall));
                    break;
                case "orderUtime_http":
                    UpdateList();
                    showTipDlg(getString(R.string.str_app_fragment_info_tab_opt_tip_success));
                    break;
                case "all_model_http":
                    models = (ArrayList<Model>) result;
                    // Goes back to initFiltrate only if a filter press is waiting and the user is
                    // not on page 0. The flag is cleared first, so the next missing list can set
                    // it again.
                    if (filtrateRequested && mViewPager.getCurrentItem() != 0) {
                        filtrateRequested = false;
                        initFiltrate();
                    }
                    break;
                case "list":
                    groups = (List<Group>) result;
                    if (filtrateRequested && mViewPager.getCurrentItem() != 0) {
                        filtrateRequested = false;
                        initFiltrate();
                    }
                    break;
                case "order_create_http":
                    UpdateList();
                    showTipDlg(getString(R.string.app_dlg_order_result));
                    break;
                case "filt_http":
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The filtered rows are packed as a parcelable list under ORDER_INFO and
                    // handed to the current page's fragment.
                    bundle.putParcelableArrayList("ORDER_INFO", (ArrayList) result);
                    intent.putExtras(bundle);
                    fragmentList.get(mViewPager.getCurrentItem()).onActivityResult(12297, 8197, intent);
                    break;
                default:

            }
        }

        @Override
        public void onStart() {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes by request code: 1545 is the date update, 1552 the revocation, and 12297 goes to
        // the one-argument overload.
        switch (requestCode) {
            case 1545:
                onActivityResultRemarkDlg(resultCode, data);
                break;
            case 1552:
                onActivityResultRemarkRevocationDlg(resultCode, data);
                break;
            case 12297:
                onActivityResult(resultCode);
                break;
            default:
                break;
        }
    }

    /**
     * Result code 8196 shows a success tip and reloads every page; other codes are ignored.
     */
    private void onActivityResult(int resultCode) {
        switch (resultCode) {
            case 8196:
                showTipDlg(getString(R.string.str_app_fragment_info_tab_opt_tip_success));
                UpdateList();
                break;
        }
    }

    private void onActivityResultRemarkRevocationDlg(int resultCode, Intent intent) {
        switch (resultCode) {
            // Only result code 259 sends a request. A missing remark key leaves the remark empty,
            // and a null bundle sends nothing.
            case 259:
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String remark = "";
                    if (bundle.containsKey("ORDER_REMARK")) {
                        remark = bundle.getString("ORDER_REMARK");
                    }
                    // The devices to revoke come from page 1, which must be an
                    // UnsoldDeviceFragment.
                    httpWrap.RevocationDevice(callback, remark, ((UnsoldDeviceFragment) fragmentList.get(1)).getSellArrayHax());
                }
                break;
        }
    }

    private String listArrayHax() {
        // Copies page 1's selected items into a JSON array string; the selections a and b give
        // ["a","b"], and none gives []. Any exception returns null.
        List<String> array = new ArrayList<>();
        array.addAll(((UnsoldDeviceFragment) fragmentList.get(1)).getSelectItemList());
        try {
            String[] stringArray = array.toArray(new String[array.size()]);
            JSONArray DidArray = new JSONArray(stringArray);
            return DidArray.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private void onActivityResultRemarkDlg(int resultCode, Intent intent) {
        switch (resultCode) {
            case 259:
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String remark = "";
                    if (bundle.containsKey("ORDER_REMARK")) {
                        remark = bundle.getString("ORDER_REMARK");
                    }
                    // Sends the remark, the JSON selection from page 1 and the date stored earlier
                    // by updateTime.
                    httpWrap.orderUtime(callback, remark, listArrayHax(), time);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup arg0, int arg1) {
        // arg1 is the checked view id. The offsets follow getCurrentCheckedRadioLeft's rules, and
        // the sentinel -1 stays only when the id matches none of the three tabs, so the pager does
        // not move then.
        clickButtonBreakground(arg1);
        float rdo_left = -1;
        int position = -1;
        switch (arg1) {
            case R.id.btn1:
                rdo_left = getResources().getDimension(R.dimen.rdo1);
                position = 0;
                break;
            case R.id.btn2:
                rdo_left = MaxWidth / 3;
                position = 1;
                break;
            case R.id.btn3:
                rdo_left = MaxWidth / 3 * 2;
                position = 2;
                break;
        }

        if (rdo_left != -1 && position != -1) {
            mViewPager.setCurrentItem(position);
        }
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();

        // Scrolls so that the checked tab sits one third of the width from the left edge. With
        // MaxWidth 900 the third tab's offset 600 becomes a scroll of 300, and the second tab's
        // offset 300 becomes 0.
        mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft - MaxWidth / 3, 0);

    }

    /**
     * Despite its name, the parameter is a view id. The checked tab gets the action-bar color, the
     * other two turn black, and an unknown id changes nothing.
     */
    private void clickButtonBreakground(int position) {


        switch (position) {
            case R.id.btn1:

                mRadioButton1.setTextColor(getResources().getColor(R.color.actionbar_color));
                mRadioButton2.setTextColor(getResources().getColor(R.color.black));
                mRadioButton3.setTextColor(getResources().getColor(R.color.black));


                break;
            case R.id.btn2:

                mRadioButton2.setTextColor(getResources().getColor(R.color.actionbar_color));
                mRadioButton1.setTextColor(getResources().getColor(R.color.black));
                mRadioButton3.setTextColor(getResources().getColor(R.color.black));

                break;
            case R.id.btn3:

                mRadioButton3.setTextColor(getResources().getColor(R.color.actionbar_color));
                mRadioButton1.setTextColor(getResources().getColor(R.color.black));
                mRadioButton2.setTextColor(getResources().getColor(R.color.black));

                break;
        }
    }

    private void initView() {
    }
}
