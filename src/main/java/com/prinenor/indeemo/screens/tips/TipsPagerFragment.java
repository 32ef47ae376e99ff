/*
 * Hosts the tips as swipeable pages with a tab indicator; TipsPagerAdapter supplies the pages and
 * the indicator follows the pager's position.
 */
package com.prinenor.indeemo.screens.tips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.adapters.TipsPagerAdapter;
import com.google.android.material.tabs.TabLayout;

/**
 * Pager fragment for usage information
 */
public class TipsPagerFragment extends Fragment {
    private ViewPager tipsPager;
    private TabLayout tipsCirclePageIndicator;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View pagerView = inflater.inflate(R.layout.fragment_tips_pager, container, false);

        initUiComponents(pagerView);
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        TipsPagerAdapter adapter = new TipsPagerAdapter(getChildFragmentManager());
        tipsPager.setAdapter(adapter);
        // Up to four pages on each side of the current one stay alive; with five tip pages, none
        // is torn down while swiping.
        tipsPager.setOffscreenPageLimit(4);
        // This runs after setAdapter, so the indicator builds one tab per page.
        tipsCirclePageIndicator.setupWithViewPager(tipsPager);

        return pagerView;
    }

    private void initUiComponents(View pagerView) {
        tipsPager = pagerView.findViewById(R.id.tips_pager);
        tipsCirclePageIndicator = pagerView.findViewById(R.id.page_indicator);
    }
}
