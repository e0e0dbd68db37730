/*
 * Shows a help screen of question-and-answer pairs in a list. The "Common" int extra picks the
 * set. The value 60 loads eight message-push pairs from string resources, while any other value,
 * or no extras at all, loads four common-problem pairs. The inner adapter reads problemList
 * directly for its count and its rows. The back button closes the screen with result code 1.
 */
package com.lorvetix.tracker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题
 */

public class ItemCommonProblem extends AppBaseActivity {
    private View.OnClickListener m_onClick = new View.OnClickListener() {
        public void onClick(View v) {
            procOnClick(v);
        }
    };

    private ListAdapter1 listAdapter = null;
    private List<problem> problemList = null; //问题列表
    private IconTextView iconTextView = null;
    private TextView text_view = null;
    private ListView listView = null;
    /**
     * Stays 0 when the extras are missing, which selects the common-problem set.
     */
    private int common;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_common_problem);
        // Must run before initWidget, which reads common to choose the list.
        parserBundle();
        initWidget();
        initVal();
    }

    private void parserBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so a bundle without "Common" also leads to
            // the common-problem set.
            common = bundle.getInt("Common");
        }
    }

    private void initWidget() {
        text_view = (TextView) findViewById(R.id.app_items_textView_title);
        text_view.setText(getString(R.string.str_app_setting_Userhelp));
        listView = (ListView) findViewById(R.id.problem_title_list);
        iconTextView = (IconTextView) findViewById(R.id.app_items_imageButton_left);
        iconTextView.setOnClickListener(m_onClick);
        // problemList is built after the adapter is created but before setAdapter, so the first
        // getCount already sees every item.
        listAdapter = new ListAdapter1();
        problemList = new ArrayList<>();
        // Only the exact value 60 selects the message-push set; every other value falls to the
        // else branch.
        if (common == 60) {
            problemList.add(new problem(getString(R.string.Message_push_title1), getString(R.string.Message_push_content1)));
            problemList.add(new problem(getString(R.string.Message_push_title2), getString(R.string.Message_push_content2)));
            problemList.add(new problem(getString(R.string.Message_push_title4), getString(R.string.Message_push_content4)));
            problemList.add(new problem(getString(R.string.Message_push_title5), getString(R.string.Message_push_content5)));
            problemList.add(new problem(getString(R.string.Message_push_title6), getString(R.string.Message_push_content6)));
            problemList.add(new problem(getString(R.string.Message_push_title7), getString(R.string.Message_push_content7)));
            problemList.add(new problem(getString(R.string.Message_push_title8), getString(R.string.Message_push_content8)));
            problemList.add(new problem(getString(R.string.Message_push_title9), getString(R.string.Message_push_content9)));
        } else {
            problemList.add(new problem(getString(R.string.Common_problem_title1), getString(R.string.Common_problem_content1)));
            problemList.add(new problem(getString(R.string.Common_problem_title2), getString(R.string.Common_problem_content2)));
            problemList.add(new problem(getString(R.string.Common_problem_title3), getString(R.string.Common_problem_content3)));
            problemList.add(new problem(getString(R.string.Common_problem_title4), getString(R.string.Common_problem_content4)));
        }
        listView.setAdapter(listAdapter);

    }

    private void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.app_items_imageButton_left:
                toExit(1, null, true);
                break;
        }
    }

    private void initVal() {

    }

    // listView 适配器
    private class ListAdapter1 extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            // Returns no item object; getView reads problemList by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public int getCount() {
            // A null list counts as zero rows.
            return (problemList == null ? 0 : problemList.size());
        }

        /**
         * Holds the title and content views, found once for each inflated row.
         */
        class ViewHolder {
            private View divi;
            private TextView titleText;
            private TextView contentText;

            ViewHolder(View v) {
                titleText = v.findViewById(R.id.title);
                contentText = v.findViewById(R.id.content);

            }
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder vh;
            View v = convertView;
            // A row is inflated only when no recycled view is given. A recycled view brings its
            // ViewHolder through the tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                v = LayoutInflater.from(ItemCommonProblem.this).inflate(R.layout.app_dev_call_item, null);
                vh = new ViewHolder(v);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }
            // position indexes problemList directly, which holds because getCount reports that
            // same list's size.
            vh.titleText.setText(problemList.get(position).getTitle());
            vh.contentText.setText(problemList.get(position).getContent());
            return v;
        }
    }

    private class problem {
        private String title, content;

        public problem(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public problem() {
            // The no-argument constructor starts both fields as empty strings rather than null.
            this.title = "";
            this.content = "";
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
