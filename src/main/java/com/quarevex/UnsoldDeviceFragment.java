/*
 * Shows a paged, multi-selectable device list fed through the hosting AppOrderManagement activity,
 * here via GetSoldDevData into a SellDevAdapter of SoldDev rows. initWidget asks for page 1 of 20
 * rows and hands paging to a RefreshHelper, whose getDataList hook asks for later pages. Every
 * response lands in the shared callback, which feeds the adapter and the helper. showChanges keeps
 * the bottom menu, btSelectAll, the select-all icon and the count label in step with the adapter's
 * check flags. Activity results reload the current page or apply a filter from page 1, and
 * selected rows can be exported as did lists or did/oid JSON.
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

import com.adapter.SellDevAdapter;
import com.lorvetix.tracker.AppOrderManagement;
import com.lorvetix.tracker.R;
import com.misarex.MyCallback;
import com.util.DeviceSell;
import com.util.SoldDev;
import com.util.SoldFilt;
import com.widget.loadmore.RefreshHelper;
import com.widget.loadmore.RefreshLayout;
import com.widget.loadmore.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnsoldDeviceFragment extends Fragment{
	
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
	 * Host activity cast in initWidget; it issues every request and holds filter and action-bar
	 * state, and the cast throws in any other activity.
	 */
	private AppOrderManagement GetActivity;
	
	/**
	 * Whether the select-all icon shows checked; toggled on tap, recomputed by showChanges,
	 * cleared on cancel or hide.
	 */
	private boolean btSelectAll=false;
	private RefreshHelper helper;
	private SellDevAdapter devAdapter;
	/**
	 * Shared by the first load, paging, reloads and filter reloads; only the "oder_http" tag is
	 * handled, and failures are ignored.
	 */
	private MyCallback callback = new MyCallback() {
		
		@Override
		public void onSuccess(String datatag, Object obj) {
            switch (datatag) {
                case "oder_http":
                    DeviceSell bean = (DeviceSell) obj;
                    // Non-empty pages are also passed to the helper's laterHandle; an empty page
                    // reaches only the adapter.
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
	 * Arguments survive fragment recreation and are passed to parseBundle in onCreateView.
	 */
	public static UnsoldDeviceFragment newInstance(Bundle args) {
		UnsoldDeviceFragment fragment = new UnsoldDeviceFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sold_dev_fragment, container, false);

		// Must run before initWidget, which reads listSell and refreshLayout filled by
		// UnsoldDeviceFragment_ViewBinding.
		ButterKnife.bind(this,view);
		parseBundle(getArguments());

		initWidget();
		return view;
	}

	private void parseBundle(Bundle args) {

	}
	
	private void initWidget(){

		GetActivity = (AppOrderManagement)getActivity() ;
		// Initial request is page 1 with 20 rows; paging later uses the same size.
		GetActivity.GetSoldDevData(callback, 1, 20);
		devAdapter  = new SellDevAdapter(GetActivity,this);
		listSell.setAdapter(devAdapter);
		
		// clearData empties the adapter through refresh; getDataList requests the page number the
		// helper passes in.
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
				GetActivity.GetSoldDevData(callback, Page, 20);
				
			}
		});
		
	}
	
	/**
	 * Clears the helper, then re-requests the helper's current page through the same getDataList
	 * hook, i.e. GetSoldDevData with 20 rows.
	 */
	public void UpdateList() {
		helper.clareData();
		helper.getOnGetListViewDataInterface().getDataList(helper.getCuurentPage());
	}
	
	/**
	 * Called from the helper's clearData hook.
	 */
	private void refresh(){
		devAdapter.clearList();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes only request codes 12291 and 12306; other codes are ignored.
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
			// Reloads only on result 8196.
			case 8196:
				UpdateList();
				break;
			default:
				break;
		}

	}
	
	/**
	 * Acts only on result 8198 with non-null extras. The filter is stored on the activity before
	 * the page-1 request, since GetSoldDevData takes no filter argument.
	 */
	public void onActivityFiltResult(int resultCode, Intent intent){
		if (resultCode == 8198) {
			Bundle bundle = intent.getExtras();
			if (bundle != null){
				SoldFilt bean = new SoldFilt();
				// Each key is copied only if present, so absent ones keep SoldFilt's defaults;
				// MODEL_VAL and EXPIRATION_VAL are read as ints, and the latter becomes its
				// decimal text, e.g. 2 becomes "2".
				if(bundle.containsKey("devDid"))bean.setImei(bundle.getString("devDid"));
				if(bundle.containsKey("ORDER_NUM"))bean.setOrderid(bundle.getString("ORDER_NUM"));
				if(bundle.containsKey("MODEL_VAL"))bean.setModel(bundle.getInt("MODEL_VAL"));
				// The filter dialog puts this code as an int (1 expired, 2 not expired, 3 soon).
				if(bundle.containsKey("EXPIRATION_VAL"))bean.setIs_expire("" + bundle.getInt("EXPIRATION_VAL"));
				if(bundle.containsKey("GROUP_VAL"))bean.setGname(bundle.getString("GROUP_VAL"));
				if(bundle.containsKey("TAG_USER"))bean.setTarget(bundle.getString("TAG_USER"));
				GetActivity.setSoldFilt(bean);
				helper.clareData();
				GetActivity.GetSoldDevData(callback, 1, 20);
			}

		}
	}
	
	/**
	 * Returns the did of each checked row in index order; items must be SoldDev for the cast to
	 * hold.
	 */
	public List<String> getSelectItemList(){
		List<String> datas = new ArrayList<>();
		List<Integer> integers = isButtomShow();
		for (Integer integer : integers) {
			datas.add(((SoldDev)devAdapter.getItem(integer)).getDid());
		}
		return datas;
	}
	
	/**
	 * Builds one JSON object per checked row, e.g. [{"did":"a","oid":"b"}], and returns it as
	 * text. Any exception yields null.
	 */
	public String getSellArrayHax(){

		try {
			JSONArray jsArray = new JSONArray();
			List<Integer> integers = isButtomShow();
			for (Integer integer : integers) {
                JSONObject json =new JSONObject();
                // getItem is called twice per row, once for did and once for oid.
                json.put("did",((SoldDev)devAdapter.getItem(integer)).getDid());
                json.put("oid",((SoldDev)devAdapter.getItem(integer)).getOrderid());
				jsArray.put(json);
			}
			return jsArray.toString();
		}catch (Exception e){

		}
		return null;
	}
	
	/**
	 * btSelectAll is reset here, as in HideBottomNavigation.
	 */
	@OnClick(R.id.cancel_bt)
	public void OnClickCancelBt(){
		
		btSelectAll = false;
		GetActivity.setRightIcon(R.string.filtrate_icon);
		GetActivity.setFiltModel(true);
		select_all.setImageResource(R.mipmap.unselected_min);
		devAdapter.SelectAll(false);
		
		// Y delta 0 to 1 of its own height slides the menu down out of view over 200 ms before it
		// is hidden.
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
	 * Enters selection mode only when the menu is hidden: icon becomes edit, filter mode turns
	 * off, menu slides up from one height below.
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
	 * Example: 4 rows with 4 checked sets btSelectAll true and shows "(4)"; 1 checked sets it
	 * false; 0 checked hides the menu and unchecks all rows.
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
	 * Does nothing while the menu is already gone; the select-all icon is reset only after the
	 * menu is hidden.
	 */
	private void HideBottomNavigation(){
		if(bottom_menu.getVisibility() != View.GONE){
			btSelectAll = false;
			GetActivity.setRightIcon(R.string.filtrate_icon);
			GetActivity.setFiltModel(true);
			devAdapter.SelectAll(false);
			
			TranslateAnimation animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1);
			animation.setDuration(200);
			bottom_menu.startAnimation(animation);
			bottom_menu.setVisibility(View.GONE);
			select_all.setImageResource(R.mipmap.unselected_min);
		}
	}
		
	@OnClick(R.id.select_all_group)
	public void OnClickSelectAllGroup(){
		
		// Flips the stored flag, so after a partial selection (flag false) one tap selects every
		// row.
		btSelectAll =! btSelectAll;
		
		devAdapter.SelectAll(btSelectAll);

		if (btSelectAll) {
			select_all.setImageResource(R.mipmap.checked_min);
		} else {
			select_all.setImageResource(R.mipmap.unselected_min);
		}
	}

	/**
	 * Indexes of rows whose flag is true, treating null as unchecked; null or empty flags give a
	 * new empty list. Example: [false, true, true] gives [1, 2].
	 */
	private List<Integer> isButtomShow() {
		List<Boolean> booleans = devAdapter.getBooleans();
		if(booleans!=null && booleans.size()>0){
			List<Integer> integers = new ArrayList<>();
			for (int i = 0; i < booleans.size(); i++) {
				if(booleans.get(i)!=null &&booleans.get(i))integers.add(i);
			}
			return integers;
		}else{
			return new ArrayList<>();
		}
	}
}
