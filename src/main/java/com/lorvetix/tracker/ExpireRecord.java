package com.lorvetix.tracker;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.adapter.MyPagerAdapter;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.quarevex.ExpireDeviceOutFragment;
import com.quarevex.ExpireDeviceSoonFragment;
import com.quarevex.ExpireSimOutFragment;
import com.quarevex.ExpireSimSoonFragment;
import com.util.AllExDevice;
import com.welveTo.AppBaseFragmentActivity;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for all_expire_info and shows it on four pages kept in step with a four-button
 * RadioGroup: expired devices, devices about to expire, SIMs with no data left, SIMs with data
 * left. Each page gets the whole reply as the "timeExpired" parcelable and picks its own rows.
 */
public class ExpireRecord extends AppBaseFragmentActivity {

	public static final String TAG = "ExpireRecord";
	private IconTextView imageLeft;
	private TextView act_title;
	private RadioGroup expire_tabs;
	private ViewPager expire_pager;
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expire_record_layout);
		// Sets the "read_key" flag to false every time this screen is created.
		readed();
		initWidget();
		initVal();
	}

	private void readed() {
		((AppContext)getApplicationContext()).setBoolVal4Key("read_key", false);
	}

	private void initWidget() {
		imageLeft = (IconTextView) findViewById(R.id.app_items_imageButton_left);
		findViewById(R.id.app_items_imageButton_right).setVisibility(View.GONE);
		act_title = (TextView) findViewById(R.id.app_items_textView_title);
		expire_tabs = (RadioGroup) findViewById(R.id.expire_tabs);
		expire_pager = (ViewPager) findViewById(R.id.expire_pager);

		act_title.setText(R.string.str_push_msg_details_view);
		imageLeft.setOnClickListener(viewclickListener);
		// The n-th button of the group selects page n, and a swiped page checks its button.
		expire_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				expire_pager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		expire_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				expire_tabs.check(expire_tabs.getChildAt(position).getId());
			}
		});
	}

	private void initVal() {
		HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal()).expire(httpCallback);
	}

	private MyCallback httpCallback = new MyCallback() {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String tag, Object data) {
			// A reply without data shows the same toast as before, and no page is built.
			if (data == null) {
				Toast.makeText(ExpireRecord.this, R.string.data_delete, Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putParcelable("timeExpired", (AllExDevice) data);
			fragments.add(ExpireDeviceOutFragment.newInstance(bundle));
			fragments.add(ExpireDeviceSoonFragment.newInstance(bundle));
			fragments.add(ExpireSimOutFragment.newInstance(bundle));
			fragments.add(ExpireSimSoonFragment.newInstance(bundle));
			expire_pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments));
			expire_pager.setOffscreenPageLimit(fragments.size());
			expire_tabs.check(R.id.expire_tab_dev_out);
		}

		@Override
		public void onFailure(String errno, Object response) {
			if (m_app.getErrorTips(errno) != null) {
				showTipDlg(m_app.getErrorTips(errno));
			}
		}
	};

	private View.OnClickListener viewclickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.app_items_imageButton_left:
					toExit(RESULT_OK, true);
					break;
			}
		}
	};

}
