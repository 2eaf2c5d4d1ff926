/*
 * Lets the user choose a city either through two tabs, provinces then cities, or by tapping the
 * city found from the current location, and returns it as the activity result. The pager adapter
 * supplies the two fragments, which report choices back through selectedProvince and selectedCity.
 * A province choice loads its cities into the second tab and switches to it. A location listener
 * keeps the latest city in a field and a label until onDestroy stops updates, and selectedCity
 * stores the city in UserSP, adds it to the result intent and finishes.
 */
package com.obdetra.health.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.ui.fragment.CityFragment;
import com.obdetra.health.ui.fragment.ProvinceFragment;
import com.obdetra.health.ui.view.ChooseCityView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import yx.nianjia.com.cn.R;

@ContentView(R.layout.activity_choose_city)
public class ChooseCityActivity extends BaseTitleActivity implements ChooseCityView {

    private LocationManagerProxy locationManagerProxy;

    /**
     * Extra key under which callers read the chosen city from the result.
     */
    public static final String EXTRA_CITY = "city";
    @ViewInject(R.id.tv_location)
    private TextView tvLocation;

    /**
     * Latest city from location updates; it is null until the first fix, so the location tap does
     * nothing before then.
     */
    private String city;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private ProvinceFragment provinceFragment;
    private CityFragment cityFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_choose_city, null);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        // Returned by the adapter unless the pager restores its own. Both report choices back
        // through this view.
        provinceFragment = new ProvinceFragment();
        provinceFragment.setChooseCityView(this);
        cityFragment = new CityFragment();
        cityFragment.setChooseCityView(this);

        locationManagerProxy = LocationManagerProxy.getInstance(this);
        // Updates keep arriving through aMapLocationListener until onDestroy removes it.
        locationManagerProxy.requestLocationUpdates("lbs", 5000, 10, aMapLocationListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void selectedProvince(String province) {
        cityFragment.loadCity(province);
        // Index 1 is the city tab.
        mViewPager.setCurrentItem(1);
    }

    @Override
    public void selectedCity(String city) {
        UserSP.setCity(ChooseCityActivity.this, city);
        // The launching intent is reused as the result, so its original extras are returned along
        // with the city.
        Intent intent = getIntent();
        intent.putExtra(EXTRA_CITY, city);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Event(value = R.id.tv_location)
    private void clickLocationCity(View view) {
        if (city == null) {
            return;
        }
        selectedCity(city);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is removed before the proxy is destroyed, and the field is then nulled so a
        // later call skips this block.
        if (locationManagerProxy != null) {
            locationManagerProxy.removeUpdates(aMapLocationListener);
            locationManagerProxy.destory();
        }
        locationManagerProxy = null;
    }

    AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {

            if (amapLocation != null) {

                // Only this AMap callback updates the city; the plain Location overload below does
                // nothing.
                city = amapLocation.getCity();
                tvLocation.setText(amapLocation.getCity());

            }

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }

        @Override
        public void onLocationChanged(Location location) {

        }
    };

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return provinceFragment;
            }
            return cityFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                provinceFragment = (ProvinceFragment) fragment;
                provinceFragment.setChooseCityView(ChooseCityActivity.this);
            } else {
                cityFragment = (CityFragment) fragment;
                cityFragment.setChooseCityView(ChooseCityActivity.this);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages: 0 for provinces and 1 for cities.
            return 2;
        }


    }

}
