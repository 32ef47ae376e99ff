package com.prinenor.indeemo.videorecording;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prinenor.indeemo.R;

/**
 * Hosts the in-app video camera ({@link CameraVideoFragment}) for screens that start it for a
 * result. The fragment hands the recorded file on itself (to the main activity) and then removes
 * itself from top_container; this activity then finishes with RESULT_OK.
 */
public class CameraActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment looks itself up in top_container when it leaves.
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.top_container);
        setContentView(container);

        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof CameraVideoFragment && !isChangingConfigurations() && !isFinishing()) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, false);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.top_container, CameraVideoFragment.newInstance())
                    .commit();
        }
    }
}
