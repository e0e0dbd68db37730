/*
 * Footer view whose text switches between "load more" and "loading" as RefreshHelper calls normal
 * and loading. Only the single-context constructor inflates the text view; the other constructors
 * leave tv1 null, so both label methods then do nothing.
 */
package com.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

public class XListViewFooter extends FrameLayout {
    private  TextView tv1;

    public XListViewFooter(Context context) {
        super(context);
        init();
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XListViewFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public XListViewFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(){
        // Inflates the platform's single-line list item layout with no parent, then adds it as
        // this frame's only child.
        tv1 = (TextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1,null);
        addView(tv1);
    }

    /**
     * 普通状态
     */
    public void normal(){
        if(tv1!=null){
            tv1.setText("load more");
        }
    }

    /**
     * 加载中状态
     */
    public void loading(){
        if(tv1!=null){
            tv1.setText("loading");
        }
    }
}
