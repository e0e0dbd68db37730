/*
 * Shows the devices whose expiry day has not begun yet, the complement of the expired list, read
 * from the AllExDevice parcelled under "timeExpired" in the arguments. parserBundle filters the
 * devices, and init then binds the list or shows the expire_text view as the empty message.
 * newInstance attaches the arguments.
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

import com.adapter.DevSoonFragmentAdapter;
import com.lorvetix.tracker.ExpireRecord;
import com.lorvetix.tracker.R;
import com.util.AllExDevice;
import com.util.ExDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExpireDeviceSoonFragment extends Fragment {

    private AllExDevice allExDevice;
    //即将过期的设备
    private List<ExDevice> devExList;
    private ExpireRecord expireRecord;

    private ListView devList;

    private DevSoonFragmentAdapter devSoonFragmentAdapter;
    private TextView devTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ex_dev_soon_layout, container, false);
        parserBundle(getArguments());
        init(view);
        return view;
    }

    private void parserBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("timeExpired")) {
            allExDevice = (AllExDevice) bundle.getParcelable("timeExpired");
        }
        // Here too, "timeExpired" must be present whenever the arguments exist.
        if (allExDevice.getDevice_expire() != null && allExDevice.getDevice_expire().size() > 0) {
            devExList = new ArrayList<>();
            Date date = new Date();
            for (ExDevice dev : allExDevice.getDevice_expire()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date d = null;
                try {
                    d = sdf.parse(dev.getLimit());
                    // A limit of today parses to today's midnight, which has already passed, so
                    // that device goes to the expired list; this list keeps only later days.
                    if (!d.before(date)) {
                        devExList.add(dev);
                    }


                } catch (ParseException e) {
                    // Devices whose limit can't be parsed appear in neither list.
                    e.printStackTrace();
                }
            }

        }
    }

    private void init(View view) {
        expireRecord = (ExpireRecord) getActivity();
        devList = (ListView) view.findViewById(R.id.exdevsoon);
        devTitle = view.findViewById(R.id.expire_text);
        // Unlike the expired fragment, this one shows expire_text when the list is empty and hides
        // it when there are rows.
        if (devExList == null || devExList.size() == 0) {
            devTitle.setVisibility(View.VISIBLE);
        } else {
            devTitle.setVisibility(View.GONE);
            devSoonFragmentAdapter = new DevSoonFragmentAdapter(expireRecord, devExList);
            devList.setAdapter(devSoonFragmentAdapter);
        }

    }

    public static ExpireDeviceSoonFragment newInstance(Bundle bundle) {
        ExpireDeviceSoonFragment expireDeviceSoonFragment = new ExpireDeviceSoonFragment();
        expireDeviceSoonFragment.setArguments(bundle);
        return expireDeviceSoonFragment;
    }
}
