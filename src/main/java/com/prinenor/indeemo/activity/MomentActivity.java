package com.prinenor.indeemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.screens.editMoment.EditMomentFragment;

/**
 * Writes a new moment or edits one, for the screens that open the moment editor by Intent. It
 * hosts EditMomentFragment and hands it this intent's extras as its arguments: ACTION_EDIT edits
 * the entry whose local id is the "moment" extra; any other start writes a new moment from
 * "momentType" ("photo" or "video"), "images" and the trim bounds "from"/"to" in seconds (no
 * "momentType" gives a note). The editor removes itself after saving, deleting or discarding, and
 * this screen then closes.
 */
public class MomentActivity extends ActionBarActivitySpiced {

    private static final String EXTRA_MOMENT_TYPE = "momentType";
    private static final String EXTRA_IMAGES = "images";
    private static final String ARG_ACTION = "action";
    private static final String ACTION_EDIT = "edit";

    /**
     * A new photo moment. urls holds the picked paths, each followed by "|".
     */
    public static Intent makeNewPhotoMomentIntent(Context context, String subject, String urls, String label) {
        Intent intent = new Intent(context, MomentActivity.class);
        intent.putExtra(EXTRA_MOMENT_TYPE, "photo");
        intent.putExtra(EXTRA_IMAGES, urls);
        intent.putExtra("subject", subject);
        intent.putExtra("label", label);
        return intent;
    }

    /**
     * A new video moment from the video at urls.
     */
    public static Intent makeNewVideoMomentIntent(Context context, String urls) {
        Intent intent = new Intent(context, MomentActivity.class);
        intent.putExtra(EXTRA_MOMENT_TYPE, "video");
        intent.putExtra(EXTRA_IMAGES, urls);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The editor fills this screen; it looks for itself in the top container when it closes.
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.top_container);
        setContentView(container);

        final boolean isEdit = Intent.ACTION_EDIT.equals(getIntent().getAction());

        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // Detached while this screen is still open, and not being recreated, means the
                // editor closed itself. The detail screen that asked for an edit then reloads the
                // entry.
                if (f instanceof EditMomentFragment && !isFinishing() && !isChangingConfigurations()) {
                    if (isEdit) {
                        setResult(RESULT_OK, new Intent().putExtra(MomentDetailActivity.KEY_ENTRY_WAS_UPDATED, true));
                    }
                    finish();
                }
            }
        }, false);

        // After a recreation the fragment manager restores the editor itself.
        if (savedInstanceState == null) {
            Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            if (isEdit) {
                arguments.putString(ARG_ACTION, ACTION_EDIT);
            }
            // The editor takes one image: the first of the "|"-separated paths.
            String images = arguments.getString(EXTRA_IMAGES);
            if (images != null && images.contains("|")) {
                arguments.putString(EXTRA_IMAGES, images.substring(0, images.indexOf('|')));
            }

            EditMomentFragment editMomentFragment = new EditMomentFragment();
            editMomentFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.top_container, editMomentFragment)
                    .commit();
        }
    }
}
