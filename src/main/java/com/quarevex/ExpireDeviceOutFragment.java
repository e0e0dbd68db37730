/*
 * Shows the devices whose expiry date has passed, taken from the AllExDevice parcelled under
 * "timeExpired" in the fragment arguments. onCreateView filters the devices in parserBundle, and
 * init then binds them to the list view or shows the empty message. newInstance is how callers
 * attach the arguments.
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

import com.adapter.DevOutFragmentAdapter;
import com.lorvetix.tracker.ExpireRecord;
import com.lorvetix.tracker.R;
import com.util.AllExDevice;
import com.util.ExDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExpireDeviceOutFragment extends Fragment {

    private AllExDevice allExDevice;
    //已过期的设备
    private List<ExDevice> devExList = new ArrayList<>();
    private ExpireRecord expireRecord;

    private ListView devList;

    private DevOutFragmentAdapter devOutFragmentAdapter;
    private TextView devTitle;
    private TextView dev_null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ex_dev_out_layout, container, false);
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
        // Requires the arguments, when present, to carry "timeExpired", because allExDevice is
        // read here without a check.
        if (allExDevice.getDevice_expire() != null && allExDevice.getDevice_expire().size() > 0) {
            devExList = new ArrayList<>();
            Date date = new Date();
            for (ExDevice dev : allExDevice.getDevice_expire()) {
                // A limit parses to midnight at the start of that day, so a device whose limit is
                // today already counts as expired once the day has begun, while a limit of
                // tomorrow does not.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date d = null;
                try {
                    d = sdf.parse(dev.getLimit());
                    if (d.before(date)) {
                        devExList.add(dev);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }
        }
    }


    private void init(View view) {
        expireRecord = (ExpireRecord) getActivity();
        devList = (ListView) view.findViewById(R.id.exdevout);
        dev_null = view.findViewById(R.id.expire_text_null);
        devTitle = view.findViewById(R.id.expire_text);
        // The title shows only when there are rows, and the expire_text_null message only when
        // there are none.
        if (devExList == null || devExList.size() == 0) {
            devTitle.setVisibility(View.GONE);
            dev_null.setVisibility(View.VISIBLE);
        } else {
            devTitle.setVisibility(View.VISIBLE);
            dev_null.setVisibility(View.GONE);
            // The hosting activity must be an ExpireRecord; it is passed to the adapter together
            // with the filtered list.
            devOutFragmentAdapter = new DevOutFragmentAdapter(expireRecord, devExList);
            devList.setAdapter(devOutFragmentAdapter);
        }

    }

    public static ExpireDeviceOutFragment newInstance(Bundle bundle) {
        ExpireDeviceOutFragment expireDeviceOutFragment = new ExpireDeviceOutFragment();
        expireDeviceOutFragment.setArguments(bundle);
        return expireDeviceOutFragment;
    }
}
