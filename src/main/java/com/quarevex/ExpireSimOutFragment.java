/*
 * Lists the SIM cards whose used data equals their total, read from sim_flow of the AllExDevice
 * parcelled under "timeExpired". parserBundle filters the cards, and init binds the rows or shows
 * expire_text when there are none. ExpireSimSoonFragment applies the opposite test.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.adapter.SimOutFragmentAdapter;
import com.lorvetix.tracker.ExpireRecord;
import com.lorvetix.tracker.R;
import com.util.AllExDevice;
import com.util.FlSim;

import java.util.ArrayList;
import java.util.List;

/**
 * 已过期的sim
 */
public class ExpireSimOutFragment extends Fragment {

    private AllExDevice allExDevice;
    //已过期的sim
    private List<FlSim> simList;
    private ExpireRecord expireRecord;

    private ListView devList;

    private SimOutFragmentAdapter simOutFragmentAdapter;
    private TextView devTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ex_sim_out_layout, container, false);
        parserBundle(getArguments());
        init(view);
        return view;
    }

    private void parserBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("timeExpired")) {
            allExDevice = bundle.getParcelable("timeExpired");
        }
        if (allExDevice.getSim_flow() != null && allExDevice.getSim_flow().size() > 0) {
            simList = new ArrayList<>();
            for (FlSim flSim : allExDevice.getSim_flow()) {
                // Only exact equality of the used and total values marks a card as used up; any
                // difference, including used above total, sends the card to the soon list.
                if (flSim.getUsedgprs().equals(flSim.getTotalgprs())) {
                    simList.add(flSim);
                }

            }
        }
    }

    private void init(View view) {
        expireRecord = (ExpireRecord) getActivity();
        devList = (ListView) view.findViewById(R.id.exdevout);
        devTitle = view.findViewById(R.id.expire_text);
        // The expire_text view serves as the empty message, and when it shows, no adapter is
        // bound.
        if (simList == null || simList.size() == 0) {
            devTitle.setVisibility(View.VISIBLE);
        } else {
            devTitle.setVisibility(View.GONE);
            simOutFragmentAdapter = new SimOutFragmentAdapter(expireRecord, simList);
            devList.setAdapter(simOutFragmentAdapter);
        }

    }

    public static ExpireSimOutFragment newInstance(Bundle bundle) {
        ExpireSimOutFragment expireSimOutFragment = new ExpireSimOutFragment();
        expireSimOutFragment.setArguments(bundle);
        return expireSimOutFragment;
    }
}
