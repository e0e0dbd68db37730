/*
 * Base activity that the app's screens extend. On creation it colours the status bar, registers
 * itself with the application object and builds a network helper; it unregisters itself in both
 * finish and onDestroy. It provides navigation helpers that start or finish activities with
 * optional slide animations, and dialog helpers built on a custom dialog, a system alert, or
 * activity-based dialogs that first close any instance still open. One loading dialog is held in a
 * single field shared by the show, update, query and dismiss methods. Dismissing clears that
 * field, so the next show builds a new dialog.
 */
package com.welveTo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanvovia.EditOneLineDlg;
import com.lorvetix.tracker.AppContext;
import com.lorvetix.tracker.R;
import com.util.Device;
import com.util.Group;
import com.util.netConnect;
import com.widget.CustomDialog;
import com.widget.CustomLoadingDialog;
import com.widget.FileLoading;

import java.util.ArrayList;

/**
 * 所有Activity集成类
 *
 */
public class AppBaseFragmentActivity extends FragmentActivity {
    /**
     * Both fields stay null until onCreate assigns them, so anything using them must run after
     * onCreate.
     */
    public netConnect m_net = null;            // 网络连接模块
    public AppContext m_app = null;            // 应用程序上下文

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exist only from API 21, so older
        // devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps
            // the reported insets constant, so layouts must leave room for the bar themselves.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // getResources here goes through the override below, which resets the configuration
            // before the colour is read.
            window.setStatusBarColor(getResources().getColor(R.color.actionbar_color));
        }
        // The cast requires the manifest's application class to be AppContext, otherwise it throws
        // ClassCastException.
        m_app = (AppContext) getApplication();
        // The activity is registered here and unregistered in finish() and in onDestroy(), so an
        // activity that never goes through finish() is still unregistered.
        m_app.addActivity(this);

        m_net = new netConnect(this);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void finish() {
        // The activity is removed before super.finish, and onDestroy passes the same activity to
        // removeActivity again.
        m_app.removeActivity(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before destruction so its window is not left attached to
        // a destroyed activity.
        loadingDialogDismiss();
        m_app.removeActivity(this);
        super.onDestroy();
    }


    /**
     * 退出
     *
     * @param code      回传的Code
     * @param ifAnimate 是否启用动画
     */
    public void toExit(int code, boolean ifAnimate) {
        // The result must be set before finish to be delivered, and overridePendingTransition must
        // come right after finish to replace the default exit animation.
        this.setResult(code);
        this.finish();
        if (ifAnimate)
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 退出
     *
     * @param code      回传的Code
     * @param it        回传的Intent
     * @param ifAnimate 是否启用动画
     */
    public void toExit(int code, Intent it, boolean ifAnimate) {
        this.setResult(code, it);
        this.finish();
        if (ifAnimate)
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 跳转页面
     *
     * @param Intent    需要跳转的Intent
     * @param backflag  是否需要返回值：true回传(Activity B --> A --> finish A , back into B) ，false跳转(Activity B-->A-->finish B-->A)
     * @param code      回传的Code
     * @param ifAnimate 是否启用动画
     */
    public void toIntent(Intent Intent, boolean backflag, int code, boolean ifAnimate) {
        // With backflag true this activity stays and the result returns to onActivityResult with
        // the given code. With false the code is unused and this activity finishes after starting
        // the new one.
        if (backflag) {//回传
            startActivityForResult(Intent, code);
            if (ifAnimate)
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {//跳转
            startActivity(Intent);
            if (ifAnimate)
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            this.finish();
        }
    }

    /**
     * 错误提示框
     *
     * @param msg 信息主体
     */
    public void showErrDlg(String msg) {
        // Id 0, an empty title, the default OK button and no listener.
        this.showDlg(0, "", msg, null, null);
    }

    /**
     * 错误提示框
     *
     * @param id       ID
     * @param msg      信息主题
     * @param listener 事件监听器
     */
    public void showErrDlg(int id, String msg, DialogInterface.OnClickListener listener) {
        this.showDlg(id, "", msg, listener, null);
    }

    /**
     * 提示框
     *
     * @param msg 信息主体
     */
    public void showTipDlg(String msg) {
        this.showDlg(0, this.getString(R.string.tips_title), msg, null, null);
    }

    /**
     * 错误提示框
     *
     * @param id       ID
     * @param msg      信息主体
     * @param listener 事件监听器
     * @param btnTxt   按钮文本
     */
    public void showDlg(int id, String msg, DialogInterface.OnClickListener listener, String btnTxt) {
        this.showDlg(id, this.getString(R.string.tips_title), msg, listener, btnTxt);
    }

    // 文件正在加载中对话框
    public void showFileloading(String title, String text) {

        // FileLoading reads its title and text from the extras "devDialogTitle" and
        // "devDialogText", so these keys must match there.
        Intent intent = new Intent(this, FileLoading.class);
        Bundle bu_devText = new Bundle();
        bu_devText.putString("devDialogTitle", title);
        bu_devText.putString("devDialogText", text);
        intent.putExtras(bu_devText);

        // Only one FileLoading screen is kept. The instance reachable through its static
        // m_instance is finished before the new one starts.
        if (FileLoading.m_instance != null) {//是否已经有FileLoading实例存在
            FileLoading.m_instance.finish();
        }
        startActivity(intent);
    }

    /**
     * 错误提示框
     *
     * @param id       ID
     * @param title    标题
     * @param msg      信息主体
     * @param listener 事件监听器
     * @param btnTxt   按钮文本
     */
    public void showDlg(int id, String title, String msg, DialogInterface.OnClickListener listener, String btnTxt) {
        Log.i("showDlg", "entry...");
        // The OK label is set first and replaced only by a non-empty btnTxt; for example null or
        // "" keeps the OK string. Back and outside touches cannot close this dialog, so its button
        // is the only way out.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.str_msg_dlg_btn_ok, listener);
        if (btnTxt != null && !"".equals(btnTxt))
            builder.setPositiveButton(btnTxt, listener);

        CustomDialog createDialog = builder.create();
        createDialog.setCancelable(false);
        createDialog.setId(id);
        createDialog.setCanceledOnTouchOutside(false);
        createDialog.show();
    }

    /**
     * 确认框
     *
     * @param id       ID
     * @param title    标题
     * @param msg      信息主体
     * @param listener 事件监听器
     * @param btnTxt   按钮文本
     */
    public void showConfirmDlg(int id, String title, String msg, DialogInterface.OnClickListener listener, String... btnTxt) {
        // Buttons default to OK and Cancel. btnTxt[0] relabels the positive button, and each later
        // entry relabels the negative button in turn, so the last one wins. For example
        // ("Yes","No","Later") gives Yes and Later. Both buttons share one listener, which tells
        // them apart by the button argument. Unlike showDlg, setCancelable is not called here.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.str_msg_dlg_btn_ok, listener);
        builder.setNegativeButton(R.string.str_msg_dlg_btn_cancel, listener);

        if (btnTxt != null) {
            for (int i = 0; i < btnTxt.length; i++) {
                if (i == 0) {
                    builder.setPositiveButton(btnTxt[i], listener);
                } else {
                    builder.setNegativeButton(btnTxt[i], listener);
                }
            }
        }

        CustomDialog createDialog = builder.create();
        createDialog.setId(id);
        createDialog.setCanceledOnTouchOutside(false);
        createDialog.show();
    }


    // 系统级提示框
    public void show_Overall_situationDlg(String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);//false不可用反面按返回
        dialog.setPositiveButton(R.string.str_msg_dlg_btn_ok, listener);
        AlertDialog show = dialog.create();
        // The system-alert window type draws above other windows, which the platform only allows
        // when the app holds the overlay permission.
        show.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);//表示级别足够高，可以拦截事件
        show.show();
    }

    //编辑框，确认框
    //可用此种方式的的对话框，都用，Activity来实现
    public void launchEditOneLineDlg(Context mContext, String dialog_title, String tip_title, String hint, String details, String cancel, String finish) {
        // mContext only builds the Intent. startActivityForResult runs on this activity, so the
        // result comes back here with request code 1322, which onActivityResult must match.
        Intent intent = new Intent(mContext, EditOneLineDlg.class);
        Bundle bundle = new Bundle();
        bundle.putString("editOneDlgTitle", dialog_title);
        bundle.putString("editOneDlgTip", tip_title);
        bundle.putString("editOneDlgHint", hint);
        bundle.putString("editOneDlgDetails", details);
        bundle.putString("editOneDlgLeft", cancel);
        bundle.putString("editOneDlgRight", finish);
        intent.putExtras(bundle);
        // Any EditOneLineDlg still open is finished first, so at most one edit dialog is kept
        // through its static m_instance.
        if (EditOneLineDlg.m_instance != null) {//是否已经有editdlg实例存在
            EditOneLineDlg.m_instance.finish();
        }
        startActivityForResult(intent, 1322);
    }

    /**
     * 确认框
     *
     * @param id       ID
     * @param title    信息主体
     * @param listener 事件监听器
     * @param btnTxt   按钮文本
     */
    public void showConfirmDlg(int id, String title, DialogInterface.OnClickListener listener, String... btnTxt) {
        // The second parameter, named title, becomes the message body, and the title is always the
        // tips string. The varargs array is passed through unchanged.
        this.showConfirmDlg(id, this.getString(R.string.tips_title), title, listener, btnTxt);
    }

    /**
     * The single loading dialog shared by every loading method. It is null before the first show
     * and again after loadingDialogDismiss.
     */
    private CustomLoadingDialog m_loadingDialog = null;

    public void loadingDialogShow(String msg, boolean ifDimissAble) {
        // The dialog object is reused, so a dismiss or cancel listener set by another overload
        // stays attached until loadingDialogDismiss drops the object.
        if (m_loadingDialog == null) {
            m_loadingDialog = new CustomLoadingDialog(this);
        }
        // A dialog already showing is dismissed so it can be shown again with the new text and
        // cancel flag. IllegalArgumentException, thrown when its window is no longer attached, is
        // only logged.
        if (m_loadingDialog.isShowing()) {
            try {
                m_loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        m_loadingDialog.setLoadText(msg);
        m_loadingDialog.setCancelable(ifDimissAble);
        m_loadingDialog.setCanceledOnTouchOutside(false);
        // Showing is skipped while the activity is finishing, because the window is about to go
        // away.
        if (!this.isFinishing())
            m_loadingDialog.show();
    }

    public boolean isloadingDialogShow() {
        // Returns false when no dialog exists, whether none was created yet or
        // loadingDialogDismiss cleared it.
        if (m_loadingDialog != null)
            return m_loadingDialog.isShowing();
        else
            return false;
    }

    public void loadingDialogShow(String msg, boolean ifDimissAble, DialogInterface.OnDismissListener listener) {
        if (m_loadingDialog == null) {
            m_loadingDialog = new CustomLoadingDialog(this);
        }
        if (m_loadingDialog.isShowing()) {
            // The old dismiss listener is removed before this internal dismiss so it does not fire
            // for a restart, and the new listener is attached afterwards.
            m_loadingDialog.setOnDismissListener(null);
            try {
                m_loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        m_loadingDialog.setLoadText(msg);
        m_loadingDialog.setCancelable(ifDimissAble);
        m_loadingDialog.setOnDismissListener(listener);
        if (!this.isFinishing())
            m_loadingDialog.show();
    }

    public void loadingDialogShow(String msg, boolean ifDimissAble, DialogInterface.OnCancelListener listener) {
        if (m_loadingDialog == null) {
            m_loadingDialog = new CustomLoadingDialog(this);
        }
        // The dismiss listener is cleared even when nothing is showing. The dismiss below does not
        // trigger the old cancel listener, because cancel listeners fire only on cancellation.
        m_loadingDialog.setOnDismissListener(null);
        if (m_loadingDialog.isShowing()) {
            try {
                m_loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        m_loadingDialog.setLoadText(msg);
        m_loadingDialog.setCancelable(ifDimissAble);
        m_loadingDialog.setOnCancelListener(listener);
        if (!this.isFinishing())
            m_loadingDialog.show();
    }

    protected void setCancelDialog() {
        // Requires a loading dialog to exist, that is, a show call since the last dismiss.
        m_loadingDialog.setCancelable(true);
    }

    public boolean loadingDialogInShowing() {
        if (m_loadingDialog == null)
            return false;
        return m_loadingDialog.isShowing();
    }

    public void loadingDialogUpdate(String msg) {
        // Changes the text in place without dismissing; it has no effect when no dialog exists.
        if (m_loadingDialog != null)
            m_loadingDialog.setLoadText(msg);
    }

    public void loadingDialogDismiss() {
        if (m_loadingDialog != null) {
            try {
                m_loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // The reference is dropped even if dismiss failed. The next show therefore builds a new
        // dialog with no leftover listeners.
        m_loadingDialog = null;
    }

    /**
     * 关闭菜单
     *
     * @param msgId
     */
    public void closeMenu(int msgId) {

    }

    /**
     * 搜索设备
     *
     * @param device
     */
    public void searchDevice(Device device) {
    }

    /**
     * Returns null here, so callers must handle null unless a subclass overrides it.
     */
    public Fragment getDeviceFragment() {
        return null;
    }


    /**
     * Returns null here, so callers must handle null unless a subclass overrides it.
     */
    public ArrayList<Group> getUsrListData() {
        return null;
    }


    public int dp2px(int dps) {
        // The result is scaled by screen density and then truncated. For example, 16 dp at density
        // 2.0 gives 32 px, and 15 dp at density 1.5 gives 22.5, which becomes 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
    }

    public int getDevIconImage(String devIcon, boolean devOnline) {
        int image_icon = R.mipmap.icon0;
        // devIcon must be a decimal integer string, otherwise parsing throws
        // NumberFormatException. Codes 1 to 8 pick iconN or off_iconN by the online flag, and any
        // other number, such as 0 or 12, falls to icon0 or off_icon0. The starting value set above
        // is always overwritten by the switch.
        int icon = Integer.valueOf(devIcon);
        switch (icon) {
            case 1:
                image_icon = devOnline ? R.mipmap.icon1 : R.mipmap.off_icon1;
                break;
            case 2:
                image_icon = devOnline ? R.mipmap.icon2 : R.mipmap.off_icon2;
                break;
            case 3:
                image_icon = devOnline ? R.mipmap.icon3 : R.mipmap.off_icon3;
                break;
            case 4:
                image_icon = devOnline ? R.mipmap.icon4 : R.mipmap.off_icon4;
                break;
            case 5:
                image_icon = devOnline ? R.mipmap.icon5 : R.mipmap.off_icon5;
                break;
            case 6:
                image_icon = devOnline ? R.mipmap.icon6 : R.mipmap.off_icon6;
                break;
            case 7:
                image_icon = devOnline ? R.mipmap.icon7 : R.mipmap.off_icon7;
                break;
            case 8:
                image_icon = devOnline ? R.mipmap.icon8 : R.mipmap.off_icon8;
                break;
            default:
                image_icon = devOnline ? R.mipmap.icon0 : R.mipmap.off_icon0;
        }
        return image_icon;
    }
}
