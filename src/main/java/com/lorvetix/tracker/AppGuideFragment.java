/*
 * Shows one guide page, using the drawable id from its arguments as the background, and falls back
 * to guide_01 when no argument is given. Only the guide_04 page reveals a hint text and becomes
 * tappable; a tap opens AppMain with "from" set to 3.
 */
package com.lorvetix.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welveTo.AppBaseFragment;

public class AppGuideFragment extends AppBaseFragment
{
    public static final String IMAGE_DRAWBLE = "drawble";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // No view is created when there is no container to attach it to.
        if (null == container) return null;

        /** find&set */
        View v = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_guide_frag_each, container, false);
        setImage( (RelativeLayout)v.findViewById(R.id.app_guide_frag_each_relativeLayout) );
        return v;
    }

    private void setImage(RelativeLayout rl)
    {
        int iID = R.mipmap.guide_01;
        Bundle bd = getArguments();
        if (null != bd && bd.containsKey(IMAGE_DRAWBLE)) iID = bd.getInt(IMAGE_DRAWBLE);
        rl.setBackgroundResource(iID);

        if (R.mipmap.guide_04 == iID) {
            rl.findViewById(R.id.click_on_txt).setVisibility(View.VISIBLE);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoMain();
                }
            });
        }
    }

    private void gotoMain()
    {
        Intent intent = new Intent(getActivity(), AppMain.class);
        Bundle bd = new Bundle();
        bd.putInt("from", 3);
        intent.putExtras(bd);
        // The flag, request code and last flag are interpreted by the base class's toIntent.
        toIntent(intent, false, 1280, true);
    }
}
