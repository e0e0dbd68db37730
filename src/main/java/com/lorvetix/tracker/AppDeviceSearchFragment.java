/*
 * A device search screen that sends the typed keyword to a remote search and lists the matching
 * devices with the matched text highlighted. Each edit of the search box restarts a one-second
 * timer. When the timer fires, the encoded keyword goes to httpWrap.search, and httpCallback
 * refills search_tracks from the JSON reply. SearchResultAdapter renders search_tracks, and
 * tapping a valid row passes the device to the parent activity and hides this fragment again.
 * onCreateView must run before onActivityCreated, because the widgets, lists and adapter built in
 * initWidget are used once the parent activity is known.
 */
package com.lorvetix.tracker;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welveTo.AppBaseFragment;
import com.welveTo.AppBaseFragmentActivity;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.taltarex.contxt;
import com.util.Device;
import com.util.Group;
import com.widget.SearchEditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDeviceSearchFragment extends AppBaseFragment {
    private static final String TAG = "AppDeviceSearchFragment";
    private SearchEditText search_keyword = null;
    private ListView search_device_list  = null;
    private TextView  search_cancel = null;
    private TextView  search_nodata = null;
    private AppBaseFragmentActivity m_actParent = null;
    /**
     * Full device list flattened by getAlltracks; each index lines up with the entry at the same
     * index in ids.
     */
    private List <Device> tracks = null;
    /**
     * Current results. The HTTP callback, the adapter, searchByKeyword and the reset listener all
     * read or replace its contents.
     */
    private List <Device> search_tracks = null;
    /**
     * One "group,child" position string per entry in tracks, for example "1,0" for the first
     * device of the second group.
     */
    private List <String> ids = null;
    private SearchResultAdapter sr_adapter = null;
    /**
     * URI-encoded text of the last search, written by the debounce task and read by getView when
     * it highlights rows.
     */
    private String keyword = null;
    private HttpWrap httpWrap;




    private MyCallback httpCallback= new MyCallback() {
        @Override
        public void onFailure(String url, Object o) {

        }

        // Rebuilds search_tracks from rows of a JSON "data" array, reading two strings from each
        // row. A nonzero errorcode still clears the list and notifies the adapter, so the screen
        // shows no rows. A JSONException thrown before the clear leaves the previous results in
        // place.
        @Override
        public void onSuccess(String url, Object o) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(o.toString());
                int errorCode = jsonObject.getInt("errorcode");
                // The list is reused when it exists, so the adapter keeps reading the same
                // instance.
                if (search_tracks != null)
                {
                    search_tracks.clear();
                }
                else
                {
                    search_tracks = new ArrayList<>();
                }
                if (errorCode == 0) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONArray da = data.getJSONArray(i);
                        search_tracks.add(new Device(da.getString(0), da.getString(1), false));
                    }
                }

                sr_adapter.notifyDataSetChanged();
            } catch (JSONException e) {

            }

        }

        @Override
        public void onStart() {

        }
    };

    /**
     * Standard fragment factory; the arguments are attached before the system can recreate the
     * fragment.
     */
    public static AppDeviceSearchFragment newInstance(Bundle args)
    {
        Log.i(TAG, "newInstance(" + args + ")->Entry");
        AppDeviceSearchFragment frag = new AppDeviceSearchFragment();
        frag.setArguments(args);
        Log.i(TAG, "newInstance(" + args + ")->Exit");
        return frag;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the container's layout params are not applied
        // to the root view.
        View convertView = inflater.inflate(R.layout.app_device_search_fragment, null);
        initWidget(convertView);
        return convertView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * m_actParent must already be set, because the language value comes from its m_app.
     */
    private void initVal()
    {
        httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_actParent.m_app.getLangVal());
    }

    /**
     * Builds the empty lists and the adapter before any text can change, so the debounce task and
     * the callback never see null lists.
     */
    private void initWidget(View convertView){
        search_device_list   = (ListView)convertView.findViewById(R.id.search_device_list);
        search_keyword      = (SearchEditText) convertView.findViewById(R.id.search_keywork);
        search_cancel       = (TextView)convertView.findViewById(R.id.search_cancel);
        search_nodata	= (TextView)convertView.findViewById(R.id.search_device_result_nodata);
        search_keyword.addTextChangedListener(textWatcher);
        ids = new ArrayList<>();
        tracks = new ArrayList<>();
        search_tracks = new ArrayList<>();
        sr_adapter = new SearchResultAdapter();
        search_device_list.setAdapter(sr_adapter);
        search_device_list.setOnItemClickListener(itemClick);
        search_cancel.setOnClickListener(click);
    }


    /**
     * Rows come straight from search_tracks by position; getItem and getItemId return fixed
     * values, so clicks are resolved through the index.
     */
    class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return search_tracks.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        class viewHolder {
            TextView tvIndex, tvName, tvDid,tvStatus;

            public viewHolder(View convertView) {
                tvIndex = (TextView) convertView.findViewById(R.id.expandable_list_child_view_textView_index);
                tvName = (TextView) convertView.findViewById(R.id.expandable_list_child_view_ll_details_textView_name);
                tvDid = (TextView) convertView.findViewById(R.id.expandable_list_child_view_ll_details_textView_did);
                tvStatus = (TextView) convertView.findViewById(R.id.expandable_list_child_view_ll_details_status_val);
            }

        }

        /**
         * Reuses row views through a viewHolder stored in the view tag, then sets the index, name,
         * id and status on each call.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            viewHolder holder = null;
            if(view == null) {
                view = LayoutInflater.from(m_actParent).inflate(R.layout.expandable_list_child_view, null);
                holder = new viewHolder(view);
                view.setTag(holder);
            } else {
                holder = (viewHolder) view.getTag();
            }
            // The pattern "00" pads the one-based position: row 0 shows "01", row 11 shows "12",
            // and row 99 shows "100".
            holder.tvIndex.setText(new DecimalFormat("00").format(i + 1));
            // When the keyword is absent from the name, the name is shown as HTML without a
            // highlight.
            if(getOriginalStr(i) == null)
                holder.tvName.setText(Html.fromHtml(String.valueOf(getDevice(i))));
           else
            {

               String regex = null;
               try
                {
                    String original = getOriginalStr(i);

                    regex = String.valueOf(getDevice(i));
                    // The match is quoted, so replaceFirst takes it literally; on
                    // PatternSyntaxException the catch shows the plain name.
                    regex = regex.replaceFirst(Pattern.quote(original), Matcher.quoteReplacement("<font color=\"#f58220\">" + original + "</font>"));
                }
               catch(PatternSyntaxException pse)
                {
                    regex = String.valueOf(getDevice(i));
                }
                holder.tvName.setText(Html.fromHtml(regex));
            }

            String regex = null;
            try
            {
                regex = String.valueOf(getDeviceDid(i));
                // Unlike the name, the device id is highlighted with a case-sensitive match on the
                // keyword itself, quoted; an invalid pattern falls back to the plain id.
                regex = regex.replaceFirst(Pattern.quote(keyword), Matcher.quoteReplacement("<font color=\"#f58220\">" + keyword + "</font>"));
            }
            catch(PatternSyntaxException pse)
            {
                regex = String.valueOf(getDeviceDid(i));
            }
            holder.tvDid.setText(Html.fromHtml(regex));

            // The status field is kept in the layout but hidden, so the row's spacing stays the
            // same.
            holder.tvStatus.setVisibility(View.INVISIBLE);
            return view;
        }

        /**
         * Finds the keyword in the name without regard to case and returns the name's own
         * characters at that spot. For example, the name "MyTracker" with keyword "track" gives
         * index 2 and returns "Track", so the highlight keeps the name's casing. keyword must be
         * non-null, which holds once a search has run.
         */
        private String getOriginalStr(int i)
        {
            String name = getDevice(i).toString();
            int index = name.toLowerCase().indexOf(keyword.toLowerCase());
            if(index != -1)
                return name.substring(index,keyword.length() + index);
            else
                return null;
        }

        private Object getDeviceDid(int i) {
            return search_tracks.get(i).getDid();
        }

        private Object getDevice(int i) {
            return search_tracks.get(i).getDname();
        }

        /**
         * A row counts as invalid only when the name test with one of the two marker strings
         * passes and the id test with "0" also passes, as judged by contxt.strIsAllSubStr.
         */
        public boolean isChildInvalid(int index)
        {
            return (contxt.strIsAllSubStr(search_tracks.get(index).getDname(), "空") ||
                    contxt.strIsAllSubStr(search_tracks.get(index).getDname(), "_empty")) &
                    contxt.strIsAllSubStr(search_tracks.get(index).getDid(), "0");
        }

    }

    private View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_cancel:
                    closeSearch();
                    break;
            }
        }
    };


    /**
     * An invalid row raises an error dialog and the search stays open. A valid row closes the
     * parent's start-side menu, passes the device to the parent, and closes the search.
     */
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
            if(sr_adapter.isChildInvalid(index))
                m_actParent.showErrDlg(((AppBaseFragmentActivity)m_actParent).getString(R.string.str_msg_dlg_dev_list_child_invalid));
            else {
                m_actParent.closeMenu(Gravity.START);
                m_actParent.searchDevice(search_tracks.get(index));

               Device device = search_tracks.get(index);
                closeSearch();
            }
        }
    };


    /**
     * Hides the keyboard at once, then swaps back to the device fragment 200 ms later on a Timer
     * thread.
     */
    private void closeSearch()
    {


        InputMethodManager	imm = (InputMethodManager)m_actParent.getSystemService(m_actParent.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_keyword.getWindowToken(), 0);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                FragmentManager fragmentManager = m_actParent.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.stay_limo, R.anim.slide_out_bottom);
                transaction.hide(AppDeviceSearchFragment.this).show(m_actParent.getDeviceFragment());
                // commitAllowingStateLoss commits even if the activity has already saved its
                // state, where a plain commit would throw.
                transaction.commitAllowingStateLoss();
            }
        },200);

    }

    /**
     * 通过搜索到的结果在原始列表中找到属于哪个组,和组里的子节点索引
     */
    private int[] getIds(int index)
    {
        // A linear scan over tracks for a matching id. If nothing matches, childIndex ends equal
        // to tracks.size() and ids.get throws IndexOutOfBoundsException.
        int childIndex = 0;
        while(childIndex < tracks.size())
        {
            if(tracks.get(childIndex).getDid().equals(search_tracks.get(index).getDid()))
                break;
            childIndex++;
        }
        String groupIndex = ids.get(childIndex);
        // Splits the stored string at the first comma: "2,5" becomes {2, 5}.
        int[] ids = new int[]{Integer.parseInt(groupIndex.substring(0, groupIndex.indexOf(","))), Integer.parseInt(groupIndex.substring(groupIndex.indexOf(",") + 1))};
        return ids;
    }

    /**
     * Focuses the search box and shows the keyboard 400 ms later. It also installs the listeners
     * that hide the keyboard when focus leaves the box.
     */
    public void showSoftInput()
    {
        final InputMethodManager inputManager = (InputMethodManager) m_actParent.getSystemService(m_actParent.INPUT_METHOD_SERVICE);
        search_keyword.setFocusable(true);
        search_keyword.setFocusableInTouchMode(true);
        search_keyword.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                inputManager.showSoftInput(search_keyword, 0);
            }
        },400);

        search_keyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    inputManager.hideSoftInputFromWindow(search_keyword.getWindowToken(), 0);
                }
            }
        });

        // Touching the list moves focus to it, which fires the focus listener above and hides the
        // keyboard. Returning false lets the list still handle the touch.
        search_device_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                search_device_list.setFocusable(true);
                search_device_list.setFocusableInTouchMode(true);
                search_device_list.requestFocus();
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated(" + savedInstanceState + ")->Entry");
        super.onActivityCreated(savedInstanceState);
        // The parent is resolved here, before initVal and showSoftInput use it.
        m_actParent = (AppBaseFragmentActivity)getActivity();
        if(m_actParent == null)
            throw new IllegalStateException(TAG + " Can't get parent Activity!");

        // Registers the reset listener with the parent's device fragment. A device fragment that
        // is not an AppDevListFragment is cast to AppGroupListFragment.
        if(((AppBaseFragmentActivity)getActivity()).getDeviceFragment() != null) {
            if(((AppBaseFragmentActivity)getActivity()).getDeviceFragment() instanceof AppDevListFragment) {
                ((AppDevListFragment) ((AppBaseFragmentActivity) getActivity()).getDeviceFragment()).setOnSearchListener(listener);
            }
            else
                ((AppGroupListFragment) ((AppBaseFragmentActivity)getActivity()).getDeviceFragment()).setOnSearchListener(listener);
        }
        initVal();
        showSoftInput();
        Log.i(TAG, "onActivityCreated(" + savedInstanceState + ")->Exit");
    }

    /**
     * Flattens the groups in order. Groups holding 2 and 1 devices give three tracks with ids
     * "0,0", "0,1" and "1,0". A null group list leaves both lists empty.
     */
    private void getAlltracks()
    {
        tracks.clear();
        ids.clear();
        List<Group> group = m_actParent.getUsrListData();
        if(group != null)
        {
            for(int i=0;i<group.size();++i)
            {
                for(int j=0;j<group.get(i).getDevices().size();++j) {
                    tracks.add(group.get(i).getDevices().get(j));
                    ids.add(i + "," + j);
                }
            }
        }
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Any new edit hides the "no data" label until a later search sets it again.
            search_nodata.setVisibility(View.GONE);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            restartTimer();
        }
    };
    private Timer time;
    private TimerTask timerTask;

    /**
     * A debounce. Each keystroke cancels the pending timer and task and schedules a new task.
     * Typing "abc" quickly therefore sends a single search, 1000 ms after the last character.
     */
    private void restartTimer()
    {
        if(time != null) {
            time.cancel();
            time = null;
        }
        if(timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, not the UI thread. The keyword is URI-encoded before
                // it is sent and before the adapter uses it for highlighting.
                keyword = Uri.encode(search_keyword.getText().toString());
                httpWrap.search("name", keyword, httpCallback);
            }
        };
        time = new Timer("AppDeviceSearchFragment");
        time.schedule(timerTask,1000);
    }

    /**
     * 搜索所有组的子节点的关键字(name、deviceId)
     *
     * 从全集中筛选出 name、deviceID中包含关键字的子节点
     *
     * search_tracks 匹配后的设备列表
     * keyword  搜索关键字
     */
    private void searchByKeyword()
    {
        search_tracks.clear();
        // An empty keyword leaves the list empty but does not show the "no data" label.
        if(keyword.length() == 0) {
            sr_adapter.notifyDataSetChanged();
            return;
        }
        Log.i(TAG, "keyword = " + keyword);
        for(int i=0;i<tracks.size();i++) {
            if(tracks.get(i).getDname().toLowerCase().contains(keyword.toLowerCase()))
                search_tracks.add(tracks.get(i));
            else if(tracks.get(i).getDid().indexOf(keyword) != -1)
                search_tracks.add(tracks.get(i));
        }
        sr_adapter.notifyDataSetChanged();
        if(search_tracks.size() == 0)
            search_nodata.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the screen when the device fragment triggers a search. setText("") also fires the
     * text watcher, so an empty-keyword search is scheduled one second later.
     */
    private AppDevListFragment.OnSearchListener listener = new AppDevListFragment.OnSearchListener() {
        @Override
        public void listener() {
            showSoftInput();
            search_keyword.setText("");
            search_tracks.clear();
            sr_adapter.notifyDataSetChanged();
        }
    };
}
