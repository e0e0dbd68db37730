package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvetix.tracker.R;
import com.util.Dtc;

import java.util.List;

/**
 * Read-only adapter for the fault codes of one examination tab: code, category and description.
 */
public class ExaminationDtcsAdapter extends BaseAdapter {
    private Context context;
    private List<Dtc> dtcs;

    public ExaminationDtcsAdapter(Context context, List<Dtc> dtcs) {
        this.context = context;
        this.dtcs = dtcs;
    }

    @Override
    public int getCount() {
        return dtcs.size();
    }

    @Override
    public Object getItem(int position) {
        return dtcs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.examination_dtcs_item, null);
            holder = new ViewHolder();
            holder.key = (TextView) convertView.findViewById(R.id.examination_dtcs_item_key);
            holder.ctg = (TextView) convertView.findViewById(R.id.examination_dtcs_item_ctg);
            holder.dscr = (TextView) convertView.findViewById(R.id.examination_dtcs_item_dscr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Dtc dtc = dtcs.get(position);
        holder.key.setText(dtc.m_szKey);
        holder.ctg.setText(dtc.m_szCtg);
        holder.dscr.setText(dtc.m_szDscr);
        return convertView;
    }

    class ViewHolder {
        TextView key, ctg, dscr;
    }
}
