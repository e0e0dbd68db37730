/*
 * Connects AppOrderDetails's annotated fields and click handlers to views found under a source
 * view, and undoes it later. The one-argument constructor uses the activity window's decor view as
 * that source. Each required lookup fails with an error naming the field or method when the id is
 * missing or the view has the wrong type. Clicks go through DebouncingOnClickListener, which drops
 * rapid repeat clicks, and the four clickable views are kept so unbind can remove their listeners.
 */
package com.lorvetix.tracker;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.widget.loadmore.RefreshLayout;

public class AppOrderDetails_ViewBinding implements Unbinder {
    private AppOrderDetails target;

    /**
     * Held only so unbind can clear the listeners set on these views.
     */
    private View view2131296468;
    private View view2131296467;
    private View view2131296829;
    private View view2131297796;

    public AppOrderDetails_ViewBinding(AppOrderDetails target) {
        this(target, target.getWindow().getDecorView());
    }

    public AppOrderDetails_ViewBinding(final AppOrderDetails target, View source) {
        this.target = target;

        target.order_number = Utils.findRequiredViewAsType(source, R.id.order_number, "field 'order_number'", TextView.class);
        target.time_order = Utils.findRequiredViewAsType(source, R.id.time_order, "field 'time_order'", TextView.class);
        target.order_type = Utils.findRequiredViewAsType(source, R.id.order_type, "field 'order_type'", TextView.class);
        // cancel_bt is both a field and a click target, so it is looked up once as a plain View,
        // kept for unbind, then cast to TextView.
        View view = Utils.findRequiredView(source, R.id.cancel_bt, "field 'cancel_bt' and method 'OnClickCancelBt'");
        target.cancel_bt = Utils.castView(view, R.id.cancel_bt, "field 'cancel_bt'", TextView.class);
        view2131296829 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickCancelBt();
            }
        });
        target.select_count = Utils.findRequiredViewAsType(source, R.id.select_count, "field 'select_count'", TextView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'refreshLayout'", RefreshLayout.class);
        target.orderInfolist = Utils.findRequiredViewAsType(source, R.id.order_info, "field 'orderInfolist'", ListView.class);
        view = Utils.findRequiredView(source, R.id.select_all_group, "field 'select_all_group' and method 'OnClickSelectAllGroup'");
        target.select_all_group = Utils.castView(view, R.id.select_all_group, "field 'select_all_group'", RelativeLayout.class);
        view2131297796 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickSelectAllGroup();
            }
        });
        target.bottom_menu = Utils.findRequiredViewAsType(source, R.id.bottom_menu, "field 'bottom_menu'", RelativeLayout.class);
        target.select_all = Utils.findRequiredViewAsType(source, R.id.select, "field 'select_all'", ImageView.class);
        // The left and right action buttons only get click handlers; no field on the activity
        // holds them.
        view = Utils.findRequiredView(source, R.id.app_items_imageButton_left, "method 'OnClickLeft'");
        view2131296467 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickLeft();
            }
        });
        view = Utils.findRequiredView(source, R.id.app_items_imageButton_right, "method 'OnClickRight'");
        view2131296468 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickRight();
            }
        });
    }

    @Override
    public void unbind() {
        AppOrderDetails target = this.target;
        // A second unbind throws, since the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the views.
        target.order_number = null;
        target.time_order = null;
        target.order_type = null;
        target.cancel_bt = null;
        target.select_count = null;
        target.refreshLayout = null;
        target.orderInfolist = null;
        target.select_all_group = null;
        target.bottom_menu = null;
        target.select_all = null;

        // Listeners are removed as well, so these views no longer call back into the released
        // activity.
        view2131296829.setOnClickListener(null);
        view2131296829 = null;
        view2131297796.setOnClickListener(null);
        view2131297796 = null;
        view2131296467.setOnClickListener(null);
        view2131296467 = null;
        view2131296468.setOnClickListener(null);
        view2131296468 = null;
    }
}
