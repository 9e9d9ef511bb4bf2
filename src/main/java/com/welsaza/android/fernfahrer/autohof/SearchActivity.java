/*
 * Hosts the four search modes, radius, route, name and highway, as tabs over a ViewPager. The
 * action bar is hidden and the layout's own back button closes the screen. One analytics event is
 * logged every time the activity is created.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SearchActivity extends BaseActivity {

    private AutohofeApplication application;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        application = (AutohofeApplication) getApplication();
        setUpViewPager();
        setupActionBar();

        ImageView iv = findViewById(R.id.goBackButton);
        // The back arrow only finishes, returning to whatever screen opened search.
        iv.setOnClickListener(view -> finish());
        enlargeClickArea(iv);

        //Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Must run after mFirebaseAnalytics is assigned just above, since logAnalytics uses that
        // field.
        logAnalytics();

    }

    private void logAnalytics() {
        Bundle bundle = new Bundle();
        // Reported as a SELECT_CONTENT event whose item id names the action.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "open search");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }


    private void setupActionBar() {
        // getSupportActionBar returns null when the theme has no action bar, so all three calls
        // are guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().hide();
        }
    }

    private void setUpViewPager() {
        ViewPager viewPager = findViewById(R.id.searchViewPager);
        // Keep all 4 tabs in memory
        viewPager.setOffscreenPageLimit(4);

        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible tab reach the resumed state,
        // though the page limit keeps all four created.
        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), SimpleFragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, this);

        TabLayout tabLayout = findViewById(R.id.search_tabs);

        // Tab order follows the order of the addFragment calls, each with its localized title.
        adapter.addFragment(new SearchRadiusFragment(), String.valueOf(getText(R.string.search_radius_title)));
        adapter.addFragment(new SearchRouteFragment(), String.valueOf(getText(R.string.search_route_title)));
        adapter.addFragment(new SearchNameFragment(), String.valueOf(getText(R.string.search_name_title)));
        adapter.addFragment(new SearchHighwayFragment(), String.valueOf(getText(R.string.search_highway_tile)));

        viewPager.setAdapter(adapter);
        // Must follow setAdapter so the TabLayout builds its tabs from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }
}
