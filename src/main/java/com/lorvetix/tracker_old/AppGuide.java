/*
 * Shows a swipeable four-page introduction in a ViewPager whose behaviour depends on the integer
 * "from" extra, read in onCreate before the pages are built. When "from" is 1, the last page is an
 * image page that leads on to AppMain, a launcher shortcut is requested, and the back key is
 * swallowed. Otherwise the last page is AppGuideFragmentBack and back exits with RESULT_OK. A row
 * of four indicator views tracks the selected page, and destroying the activity clears the
 * first-launch flag.
 */
package com.lorvetix.tracker_old;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.welveTo.AppBaseFragmentActivity;
import com.lorvetix.tracker.R;

import java.util.ArrayList;
import java.util.List;

public class AppGuide extends AppBaseFragmentActivity {

    private final String TAG = "AppGuide";
    private ViewPager m_ViewPager;
    private List<Fragment> m_lstFrag;
    private FragmentPagerAdapter m_fragAdapter;
    /**
     * Value of the "from" extra; it stays 0 when the intent has no extras or no such key, which
     * selects the non-first-launch behaviour everywhere below.
     */
    private int m_iFrom;
    /**
     * One indicator view per page; the length of 4 matches the four fragments added in initVal,
     * and onPageSelected indexes it by page position.
     */
    private View[] pageFlags = new View[4];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_guide);
        // parserBundle must run before initVal, because initVal chooses the last page and the
        // shortcut step from m_iFrom.
        parserBundle();
        initVal();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i(TAG, "onReStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on every destroy, whichever "from" value opened the guide.
        m_app.setBoolVal4Key("SPKEY_FIRST_LAUNCH_APP", false);
        Log.i(TAG, "onDestroy");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp(" + keyCode + ")");
        // Starts true, so with m_iFrom equal to 1 every key-up, including back, is reported as
        // handled and back does not leave the guide.
        boolean flag = true;
        if (1 != m_iFrom) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Only an uncanceled back release exits; a canceled one falls through to the
                    // default handling.
                    if (!event.isCanceled()) {
                        toExit(RESULT_OK, true);
                    } else {
                        flag = super.onKeyUp(keyCode, event);
                    }
                    break;
                default:
                    flag = super.onKeyUp(keyCode, event);
                    break;
            }
        }
        return flag;
    }

    private void parserBundle() {
        Bundle temp = this.getIntent().getExtras();
        if (null != temp) {
            m_iFrom = temp.getInt("from");
        }
    }

    /**
     * Wraps one drawable id in the argument bundle under AppGuideFragment.IMAGE_DRAWBLE, which
     * AppGuideFragment.setImage reads back when its view is created.
     */
    private AppGuideFragment getFragment(int drawble) {
        AppGuideFragment appGuideFragment = new AppGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(AppGuideFragment.IMAGE_DRAWBLE, drawble);
        appGuideFragment.setArguments(bundle);
        return appGuideFragment;
    }

    private void initVal() {
        m_ViewPager = (ViewPager) this.findViewById(R.id.app_guide_pager);
        pageFlags[0] = this.findViewById(R.id.page1);
        pageFlags[1] = this.findViewById(R.id.page2);
        pageFlags[2] = this.findViewById(R.id.page3);
        pageFlags[3] = this.findViewById(R.id.page4);
        m_lstFrag = new ArrayList<Fragment>();
        m_lstFrag.add(getFragment(R.drawable.guide_01));
        m_lstFrag.add(getFragment(R.drawable.guide_02));
        m_lstFrag.add(getFragment(R.drawable.guide_03));
        // Example: "from" 1 yields the guide_01 to guide_04 image pages, with guide_04 enabling
        // the tap-through to AppMain; any other value ends with the back-button page instead.
        if (1 == m_iFrom) {
            m_lstFrag.add(getFragment(R.drawable.guide_04));
        } else {
            m_lstFrag.add(new AppGuideFragmentBack());
        }
        // The adapter serves fragments straight from m_lstFrag, so the page count is its size,
        // four here.
        m_fragAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int arg0) {
                return m_lstFrag.get(arg0);
            }

            @Override
            public int getCount() {
                return m_lstFrag.size();
            }
        };
        m_ViewPager.setAdapter(m_fragAdapter);
        m_ViewPager.setOnPageChangeListener(m_OnPageChangeListener);

        create_shortcut();
    }

    private ViewPager.OnPageChangeListener m_OnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            for (View view : pageFlags) {
                // Every indicator is reset to grey first, so only the newly selected page stays
                // red; selecting page 2 leaves pageFlags[2] red and the other three grey.
                view.setBackgroundColor(Color.parseColor("#888888"));
            }
            pageFlags[arg0].setBackgroundColor(Color.parseColor("#FF0000"));
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * The shortcut is requested only on the path where "from" equals 1.
     */
    private void create_shortcut() {
        /**create shortcut*/
        if (m_iFrom == 1) {
            addShortcut2();
        }
    }

    /**create shortcut*/
    private void addShortcut2() {
        // Builds a launcher install-shortcut broadcast whose target is this package's launch
        // intent, named by the application label and shown with ic_launcher.
        Intent shortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        //launch intent of this app
        Intent intentPackage = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentPackage);
        // Stays null when the label lookup throws, in which case the shortcut name extra is put as
        // null.
        String title = null;
        try {
            final PackageManager pm = getPackageManager();
            title = pm.getApplicationLabel(pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {
        }
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);// shortcut name
        /**duplicate==>repeat*/
        shortCutIntent.putExtra("duplicate", false);
        Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
        /**launcher icon*/
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        sendBroadcast(shortCutIntent);
    }
}
