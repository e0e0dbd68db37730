package com.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout that also loads more: when its list is scrolled to the last row, it goes
 * into the loading state and calls the OnLoadListener; setLoading(false) ends that state.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading = false;
    private boolean isAtEnd = false;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置需要监听滚动的列表
     */
    public void setChildView(ListView listView) {
        mListView = listView;
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // only on arriving at the end, so one scroll asks for one page
                boolean atEnd = visibleItemCount < totalItemCount
                        && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (atEnd && !isAtEnd)
                    loadMore();
                isAtEnd = atEnd;
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    private void loadMore() {
        if (isLoading || isRefreshing() || mOnLoadListener == null)
            return;
        setLoading(true);
        mOnLoadListener.onLoad();
    }
}
