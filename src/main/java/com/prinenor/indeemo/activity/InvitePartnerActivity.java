/*
 * Collects a partner's first name, surname and email, validates them locally and sends an
 * invitation through the online spice manager. The intent extra fromDrawer picks one of two
 * layouts. Opened from the drawer, the screen shows a toolbar and the surname field and hides the
 * branding and the skip button. Otherwise it hides the surname and the toolbar and lets the user
 * skip. Skipping and a successful invite both end in continueOn, which picks the next activity and
 * finishes this one.
 */
package com.prinenor.indeemo.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.enums.OptInConsent;
import com.prinenor.indeemo.enums.PartnerDataType;
import com.prinenor.indeemo.models.ws.BaseResponseModel;
import com.prinenor.indeemo.requests.InvitePartnerRequest;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.prinenor.indeemo.util.LoggedInUserRequestListener;
import com.prinenor.indeemo.util.Utils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.rengwuxian.materialedittext.MaterialEditText;

public class InvitePartnerActivity extends ActionBarActivitySpiced {

    /**
     * Set once in onCreate and read again in the invite click handler, where it decides whether
     * the surname comes from the form and whether it is validated.
     */
    boolean fromDrawer;
    private MaterialEditText eName;
    private MaterialEditText eEMail;
    private MaterialEditText eSurname;
    private Button invite;
    private Button skip;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_partner);

        eName = findViewById(R.id.editTextFName);
        eEMail = findViewById(R.id.editTextEmail);
        eSurname = findViewById(R.id.editTextSName);
        invite = findViewById(R.id.buttonInvite);
        skip = findViewById(R.id.buttonSkip);
        toolbar = findViewById(R.id.toolbar);

        // Fill fields from preferences if present. These are cached as the user
        // partner invite information
        fillPartnerFields();

        // Defaults to false when the extra is absent, so launches without it get the onboarding
        // layout with the skip button.
        fromDrawer = getIntent().getBooleanExtra("fromDrawer", false);

        if (fromDrawer) {
            setUpDrawer(toolbar, 8, false);
            // setSupportActionBar must come before the getSupportActionBar calls below, because
            // those configure the action bar that this toolbar becomes.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.drawer_add_partner));

            // if user arrives from menu drawer we remove the branding and hide the skip button
            ImageView logo = findViewById(R.id.logo);
            TextView label1 = findViewById(R.id.label1);
            TextView label2 = findViewById(R.id.label2);

            logo.setVisibility(View.GONE);
            label1.setVisibility(View.GONE);
            label2.setVisibility(View.GONE);
            skip.setVisibility(View.GONE);

        } else {
            // if not from drawer, do not show surname field or toolbar
            eSurname.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueOn();
            }
        });

        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = eEMail.getText().toString().trim();
                String name = eName.getText().toString().trim();
                // Outside drawer mode the surname field is hidden, so the invite carries the
                // logged-in user's own stored surname; in drawer mode the typed value overwrites
                // it.
                String surname = SharedPreferencesManager.instance().getUserSurname(getApplicationContext());
                if (fromDrawer) surname = eSurname.getText().toString().trim();

                // Every check below runs even after an earlier one fails, so all invalid fields
                // show their errors at once; canSend only records whether any check failed.
                boolean canSend = true;

                // The 99-character limit is only tested for an address that passes
                // Utils.isValidEmail, so an invalid address shows just the format error.
                if (!Utils.isValidEmail(email)) {
                    eEMail.setError(getString(R.string.error_email_invalid));
                    canSend = false;
                } else if (email.length() > 99) {
                    eEMail.setError(getString(R.string._ERROR_WS_EMAIL_ADRESS_TO_LONG));
                    canSend = false;
                }
                // The first name is accepted at 2 to 49 characters after trimming: "Al" (2)
                // passes, "A" (1) gets the too-short error and a 50-character name gets the
                // too-long error.
                if (name.length() < 2) {
                    eName.setError(getString(R.string._ERROR_WS_FIRSTNAME_TO_SHORT));
                    canSend = false;
                } else if (name.length() > 49) {
                    eName.setError(getString(R.string._ERROR_WS_FIRSTNAME_TO_LONG));
                    canSend = false;
                }

                // The surname uses the same 2 to 49 bounds, but only in drawer mode; the stored
                // surname used otherwise is sent unchecked.
                if (fromDrawer) {
                    if (surname.length() < 2) {
                        eSurname.setError(getString(R.string._ERROR_WS_SURNAME_TO_SHORT));
                        canSend = false;
                    } else if (surname.length() > 49) {
                        eSurname.setError(getString(R.string._ERROR_WS_SURNAME_TO_LONG));
                        canSend = false;
                    }
                }

                // Nothing is sent when any check failed; the request pairs the stored user hash
                // with the trimmed values.
                if (canSend) {
                    // send invitation
                    InvitePartnerRequest request = new InvitePartnerRequest(
                            SharedPreferencesManager.instance().getUserHash(getApplicationContext()), name, surname, email);
                    getOnlineSpiceManager().execute(request, new LoggedInUserRequestListener<BaseResponseModel>(InvitePartnerActivity.this) {
                        @Override
                        public void onRequestFailure(SpiceException e) {
                            // On failure the user stays on this screen with the entered values
                            // still in place and can retry.
                            Toast.makeText(InvitePartnerActivity.this, getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onRequestSuccess(BaseResponseModel model) {
                            // The parent listener's handling runs before the toast and the
                            // navigation.
                            super.onRequestSuccess(model);
                            Toast.makeText(InvitePartnerActivity.this, getString(R.string.not_invite_sent), Toast.LENGTH_SHORT).show();
                            continueOn();
                        }
                    });
                }
            }
        });
        // keep the soft keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * If the user has filled the partner fields in the past, prefill the text boxes with the
     * information present in the preferences. Otherwise, leave the text boxes blank.
     */
    private void fillPartnerFields() {
        // Prefill happens only when the stored partner data type equals the INVITE constant's
        // string form. The surname is filled even in the mode where its field is hidden.
        SharedPreferencesManager sp = SharedPreferencesManager.instance();
        if (PartnerDataType.INVITE.toString().equals(sp.getPartnerDataType(this))) {
            eName.setText(sp.getPartnerInviteFirstName(this));
            eSurname.setText(sp.getPartnerInviteSurname(this));
            eEMail.setText(sp.getPartnerInviteEmail(this));
        }
    }

    /**
     * Continue on to the next activity. Default user types go to the main activity; other users
     * go to the opt in activity if they have not given consent yet, otherwise to the moment activity.
     */
    public void continueOn() {
        SharedPreferencesManager sp = getSharedPreferencesManager();
        // The user type is matched case-insensitively against three literal names, and any match
        // goes straight to MainActivity without the consent check.
        String type = sp.getOptInUserType(this);
        boolean defaultSkip = "tweekaboo".equalsIgnoreCase(type) || "indeemo".equalsIgnoreCase(type) ||
                "prinenor".equalsIgnoreCase(type);

        Intent i;

        if (defaultSkip) {
            i = new Intent(this, MainActivity.class);
        } else {
            // Any stored consent other than the NONE constant's name, in any letter case, counts
            // as given and leads to MomentActivity; only NONE leads to OptInActivity.
            if (!SharedPreferencesManager.instance().getUserOptInConsent(this).equalsIgnoreCase(
                    OptInConsent.NONE.name())) {
                // opt in user that has already given consent, go to moment
                i = new Intent(this, MomentActivity.class);
            } else {
                i = new Intent(this, OptInActivity.class);
            }
        }
        startActivity(i);

        // Finishing removes this screen, so Back from the next activity does not return to the
        // invite form.
        finish();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_invite_partner, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action; every other item falls through to the
        // superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
