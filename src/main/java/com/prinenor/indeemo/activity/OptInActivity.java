/*
 * Asks the user to opt in, with a logo and prompt text chosen from the stored opt-in user type.
 * Tapping yes sends a "yes" consent to the profile service in the background, with a
 * non-cancelable loading dialog showing. On success it copies the opt-in user type into the user
 * type, stores the consent, opens the main screen and finishes. On failure it hides the dialog and
 * shows a toast, so the user can try again. Pending requests are held in a composite disposable
 * that is cleared in onDestroy, and the privacy row opens a web view at a stored URL.
 */
package com.prinenor.indeemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.prinenor.indeemo.R;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.enums.OptInConsent;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.squareup.picasso.Picasso;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.MessageFormat;

import retrofit2.Response;

public class OptInActivity extends ActionBarActivitySpiced {
    private final String tag = getClass().getSimpleName();

    /**
     * Holds the consent request's subscription so onDestroy can dispose it and stop the callback
     * from running against a destroyed activity.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private RelativeLayout privacy;
    private Button mButtonYes;
    private TextView opcoTapPrompt;
    private TextView opcoDesc;
    private ImageView opcoLogo;

    private MaterialDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opt_in);

        initUI();
        initListeners();
        loadOpco();
    }

    private void initUI() {
        mButtonYes = findViewById(R.id.button_yes);

        privacy = findViewById(R.id.privacy);

        // An indeterminate spinner under the "loading" text.
        loadingDialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR())
                .message(R.string.not_loading, null, null)
                .cancelable(false);
        // Adds a ProgressBar as the dialog's custom view; because the dialog is not cancelable,
        // the user cannot close it while the request is pending.
        DialogCustomViewExtKt.customView(loadingDialog, null, new ProgressBar(this), false, false, false, false);

        opcoDesc = findViewById(R.id.label2);
        opcoLogo = findViewById(R.id.logo);
        opcoTapPrompt = findViewById(R.id.label3);
    }

    /**
     * Checks exact matches for the listed friso types first, then prefix matches for the others; a
     * type matching none keeps whatever logo the layout supplies.
     */
    private void loadOpco() {
        // OpCo logo
        if ("friso_sg".equals(Prefs.getOptInUserType(this))) {
            Picasso.get().load(R.drawable.opt_in_friso).into(opcoLogo);
        } else if ("friso_sg_test".equals(Prefs.getOptInUserType(this))) {
            Picasso.get().load(R.drawable.opt_in_friso).into(opcoLogo);
        } else if ("friso_id".equals(Prefs.getOptInUserType(this))) {
            Picasso.get().load(R.drawable.opt_in_friso).into(opcoLogo);
        } else if ("friso_id_test".equals(Prefs.getOptInUserType(this))) {
            Picasso.get().load(R.drawable.opt_in_friso).into(opcoLogo);
        } else if ("friso_vn".equals(Prefs.getOptInUserType(this))) {
            Picasso.get().load(R.drawable.opt_in_friso).into(opcoLogo);
        } else if ("friso_my".equals(Prefs.getOptInUserType(this))) {
            Picasso.get().load(R.drawable.opt_in_friso).into(opcoLogo);
        } else if ("friso_cn".equals(Prefs.getOptInUserType(this))) {
            Picasso.get().load(R.drawable.opt_in_friso).into(opcoLogo);
        } else if ("friso_hk".equals(Prefs.getOptInUserType(this))) {
            Picasso.get().load(R.drawable.opt_in_friso).into(opcoLogo);
        } else if ("friso_ph".equals(Prefs.getOptInUserType(this))) {
            Picasso.get().load(R.drawable.opt_in_friso).into(opcoLogo);
        } else if (Prefs.getOptInUserType(this).startsWith("2bresearch")) {
            Picasso.get().load(R.drawable.logo_2bresearch).into(opcoLogo);
        } else if (Prefs.getOptInUserType(this).startsWith("coyne")) {
            Picasso.get().load(R.drawable.coyne_logo).into(opcoLogo);
        }
        // OPT IN PROMPTS FOR OPCO DERIV BUILDS
        if (!Prefs.getOptInUserType(this).startsWith("indeemo")
                && !Prefs.getOptInUserType(this).startsWith("prinenor")
                && !Prefs.getOptInUserType(this).startsWith("tweekaboo")) {

            // Runs only for types that start with none of the three prefixes above. MessageFormat
            // puts the brand label in place of {0}, e.g. "Join {0}" with label "Acme" gives "Join
            // Acme"; single quotes in the template act as quote characters for MessageFormat.
            String opcoLabel = Prefs.getOptInUserTypeBrandLabel(this);
            opcoTapPrompt.setText(MessageFormat.format(getString(R.string.opt_tap_prompt_generic), opcoLabel));
            opcoDesc.setText(MessageFormat.format(getString(R.string.opt_desc_generic), opcoLabel));
        }
    }

    private void initListeners() {
        mButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the request starts, and every callback path dismisses
                // or hides it.
                loadingDialog.show();

                // The consent value sent is the lowercased enum name, i.e. "yes".
                Single<? extends Response<?>> call = TweekabooApp.getIndeemoService().updateProfile(
                        Prefs.getUserHash(OptInActivity.this),
                        OptInConsent.YES.name().toLowerCase()
                );

                // The request runs on the io scheduler and its result is delivered on the main
                // thread, where the dialog, toast and navigation calls run.
                compositeDisposable.add(call.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((response, throwable) -> {
                            // Success needs a 2xx response and a non-null body; anything else
                            // counts as a failure.
                            if (response != null && response.isSuccessful() && response.body() != null) {
                                // The user type and consent are stored before navigating, so the
                                // main screen already sees them.
                                updateUserType();
                                Prefs.setUserOptInConsent(OptInActivity.this, OptInConsent.YES.name().toLowerCase());
                                loadingDialog.dismiss();
                                startMainActivity();

                            } else {
                                loadingDialog.hide();
                                Toast.makeText(OptInActivity.this, getString(R.string.error_unknown),
                                        Toast.LENGTH_SHORT).show();
                            }

                        })
                );
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OptInActivity.this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.lab_privacy_head));
                // The URL comes from preferences, so its contents depend on what was stored
                // earlier.
                intent.putExtra("url", Prefs.getOptInTermsPrivacy(OptInActivity.this));
                startActivity(intent);
            }
        });

    }


    // Stores the opt-in user type as the current user type
    private void updateUserType() {
        String userType = Prefs.getOptInUserType(this);
        Prefs.setUserType(this, userType);
    }

    private void startMainActivity() {
        Intent intent = new Intent(OptInActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposes any request still pending, so its callback never runs after destruction.
        compositeDisposable.clear();
        super.onDestroy();
    }


}
