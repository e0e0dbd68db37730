/*
 * Shows the paged order list of the hosting AppOrderManagement and opens an order's details when
 * it is tapped. initWidget requests page 1 with 20 rows. Every page that RefreshHelper requests
 * later goes through the same callback, which fills the adapter and passes the rows to the helper.
 * Results from the detail screen either reload the current page or replace the list with a
 * filtered one.
 */
package com.quarevex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.adapter.OrderAdapter;
import com.lorvetix.tracker.AppOrderDetails;
import com.lorvetix.tracker.AppOrderManagement;
import com.lorvetix.tracker.R;
import com.misarex.MyCallback;
import com.util.Order;
import com.widget.loadmore.RefreshHelper;
import com.widget.loadmore.RefreshLayout;
import com.widget.loadmore.XListViewFooter;

import java.util.List;

public class OrderAllFragment extends Fragment {

    private final String TAG = this.getClass().getName();
    private AppOrderManagement appOrderManagement;
    private ListView orderlist;
    private RefreshLayout refreshLayout;
    private OrderAdapter orderAdapter;
    private RefreshHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_all_fragment, container, false);
        parseBundle(getArguments());
        initWidget(view);
        return view;
    }

    /**
     * Empty: the fragment reads nothing from its arguments.
     */
    private void parseBundle(Bundle arguments) {

    }

    public static OrderAllFragment newInstance(Bundle bundle) {
        OrderAllFragment orderAllFragment = new OrderAllFragment();
        orderAllFragment.setArguments(bundle);
        return orderAllFragment;
    }

    private void initWidget(View view) {
        appOrderManagement = (AppOrderManagement) getActivity();
        // The host activity must be an AppOrderManagement; it fetches the data and is also passed
        // to the adapter, the footer and the helper.
        appOrderManagement.GetListData(myCallback, 1, 20);
        orderlist = (ListView) view.findViewById(R.id.order_list);
        orderlist.setOnItemClickListener(onItemClickListener);
        orderAdapter = new OrderAdapter(appOrderManagement);
        orderlist.setAdapter(orderAdapter);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.loadingLayout);
        // clearData empties the adapter and setData does nothing, so only myCallback fills in
        // rows.
        helper = new RefreshHelper(refreshLayout, new XListViewFooter(appOrderManagement), appOrderManagement, orderlist, new Handler(), new RefreshHelper.OnGetListViewDataInterface() {

            @Override
            public void getDataList(int page) {
                appOrderManagement.GetListData(myCallback, page, 20);
            }

            @Override
            public void setData() {

            }

            @Override
            public void clearData() {
                refresh();
            }
        });
    }

    /**
     * Clears the helper's state, then fetches its current page again through the same getDataList
     * hook that paging uses.
     */
    public void UpdateList() {
        helper.clareData();
        helper.getOnGetListViewDataInterface().getDataList(helper.getCuurentPage());
    }

    private void refresh() {
        orderAdapter.clearList();
    }

    /**
     * 点击订单，打开订单详情
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(appOrderManagement, AppOrderDetails.class);
            Order order = (Order) orderAdapter.getItem(position);
            intent.putExtra("ORDER_INFO", order);
            // 12297 is the request code that onActivityResult checks to route the details screen's
            // result.
            appOrderManagement.toIntent(intent, true, 12297, true);
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 12297:
                onActivityResultOrders(resultCode, data);
                break;
            case 12291:
                onActivityResultUpdate(resultCode);
                break;
            default:
                break;
        }
    }

    private void onActivityResultUpdate(int resultCode) {
        switch (resultCode) {
            // Only result 8196 triggers a reload; any other result leaves the list as it is.
            case 8196:
                UpdateList();
                break;

            default:
                break;
        }
    }

    private void onActivityResultOrders(int resultCode, Intent data) {
        // Requires a non-null result intent; if there are no extras, nothing changes.
        Bundle extras = data.getExtras();
        if (extras == null)
            return;
        // Result 8197 with an ORDER_INFO list replaces the rows with that list.
        if (resultCode == 8197) {
            if (extras.containsKey("ORDER_INFO")) {
                List<Order> orders = extras.getParcelableArrayList("ORDER_INFO");
                UpdateList(orders);
            }
        }
    }

    /**
     * 显示过滤后的订单
     */
    public void UpdateList(List<Order> orders) {
        // Returns early if called before initWidget has run, while helper is still null.
        if (null == helper)
            return;
        helper.clareData();
        orderAdapter.setOrderList(orders);
        // An empty list still clears the rows, but laterHandle is skipped.
        if (orders.size() > 0)
            helper.laterHandle(orders);
    }

    private MyCallback myCallback = new MyCallback() {
        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(String TAG, Object obj) {
            List<Order> orders;
            // Filtered replies and plain list replies are handled the same way; replies with other
            // tags are ignored, and so are failures.
            switch (TAG) {
                case "filt_http":
                case "order_list_http":
                    orders = (List<Order>) obj;
                    orderAdapter.setOrderList(orders);
                    if (orders.size() > 0)
                        helper.laterHandle(orders);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(String TAG, Object obj) {

        }

    };
}
