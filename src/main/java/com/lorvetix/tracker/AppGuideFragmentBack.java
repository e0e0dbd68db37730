/*
 * Shows the final page of the six-page guide, a pagec6 background with a button labeled with the
 * global back string. Tapping the button finishes the host through toExit with RESULT_OK. No view
 * is created without a container.
 */
package com.lorvetix.tracker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welveTo.AppBaseFragment;

public class AppGuideFragmentBack extends AppBaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (null == container) return null;

        View v = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_guide_frag_entry, container, false);
        ((RelativeLayout)v.findViewById(R.id.app_guide_frag_entry_relativeLayout)).setBackgroundResource(R.mipmap.pagec6);
        Button btn = (Button)v.findViewById(R.id.button_entry_main);
        btn.setOnClickListener(m_OnClickListener);
        btn.setText(R.string.str_global_back);

        return v;
    }

    /**
     * Kept as a field so one listener instance is bound to the button each time the view is
     * created.
     */
    private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            back();
        }
    };

    private void back()
    {
        toExit(Activity.RESULT_OK, true);
    }
}
