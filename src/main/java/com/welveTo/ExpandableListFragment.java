package com.welveTo;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

/**
 * Fragment showing an ExpandableListView. The subclass's layout holds the list with the id
 * android.R.id.list; setListAdapter gives it its adapter.
 */
public class ExpandableListFragment extends Fragment {

    protected ExpandableListView mList = null;
    protected ExpandableListAdapter mAdapter = null;

    public ExpandableListView getExpandableListView() {
        if (mList == null && getView() != null)
            mList = (ExpandableListView) getView().findViewById(android.R.id.list);
        return mList;
    }

    public void setListAdapter(ExpandableListAdapter adapter) {
        mAdapter = adapter;
        ExpandableListView list = getExpandableListView();
        if (list != null)
            list.setAdapter(adapter);
    }
}
