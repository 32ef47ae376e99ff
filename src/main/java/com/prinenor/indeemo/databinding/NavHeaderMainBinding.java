/*
 * Wraps the nav_header_main layout, whose root is a FrameLayout with no child views bound, so the
 * binding holds only that root. inflate inflates the resource and passes it to bind, which checks
 * for null and casts.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prinenor.indeemo.R;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NavHeaderMainBinding
        implements ViewBinding
{
    @NonNull
    private final FrameLayout rootView;

    private NavHeaderMainBinding(@NonNull FrameLayout rootView)
    {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot()
    {
        return rootView;
    }

    @NonNull
    public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater)
    {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent)
    {
        View root = inflater.inflate(R.layout.nav_header_main, parent, false);
        if (attachToParent)
        {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NavHeaderMainBinding bind(@NonNull View rootView)
    {
        // The @NonNull annotation is not enforced at runtime. A null view would pass the cast
        // below without error and yield a binding whose root is null, so it is rejected here
        // explicitly.
        if (rootView == null)
        {
            throw new NullPointerException("rootView");
        }

        return new NavHeaderMainBinding((FrameLayout) rootView);
    }
}
