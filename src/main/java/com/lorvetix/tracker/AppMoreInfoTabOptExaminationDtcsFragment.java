/*
 * Shows the fault codes for one examination tab, or an empty-state panel when there are none.
 * newInstance stores the caller's bundle as the fragment arguments, and onCreateView reads "tabId"
 * from them and asks the hosting AppMoreInfoTabOptExamination activity for that tab's Dtc list.
 * The view then shows either the list or the panel. A null list leaves the panel's image and text
 * as the layout defines them. An empty list replaces them with the "no fault" image and string.
 * The fragment needs that activity as host and needs arguments set, otherwise creating the view
 * throws.
 */
package com.lorvetix.tracker;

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
import com.util.Dtc;

import java.util.List;

public class AppMoreInfoTabOptExaminationDtcsFragment extends AppBaseFragment {
	// data set
	private List<Dtc> m_data = null;

	// widget
	private ListView m_lv = null;
	private LinearLayout m_llEmpty = null;

	// private - context
	private AppMoreInfoTabOptExamination m_actParent = null;
	private Bundle m_bundle = null;

	// private - global
	private static final String TAG = AppMoreInfoTabOptExaminationDtcsFragment.class.getSimpleName();

	// factory
	public static AppMoreInfoTabOptExaminationDtcsFragment newInstance(Bundle params) {
		AppMoreInfoTabOptExaminationDtcsFragment instance = new AppMoreInfoTabOptExaminationDtcsFragment();
		instance.setArguments(params);
		return instance;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated() -> Entry");
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated() -> Exit");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		String szMsg = String.format("%s() -> ", "onCreateView");

		Log.i(TAG, szMsg + "Entry");

		// With no container to attach to, the fragment returns no view and skips all the setup
		// below.
		if (null == viewGroup)
			return null;

		// The cast throws ClassCastException when any other activity hosts this fragment, so only
		// the null case reaches this message.
		if (null == (m_actParent = (AppMoreInfoTabOptExamination) getActivity())) {
			szMsg = String.format("Parent's Activity null in [%s]", TAG);
			throw new IllegalStateException(szMsg);
		}

		// Arguments exist only when the fragment was built through newInstance or given them some
		// other way.
		if (null == (m_bundle = getArguments())) {
			szMsg = String.format("getArguments() null in [%s]", TAG);
			throw new IllegalStateException(szMsg);
		}

		int iTabId = m_bundle.getInt("tabId");
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.app_more_info_tab_opt_sub_examination_fragment, viewGroup, false);

		m_lv = (ListView) rootView.findViewById(R.id.app_more_info_tab_opt_sub_examination_fragment_list);
		m_llEmpty = (LinearLayout) rootView.findViewById(R.id.app_more_info_tab_opt_sub_examination_fragment_empty_ll);

		m_data = m_actParent.getDtcData(iTabId);

		// A null list and an empty list both hide the list, but only the empty case below changes
		// the panel's image and text.
		if (null == m_data) {
			m_lv.setVisibility(View.GONE);
			m_llEmpty.setVisibility(View.VISIBLE);
		} else {
			if (0 == m_data.size()) {
				m_lv.setVisibility(View.GONE);
				m_llEmpty.setVisibility(View.VISIBLE);

				ImageView ivImg = (ImageView) rootView
						.findViewById(R.id.app_more_info_tab_opt_sub_examination_fragment_empty_ll_imageView);
				TextView tvTitle = (TextView) rootView
						.findViewById(R.id.app_more_info_tab_opt_sub_examination_fragment_empty_ll_textView);

				ivImg.setImageResource(R.mipmap.dev_examination_dtcs_none);
				tvTitle.setText(R.string.str_app_opt_examination_has_none_fault);
			} else {
				m_llEmpty.setVisibility(View.GONE);
				m_lv.setVisibility(View.VISIBLE);
				// Removes the separator lines between rows.
				m_lv.setDivider(null);
				m_lv.setBackgroundColor(getResources().getColor(R.color.right_bg));

				m_lv.setAdapter(new ExaminationDtcsAdapter(m_actParent, m_data));
			}
		}

		Log.i(TAG, szMsg + "Exit");
		return rootView;
	}
}
