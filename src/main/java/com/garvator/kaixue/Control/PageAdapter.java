/*
 * Serves a fixed array of fragments and a parallel array of titles to a ViewPager by position. The
 * page count comes from the fragment array alone.
 */
package com.garvator.kaixue.Control;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Fixed pages of a ViewPager with their titles; only the page on screen is resumed.
 */
class PageAdapter extends FragmentPagerAdapter {
    private final Fragment[] pages;
    private final String[] titles;

    PageAdapter(FragmentManager fragmentManager, Fragment[] pages, String[] titles) {
        // With this behavior only the page on screen is moved to resumed, and the pages beside it
        // stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must be at least as long as pages, or a tab title lookup goes out of bounds.
        return titles[position];
    }
}
