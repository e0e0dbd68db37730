/*
 * Connects UnsoldDeviceFragment's bound fields and click handlers to views in an inflated layout,
 * and undoes that later. The constructor finds each required view by id, casts it to the field's
 * type, and routes clicks on select_all_group and cancel_bt to OnClickSelectAllGroup and
 * OnClickCancelBt through debouncing listeners. unbind nulls the six fields, detaches both
 * listeners and clears target, so only the first call succeeds.
 */
package com.quarevex;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvetix.tracker.R;
import com.widget.loadmore.RefreshLayout;

public class UnsoldDeviceFragment_ViewBinding implements Unbinder {
  private UnsoldDeviceFragment target;

  /**
   * Both views are held only so unbind can remove their listeners; cancel_bt has no field on the
   * fragment, leaving cancelBtView as its sole reference.
   */
  private View selectAllGroupView;

  private View cancelBtView;

  public UnsoldDeviceFragment_ViewBinding(final UnsoldDeviceFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from source or the view has another type; the quoted text names
    // the field in the error.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.listSell = Utils.findRequiredViewAsType(source, R.id.order_list, "field 'listSell'", ListView.class);
    // select_all_group serves as field and click target, so it is found once and reused for both.
    view = Utils.findRequiredView(source, R.id.select_all_group, "field 'select_all_group' and method 'OnClickSelectAllGroup'");
    target.select_all_group = Utils.castView(view, R.id.select_all_group, "field 'select_all_group'", RelativeLayout.class);
    selectAllGroupView = view;
    // Debouncing ignores clicks that arrive before the previous one is released, so a quick double
    // tap toggles select-all only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickSelectAllGroup();
      }
    });
    target.bottom_menu = Utils.findRequiredViewAsType(source, R.id.bottom_menu, "field 'bottom_menu'", RelativeLayout.class);
    target.select_all = Utils.findRequiredViewAsType(source, R.id.select, "field 'select_all'", ImageView.class);
    target.select_count = Utils.findRequiredViewAsType(source, R.id.select_count, "field 'select_count'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel_bt, "method 'OnClickCancelBt'");
    cancelBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickCancelBt();
      }
    });
  }

  @Override
  public void unbind() {
    UnsoldDeviceFragment target = this.target;
    // A repeated unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.listSell = null;
    target.select_all_group = null;
    target.bottom_menu = null;
    target.select_all = null;
    target.select_count = null;

    // Removing the listeners stops clicks from reaching a fragment whose fields are now null.
    selectAllGroupView.setOnClickListener(null);
    selectAllGroupView = null;
    cancelBtView.setOnClickListener(null);
    cancelBtView = null;
  }
}
