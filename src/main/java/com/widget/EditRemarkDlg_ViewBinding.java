/*
 * Wires EditRemarkDlg's views and click handlers by looking them up under a root view, and undoes
 * that wiring in unbind(). The constructor fills the four view fields and attaches listeners that
 * forward the two button clicks to OnClockLeftBtn and OnClockRightBtn. unbind() nulls the fields
 * and removes the listeners, and it can run only once.
 */
package com.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvetix.tracker.R;

public class EditRemarkDlg_ViewBinding implements Unbinder {
  private EditRemarkDlg target;

  private View viewLeftBtn;
  private View viewRightBtn;

  public EditRemarkDlg_ViewBinding(EditRemarkDlg target) {
    // With no explicit root, views are searched from the window's decor view, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public EditRemarkDlg_ViewBinding(final EditRemarkDlg target, View source) {
    this.target = target;

    // The findRequired lookups throw with the given description if an id is missing or has the
    // wrong type, instead of leaving a field null.
    target.m_tvTitle = Utils.findRequiredViewAsType(source, R.id.dialogTitle, "field 'm_tvTitle'", TextView.class);
    View viewLeft = Utils.findRequiredView(source, R.id.dialogLeftBtn, "field 'm_tvLeft' and method 'OnClockLeftBtn'");
    target.m_tvLeft = Utils.castView(viewLeft, R.id.dialogLeftBtn, "field 'm_tvLeft'", TextView.class);
    // The button views are kept so that unbind() can detach their listeners.
    viewLeftBtn = viewLeft;
    // DebouncingOnClickListener drops a further click that arrives before the previous one is
    // cleared on the main thread. As a result, a fast double tap calls OnClockLeftBtn only once.
    viewLeft.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClockLeftBtn();
      }
    });
    View viewRight = Utils.findRequiredView(source, R.id.dialogRightBtn, "field 'm_tvRight' and method 'OnClockRightBtn'");
    target.m_tvRight = Utils.castView(viewRight, R.id.dialogRightBtn, "field 'm_tvRight'", TextView.class);
    viewRightBtn = viewRight;
    viewRight.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClockRightBtn();
      }
    });
    target.editRemark = Utils.findRequiredViewAsType(source, R.id.dialogEdit, "field 'editRemark'", EditText.class);
  }

  @Override
  public void unbind() {
    EditRemarkDlg target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_tvTitle = null;
    target.m_tvLeft = null;
    target.m_tvRight = null;
    target.editRemark = null;

    viewLeftBtn.setOnClickListener(null);
    viewLeftBtn = null;
    viewRightBtn.setOnClickListener(null);
    viewRightBtn = null;
  }
}
