package com.widget.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows slide left to show the menu made by the SwipeMenuCreator. A tap on a menu
 * item reports (row position in the adapter, menu, item index) and closes the row; touching
 * anywhere else closes an open row.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mStartScroll;
    private Row mTouchRow, mOpenRow;
    private boolean isSwiping, isVertical, isSkipping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                isSwiping = isVertical = isSkipping = false;
                int pos = pointToPosition((int) mDownX, (int) mDownY);
                View v = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
                mTouchRow = v instanceof Row ? (Row) v : null;
                if (mOpenRow != null && (mOpenRow != mTouchRow || mDownX < mOpenRow.getWidth() - mOpenRow.menuWidth)) {
                    // 先收起已打开的菜单，本次手势不再往下传
                    mOpenRow.smoothScrollTo(0);
                    mOpenRow = null;
                    isSkipping = true;
                    return true;
                }
                mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isSkipping)
                    return true;
                float dx = mDownX - ev.getX();
                float dy = ev.getY() - mDownY;
                if (!isSwiping && !isVertical && mTouchRow != null && mTouchRow.menuWidth > 0) {
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        isSwiping = true;
                        mTouchRow.cancelScroll();
                        getParent().requestDisallowInterceptTouchEvent(true);
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(dy) > mTouchSlop) {
                        isVertical = true;
                    }
                }
                if (isSwiping) {
                    int x = (int) (mStartScroll + dx);
                    mTouchRow.scrollTo(Math.max(0, Math.min(mTouchRow.menuWidth, x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isSkipping)
                    return true;
                if (isSwiping) {
                    boolean open = mTouchRow.getScrollX() > mTouchRow.menuWidth / 2;
                    mTouchRow.smoothScrollTo(open ? mTouchRow.menuWidth : 0);
                    mOpenRow = open ? mTouchRow : null;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A row: the adapter's view, with the menu laid out just right of it.
     */
    private class Row extends ViewGroup {
        final SwipeMenu menu = new SwipeMenu();
        int menuWidth = 0;
        int position;

        Row(View content) {
            super(SwipeMenuListView.this.getContext());
            addView(content);
            if (mMenuCreator != null)
                mMenuCreator.create(menu);
            LinearLayout menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                View itemView = item.createView();
                final int index = i;
                itemView.setOnClickListener(iv -> {
                    smoothScrollTo(0);
                    mOpenRow = null;
                    if (mOnMenuItemClickListener != null)
                        mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(menuView);
        }

        void setContent(View content) {
            if (getChildAt(0) != content) {
                removeViewAt(0);
                addView(content, 0);
            }
        }

        private ValueAnimator animator;

        void smoothScrollTo(int x) {
            cancelScroll();
            animator = ValueAnimator.ofInt(getScrollX(), x);
            animator.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
            animator.setDuration(200).start();
        }

        private void cancelScroll() {
            if (animator != null)
                animator.cancel();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View content = getChildAt(0);
            int w = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            int hSpec = lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
            int h = content.getMeasuredHeight();
            getChildAt(1).measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            getChildAt(0).layout(0, 0, w, b - t);
            getChildAt(1).layout(w, 0, w + menuWidth, b - t);
        }
    }

    /**
     * Wraps the caller's adapter so that each of its views sits in a Row.
     */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : null;
            View content = mAdapter.getView(position, row == null ? null : row.getChildAt(0), parent);
            if (row == null) {
                row = new Row(content);
            } else {
                row.setContent(content);
                row.cancelScroll();
                row.scrollTo(0, 0);
                if (mOpenRow == row)
                    mOpenRow = null;
            }
            row.position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
