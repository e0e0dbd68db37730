/*
 * Builds a dialog that shows an optional title over a list of strings, and reports which row was
 * tapped. Callers chain the Builder setters, then call create(). create() converts the stored dp
 * values to pixels, stacks the title, a separator and a ListView in a vertical LinearLayout, and
 * sizes the window to full width. The inner adapter reads the Builder's strings and padding_dp
 * fields directly, so it sees the pixel padding that create() computed. Tapping a row dismisses
 * the dialog before the listener receives the row index.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvetix.tracker.R;

public class DialogListView extends Dialog {

    public DialogListView(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        // Any exception thrown while showing the window is caught and dropped, so show() never
        // throws to its caller.
        try {
            super.show();
        } catch (Exception ex) {

        }
    }
    /**
     * The setters only store values, so their order does not matter; nothing is built until
     * create() runs.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String[] strings;
        private OnclickCallBackListener itemClickListener;
        /**
         * Row and title padding, in dp until create() runs and in pixels afterwards.
         */
        private int padding_dp = 12;
        /**
         * List height in dp, applied only when there are more than three items.
         */
        private int height = 200;

        private class SimpleAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                // The row count comes straight from the Builder's array, so the array must be set
                // before the list is shown.
                return strings.length;
            }

            /**
             * getItem and getItemId carry no data, so a row is identified only by its position.
             */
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
                TextView tv;
                // Only newly created rows are styled. A recycled convertView is already a styled
                // TextView and only gets its text replaced below.
                if (convertView == null) {
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT);
                    tv = new TextView(context);
                    tv.setLayoutParams(lp);
                    tv.setBackgroundResource(R.color.white);
                    tv.setTextColor(context.getResources().getColor(R.color.black));
                    // The right padding stays zero. padding_dp is already in pixels here, because
                    // rows are built only after create() converts it.
                    tv.setPadding(padding_dp, padding_dp, 0, padding_dp);
                    tv.setTextSize(16);
                    tv.setSingleLine();
                    tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    convertView = tv;
                }
                else {
                    tv = (TextView)convertView;
                }
                tv.setText(strings[position]);
                return convertView;
            }
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setContent(String[] strings) {
            this.strings = strings;
            return this;
        }

        public Builder setPadding(int dp) {
            this.padding_dp = dp;
            return this;
        }

        public Builder setListener(OnclickCallBackListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public DialogListView create() {
            final DialogListView dialog = new DialogListView(context, R.style.Dialog);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Rounds dp to the nearest pixel. For example, 12 dp at density 2.0 gives 24.5, cast
            // to 24, and at density 1.5 gives 18.5, cast to 18.
            padding_dp = (int)(padding_dp * dm.density + 0.5);
            LinearLayout ll = new LinearLayout(context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setLayoutParams(llp);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            // Without a title, neither the title text nor the separator line is added, and the
            // list starts at the top.
            if (this.title != null) {
                TextView tv = new TextView(context);
                tv.setLayoutParams(lp);
                tv.setBackgroundResource(R.color.ivory_white);
                tv.setPadding(padding_dp, padding_dp, 0, padding_dp);
                tv.setTextSize(18);
                tv.setTextColor(context.getResources().getColor(R.color.pale_blue));
                tv.setText(this.title);
                ll.addView(tv);

                View line = new View(context);
                lp.height = 2;
                line.setLayoutParams(lp);
                line.setBackgroundResource(R.color.actionbar_color);
                ll.addView(line);
            }
            // An empty array adds no list, which leaves only the title if one was set.
            if (this.strings.length > 0) {
                ListView listView = new ListView(context);
                // With up to three rows the list wraps its content. From four rows it gets a fixed
                // height and scrolls; for example, height 200 at density 3.0 becomes (int)600.5 =
                // 600 px.
                if (this.strings.length > 3)
                {
                    lp.height = (int)(this.height * dm.density + 0.5);
                }
                else
                {
                    lp.height = AbsListView.LayoutParams.WRAP_CONTENT;
                }
                listView.setLayoutParams(lp);
                listView.setDivider(context.getResources().getDrawable(R.drawable.drawwble_gray));
                listView.setDividerHeight(2);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The dialog is dismissed before the callback runs. The callback gets only
                        // the position, which indexes the strings array.
                        dialog.dismiss();
                        itemClickListener.onClickCallBack(position);
                    }
                });
                listView.setAdapter(new SimpleAdapter());
                ll.addView(listView);
            }
            dialog.setContentView(ll);
            // The window attributes are changed after setContentView, so the dialog spans the
            // screen width and is only as tall as its content.
            WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
            dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.onWindowAttributesChanged(dialogParams);
            return dialog;
        }
    }

    public interface OnclickCallBackListener {
        void onClickCallBack(int position);
    }
}
