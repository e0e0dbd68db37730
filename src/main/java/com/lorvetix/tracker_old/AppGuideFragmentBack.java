/*
 * Final guide page used when AppGuide was not opened with "from" equal to 1. It reuses the
 * guide_04 image on the entry layout and relabels the entry button as a back button. Pressing that
 * button calls toExit with RESULT_OK, the same result AppGuide passes when back is pressed there.
 */
package com.lorvetix.tracker_old;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welveTo.AppBaseFragment;
import com.lorvetix.tracker.R;

public class AppGuideFragmentBack extends AppBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layoutView = null;
        // Without a container no view is inflated and null is returned.
        if (container == null) {
            return layoutView;
        }
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutView = vi.inflate(R.layout.app_guide_frag_entry, container, false);
        RelativeLayout rL = (RelativeLayout) layoutView.findViewById(R.id.app_guide_frag_entry_relativeLayout);
        rL.setBackgroundResource(R.drawable.guide_04);
        Button btn = (Button) layoutView.findViewById(R.id.button_entry_main);
        btn.setOnClickListener(m_OnClickListener);
        // The entry button keeps its layout and gets the back listener, but its text is replaced
        // by the global back string.
        btn.setText(R.string.str_global_back);
        return layoutView;
    }

    private View.OnClickListener m_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            back();
        }
    };

    private void back() {
        toExit(Activity.RESULT_OK, true);
    }
}
