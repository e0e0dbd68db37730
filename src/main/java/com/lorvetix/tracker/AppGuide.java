/*
 * Shows a swipeable guide in a ViewPager, with one indicator view per page that highlights the
 * current page. parserBundle reads the "from" extra and must run after setContentView, because it
 * finds views; it must also run before initVal, because it sizes the indicator array that initVal
 * fills. When "from" is 1 there are four guide_0x pages, the page5 and page6 indicators are
 * hidden, every key release is swallowed, and a launcher shortcut is requested. Any other value
 * gives five image pages plus a closing AppGuideFragmentBack page. On destroy, the "first launch"
 * preference is set to false in both modes.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welveTo.AppBaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class AppGuide extends AppBaseFragmentActivity
{
    private final String TAG = "AppGuide";
    private List<Fragment> m_lstFrag = null;
    private ViewPager m_ViewPager = null;
    private FragmentPagerAdapter m_fragAdapter = null;
    /**
     * 0 unless the launching intent carries a "from" extra; 1 selects the four-page mode described
     * above.
     */
    private int m_iFrom = 0;
    /**
     * Index i is the indicator for pager page i, so its length must equal the number of fragments
     * in m_lstFrag.
     */
    private View[] pageFlags = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_guide);
        parserBundle();
        initVal();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        Log.i(TAG, "onReStart");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the first-launch flag whenever the activity is destroyed, however the guide was
        // left.
        m_app.setBoolVal4Key("SPKEY_FIRST_LAUNCH_APP", false);
        Log.i(TAG, "onDestroy");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        Log.i(TAG, "onKeyUp(" + keyCode + ")");

        // In mode 1 the method reports every key as handled, so Back cannot leave the guide; there
        // the last page's tap is the exit.
        if (1 == m_iFrom) return true;

        // A canceled key release is ignored, so a Back press that was cancelled does not close the
        // guide.
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
            toExit(RESULT_OK, true);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void parserBundle()
    {
        Bundle bd = getIntent().getExtras();
        // Without extras nothing here runs, and page5 and page6 keep whatever visibility the
        // layout gives them.
        if (null != bd) {
            m_iFrom = bd.getInt("from");
            if (1 == m_iFrom) {
                pageFlags = new View[4];
                findViewById(R.id.page5).setVisibility(View.GONE);
                findViewById(R.id.page6).setVisibility(View.GONE);
            }else {
                findViewById(R.id.page5).setVisibility(View.VISIBLE);
                findViewById(R.id.page6).setVisibility(View.VISIBLE);
                pageFlags = new View[6];
            }
        }
    }

    /**
     * Passes the drawable id as an argument; AppGuideFragment reads it back under IMAGE_DRAWBLE to
     * set its background.
     */
    private AppGuideFragment getFragment(int iID)
    {
        AppGuideFragment ft = new AppGuideFragment();
        Bundle bd = new Bundle();
        bd.putInt(AppGuideFragment.IMAGE_DRAWBLE, iID);
        ft.setArguments(bd);
        return ft;
    }

    /**
     * Fills six slots, so it needs the six-element array that parserBundle allocates outside mode
     * 1.
     */
    private void initNO()
    {
        pageFlags[0] = findViewById(R.id.page1);
        pageFlags[1] = findViewById(R.id.page2);
        pageFlags[2] = findViewById(R.id.page3);
        pageFlags[3] = findViewById(R.id.page4);
        pageFlags[4] = findViewById(R.id.page5);
        pageFlags[5] = findViewById(R.id.page6);
    }

    /**
     * Fills only the first four slots, matching the four-element array used in mode 1.
     */
    private void initTO()
    {
        pageFlags[0] = findViewById(R.id.page1);
        pageFlags[1] = findViewById(R.id.page2);
        pageFlags[2] = findViewById(R.id.page3);
        pageFlags[3] = findViewById(R.id.page4);
    }

    private void initVal()
    {
        m_ViewPager = (ViewPager)findViewById(R.id.app_guide_pager);
        m_lstFrag = new ArrayList<>();

        if (1 == m_iFrom) {
            initTO();
            m_lstFrag.add(getFragment(R.mipmap.guide_01));
            m_lstFrag.add(getFragment(R.mipmap.guide_02));
            m_lstFrag.add(getFragment(R.mipmap.guide_03));
            m_lstFrag.add(getFragment(R.mipmap.guide_04));
        }else {
            initNO();
            m_lstFrag.add(getFragment(R.mipmap.pagec1));
            m_lstFrag.add(getFragment(R.mipmap.pagec2));
            m_lstFrag.add(getFragment(R.mipmap.pagec3));
            m_lstFrag.add(getFragment(R.mipmap.pagec4));
            m_lstFrag.add(getFragment(R.mipmap.pagec5));
            m_lstFrag.add(new AppGuideFragmentBack());
        }

        // The adapter serves the fixed prebuilt list, so the page count never changes after setup.
        m_fragAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) 
        {
            @Override
            public int getCount() {
                return m_lstFrag.size();
            }
            @Override
            public Fragment getItem(int pos){
                return m_lstFrag.get(pos);
            }
        };

        m_ViewPager.setAdapter(m_fragAdapter);
        m_ViewPager.setOnPageChangeListener(m_OnPageChangeListener);
        create_shortcut();
    }

    private ViewPager.OnPageChangeListener m_OnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            
        }

        @Override
        public void onPageSelected(int position) {
            // Resets every indicator to one color, then paints the selected one another. For
            // example, selecting position 2 leaves only page3's indicator highlighted.
            for(View v:pageFlags)
                v.setBackgroundColor(Color.parseColor("#888888"));
            pageFlags[position].setBackgroundColor(Color.parseColor("#FF0000"));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void create_shortcut()
    {
        // The shortcut is requested only in mode 1.
        if (1 == m_iFrom) addShortcut2();
    }

    private void addShortcut2()
    {
        // Sends the launcher install-shortcut broadcast that targets this app's launch intent,
        // using the app label and the launcher icon.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        Intent shortcutIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        String strAppName = null;
        try {
            PackageManager pm = getPackageManager();
            strAppName = pm.getApplicationLabel(pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)).toString();
        } catch (Exception ignored) {

        }
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, strAppName);
        // The "duplicate" extra set to false asks the launcher not to add a second copy of an
        // existing shortcut.
        shortcut.putExtra("duplicate", false);

        Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        sendBroadcast(shortcut);
    }

}
