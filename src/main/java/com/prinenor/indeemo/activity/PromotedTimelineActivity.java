/*
 * Reuses the MainActivity timeline to show promoted moments. After the parent builds the screen,
 * its container is emptied, a title is read from Prefs and the promoted entries are fetched. The
 * fetched entries replace those held by promoMomentManager, and pullEntriesFromDB reads from that
 * manager, so the timeline shows promoted entries only.
 */
package com.prinenor.indeemo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.EntriesTimeLineLimitTimeStamp;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.screens.main.activity.MainActivity;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;

public class PromotedTimelineActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so it clears whatever the parent put in the container.
        getContainer().removeAllViews();

        override = true;
        setTitle(Prefs.getPromotedEntryScreenLabel(this));

        loadPromotedMoments();
    }

    /**
     * Fetches the promoted moments for the user's type (older API), stores them in place of the
     * earlier ones and shows them.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadPromotedMoments() {
        // Captured as finals so that the anonymous request can read them when it runs.
        final String hash = Prefs.getUserHash(this);
        final String type = Prefs.getUserType(this);
        getOnlineSpiceManager().execute(new RetrofitSpiceRequest<EntriesTimeLineLimitTimeStamp, TweekabooApi>(
                EntriesTimeLineLimitTimeStamp.class, TweekabooApi.class) {
            @Override
            public EntriesTimeLineLimitTimeStamp loadDataFromNetwork() {
                return getService().getPromotedMoments(hash, type);
            }
        }, new RequestListener<EntriesTimeLineLimitTimeStamp>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                // A failure is only logged; the stored promo entries and the timeline stay as they
                // were.
                Log.e("PromotedTimeline", "Loading promoted moments failed", e);
            }

            @Override
            public void onRequestSuccess(EntriesTimeLineLimitTimeStamp result) {
                // A response without entries changes nothing; otherwise the map's values replace
                // every stored promo entry before the refresh.
                if (result.entries != null) {
                    promoMomentManager.replaceAllPromoEntries(result.entries.values());
                    refreshTimeline();
                }
            }
        });
    }

    @Override
    public List<? extends AbstractEntry> pullEntriesFromDB() {
        // Overrides the parent's source, so the timeline reads the promoted entries held by
        // promoMomentManager.
        return promoMomentManager.getAll();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_promoted_timeline, menu);
        MenuItem vm = menu.findItem(R.id.action_view_mode_toggle);

        createViewModeIcon(vm);

        return true;
    }


    @Override
    public void setUpToolbar() {
        // The same position, 11, goes to setUpDrawer and to setSelected, so the drawer marks this
        // screen.
        setUpDrawer(getToolbar(), 11, false);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setSelected(11);
    }


    @Override
    protected void drawerAction(int position) {
        super.drawerAction(position);
        // Finishes after the parent handles the drawer choice, so this screen does not stay behind
        // the destination.
        finish();
    }

    @Override
    public void showNewMomentPrompt() {
        super.showNewMomentPrompt();
        // override label to tell user why promo entries are missing
        TextView v = findViewById(R.id.subject);
        // Depends on the parent having shown prompt views with these ids.
        v.setText(R.string.lab_prompt_empty_promo_feed);
        // remove the tap subtext
        findViewById(R.id.tapPrompt).setVisibility(View.GONE);
    }
}
