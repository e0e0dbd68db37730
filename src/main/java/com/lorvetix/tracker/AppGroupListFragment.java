/*
 * Shows the host activity's group list in a drawer-side panel and routes its buttons to the host.
 * onCreateView inflates the layout and binds every widget in initWidget; onActivityCreated then
 * stores the AppMainSaler host and runs initVal, which needs the list view found earlier.
 * m_actParent is set only in onActivityCreated, and the click handlers and swipe-refresh callback
 * all depend on it. Each row shows a group's name and its online and total counts, and tapping a
 * row closes the start-side menu and opens that group. The search button swaps the host's device
 * fragment for a search fragment that is created lazily and then reused.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adapter.ExDevListAdapter;
import com.util.Group;
import com.widget.IconTextView;

import java.util.ArrayList;

public class AppGroupListFragment extends Fragment {
    public static final String TAG = AppGroupListFragment.class.getSimpleName();
    /**
     * Callback run after the search fragment is shown; it stays null unless setOnSearchListener is
     * called.
     */
    private AppDevListFragment.OnSearchListener listener = null;
    /**
     * Created on the first search click and kept, so later clicks show the same instance instead
     * of adding a new one.
     */
    private Fragment searchDevice = null;
    private LinearLayout m_ll_below_setting = null;
    private LinearLayout m_ll_below_edit = null;
    private LinearLayout m_ll_below_exit = null;
    private ListView m_group_list = null;
    private GroupAdapter adapter;
    /**
     * Whatever list the host returns from getUsrListData; the adapter reads this field on every
     * getCount and getView call.
     */
    private ArrayList<Group> groupList;
    /**
     * Set in onActivityCreated; click and refresh handlers that fire before then would find it
     * null.
     */
    private AppMainSaler m_actParent = null;
    private IconTextView m_search = null;
    private IconTextView m_refresh = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    public static AppGroupListFragment newInstance(Bundle param) {
        Log.i(TAG, "newInstance(" + param + ")->Entry");
        AppGroupListFragment fragment = new AppGroupListFragment();
        fragment.setArguments(param);
        Log.i(TAG, "newInstance(" + param + ")->Exit");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_fragment_group_list, container, false);
        initWidget(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        m_actParent = (AppMainSaler) getActivity();
        initVal();
    }

    private void initVal() {
        /** 初始化设备列表数据 */
        groupList = ((AppMainSaler) getActivity()).getUsrListData();

        adapter = new GroupAdapter();

        m_group_list.setAdapter(adapter);

        // The row position is passed straight to toGroup, so it must match the index in the host's
        // group list.
        m_group_list.setOnItemClickListener((parent, view, position, id) -> {
            m_actParent.closeMenu(Gravity.START);
            m_actParent.toGroup(position);
        });
    }

    private void initWidget(View view) {
        m_ll_below_setting = (LinearLayout) view.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting);
        m_ll_below_edit = (LinearLayout) view.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit);
        m_ll_below_exit = (LinearLayout) view.findViewById(R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_exit);
        m_group_list = (ListView) view.findViewById(R.id.group_list);

        swipeRefreshLayout = view.findViewById(R.id.app_dev_list_linear_layout_middle);
        // A pull gesture only asks the host to refresh; nothing here clears the spinner, so that
        // is left to the host.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                m_actParent.refreshedGroupList();
            }
        });

        m_search = view.findViewById(R.id.app_items_imageButton_left);
        m_search.setText(R.string.actionbar_search);
        m_refresh = view.findViewById(R.id.app_items_imageButton_right);
        m_refresh.setText(R.string.actionbar_refresh);
        // The search button is bound and given a listener below, but it starts hidden.
        m_search.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.app_items_textView_title)).setText(R.string.str_app_main_device_list);

        m_search.setOnClickListener(m_OnClickListener);
        m_refresh.setOnClickListener(m_OnClickListener);
        m_ll_below_setting.setOnClickListener(m_OnClickListener);
        m_ll_below_edit.setOnClickListener(m_OnClickListener);
        m_ll_below_exit.setOnClickListener(m_OnClickListener);
    }


    public void setOnSearchListener(AppDevListFragment.OnSearchListener onSearchListener) {
        listener = onSearchListener;

    }

    /**
     * One listener is shared by all five buttons; procOnClickListener tells them apart by view id.
     */
    private View.OnClickListener m_OnClickListener = view -> procOnClickListener(view);

    private void procOnClickListener(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting:
                /** 设置按钮事件 */
                intent = new Intent(m_actParent, AppSettingItems.class);
                Bundle bundle = new Bundle();
                // The "from" value and the request code passed to toIntent are read by the
                // receiving screen and by the host, not here.
                bundle.putInt("from", 19);
                intent.putExtras(bundle);
                m_actParent.toIntent(intent, true, 1304, true);
                break;
            case R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit:
                /** 编辑按钮事件 */
                procOnClickBtnBarEdit();
                break;
            case R.id.app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_exit:
                /** 退出按钮事件 */
                m_actParent.toAppLogin();
                break;
            case R.id.app_items_imageButton_right:
                m_actParent.refreshedGroupList();
                break;
            case R.id.app_items_imageButton_left:
                // Each search click uses a new transaction that slides the search panel in from
                // the bottom.
                FragmentTransaction transaction = m_actParent.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_bottom, R.anim.stay_limo);
                if (this.searchDevice == null) {
                    Fragment searchDevice = AppDeviceSearchFragment.newInstance(null);
                    this.searchDevice = searchDevice;
                }
                // A fragment can be added only once, so the first click adds it into the left-menu
                // container and later clicks just show it; both paths hide the host's device
                // fragment.
                if (!this.searchDevice.isAdded()) {
                    transaction.hide(m_actParent.getDeviceFragment()).add(R.id.id_lv_left_menu, this.searchDevice);
                } else {
                    transaction.hide(m_actParent.getDeviceFragment()).show(this.searchDevice);
                }
                transaction.commit();
                // The listener fires after commit is requested, and commit runs asynchronously, so
                // the callback may run before the search fragment is actually displayed.
                if (listener != null) {
                    listener.listener();
                }
                break;
        }
    }


    /**
     * Returns null until the search button has been clicked at least once.
     */
    public Fragment getSearchFragment() {
        return searchDevice;
    }

    /**
     * Hands the current group list and the logged-in user name to the next screen. It opens
     * AppDealerGroupList when AppContext.power is 3 and AppDevManage otherwise.
     */
    private void procOnClickBtnBarEdit() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("devList", groupList);
        bundle.putString("usrId", m_actParent.m_app.m_cfg.login_szUsr);
        Intent intent = new Intent(m_actParent, AppContext.power == 3 ? AppDealerGroupList.class : AppDevManage.class);
        intent.putExtras(bundle);
        m_actParent.toIntent(intent, true, 1320, true);
    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list yields zero rows, so the ListView stays empty until data arrives.
            return groupList == null ? 0 : groupList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ExDevListAdapter.GroupHolder holder;
            /** 加载组视图 */
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.expandable_list_group_view, null);
                holder = new ExDevListAdapter.GroupHolder(view);
                view.setTag(holder);
            } else {
                holder = (ExDevListAdapter.GroupHolder) view.getTag();
            }
            holder.getImage().setText(getString(R.string.turn_right));
            holder.getTitle().setText(groupList.get(i).getJname());
            holder.getTotal().setText(groupList.get(i).getOnline_num() + "/" + groupList.get(i).getDnum());
            return view;
        }
    }



}
