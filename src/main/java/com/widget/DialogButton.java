/*
 * Builds a choice dialog from a list of strings. It is either a full-width sheet at the bottom
 * with a slide animation or a centred box three quarters of the screen wide. Each option is a
 * TextView whose id is its index plus one. A shared click handler turns that id back into the
 * index, reports it with the caller's operation id and text, and then cancels the dialog; the
 * cancel button reports index -1. Every close goes through the cancel listener, which reports
 * whether an option was chosen since the last show. The context must be an Activity.
 */
package com.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvetix.tracker.R;

import java.util.List;

public class DialogButton {

    private Context context;// 上下文背景
    private Dialog dialog;// 对话框
    private OnItemClickListener itemClickListener;// 接口
    private TextView title;// 标题
    private int id;// 操作id
    private List<String> strings;// 集合
    private DisplayMetrics metrics = new DisplayMetrics();// 比例
    /**
     * show sets it to false and picking an option sets it to true, so IsNormalCancel can tell a
     * choice from a plain dismissal.
     */
    private boolean normalCancel = false;
    private IsNormalCancel isNormalCancel;
    /**
     * Index of the option drawn with a check mark; -1 means none.
     */
    private int curItem = -1;// 默认选中的项
    private boolean isCenter = false;// 是否居中,默认不居中

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (isNormalCancel != null) {
                isNormalCancel.onCancel(normalCancel);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                if (v.getId() == R.id.cancel) {
                    // Cancel reports position -1 with empty text and leaves normalCancel false.
                    itemClickListener.itemClick(id, -1, "");
                } else {
                    normalCancel = true;
                    // The view id is the index plus 1, so subtracting 1 gives the list position;
                    // for example, the third option has id 3 and reports position 2.
                    itemClickListener.itemClick(id, v.getId() - 1, strings.get(v.getId() - 1));
                }
            }
            // dismiss calls cancel, so the cancel listener also runs after a choice, with
            // normalCancel already true.
            dismiss();
        }
    };

    public DialogButton(Context context, List<String> strings) {
        Custor(context, strings);
    }

    public DialogButton(Context context, List<String> strings, int curItem) {
        // Must be set before Custor, because createContentView reads it while it builds the rows.
        this.curItem = curItem;
        Custor(context, strings);
    }

    public DialogButton(Context context, List<String> strings, boolean isCenter) {
        // isCenter chooses the layout, width and position during construction, so changing it
        // later has no effect.
        this.isCenter = isCenter;
        Custor(context, strings);
    }

    private void Custor(Context context, List<String> strings) {
        this.context = context;
        this.strings = strings;
        // Replaces the empty DisplayMetrics from the field initializer with the metrics of the
        // resources.
        this.metrics = context.getResources().getDisplayMetrics();// 手机分辨率
        createDialog();
    }

    // 创建对话框
    private void createDialog() {
        // windows样式
        dialog = new Dialog(this.context, R.style.transparentFrameWindowStyle);
        dialog.setContentView(createContentView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.navi_dialog_button);// 底部动画

        WindowManager.LayoutParams wmLayoutParams = window.getAttributes();// 获取对话框窗口的属性
        wmLayoutParams.x = 0;
        wmLayoutParams.y = isCenter ? 0 : metrics.heightPixels;
        // The centred width divides before it multiplies; for example, 1080 pixels gives 1080/4*3
        // = 810.
        wmLayoutParams.width = isCenter ? metrics.widthPixels / 4 * 3 : ViewGroup.LayoutParams.MATCH_PARENT;
        wmLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 调整dialog背景大小
        dialog.onWindowAttributesChanged(wmLayoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelListener);
    }

    public void setIsNormalCancel(IsNormalCancel isNormalCancel) {
        this.isNormalCancel = isNormalCancel;
    }

    /**
     * One flag controls both outside touches and the back key.
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        dialog.setCancelable(cancel);
    }

    public Boolean isShowing() {
        return dialog.isShowing();
    }

    // 创建View
    private View createContentView() {
        // The cast needs an Activity context; any other Context throws ClassCastException.
        View contentView = ((Activity) context).getLayoutInflater().inflate((isCenter ? R.layout.center_dialog_button : R.layout.navi_dialog_button), null);
        contentView.findViewById(R.id.cancel).setOnClickListener(clickListener);
        // 标题
        title = (TextView) contentView.findViewById(R.id.title);
        title.setText(R.string.str_global_please_select);
        LinearLayout navi_type = (LinearLayout) contentView.findViewById(R.id.navi_type);
        // A single option gets the bottom background and returns early, so curItem is ignored in
        // that case.
        if (strings.size() == 1) {
            TextView textView = creatTextView(strings.get(0), 0);
            textView.setBackgroundResource(R.drawable.navi_bottom_selector);
            navi_type.addView(textView);
            return contentView;
        }
        for (int i = 0; i < strings.size(); i++) {
            TextView textView = creatTextView(strings.get(i), i);
            // 设置样式
            if (!isCenter) {
                // Compares text, not index, so an earlier option equal to the last one also gets
                // the bottom background.
                if (strings.get(i).equals(strings.get(strings.size() - 1))) {
                    textView.setBackgroundResource(R.drawable.navi_bottom_selector);
                } else {
                    textView.setBackgroundResource(R.drawable.navi_center_selector);
                }
            }
            // The selected row is wrapped in a 46dp RelativeLayout. That layout takes the text's
            // background and adds a 22dp check mark to the right of the text.
            if (i == curItem) {
                // 背景
                RelativeLayout view = new RelativeLayout(context);
                // Pixels are density times dp plus 0.5, truncated; for example, 46dp at density 3
                // gives 138.5, which becomes 138.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (metrics.density * 46 + 0.5)));
                view.setBackgroundDrawable(textView.getBackground());
                textView.setBackgroundDrawable(null);
                // 内容
                // 文字
                RelativeLayout.LayoutParams text = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (metrics.density * 42 + 0.5));
                text.addRule(RelativeLayout.CENTER_IN_PARENT);
                textView.setLayoutParams(text);
                view.addView(textView);
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.mipmap.selected);
                RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams((int) (metrics.density * 22 + 0.5), (int) (metrics.density * 22 + 0.5));
                view.addView(imageView);
                // 图片 相对文字的位置
                imageLp.addRule(RelativeLayout.RIGHT_OF, i + 1);
                imageLp.addRule(RelativeLayout.CENTER_VERTICAL);
                imageLp.setMargins(20, 0, 0, 0);
                imageView.setLayoutParams(imageLp);
                navi_type.addView(view);
            } else {
                navi_type.addView(textView);
            }
        }
        return contentView;
    }

    // 创建TextView
    private TextView creatTextView(String text, int id) {
        TextView textView = new TextView(context);
        textView.setText(text);
        // 设置长宽
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (metrics.density * 46 + 0.5)));
        // 布局在View中的显示位置
        textView.setGravity(Gravity.CENTER);
        // 字体大小
        textView.setTextSize(18);
        // 字体颜色
        textView.setTextColor(Color.parseColor("#0a91d9"));
        textView.setId(id + 1);
        textView.setOnClickListener(clickListener);
        return textView;
    }

    // 取消
    public void dismiss() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    // 显示
    public void show() {
        if (dialog != null) {
            // Resetting here stops a choice from an earlier show from being reported again.
            normalCancel = false;
            dialog.show();
        }
    }

    public interface OnItemClickListener {

        // 点击事件
        void itemClick(int Id, int Position, Object object);
    }

    // 设置点击事件监听器
    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface IsNormalCancel {

        void onCancel(boolean normalCancel);
    }

    public void setTitle(String titleStr) {
        if (title != null) {
            title.setText(titleStr);
        }
    }

    public void setId(int id) {
        // This operation id is passed back as the first itemClick argument and is unrelated to any
        // view id. It is read at click time, so it can change between shows.
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
