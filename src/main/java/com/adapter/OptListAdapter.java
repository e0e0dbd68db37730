/*
 * Binds TabOptItem entries to rows holding a name label, an IconTextView icon and a divider, and
 * the isCh flag chooses between two layouts. Instances come only from the getInstance factories,
 * because the constructor is private. The four-argument factory also sets isText, which shrinks
 * the label text. hasIcon can only be set afterwards through setHasIcon, and it affects only the
 * layout used when isCh is false.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvetix.tracker.R;
import com.util.TabOptItem;
import com.widget.IconTextView;

import java.util.List;

/**
 * 远程命令栏adapter
 */
public class OptListAdapter extends BaseAdapter{
	private Context context;
	private List<TabOptItem> cmdItems;
	/**
	 * The factory fixes isCh, so a recycled view always matches the layout chosen when it was
	 * inflated.
	 */
	private boolean isCh = true;
	private boolean hasIcon = false;
	private OptListAdapter(){}
	private boolean isText=false;
	
	public static OptListAdapter getInstance(Context context,List<TabOptItem> cmdItems,boolean isCh) {
		OptListAdapter adapter=new OptListAdapter();
		adapter.context = context;
		adapter.cmdItems = cmdItems;
		adapter.isCh = isCh;
		return adapter;
	}
	
	public static OptListAdapter getInstance(Context context,List<TabOptItem> cmdItems,boolean isCh,boolean isText) {
		OptListAdapter adapter=new OptListAdapter();
		adapter.context = context;
		adapter.cmdItems = cmdItems;
		adapter.isCh = isCh;
		adapter.isText=isText;
		return adapter;
	}

	public boolean isHasIcon() {
		return hasIcon;
	}
	
	public boolean isText() {
		return isText;
	}

	public void setHasIcon(boolean hasIcon) {
		this.hasIcon = hasIcon;
	}

	@Override
	public int getCount() {
		return cmdItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OptHolder holder;
		TabOptItem item;
		if(null==convertView){
			if(isCh){
				convertView = LayoutInflater.from(context).inflate(R.layout.opt_list_item_ch, null);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.opt_list_item, null);
			}
			holder = new OptHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (OptHolder) convertView.getTag();
		}
			
		item = cmdItems.get(position);
		// The size is set only when isText is true; otherwise the label keeps the size from its
		// layout.
		if(isText()){
			holder.txt.setTextSize(12);
		}
		holder.txt.setText(item.getName());
		// With isCh, the icon is always shown and the divider always hidden. Otherwise the icon
		// text is written only when hasIcon is set, and the divider is hidden only on the last
		// row. Both divider cases are set explicitly because views are recycled.
		if(isCh){
			holder.icon.setText(item.getIcon());
			holder.divi.setVisibility(View.GONE);
		}else{
			if(isHasIcon()){
				holder.icon.setTextSize(18);
				holder.icon.setText(item.getIcon());
			}
			if(position==cmdItems.size()-1){
				holder.divi.setVisibility(View.GONE);
			}else{
				holder.divi.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	private class OptHolder{
		private View divi;
		private TextView txt;
		private IconTextView icon;
		public OptHolder(View itemView){
			txt = (TextView) itemView.findViewById(R.id.opt_list_item_txt);
			divi = itemView.findViewById(R.id.opt_list_item_divi);
			icon = (IconTextView) itemView.findViewById(R.id.opt_list_next_img);
		}
	}

}
