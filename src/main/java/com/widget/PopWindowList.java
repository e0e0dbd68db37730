package com.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Drop-down list in a PopupWindow. The selected row is highlighted; a tap reports the row index
 * to the ItemClick, makes it the selected one and closes the window.
 */
public class PopWindowList extends PopupWindow {

    private int mSelected;
    private ArrayAdapter<String> mAdapter;

    private PopWindowList(final Builder builder) {
        super(builder.context);
        mSelected = builder.selected;
        ListView list = new ListView(builder.context);
        mAdapter = new ArrayAdapter<String>(builder.context, android.R.layout.simple_list_item_1, builder.list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextColor(position == mSelected ? Color.rgb(0x1E, 0x90, 0xFF) : Color.DKGRAY);
                return tv;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            mSelected = position;
            dismiss();
            if (builder.iClick != null)
                builder.iClick.click(position);
        });
        setContentView(list);
        setWidth(builder.size[0]);
        setHeight(builder.size[1]);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * 以selected为选中项显示在anchor下方
     */
    public void showAsDropDown(int selected, View anchor, int xoff, int yoff) {
        mSelected = selected;
        mAdapter.notifyDataSetChanged();
        showAsDropDown(anchor, xoff, yoff);
    }

    public static class Builder {

        public interface ItemClick {
            void click(int position);
        }

        private Context context;
        private String[] list = new String[0];
        private int[] size = {ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT};
        private ItemClick iClick;
        private int selected = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setList(String[] list) {
            this.list = list;
            return this;
        }

        /**
         * @param size {宽, 高}，像素
         */
        public Builder setSize(int[] size) {
            this.size = size;
            return this;
        }

        public Builder setIClick(ItemClick iClick) {
            this.iClick = iClick;
            return this;
        }

        public Builder setSeleted(int selected) {
            this.selected = selected;
            return this;
        }

        public PopWindowList create() {
            return new PopWindowList(this);
        }
    }
}
