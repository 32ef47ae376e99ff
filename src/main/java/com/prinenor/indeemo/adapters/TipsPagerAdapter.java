package com.prinenor.indeemo.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prinenor.indeemo.screens.tips.TipFragment;

public class TipsPagerAdapter extends FragmentPagerAdapter {

    private static final int[] PAGES = new int[]{1, 2, 3, 4, 5};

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
