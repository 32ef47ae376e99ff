/*
 * Shows the signed-in user's stored email in an editable field and tracks whether it has changed
 * from its starting value. onCreate loads the email from shared preferences, fills the field,
 * records that value as the baseline, and only then attaches a text watcher. Each edit compares
 * the field with the baseline and sets the warn-on-exit flag, which onBackPressed reads to decide
 * between a confirmation prompt and a normal back.
 */
package com.prinenor.indeemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.google.android.material.textfield.TextInputLayout;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.reactivex.disposables.CompositeDisposable;

public class ProfileActivity extends ActionBarActivitySpiced {

    private final String TAG = "ProfileActivity";
    private final int MODE_USER_PROFILE = 1;

    private SharedPreferencesManager sharedPreferencesManager;


    private Toolbar toolbar;

    private int profileMode;

    private KProgressHUD loadingDialogHUD;

    private TextInputLayout mEmail;

    private String tmpEmail = "";
    private String initEmail = "";
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Guards every use of mEmail, which is looked up only while this is true.
     */
    private boolean inProfileMode = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout();

        loadingDialogHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false);

        sharedPreferencesManager = ((TweekabooApp) getApplication()).getSharedPreferencesManager();
        getMode();
        initUIComponents();
        setUpPageVersion();
        setUpToolbar();

        // The field is filled before setUpInit and initWatchers run, so the loaded email becomes
        // the baseline and filling it does not count as an edit.
        if(inProfileMode)
            if (null != mEmail.getEditText())
                mEmail.getEditText().setText(tmpEmail);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setUpInit();
        initWatchers();
    }

    public void setLayout() {
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_profile);
    }

    public void getMode() {
        setProfileMode(MODE_USER_PROFILE);
    }

    public void setUpPageVersion() {
        // Needs toolbar, so initUIComponents must run first. The stored email is loaded after the
        // drawer is set up.
        setUpDrawer(toolbar, 2, false);

        setUpUser();
    }

    public void setProfileMode(int mode){
        this.profileMode = mode;
    }

    public void setUpInit()
    {
        initEmail = tmpEmail;
    }

    public void registerChangeToProfile()
    {
        // The comparison uses the trimmed text. Changing the email to a new address sets the
        // warning, while typing it back exactly clears it; trailing spaces never count as a
        // change.
        boolean changeFlag = !initEmail.equals(tmpEmail);
        setWarnOnExit(changeFlag);
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        return super.getSupportParentActivityIntent();
    }

    public void initUIComponents(){
        if(inProfileMode) {
            mEmail      = findViewById(R.id.email);
        }
        toolbar     = findViewById(R.id.profileToolbar);
    }

    public void initWatchers(){

        TextWatcher watcher = new TextWatcher(){
            @Override
            public void beforeTextChanged(final CharSequence c, final int start, final int count, final int after) {
            }
            @Override
            public void onTextChanged(final CharSequence c, final int start, final int before, final int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(inProfileMode)
                    if (null != mEmail.getEditText())
                        tmpEmail = mEmail.getEditText().getText().toString().trim();
                registerChangeToProfile();
            }
        };

        if(inProfileMode)
            if (null != mEmail.getEditText())
                mEmail.getEditText().addTextChangedListener(watcher);
    }

    public void setUpToolbar(){
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void setUpUser(){
        tmpEmail = sharedPreferencesManager.getUserEmail(this);
    }

    @Override
    public void onBackPressed()
    {
        if(isWarnOnExit()) {
            // With unsaved changes, the user must confirm before leaving; without them, back
            // behaves normally.
            areYouSure(0L);
        }
        else {
            super.onBackPressed();
        }
    }
}
