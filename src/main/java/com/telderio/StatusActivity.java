/*
 * Shows the status page as a ViewPager backed by a pager adapter that holds a single
 * SetStatusMessageFragment. On back press, a fragment tagged "SET_STATUS" is removed if present,
 * and only otherwise does the activity close.
 */
package com.telderio;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class StatusActivity extends CustomFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.status_page_view);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

        List<Fragment> fragments = getFragments();
        MyPageAdapter pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pageAdapter);
    }

    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();

        fList.add(SetStatusMessageFragment.newInstance());

        return fList;
    }

    /**
     * Maps pager positions directly to list indices, so with one fragment the count is 1 and
     * position 0 is the only page.
     */
    private class MyPageAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        private MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {

            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment settingsFrag = manager.findFragmentByTag("SET_STATUS");
        if (settingsFrag != null) {
            // commitAllowingStateLoss avoids the exception a normal commit throws after the
            // activity state has been saved.
            manager.beginTransaction().remove(settingsFrag).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
            // finish follows super.onBackPressed, so the activity ends even if the superclass
            // handles back in some other way.
            finish();
        }
    }
}
