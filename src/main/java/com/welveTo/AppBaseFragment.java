package com.welveTo;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lorvetix.tracker.R;

/**
 * 所有Fragment基类
 *
 */
public class AppBaseFragment extends Fragment {

    /**
     * 退出所在的Activity
     *
     * @param code      回传的Code
     * @param ifAnimate 是否启用动画
     */
    public void toExit(int code, boolean ifAnimate) {
        Activity act = getActivity();
        if (act == null)
            return;
        act.setResult(code);
        act.finish();
        if (ifAnimate)
            act.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 跳转页面
     *
     * @param intent    需要跳转的Intent
     * @param backflag  true: 等待回传(结果回到本Fragment的onActivityResult)，false: 跳转后结束所在的Activity
     * @param code      回传的Code
     * @param ifAnimate 是否启用动画
     */
    public void toIntent(Intent intent, boolean backflag, int code, boolean ifAnimate) {
        Activity act = getActivity();
        if (act == null)
            return;
        if (backflag)
            startActivityForResult(intent, code);
        else
            startActivity(intent);
        if (ifAnimate)
            act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        if (!backflag)
            act.finish();
    }
}
