/*
 * Feeds a list of Group objects into a list view, showing each group's getJname text in an
 * inflated row and reusing rows through a holder kept in the row's tag. setGroupData swaps the
 * backing list and asks the view to redraw.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvetix.tracker.R;
import com.util.Group;

import java.util.List;

public class SwipeAdapter extends BaseAdapter
{
    private Context 		m_context = null;
    private List<Group> m_usrGroup = null;
    /**
     * The list is kept by reference, and ctx is checked only after both fields are stored, so a
     * null ctx throws IllegalStateException from a half-built adapter.
     */
    public SwipeAdapter(Context ctx, List<Group> data)
    {
        m_context = ctx;
        m_usrGroup = data;

        if(null == ctx)
            throw new IllegalStateException("SwipeAdapter Context no null when new SwipeAdapter(Context ctx,List<trackerUsrGroup> data)");
    }

    @Override
    public int getCount()
    {
        return m_usrGroup.size();
    }

    @Override
    public Object getItem(int position)
    {
        return m_usrGroup.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are plain positions, so they shift whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder viewHolder;
        // A new row inflates the layout and caches its views in a holder set as the tag, and a
        // recycled row reads that holder back, so findViewById runs once per row view.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.swipe_list_group_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.m_rl_left = (RelativeLayout) convertView.findViewById(R.id.swipe_item_left);
            viewHolder.m_tvName = (TextView) convertView.findViewById(R.id.swipe_item_ll_details_textView_group_name);



            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.m_tvName.setText(m_usrGroup.get(position).getJname());
        return convertView;

    }

    /**
     * Only the reference changes; notifyDataSetChanged makes the view call getCount and getView
     * again against the new list.
     */
    public void setGroupData(List<Group> data){
        m_usrGroup = null;
        m_usrGroup = data;

        notifyDataSetChanged();
    }

    static class ViewHolder
    {
        public RelativeLayout m_rl_left;
        public TextView 	  m_tvName;
    }
}
