/*
 * Text view that acts as a drop-down selector. Tapping it shows a list in a popup anchored below
 * it. Picking an item copies the item's text into the view, dismisses the popup and notifies an
 * optional listener. An inner view builds a stroked arrow drawable at the right of the text: a
 * downward V while closed and a rightward chevron while open, rebuilt at each change. The popup is
 * created on the first tap and reused after that, and its size is fixed at that moment.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvetix.tracker.R;

import java.util.Objects;

public class CustomSinnper extends TextView {

    private OnItemSeletedListener changListener;
    private Context mContext;
    protected PopupWindow popup = null;
    protected ListView mListView;
    private ArrowView arrow;
    /**
     * Popup height, wrap content by default, changed through the overridden setHeight.
     */
    private int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private CustomSinnper topButton;

    public CustomSinnper(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        topButton = this;
        initView(context);
    }

    private void initView(Context context) {
        arrow = new ArrowView(context, null, topButton);

        // The arrow goes in the right compound drawable slot. It has to be set again after each
        // spread or unSpread, because both build a new drawable.
        topButton.setCompoundDrawables(null, null, arrow.getDrawable(), null);
        topButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                initPopupWindow();
            }
        });
        mListView = new ListView(context);
        mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mListView.setBackgroundResource(R.drawable.shape_bg_listview);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setPadding(2, 2, 2, 2);
        mListView.setDivider(null);
        mListView.setOverScrollMode(OVER_SCROLL_NEVER);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adpaterView, View v, int position, long id) {
                try {

                    // Any failure here, such as a null item, is only logged; the popup still
                    // closes and the listener still fires.
                    Object obj = mListView.getAdapter().getItem(position);
                    topButton.setText(obj.toString());
                } catch (Exception e) {
                    Log.i("CustomSinnper", e.getClass() + "detail = " + e.getMessage());
                }
                popup.dismiss();
                if (null != changListener) {
                    changListener.onItemSeleted(adpaterView, v, position, id);
                }
            }
        });
    }

    public void setListViewBackground(int id) {
        mListView.setBackgroundResource(id);
    }

    @Override
    public void setHeight(int height) {
        // Overrides TextView.setHeight: the value sizes the popup, not this view. It only takes
        // effect if it is called before the first tap creates the popup.
        popupHeight = height;
    }

    protected void initPopupWindow() {
        if (null == popup) {
            popup = new PopupWindow(mContext);
            // The width is read once, on first show, so a later resize of this view does not
            // resize the popup.
            popup.setWidth(topButton.getWidth());
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setFocusable(false);
            popup.setHeight(popupHeight);
            popup.setOutsideTouchable(true);
            popup.setContentView(mListView);
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            // A dismissal by any route restores the closed arrow.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    arrow.unSpread();
                    topButton.setCompoundDrawables(null, null, arrow.getDrawable(), null);
                }
            });
        }
        arrow.spread();
        topButton.setCompoundDrawables(null, null, arrow.getDrawable(), null);
        // Shown 10 pixels below the bottom edge of the view.
        popup.showAsDropDown(topButton, 0, 10);
    }

    private void setTopText(ListAdapter adapter) {
        // An empty adapter shows the fixed placeholder text instead of an item.
        if (adapter.getCount() <= 0) {
            topButton.setText("select");
            return;
        }
        if (topButton.getText().toString().equals("")) {
            // Only an empty label is filled, so text chosen earlier survives a new adapter. The
            // first item must be a String, or the cast throws ClassCastException.
            String firstData = (String) adapter.getItem(0);
            topButton.setText(firstData);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        Objects.requireNonNull(mListView, "Listview null");
        mListView.setAdapter(adapter);
        setTopText(adapter);
    }

    public void setOnItemSeletedListener(OnItemSeletedListener listener) {
        changListener = listener;
    }

    public interface OnItemSeletedListener {
        void onItemSeleted(AdapterView<?> adapterView, View v, int position, long id);
    }

    protected final class ArrowView extends View {

        protected ShapeDrawable shape;
        private int height;
        private int width;

        /**
         * The anchor argument is not used. The constructor builds the closed arrow, so shape is
         * never null after construction.
         */
        public ArrowView(Context context, AttributeSet attrs, View anchor) {
            super(context, attrs);
            unSpread();
        }

        private void unSpread() {
            // Closed arrow: 16 by 10 dp, a V from both top corners to the bottom centre.
            width = dp2px(16);
            height = dp2px(10);
            Path path = new Path();
            path.moveTo(0, 0);
            path.lineTo(width / 2, height);
            path.lineTo(width, 0);

            shape = new ShapeDrawable(new PathShape(path, width, height));

            Paint paint = shape.getPaint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            shape.setBounds(0, 0, width, height);
        }

        private void spread() {
            // Open arrow: 10 by 16 dp, a chevron from both left corners to the right middle.
            width = dp2px(10);
            height = dp2px(16);
            Path path = new Path();
            path.moveTo(0, 0);
            path.lineTo(width, height / 2);
            path.lineTo(0, height);

            shape = new ShapeDrawable(new PathShape(path, width, height));
            Paint paint = shape.getPaint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            shape.setBounds(0, 0, width, height);
        }

        private int dp2px(int dp) {
            // Converts dp to pixels and truncates; for example, 16dp at density 2.75 gives 44.
            return (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                            getResources().getDisplayMetrics());
        }

        public void setColor(int color) {
            // Changes the colour of the current shape only; the next spread or unSpread makes it
            // black again.
            shape.getPaint().setColor(color);
        }

        protected Drawable getDrawable() {
            // The returned shape already had its bounds set when it was built, which
            // setCompoundDrawables needs in order to show it.
            Canvas g = new Canvas();
            shape.draw(g);
            onDraw(g);
            return shape;
        }
    }

}
