/*
 * Connects a RefreshLayout and a ListView with a paging footer, turning pull-to-refresh and
 * load-more gestures into page-numbered requests on OnGetListViewDataInterface. Refresh resets the
 * page to 1 and reloads after a 2000 ms delay on the given Handler, while load-more increments the
 * page. The caller must pass each fetched page back into laterHandle, which uses its size to
 * decide whether more pages exist and re-enables load-more.
 */
package com.widget.loadmore;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import java.util.List;

public class RefreshHelper<T> {
    /**
     * Page number passed to getDataList; starts at 1 and is reset to 1 by refresh and clareData.
     */
    private int cuurentPage = 1;
    private int mCurrentPageCount = 0;
    /**
     * Cleared once a page comes back short or empty, which stops further load-more requests.
     */
    private boolean isLoadMore = true;
    /**
     * Set when a refresh starts and cleared only in laterHandle, so load-more is ignored until the
     * refreshed data arrives.
     */
    private boolean isRefresh = false;
    private OnGetListViewDataInterface onGetListViewDataInterface = null;

    private RefreshLayout refreshLayout;
    private XListViewFooter footerView;
    private Context mContext;
    private ListView mListView;
    private Handler handler;

    public RefreshHelper(RefreshLayout refreshLayout,
                         XListViewFooter footerView,
                         Context context,
                         ListView listView,
                         Handler handler,
                         OnGetListViewDataInterface onGetListViewDataInterface){
        this.refreshLayout = refreshLayout;
        this.footerView = footerView;
        this.mContext = context;
        this.onGetListViewDataInterface = onGetListViewDataInterface;
        this.mListView = listView;
        this.handler = handler;
        init();
    }

    private void init(){
        refreshLayout.setChildView(mListView);
        // Guard keeps the footer from being added twice to the same ListView.
        if (mListView.getFooterViewsCount() == 0)
            mListView.addFooterView(footerView);

        //设置下拉刷新的监听器
        refreshLayout.setOnRefreshListener(() -> {
            isRefresh = true;
            refreshLayout.setRefreshing(true);
            // The spinner is hidden before the counter is reset and page 1 is requested.
            handler.postDelayed(() -> {
                refreshLayout.setRefreshing(false);

                cuurentPage = 1;
                onGetListViewDataInterface.clearData();
                onGetListViewDataInterface.getDataList(cuurentPage);
            }, 2000);
        });


        //设置加载更多的监听器
        refreshLayout.setOnLoadListener(() -> {
            if (isLoadMore && !isRefresh) {
                // The layout's loading flag is dropped at once; progress is shown through the
                // footer text instead.
                refreshLayout.setLoading(false);
                footerView.loading();
                cuurentPage++;
                onGetListViewDataInterface.getDataList(cuurentPage);
            }else{
                refreshLayout.setLoading(false);
            }
        });
    }

    //处理Code-data关系
    public void laterHandle(List<T> mList) {
        if (mList != null) {
            mCurrentPageCount = mList.size();
            if (mCurrentPageCount > 0) {
                // Exactly 20 items counts as a full page that may have a successor: 20 keeps the
                // footer in the "load more" state, 7 removes it and ends paging.
                if (mCurrentPageCount == 20) {
                    isLoadMore = true;
                    if (mListView.getFooterViewsCount() == 0)
                        mListView.addFooterView(footerView);
                    footerView.normal();
                } else {
                    isLoadMore = false;
                    mListView.removeFooterView(footerView);
                }
                onGetListViewDataInterface.setData();
                isRefresh = false;
            }

            // An empty first page hides both list and layout; an empty later page only removes the
            // footer.
            if (mCurrentPageCount == 0 && cuurentPage == 1) {
                isLoadMore = false;
                mListView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
            }
            if (mCurrentPageCount == 0 && cuurentPage > 1) {
                isLoadMore = false;
                mListView.removeFooterView(footerView);
            }
        } else {
            isLoadMore = false;
            mListView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        }
        // Reset on every path, including null and empty results.
        isRefresh = false;
    }

    public void setCuurentPage(int cuurentPage) {
        this.cuurentPage = cuurentPage;
    }


    public int getCuurentPage() {
        return cuurentPage;
    }

    //清除缓存数据和页码
    public void clareData() {
        cuurentPage = 1;
        onGetListViewDataInterface.clearData();
    }

    public OnGetListViewDataInterface getOnGetListViewDataInterface() {
        return onGetListViewDataInterface;
    }

    public void setOnGetListViewDataInterface(OnGetListViewDataInterface onGetListViewDataInterface) {
        this.onGetListViewDataInterface = onGetListViewDataInterface;
    }

    //处理请求data-数据监听
    public interface OnGetListViewDataInterface {
        void getDataList(int page);//根据页码去请求生成code-data关系

        void setData();//解析时更新界面显示

        void clearData();//下拉刷新的时候清除数据
    }


}
