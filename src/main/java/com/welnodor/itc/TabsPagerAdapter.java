/*
 * Supplies the tab pager's pages: position 0 is a train search fragment, every other position a
 * trains-between fragment, with titles and tab count from the constructor.
 */
package com.welnodor.itc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabsPagerAdapter extends FragmentPagerAdapter{

    CharSequence Titles[];
    int NumbOfTabs;

    // Hold the tab titles and the number of tabs
    public TabsPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;

    }

    @Override
    public Fragment getItem(int position) {

        // Positions 1 and up all get TrainsBetweenFragment, and each position below NumbOfTabs
        // needs an entry in Titles for getPageTitle.
        if (position == 0){
            return new TrainSearchFragment();
        }else {
            return new TrainsBetweenFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return Titles[position];

    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

}
