/*
 * Shows the user's device groups in an expandable list, filled first from the parent AppMain's
 * cached data and then from the server. Refreshlist requests the group list and fetchDevices
 * requests one group's devices, and both replies go to one shared callback keyed by the tags
 * "list" and "devices". A "list" reply replaces groupList, hands it to AppMain through
 * setUsrListData and then fetches devices for the monitored group, or for group 0 when that index
 * is out of range. groupClickAble blocks group taps while a device request started from a tap is
 * outstanding. The header and bottom-bar buttons open search, refresh, settings, device
 * management, logout and the one-time tutorial.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adapter.ExDevListAdapter;
import com.welveTo.ExpandableListFragment;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.Device;
import com.util.Group;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class AppDevListFragment extends ExpandableListFragment {

    static final String TAG = "AppDevListFragment";
    private HttpWrap httpWrap;
    /**
     * Shared by Refreshlist and the fetchDevices wrapper; the tag passed to onSuccess selects
     * which reply is being handled.
     */
    private MyCallback callback = new MyCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String tag, Object obj) {
            switch (tag) {
                case "list":
                    // The remembered group comes from the parent's current monitor group id before
                    // the new list is applied.
                    curIndex =  m_actParent.getCurMonitorGroupId();
                    ArrayList<Group> arrayList = (ArrayList<Group>) obj;
                    // isToast starts true and is only changed by devRefresh, so a plain
                    // Refreshlist reuses whatever value was last set.
                    if(isToast){
                        Toast.makeText(m_actParent, R.string.str_app_fragment_info_tab_opt_refresh_succeed, Toast.LENGTH_SHORT).show();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    dataChanged(arrayList);
                    updateAppMainData();    // 更新APP主进程的数据
                    // An empty list shows the add-device panel instead of the list and asks the
                    // parent to reload its page.
                    if(arrayList.size() > 0) {
                        newtitleAdd(false);
                        // For example, curIndex 3 with only two groups falls back to fetching
                        // group 0.
                        if (curIndex <= groupList.size() - 1) {
                            fetchDevices(curIndex);
                        }else{
                            fetchDevices(0);
                        }
                    }else{
                        newtitleAdd(true);
                        m_actParent.Reboot_the_page();
                    }
                    break;
                case "devices":
                    // Re-enables group taps that onGroupClick disabled while this fetch was
                    // pending.
                    groupClickAble = true;
                    List<Device> list = (List<Device>)obj;
                    Log.i(TAG,"devices集合: "+list.size());
                    // Devices go to whichever group curIndex names when the reply arrives.
                    // curIndex is set to the group the request was made for.
                    if (curIndex <= groupList.size() - 1){
                        groupList.get(curIndex).setDevices(list);
                        updateAppMainData();    // 更新APP主进程的数据
                        dataChanged(groupList);
                        //设备收合
                        getExpandableListView().expandGroup(curIndex);
                    }else{
                        groupList.get(0).setDevices(list);
                        updateAppMainData();    // 更新APP主进程的数据
                        dataChanged(groupList);
                        getExpandableListView().expandGroup(0);
                    }
                    break;
            }
        }

        @Override
        public void onFailure(String tag, Object obj) {
            // The outcome is read from the request tag of the okhttp Call passed as obj, not from
            // the tag argument, so obj must be a Call.
            String call_back = (String) ((Call) obj).request().tag();
            if ("list".equals(call_back)){
                swipeRefreshLayout.setRefreshing(false);
                // A failed group-list request stops the spinner and sends the parent to its login
                // handling.
                m_actParent.istoApplogin();
            }
            if("devices".equals(call_back)){
                groupClickAble = true;
            }
            if(m_actParent.m_app.getErrorTips(tag) != null) {
                m_actParent.showTipDlg(m_actParent.m_app.getErrorTips(tag));
            }
        }
    };

    /**
     * 单击事件监听 外部监听 */
    private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            procOnClickListener(v);
        }
    };

    /**
     * False while a device fetch started by a group tap is pending; onGroupClick then consumes
     * taps without acting.
     */
    private boolean groupClickAble = true;
    private ExpandableListView.OnGroupClickListener m_exListGroupListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, int groupPos, long id) {
            if(!groupClickAble) {
                return true;
            }
            // A group whose devices are still null has never been fetched: the first tap fetches
            // them and the "devices" reply expands it. Later taps just toggle it. Returning true
            // suppresses the list's own expand handling.
            Group group = groupList.get(groupPos);
            if(group.getDevices()!= null){
                if (parent.isGroupExpanded(groupPos)) {
                    parent.collapseGroup(groupPos);
                } else {
                    parent.expandGroup(groupPos);
                }
            }else{
                groupClickAble = false;
                fetchDevices(groupPos);
            }
            return true;
        }
    };

    private ExpandableListView.OnChildClickListener m_exListChildListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPos, int childPos, long id) {
            if (((ExDevListAdapter) mAdapter).isChildInvalid(groupPos, childPos)) {    //! 如果是设备无名称， 认为是个空，无效的设备
                m_actParent.showErrDlg(m_actParent.getString(R.string.str_app_manage_dev_name_emyper));              //! 提示无效
            } else {
                // In the playback scene any valid child opens the playback query; otherwise the
                // tapped group and child positions go to the monitor screen.
                if(AppMain.Scene.playback == m_actParent.getMainScene()){
                    m_actParent.toPlayBackQuery();
                }else{
                    m_actParent.toMonitor(groupPos, childPos,true);   //! 进入该设备监控界面
                }
            }
            return true;
        }
    };

    public void newVersion() {

    };

    private boolean isToast = true;
    /**
     * Group index that a "devices" reply is attached to; it stays -1 until a list reply or a
     * successful device fetch sets it.
     */
    private int curIndex = -1;
    /**
     * The list currently displayed. dataChanged replaces it by reference, and updateAppMainData
     * shares the same object with AppMain.
     */
    private ArrayList<Group> groupList;
    private OnSearchListener listener = null;
    /**
     * Created once on first search and then reused, so its state survives hiding and showing.
     */
    private Fragment searchDevice = null;
    private AppMain m_actParent = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private ImageView m_tutorial = null;
    private RelativeLayout m_relativekayout = null;
    private IconTextView m_search = null;        // 查找键
    private IconTextView m_refresh = null;        // 刷新键
    private RelativeLayout m_title_add = null;

    private LinearLayout m_ll_below_setting = null;
    private IconTextView m_iv_below_setting = null;
    private LinearLayout m_ll_below_edit = null;
    private LinearLayout m_ll_below_exit = null;

    interface OnSearchListener {
        void listener();
    }

    //! Constructor
    public static AppDevListFragment newInstance(Bundle bundle) {
        final String _TAG = "newInstance";

        Log.i(TAG, _TAG + "(" + bundle + ")->Entry");
        AppDevListFragment fragment = new AppDevListFragment();
        // initWidget reads the boolean "bool" from these arguments to decide whether the
        // add-device panel shows first; a missing key gives false, which shows the list.
        fragment.setArguments(bundle);
        Log.i(TAG, _TAG + "(" + bundle + ")->Exit");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final String _TAG = "onCreateView()";
        Log.i(TAG, _TAG + "->Entry");

        View ret;
        // With no container no view is built, so initWidget never runs and the widget fields stay
        // null.
        if (container == null) {
            Log.i(TAG, "(container == null)->Exit");
            return null;
        }

        ////////////////////////////////////////////////////////////////////////////////////
        //! Init&Show Child Fragment
        ret = inflater.inflate(R.layout.app_fragment_dev_list, container, false);
        initWidget(ret);

        ////////////////////////////////////////////////////////////////////////////////////
        Log.i(TAG, _TAG + "->Exit");
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        final String _TAG = "onActivityCreated";
        Log.i(TAG, _TAG + "(" + savedInstanceState + ")->Entry");
        super.onActivityCreated(savedInstanceState);
        //! Check Parent Activity
        if( null == (m_actParent = (AppMain) getActivity()) ){
            throw new IllegalStateException(TAG + " Can't get parent Activity!");
        }else{
            Log.i(TAG, "parentActivity = "+m_actParent.getClass().getName());
        }
        initExpandableList();
        // The flag is cleared before the tutorial is shown, so it appears only on the first
        // launch.
        if(m_actParent.m_app.getBoolVal4Key("SPKEY_FIRST_LAUNCH_DEV_LIST",true)){
            m_actParent.m_app.setBoolVal4Key("SPKEY_FIRST_LAUNCH_DEV_LIST",false);
            showTutorial(true);
        }
        initval();
        // The shared add_devices flag triggers one network refresh and is then cleared, so later
        // re-creations use the cached data.
        if(AppContext.add_devices){
            Refreshlist();
            AppContext.add_devices = false;
        }
        Log.i(TAG, _TAG + "(" + savedInstanceState + ")->Exit");
    }

    private void initval(){
        httpWrap = HttpWrap.getInstance(35,AppContext.GetServiceAddress(), m_actParent.m_app.getLangVal());
        // The initial contents come from the parent's cached list without any network call.
        List<Group> groups =  m_actParent.getUsrListData();
        dataChanged(groups);
    }

    private void updateAppMainData() {
        m_actParent.setUsrListData(groupList, 1);
    }

    private void fetchDevices(final int index) {
        // index must be a valid position in groupList. The wrapper sets curIndex to it only on
        // success, just before delegating, so the shared callback attaches the devices to the
        // group that was requested.
        httpWrap.devices(groupList.get(index).getJname(), new MyCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(String tag, Object obj) {
                curIndex = index;
                callback.onSuccess(tag, obj);
            }

            @Override
            public void onFailure(String tag, Object obj) {
                callback.onFailure(tag, obj);
            }
        });
    }

    /***
     * 刷新设备列表显示初始化页面或列表页面
     */
    public void newtitleAdd(boolean Add){
        // true shows the add-device panel and hides the list; false does the reverse.
        if(Add){
            swipeRefreshLayout.setVisibility(View.GONE);
            m_title_add.setVisibility(View.VISIBLE);
        }else{
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            m_title_add.setVisibility(View.GONE);
        }
    }

    /**
     * ! \fn private void initWidget(View ctlParent)
     * ! \brief Init Widget */
    private void initWidget(View ctlParent) {
        swipeRefreshLayout = (SwipeRefreshLayout)ctlParent.findViewById(R.id.app_dev_list_linear_layout_middle);
        m_title_add = (RelativeLayout)ctlParent.findViewById(R.id.add_adddevice);
        newtitleAdd(getArguments().getBoolean("bool"));
        m_tutorial = (ImageView) ctlParent.findViewById(R.id.app_dev_list_fragment_tutorial_image_view);
        m_ll_below_setting = (LinearLayout) ctlParent.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting);
        m_iv_below_setting = ctlParent.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting_icon);
        m_ll_below_edit = (LinearLayout) ctlParent.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit);
        m_ll_below_exit = (LinearLayout) ctlParent.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_exit);

        // 按键:搜索
        m_search = (IconTextView)ctlParent.findViewById(R.id.app_items_imageButton_left);
        m_search.setText(R.string.actionbar_search);
        // 按键:刷新
        m_refresh = (IconTextView)ctlParent.findViewById(R.id.app_items_imageButton_right);
        m_refresh.setText(R.string.actionbar_refresh);

        TextView tvTitleLabel = (TextView)ctlParent.findViewById(R.id.app_items_textView_title);
        tvTitleLabel.setText(R.string.str_app_main_device_list);   // 标题

        m_tutorial.setOnClickListener(m_OnClickListener);
        m_search.setOnClickListener(m_OnClickListener);
        m_refresh.setOnClickListener(m_OnClickListener);
        m_title_add.setOnClickListener(m_OnClickListener);

        // 按键:底部设置
        m_ll_below_setting.setOnClickListener(m_OnClickListener);
        // 按键:底部编辑
        m_ll_below_edit.setOnClickListener(m_OnClickListener);
        // 按键:底部退出
        m_ll_below_exit.setOnClickListener(m_OnClickListener);

        /** 刷新 **/
        swipeRefreshLayout.setOnRefreshListener(() -> devRefresh( true));
    }

    /**
     * ! \fn private void initExpandableList()
     * ! \brief Init ExpandableListView */
    private void initExpandableList() {
        //! Set up our adapter
        setListAdapter(new ExDevListAdapter(m_actParent, m_actParent.m_app));
        //! Get our list view
        mList = getExpandableListView();
        if (mList == null) {
            throw new IllegalStateException(TAG + " Can't get ower ExpandableListView!");
        }
        mList.setGroupIndicator(null);

        mList.setBackgroundColor(getResources().getColor(R.color.es_theme_item));
        mList.setAdapter(mAdapter);
        mList.setOnGroupClickListener(m_exListGroupListener);
        mList.setOnChildClickListener(m_exListChildListener);
        mList.setDrawSelectorOnTop(true);
        mList.setSelector(R.drawable.listview_ripple_bg);

        // 不使用默认的分隔线
        mList.setDivider(null);
        // 不使用默认的组指示器
        mList.setGroupIndicator(null);
    }

    public void expandableListExpand(){
        // This guard also keeps the modulo below from dividing by zero when there are no groups.
        if (null != mAdapter && 0 != mAdapter.getGroupCount()) {
            int mainInUsedGroupId, mainInUsedChildId;
            mainInUsedGroupId = m_actParent.getCurMonitorGroupId();
            mainInUsedChildId = m_actParent.getCurMonitorChildId();

            if (AppMain.Scene.playback == m_actParent.getMainScene()) {
                mainInUsedGroupId = m_actParent.getCurPlayBackGroupId();
                mainInUsedChildId = m_actParent.getCurPlayBackChildId();
            }

            // The stored ids are wrapped into range; for example group id 5 with three groups
            // expands group 2. The child is selected the same way and skipped for an empty group.
            int iExpandGourpId = mainInUsedGroupId % mAdapter.getGroupCount();

            mList.expandGroup(iExpandGourpId);
            if (0 != mAdapter.getChildrenCount(iExpandGourpId)) {
                int iExpandChildId = mainInUsedChildId % mAdapter.getChildrenCount(iExpandGourpId);
                mList.setSelectedChild(iExpandGourpId, iExpandChildId, true);
            }
        }
    }

    /**
     * ! \fn private showTutorial(boolean show)
     * ! \brief  show or hide Tutorial */
    private void showTutorial(boolean bShow) {
        if (bShow) {
            m_tutorial.setKeepScreenOn(true);
            m_tutorial.setVisibility(View.VISIBLE);
        } else {
            m_tutorial.setKeepScreenOn(false);            // 关闭 setKeepScreenOn
            m_tutorial.setVisibility(View.GONE);
        }
    }

    /**
     * ! \fn public void procOnClickListener(View v)
     * ! \brief Set4Button OnClick Listener */
    private void procOnClickListener(View v) {
        int ctlId = v.getId();

        switch (ctlId) {
            case R.id.app_items_imageButton_left:                  // 搜索键
                // When AppContext.power is 2 the search button does nothing, and the edit button
                // calls experimentar instead of opening device management.
                if( AppContext.power == 2)
                    break;
                FragmentManager supportFragment = m_actParent.getSupportFragmentManager();
                FragmentTransaction transaction = supportFragment.beginTransaction();
                //手势动画
                transaction.setCustomAnimations(R.anim.slide_in_bottom,R.anim.stay_limo);
                // The first search adds the fragment into id_lv_left_menu, and later ones only
                // show it. Both paths hide the parent's device fragment.
                if (searchDevice == null) {
                    searchDevice =  AppDeviceSearchFragment.newInstance(null);
                }
                if (!searchDevice.isAdded()) {
                    transaction.hide(m_actParent.getDeviceFragment()).add(R.id.id_lv_left_menu, searchDevice);
                }else{
                    transaction.hide(m_actParent.getDeviceFragment()).show(searchDevice);
                }
                transaction.commit();
                // The optional listener is told only after the transaction has been committed.
                if(listener != null){
                    listener.listener();
                }
                break;
            case R.id.app_items_imageButton_right:                  // 刷新键
                Refreshlist();
                break;
            case R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting:    // 设置
                m_actParent.launchItem(1304, 19, AppSettingItems.class);
                break;
            case R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit:       // 编辑
                if (AppContext.power == 2) {
                    m_actParent.experimentar();
                } else {
                    procOnClickBtnBarEdit();
                }
                break;
            case R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_exit:
                m_actParent.toAppLogin();
                break;
            case R.id.add_adddevice:                               //设备添加
                /** 进入添加界面 **/
                procOnClickBtnBarEdit();
                break;
            case R.id.app_dev_list_fragment_tutorial_image_view:
                // 关闭新手引导界面
                showTutorial(false);
                break;
            default:
                break;
        }
    }

    //刷新设备列表
    public void Refreshlist(){
        // The reply arrives in callback under the "list" tag, which then chains a device fetch.
        httpWrap.list(callback);
    }

    public void devRefresh(boolean isToast){
        // The toast choice persists for later refreshes, including plain Refreshlist calls.
        this.isToast = isToast;
        // Creates the HTTP wrapper here as well when initval has not set it yet.
        if (httpWrap == null){
            httpWrap = HttpWrap.getInstance(35,AppContext.GetServiceAddress(), m_actParent.m_app.getLangVal());
        }
        Refreshlist();
    }

    public void setOnSearchListener(OnSearchListener listener1){
        listener = listener1;
    }

    private void procOnClickBtnBarEdit() {
        Bundle bundle = new Bundle();
        // Passes groupList as a parcelable list, so it must be an ArrayList of parcelable groups.
        bundle.putParcelableArrayList("devList", groupList);
        bundle.putString("usrId", m_actParent.m_app.m_cfg.login_szUsr);

        Intent intent = new Intent(m_actParent, AppDevManage.class);
        intent.putExtras(bundle);
        m_actParent.toIntent(intent, true,
                1320, true);
    }

    /***
     * 设置设备信息
     */
    public void setDevices(int groupIndex,List<Device> devices){
        // Does nothing before the first dataChanged; groupIndex must be within groupList.
        if(groupList != null) {
            Group group = groupList.get(groupIndex);
            group.setDevices(devices);
        }
    }

    /**
     * Every group of the old list is collapsed before the new list replaces it, so expansion state
     * does not carry over to different groups at the same positions.
     */
    public void  dataChanged(List<Group> group) {
        if(groupList != null){
            for(int i=0; i<groupList.size();i++){
                getExpandableListView().collapseGroup(i);
            }
        }
        // The list is stored by reference through an ArrayList cast, so a different List type
        // fails here. The adapter is updated only once initExpandableList has set it.
        groupList = (ArrayList) group;
        if (mAdapter != null) {
            Log.i(TAG,"dataChanged..");
            ((ExDevListAdapter) mAdapter).setGroupData(group);
        }
    }

    public Fragment getSearchFragment(){
        return  searchDevice;
    }
}
