/*
 * Shows the list of Dtc entries for one tab of the hosting AppMoreInfoTabOptExamination activity.
 * newInstance stores the caller's bundle as the fragment arguments. onCreateView reads "tabId"
 * from them, asks the parent activity for that tab's list through getDtcData, and shows either the
 * list or an empty-state layout depending on whether the list is null, empty or filled. The
 * fragment keeps no data of its own beyond references it caches during onCreateView.
 */
package com.lorvetix.tracker_old;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.ExaminationDtcsAdapter;
import com.welveTo.AppBaseFragment;
import com.lorvetix.tracker.R;
import com.util.Dtc;

import java.util.List;

public class AppMoreInfoTabOptExaminationDtcsFragment extends AppBaseFragment{
	private static final String TAG = AppMoreInfoTabOptExaminationDtcsFragment.class.getSimpleName();
	private List<Dtc> m_data = null;
	private ListView m_lv = null;
	private LinearLayout m_llEmpty = null;
	private AppMoreInfoTabOptExamination m_actParent = null;
	private Bundle m_bundle = null;
	
	/**
	 * The bundle should hold an int under "tabId"; onCreateView throws if there are no arguments,
	 * and Bundle.getInt returns 0 when the key is absent.
	 */
	public static AppMoreInfoTabOptExaminationDtcsFragment newInstance(Bundle bundle){
		AppMoreInfoTabOptExaminationDtcsFragment frag = new AppMoreInfoTabOptExaminationDtcsFragment();
		frag.setArguments(bundle);
		return frag;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int iFun;
		View layoutView;
		
		Log.i(TAG, "onCreateView() -> Entry");
		
		layoutView = null;
		// Without a container nothing is inflated and null is returned, so no views or data are
		// cached.
		if(null == container){
			return layoutView;
		}
		
		// The cast throws ClassCastException under any other activity type, because the parent
		// must provide getDtcData.
		m_actParent = (AppMoreInfoTabOptExamination) getActivity();
		if(null == m_actParent){
			throw new IllegalStateException("Parent's Activity null in [" + TAG + "]");
		}
		m_bundle = getArguments();
		if (null == m_bundle) {
			throw new IllegalStateException("getArguments() null in [" + TAG + "]");
		}
		iFun = m_bundle.getInt("tabId");
		
		layoutView = inflater.inflate(R.layout.app_more_info_tab_opt_sub_examination_fragment, container, false);

		m_lv = (ListView)layoutView.findViewById(R.id.app_more_info_tab_opt_sub_examination_fragment_list);
		m_llEmpty = (LinearLayout)layoutView.findViewById(R.id.app_more_info_tab_opt_sub_examination_fragment_empty_ll);
		
		m_data = m_actParent.getDtcData(iFun);
		// A null list shows the empty layout with whatever icon and text it was inflated with.
		if(null == m_data){
			m_lv.setVisibility(View.GONE);
			m_llEmpty.setVisibility(View.VISIBLE);
		}else if(0 == m_data.size()){
			m_lv.setVisibility(View.GONE);
			m_llEmpty.setVisibility(View.VISIBLE);
			
			ImageView emptyIcon = (ImageView)layoutView.findViewById(R.id.app_more_info_tab_opt_sub_examination_fragment_empty_ll_imageView);
			TextView emptyText = (TextView)layoutView.findViewById(R.id.app_more_info_tab_opt_sub_examination_fragment_empty_ll_textView);
			emptyIcon.setImageResource(R.drawable.dev_examination_dtcs_none);
			emptyText.setText(R.string.str_app_opt_examination_has_none_fault);
		}else{
			m_llEmpty.setVisibility(View.GONE);
			m_lv.setVisibility(View.VISIBLE);
			
			// For a filled list, dividers are removed and the background is set before the adapter
			// gets the activity as context and this same list.
			m_lv.setDivider(null);
			m_lv.setBackgroundColor(getResources().getColor(R.color.right_bg));
			m_lv.setAdapter(new ExaminationDtcsAdapter(m_actParent, m_data));
		}
		
		
		Log.i(TAG, "onCreateView() -> Exit");
		
		return layoutView;
    }
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated() -> Entry");
	    super.onActivityCreated(savedInstanceState);
	    Log.i(TAG, "onActivityCreated() -> Exit");
	}

}
