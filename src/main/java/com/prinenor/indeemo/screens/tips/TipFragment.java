/*
 * Shows one page of the usage tips: a title and a picture chosen by the screen type passed to
 * newInstance, plus a done button on the last page only. onCreateView inflates the layout, binds
 * the views and then applies the tip, so setTipInfo depends on initUiComponents having run first.
 * Pressing done closes the host activity with RESULT_OK.
 */
package com.prinenor.indeemo.screens.tips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.prinenor.indeemo.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Fragment class for each tip page
 */
public class TipFragment extends Fragment {

    /**
     * Argument key for the screen type; newInstance writes it and onCreateView reads it.
     */
    private static final String KEY_SCREEN_TYPE = "screen_type";

    /**
     * Create tips screen by id (type)
     *
     * @param screenType tip screen type
     * @return Fragment
     */
    public static TipFragment newInstance(@TipScreenType int screenType) {
        // The type is stored in the arguments so that a recreated page shows the same tip.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SCREEN_TYPE, screenType);

        TipFragment fragment = new TipFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Screen 1 identifier
     */
    public static final int SCREEN_1 = 1;

    /**
     * Screen 2 identifier
     */
    public static final int SCREEN_2 = 2;

    /**
     * Screen 3 identifier
     */
    public static final int SCREEN_3 = 3;

    /**
     * Screen 4 identifier
     */
    public static final int SCREEN_4 = 4;

    /**
     * Screen 5 identifier
     */
    public static final int SCREEN_5 = 5;

    /**
     * Enumerated values
     */
    @IntDef({SCREEN_1, SCREEN_2, SCREEN_3, SCREEN_4, SCREEN_5})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TipScreenType {
    }


    private TextView tvTitle;
    private Button btnDone;
    private ImageView tipImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tip, container, false);
        initUiComponents(view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            int screenType = bundle.getInt(KEY_SCREEN_TYPE);
            // getInt returns 0 when the key is missing, and no screen uses 0, so such a page keeps
            // the layout's defaults.
            if (screenType != 0) {
                setTipInfo(screenType);
            }
        }

        return view;
    }

    private void initUiComponents(View v) {

        tipImage = v.findViewById(R.id.img_tip);
        tvTitle = v.findViewById(R.id.title);

        btnDone = v.findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result Intent has no extras, so the RESULT_OK code is the whole answer.
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().finish();
            }
        });
    }

    private void setTipInfo(@TipScreenType int screenType) {
        @StringRes int titleRes = 0;
        @DrawableRes int imageRes = 0;
        boolean shouldShowBtn = false;

        // A value outside 1 to 5 leaves both resource ids at 0 and the button hidden.
        switch (screenType) {
            case SCREEN_1:
                titleRes = R.string.title_tip_1;
                imageRes = R.drawable.screen1;
                break;

            case SCREEN_2:
                titleRes = R.string.title_tip_2;
                imageRes = R.drawable.screen2;
                break;

            case SCREEN_3:
                titleRes = R.string.title_tip_3;
                imageRes = R.drawable.screen3;
                break;

            case SCREEN_4:
                titleRes = R.string.title_tip_4;
                imageRes = R.drawable.screen4;
                break;

            case SCREEN_5:
                titleRes = R.string.title_tip_5;
                imageRes = R.drawable.screen5;
                // Only the fifth screen shows the done button; every other case hides it.
                shouldShowBtn = true;
                break;
        }

        tvTitle.setText(titleRes);
        btnDone.setVisibility(shouldShowBtn ? View.VISIBLE : View.GONE);

        // fit() waits until tipImage is measured and scales the picture to its size, and
        // centerCrop fills the view. NO_CACHE skips the memory cache, so each tip image is decoded
        // fresh instead of being kept.
        Picasso.get()
                .load(imageRes)
                .centerCrop().fit()
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(tipImage);
    }
}
