/*
 * Shows one full-screen guide image chosen by a fragment argument, and on the guide_04 image
 * reveals a tap hint and turns the whole page into a link that opens AppMain with "from" set to 3.
 */
package com.lorvetix.tracker_old;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welveTo.AppBaseFragment;
import com.lorvetix.tracker.R;

public class AppGuideFragment extends AppBaseFragment {

    public static final String IMAGE_DRAWBLE = "drawble";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layoutView = null;
        // With no parent container nothing is inflated and the fragment returns no view.
        if (container == null) {
            return layoutView;
        }
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutView = vi.inflate(R.layout.app_guide_frag_each, container, false);
        RelativeLayout rL = (RelativeLayout) layoutView.findViewById(R.id.app_guide_frag_each_relativeLayout);
        setImage(rL);
        return layoutView;
    }

    private void setImage(RelativeLayout rL) {
        Bundle bundle = getArguments();
        // Falls back to guide_01 when the fragment was created without arguments or without the
        // IMAGE_DRAWBLE key.
        int imgRes = R.drawable.guide_01;
        if (null != bundle && bundle.containsKey(IMAGE_DRAWBLE)) {
            imgRes = bundle.getInt(IMAGE_DRAWBLE);
        }
        rL.setBackgroundResource(imgRes);
        // Only guide_04 gets the click hint and listener; the other images are display-only.
        if (R.drawable.guide_04 == imgRes) {
            rL.findViewById(R.id.click_on_txt).setVisibility(View.VISIBLE);
            rL.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoMain();
                }
            });
        }
    }

    private void gotoMain() {
        Intent intent = new Intent(getActivity(), AppMain.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 3);
        intent.putExtras(bundle);
        toIntent(intent, false, 1280, true);
    }

}
