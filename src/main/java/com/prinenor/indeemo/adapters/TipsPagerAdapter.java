/*
 * Supplies a view pager with five tip fragments, one for each tip screen constant.
 */
package com.prinenor.indeemo.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prinenor.indeemo.screens.tips.TipFragment;

public class TipsPagerAdapter extends FragmentPagerAdapter {

    /**
     * The array order sets the page order, and its length is the page count.
     */
    private static final int[] PAGES = new int[]{TipFragment.SCREEN_1, TipFragment.SCREEN_2, TipFragment.SCREEN_3, TipFragment.SCREEN_4, TipFragment.SCREEN_5};

    public TipsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TipFragment.newInstance(PAGES[position]);
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }
}
