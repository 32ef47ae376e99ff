package com.prinenor.indeemo.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prinenor.indeemo.screens.tips.TipsPagerFragment;

import kotlin.Unit;

/**
 * Pager with two pages, welcome first and tips second.
 */
public class WelcomePagerAdapter extends FragmentPagerAdapter {
    private static final int PAGE_WELCOME = 0;
    private static final int PAGE_TIPS = 1;

    private static final int[] PAGES = new int[] {
            PAGE_WELCOME,
            PAGE_TIPS
    };

    public WelcomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case PAGE_WELCOME:
                // The pager moves to the tips page by itself on a swipe, so the welcome page's
                // swipe callback has nothing to do here.
                return new WelcomeFragment(() -> Unit.INSTANCE);
            case PAGE_TIPS:
                return new TipsPagerFragment();
            // getCount limits positions to PAGES.length. A new page needs both an entry in PAGES
            // and a case here, or it shows a blank Fragment.
            default:
                return new Fragment();
        }
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }
}
