/*
 * Shows a paged, multi-selectable list of devices whose data is fetched through the hosting
 * AppOrderManagement activity. initWidget asks for page 1 of 20 rows, binds a SoldDevAdapter and
 * hands paging to a RefreshHelper, whose getDataList hook asks for later pages. Every response
 * lands in the shared callback, which feeds both the adapter and the helper. showChanges reads the
 * adapter's check flags to slide the bottom menu in or out and to keep btSelectAll, the select-all
 * icon and the count label in step. Activity results either reload the current page or store a
 * filter on the activity and reload from page 1.
 */
package com.quarevex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adapter.SoldDevAdapter;
import com.lorvetix.tracker.AppOrderManagement;
import com.lorvetix.tracker.R;
import com.misarex.MyCallback;
import com.util.DeviceUnsell;
import com.util.SoldFilt;
import com.util.UnsoldDev;
import com.widget.loadmore.RefreshHelper;
import com.widget.loadmore.RefreshLayout;
import com.widget.loadmore.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SellDeviceFragment extends Fragment{

	@BindView(R.id.loadingLayout)
	public RefreshLayout refreshLayout;
	@BindView(R.id.order_list)
	public ListView listSell;
	@BindView(R.id.select_all_group)
	public RelativeLayout select_all_group;
	@BindView(R.id.bottom_menu)
	public RelativeLayout bottom_menu;
	@BindView(R.id.select)
	public ImageView select_all;
	@BindView(R.id.select_count)
	public TextView select_count;
	/**
	 * Host activity, cast in initWidget. It issues every data request and holds the filter and
	 * action-bar icon state, so the cast throws ClassCastException if the fragment is placed in
	 * any other activity.
	 */
	private AppOrderManagement GetActivity;
	
	/**
	 * Tracks whether the select-all icon shows checked. It is toggled by OnClickSelectAllGroup,
	 * recomputed by showChanges and cleared on cancel or hide.
	 */
	private boolean btSelectAll=false;
	private RefreshHelper helper;
	private SoldDevAdapter devAdapter;
	/**
	 * One callback serves the first load, paging, reloads and filter reloads. Only the "oder_http"
	 * tag is handled; other tags and all failures are ignored.
	 */
	private MyCallback callback = new MyCallback() {
		
		@Override
		public void onSuccess(String datatag, Object obj) {
            switch (datatag) {
                case "oder_http":
                    DeviceUnsell bean = (DeviceUnsell) obj;
                    // The helper is told about a page only when it has rows, so an empty response
                    // still reaches setOrderList but not laterHandle.
                    devAdapter.setOrderList(bean.getData());
                    if (bean.getData().size() > 0)
                        helper.laterHandle(bean.getData());
                    break;
            }
		}
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onFailure(String datatag, Object obj) {
			
		}
	};


	/**
	 * Arguments set here are kept by the framework across fragment recreation and are handed to
	 * parseBundle in onCreateView.
	 */
	public static SellDeviceFragment newInstance(Bundle args) {
		SellDeviceFragment fragment = new SellDeviceFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sold_dev_fragment, container, false);

		// Binding must come before initWidget, which uses listSell and refreshLayout;
		// SellDeviceFragment_ViewBinding fills these fields.
		ButterKnife.bind(this,view);
		parseBundle(getArguments());

		initWidget();
		return view;
	}

	private void parseBundle(Bundle args) {

	}
	
	private void initWidget(){

		GetActivity = (AppOrderManagement)getActivity() ;
		// First request uses page 1 with 20 rows; later pages use the same size through the
		// helper's getDataList.
		GetActivity.GetSellDevData(callback, 1, 20);
		devAdapter  = new SoldDevAdapter(GetActivity,this);
		listSell.setAdapter(devAdapter);
		
		// The helper drives refresh and load-more on listSell. Its clearData hook empties the
		// adapter through refresh, and getDataList re-requests with the page number the helper
		// passes in.
		helper = new RefreshHelper<>(refreshLayout, new XListViewFooter(GetActivity), GetActivity, listSell, new Handler(), new RefreshHelper.OnGetListViewDataInterface() {
			
			@Override
			public void setData() {
				
			}
			
			@Override
			public void clearData() {
				
				refresh();
			}
			
			@Override
			public void getDataList(int Page) {
				GetActivity.GetSellDevData(callback, Page, 20);
				
			}
		});
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request codes 12291 and 12306 are routed; any other code does nothing here.
		switch (requestCode){
			case 12291:
				onActivityResultUpdate(resultCode);
				break;
			case 12306:
				onActivityFiltResult(resultCode, data);
				break;
			default:
				break;
		}
		
	}
	
	private void onActivityResultUpdate(int resultCode){
		switch (resultCode){
			// Only result 8196 triggers a reload; any other result for request 12291 is ignored.
			case 8196:
				UpdateList();
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Runs only for result 8198 with non-null extras. Each SoldFilt field is set only if its key
	 * is present, so absent keys keep SoldFilt's defaults. The filter is stored on the activity
	 * before the request, since GetSellDevData takes no filter argument, and the list then
	 * restarts at page 1.
	 */
	public void onActivityFiltResult(int resultCode, Intent intent){
		if (resultCode == 8198) {
			Bundle bundle = intent.getExtras();
            if (bundle != null){
                SoldFilt bean = new SoldFilt();
                if(bundle.containsKey("devDid"))bean.setImei(bundle.getString("devDid"));
                if(bundle.containsKey("MODEL_VAL"))bean.setModel(bundle.getInt("MODEL_VAL"));
                if(bundle.containsKey("GROUP_VAL"))bean.setGname(bundle.getString("GROUP_VAL"));
                GetActivity.setSellFilt(bean);
                helper.clareData();
                GetActivity.GetSellDevData(callback, 1, 20);
            }

		}
	}
	
	/**
	 * Reloads in place: clears the helper, then asks for helper.getCuurentPage() through the same
	 * getDataList hook used for paging, so the request still goes through GetSellDevData with 20
	 * rows.
	 */
	public void UpdateList() {
		helper.clareData();
		helper.getOnGetListViewDataInterface().getDataList(helper.getCuurentPage());
	}
	
	/**
	 * Reached from the helper's clearData hook.
	 */
	private void refresh(){
		devAdapter.clearList();
	}
	
	@OnClick(R.id.cancel_bt)
	public void OnClickCancelBt(){
		
		// Leaves selection mode: the filter icon returns and every row is unselected. btSelectAll
		// is reset to false here.
		btSelectAll = false;
		GetActivity.setRightIcon(R.string.filtrate_icon);
		GetActivity.setFiltModel(true);
		select_all.setImageResource(R.mipmap.unselected_min);
		devAdapter.SelectAll(false);
		
		// Y delta 0 to 1 of its own height slides the menu down out of view over 200 ms. It is
		// hidden straight after the animation starts.
		TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
		animation.setDuration(200);
		bottom_menu.startAnimation(animation);
		bottom_menu.setVisibility(View.GONE);
	}

	/**
	 * Enters selection mode once. If the menu is already visible nothing changes; otherwise the
	 * right icon becomes edit, filter mode is turned off and the menu slides up from one height
	 * below.
	 */
	public void onItemClickList(){
		if(bottom_menu.getVisibility() == View.GONE){
			
			GetActivity.setRightIcon(R.string.actionbar_edit);
			GetActivity.setFiltModel(false);
			TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
			animation.setDuration(200);
			bottom_menu.startAnimation(animation);
			bottom_menu.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rebuilds the selection UI from the check flags. Example: with 5 rows and 2 checked, the menu
	 * shows, btSelectAll is false and the label gets "(2)"; with all 5 checked btSelectAll becomes
	 * true; with none checked the menu is hidden.
	 */
	public void showChanges(){
		List<Integer>buttomShow = isButtomShow();
		if(buttomShow.size() > 0){onItemClickList();}
		
		if(buttomShow.size() == 0){
			HideBottomNavigation();
			
		}else if(buttomShow.size() == devAdapter.getCount()){
			btSelectAll = true;
			select_all.setImageResource(R.mipmap.checked_min);
		}else{
			btSelectAll = false;
			select_all.setImageResource(R.mipmap.unselected_min);
		}
		select_count.setText(getString(R.string.selected)+"("+buttomShow.size()+")");
	}
	
	/**
	 * Same reset as OnClickCancelBt, but guarded by visibility, so calling it while the menu is
	 * gone does nothing.
	 */
	private void HideBottomNavigation(){
		if(bottom_menu.getVisibility() != View.GONE){
			btSelectAll = false;
			GetActivity.setRightIcon(R.string.filtrate_icon);
			GetActivity.setFiltModel(true);
			select_all.setImageResource(R.mipmap.unselected_min);
			devAdapter.SelectAll(false);
			
			TranslateAnimation animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1);
			animation.setDuration(200);
			bottom_menu.startAnimation(animation);
			bottom_menu.setVisibility(View.GONE);
		}
	}
		
	@OnClick(R.id.select_all_group)
	public void OnClickSelectAllGroup(){
		
		// Toggles from the stored flag rather than from the current checks. After showChanges sets
		// it to false for a partial selection, one tap selects every row.
		btSelectAll =! btSelectAll;
		
		devAdapter.SelectAll(btSelectAll);

		if (btSelectAll) {
			select_all.setImageResource(R.mipmap.checked_min);
		} else {
			select_all.setImageResource(R.mipmap.unselected_min);
		}
	}

	/**
	 * Returns the indexes whose flag is true; null flags count as unchecked, and a null or empty
	 * list gives an empty result. Example: [true, null, false, true] gives [0, 3].
	 */
	private List<Integer> isButtomShow() {
		List<Boolean> booleans = devAdapter.getBooleans();
		List<Integer> integers = new ArrayList<>();
		if(booleans!=null && booleans.size()>0){
			for (int i = 0; i < booleans.size(); i++) {
				if(booleans.get(i)!=null &&booleans.get(i))integers.add(i);
			}
		}
		return integers;
	}
	
	/**
	 * Maps each checked index, in order, to its row's did; getItem results are cast to UnsoldDev,
	 * so the adapter's items must be of that type.
	 */
	public List<String> getSelectItemList(){
		List<String> datas = new ArrayList<>();
		List<Integer> integers = isButtomShow();
		for (Integer integer : integers) {
			datas.add(((UnsoldDev)devAdapter.getItem(integer)).getDid());
		}
		return datas;
	}

	/**
	 * Builds a JSON array of the checked rows' did strings, e.g. two checked rows give ["a","b"]
	 * as text. Any exception is swallowed and null is returned, so callers must handle null.
	 */
	public String sellArrayHax(){

		try {
			JSONArray jsArray = new JSONArray();
			List<Integer> integers = isButtomShow();
			for (Integer integer : integers) {

				jsArray.put(((UnsoldDev)devAdapter.getItem(integer)).getDid());
			}
			return jsArray.toString();
		}catch (Exception e){

		}
		return null;
	}
}
