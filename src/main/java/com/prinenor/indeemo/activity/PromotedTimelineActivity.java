package com.prinenor.indeemo.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.screens.main.activity.MainActivity;

import java.util.List;

/**
 * Reuses the main timeline screen, but lists promo moments instead of the user's own entries.
 */
public class PromotedTimelineActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, so anything the parent placed in the container is
        // cleared.
        getContainer().removeAllViews();

        override = true;
        setTitle(Prefs.getPromotedEntryScreenLabel(this));

    }

    @Override
    public List<? extends AbstractEntry> pullEntriesFromDB() {
        // Entries come from promoMomentManager rather than the parent's usual source.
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
        setUpDrawer(getToolbar(), 11, false);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setSelected(11);
    }


    @Override
    protected void drawerAction(int position) {
        super.drawerAction(position);
        // The parent handles the drawer choice first. This screen then closes so it does not stay
        // underneath the chosen screen.
        finish();
    }

    @Override
    public void showNewMomentPrompt() {
        super.showNewMomentPrompt();
        // override label to tell user why promo entries are missing
        TextView v = (TextView)findViewById(R.id.subject);
        // The parent sets up the empty-feed prompt first, and only its text and tap hint are
        // changed here.
        v.setText(R.string.lab_prompt_empty_promo_feed);
        // remove the tap subtext
        findViewById(R.id.tapPrompt).setVisibility(View.GONE);
    }
}
