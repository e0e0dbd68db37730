/*
 * Lists the SIM cards whose total data differs from their used data, the counterpart of the
 * used-up list, read from sim_flow of the AllExDevice parcelled under "timeExpired". parserBundle
 * filters the cards, and init binds the rows or shows expire_text when the list is empty.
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

import com.adapter.SimSoonFragmentAdapter;
import com.lorvetix.tracker.ExpireRecord;
import com.lorvetix.tracker.R;
import com.util.AllExDevice;
import com.util.FlSim;

import java.util.ArrayList;
import java.util.List;

/**
 * 即将过期的sim
 */
public class ExpireSimSoonFragment extends Fragment {

    private AllExDevice allExDevice;
    //即将过期的sim
    private List<FlSim> simList;
    private ExpireRecord expireRecord;

    private ListView devList;

    private SimSoonFragmentAdapter simSoonFragmentAdapter;
    private TextView devTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ex_sim_soon_layout, container, false);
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
        // Requires "timeExpired" whenever the arguments exist, since allExDevice is read here
        // without a check.
        if (allExDevice.getSim_flow() != null && allExDevice.getSim_flow().size() > 0) {
            simList = new ArrayList<>();
            for (FlSim flSim : allExDevice.getSim_flow()) {
                // Any difference counts, so a card whose used data is above its total also appears
                // here rather than in the used-up list.
                if (!flSim.getTotalgprs().equals(flSim.getUsedgprs())) {
                    simList.add(flSim);
                }

            }
        }
    }

    private void init(View view) {
        expireRecord = (ExpireRecord) getActivity();
        devList = (ListView) view.findViewById(R.id.exdevout);
        devTitle = view.findViewById(R.id.expire_text);
        // Empty and null lists both show expire_text and bind no adapter, so on first creation the
        // list view has no adapter.
        if (simList == null || simList.size() == 0) {
            devTitle.setVisibility(View.VISIBLE);
        } else {
            devTitle.setVisibility(View.GONE);
            simSoonFragmentAdapter = new SimSoonFragmentAdapter(expireRecord, simList);
            devList.setAdapter(simSoonFragmentAdapter);
        }

    }

    public static ExpireSimSoonFragment newInstance(Bundle bundle) {
        ExpireSimSoonFragment expireSimSoonFragment = new ExpireSimSoonFragment();
        expireSimSoonFragment.setArguments(bundle);
        return expireSimSoonFragment;
    }
}
