/*
 * Signs a user in by email and password and, on success, loads their profile before opening the
 * main screen. Input is checked locally in onLoginClick, and only valid input reaches login, which
 * sends the sign-in request on an IO thread and handles the reply on the main thread. A successful
 * reply stores the user type and hash, runs the presenter's sync, then fetches the profile, and
 * only a good profile reply starts MainActivity. The forgot-password dialog feeds
 * recoveryPassword. Every request is added to one CompositeDisposable, which onDestroy disposes.
 */
package com.prinenor.indeemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.models.ws.BaseResponseModel;
import com.prinenor.indeemo.models.ws.LoginResponseModel;
import com.prinenor.indeemo.models.ws.ProfileResponseModel;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.screens.main.presenter.MainPresenter;
import com.prinenor.indeemo.services.IndeemoFirebaseMessagingService;
import com.prinenor.indeemo.util.MaterialDialogHelper;
import com.prinenor.indeemo.util.UiUtils;
import com.prinenor.indeemo.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

public class AuthenticationActivity extends ActionBarActivitySpiced {
    private static final String TAG = "AuthenticationActivity";

    private TextInputLayout eEmail, ePassword;
    private Button bPrimary, bForgotPassword;
    private RelativeLayout policy;
    private boolean preventValidate = false;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the session as a first login before any view exists; onLoginSuccess sets the same
        // flag again through Prefs.
        getSharedPreferencesManager().setIsFirstLoginSession(this, true);
        setContentView(R.layout.activity_authentication);
        initUIComponents();
        initListeners();

        // Keeps the soft keyboard closed when the screen opens, even though the email field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels any pending sign-in, profile or recovery request, so their callbacks
        // cannot reach views of a destroyed activity.
        compositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_authentication, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initUIComponents(){
        eEmail = findViewById(R.id.editTextEmail);
        ePassword = findViewById(R.id.editTextPassword);
        bPrimary = findViewById(R.id.buttonPrimary);
        bForgotPassword = findViewById(R.id.buttonForgot);
        policy = findViewById(R.id.privacy);
        TextView myTextView = findViewById(R.id.intro);
        // The intro string holds HTML, and LinkMovementMethod on the next line is what makes its
        // links respond to taps.
        myTextView.setText(Html.fromHtml(getResources().getString(R.string.intro)));
        myTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The HUD is not cancellable, so the user cannot dismiss it while a request runs; only
        // code paths that finish a request hide it.
        loadingDialogHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.not_loading))
                .setCancellable(false);
    }

    private void initListeners(){

        if (null != ePassword.getEditText()) {
            // Any editor action on the password field, such as the keyboard's done key, submits
            // the form; returning true consumes the event.
            ePassword.getEditText().setOnEditorActionListener((v, actionId, event) -> {
                onLoginClick();
                return true;
            });
        }

        bPrimary.setOnClickListener(view -> onLoginClick());

        // Checks the email format when the field loses focus, unless preventValidate is set, so
        // errors appear before the user presses the button.
        if (null != eEmail.getEditText()) eEmail.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && !preventValidate) {
                if (null != eEmail.getEditText() && !Utils.isValidEmail(eEmail.getEditText().getText().toString().trim()))
                    eEmail.setError(getString(R.string.error_invalid_email_format));
            }
        });

        bForgotPassword.setOnClickListener(v -> onForgotPasswordClick());

        policy.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", getString(R.string.lab_privacy_head));
            intent.putExtra("url", "https://m.example/index/privacy-app");
            startActivity(intent);
        });
    }

    /**
     * The dialog's callback requests a reset only for a well-formed email; a malformed one is
     * dropped with no message.
     */
    private void onForgotPasswordClick() {
        MaterialDialogHelper.Companion.getInstance().showEmailInputModalDialog(
                this,
                getString(R.string.button_send_forgot_title),
                getString(R.string.button_send),
                getString(R.string.button_cancel),
                email -> {
                    if (Utils.isValidEmail(email)) {
                        recoveryPassword(email);
                    }
                }
        );
    }

    /**
     * Clears both errors first, then runs every check, so all problems show at once and login is
     * called only when none fail.
     */
    private void onLoginClick() {
        if(null != eEmail.getEditText() && null != ePassword.getEditText()){
            String email = eEmail.getEditText().getText().toString().trim();
            String password = ePassword.getEditText().getText().toString().trim();
            boolean validate = true;
            eEmail.setError(null);
            ePassword.setError(null);
            if (!Utils.isValidEmail(email)) {
                eEmail.setError(getString(R.string.error_invalid_email_format));
                validate = false;
            } else {
                // Length is checked only after the format passes; a 100-character address fails
                // here, while 99 characters are accepted.
                if (email.length() > 99) {
                    eEmail.setError(getString(R.string._ERROR_WS_EMAIL_ADRESS_TO_LONG));
                    validate = false;
                }
            }

            // The password is trimmed first, so one made only of spaces counts as empty. A
            // password of 5 characters fails the minimum, 6 through 99 pass, and 100 fails the
            // maximum.
            if (password.length() == 0) {
                ePassword.setError(getString(R.string.error_password_required));
                validate = false;
            }else {
                if (password.length()<6) {
                    ePassword.setError(getString(R.string.error_password_length));
                    validate = false;
                }else {
                    if (password.length()>99) {
                        ePassword.setError(getString(R.string._ERROR_WS_PASSWORD_TO_LONG));
                        validate = false;
                    }
                }
            }

            if (validate) {
                login(email,password);
            }
        }
    }

    /**
     * Created in initUIComponents. It is shown at the start of login and stays up through the
     * profile fetch, until a failure or a profile reply hides it.
     */
    KProgressHUD loadingDialogHUD;

    public void login(final String email, final String password) {
        loadingDialogHUD.show();

        // With no messaging token available, a fresh random UUID is sent in its place, so the
        // request always carries a non-empty device identifier.
        String token = IndeemoFirebaseMessagingService.getToken();
        Single<Response<LoginResponseModel>> single = TweekabooApp.getIndeemoService().signIn(
            email, password, StringUtils.isEmpty(token) ? UUID.randomUUID().toString()
                : token, 1, application.checkPlayServices(), Utils.getOsVersion() + " ("+ Utils.getBuildNumber() +")", Utils.getBuildNumber(), Utils.getDeviceModel(this));
        // The request runs on the IO scheduler and its result is handled on the main thread, which
        // the view and dialog calls in the handlers require.
        compositeDisposable.add(single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                (response, e) -> {
                    // A null response, an HTTP error or an empty body all count as failure; the
                    // error argument is not read.
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        onLoginSuccess(response.body());
                    } else {
                        onLoginFailed();
                    }
                })
        );
    }

    /**
     * Failure only logs and hides the HUD; no message reaches the user.
     */
    private void onLoginFailed(){
        Log.e(TAG, "Login error");
        try { loadingDialogHUD.dismiss(); } catch (Exception ignored) {}
    }

    private void onLoginSuccess(LoginResponseModel responseModel){
        Prefs.setIsFirstLoginSession(this,true);

        // An HTTP success can still carry status false, which the server uses for a rejected login
        // described by error.code.
        if (responseModel.status) {
            saveUserDetails(responseModel);
        } else {
            try { loadingDialogHUD.dismiss(); } catch (Exception ignored) {}
            try {
                // The error code is looked up as a string resource name. If it has no match,
                // getIdentifier returns 0, getString throws, and the catch below shows the
                // unknown-error toast.
                String message = getString(getResources().getIdentifier(responseModel.error.code, "string", getApplicationContext().getPackageName()));
                String wrongDataTitle = getString(R.string.error_invalid_email_or_password_message);
                String cancel = getString(R.string.forgot);
                String accept = getString(R.string.try_again);

                // For a wrong login or password, the dialog uses the generic invalid-credentials
                // text as its second text and the looked-up message as its first. Other codes pass
                // an empty first text and the message second.
                if (responseModel.error.code.equals("_ERROR_WS_FAILD_TO_LOG_IN_INCORECT_LOGIN_OR_PASSWORD")) {
                    AlertDialog dialog;
                    dialog = UiUtils.buildConfirmationDialog(this,
                            message, wrongDataTitle, accept, null, cancel, this::onForgotPasswordClick, false).create();

                    // Button colours are set in the show listener because getButton returns the
                    // buttons only once the dialog is shown.
                    dialog.setOnShowListener(dialog1 -> {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary));
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));
                    });
                    dialog.show();
                } else {
                    AlertDialog dialog;
                    dialog = UiUtils.buildConfirmationDialog(this, "", message, accept, null, cancel, this::onForgotPasswordClick, false).create();
                    dialog.setOnShowListener(dialog12 -> {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary));
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));
                    });
                    dialog.show();
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
            }
        }
    }

    MainPresenter mainPresenter = new MainPresenter();

    /**
     * Stores the user type first, then the hash; the hash step starts the sync and profile fetch
     * that finish sign-in.
     */
    private void saveUserDetails(LoginResponseModel responseModel){
        saveUserDetails(responseModel.usertype, responseModel.opt_in_user_type);
        saveUserDetails(responseModel.hash);
    }

    private void saveUserDetails(final String type, String optInType){
        // The opt-in type is saved only when the plain user type is non-empty.
        if (StringUtils.isNotEmpty(type)) {
            Prefs.setUserType(this, optInType);
        }
    }

    private void saveUserDetails (final String hash) {
        Prefs.setUserHash(this, hash);
        // The profile request is made inside the callback passed to syncAll, so it starts only
        // when the presenter invokes that callback; returning null satisfies the callback's return
        // type.
        mainPresenter.syncAll(() -> {
            Single<Response<ProfileResponseModel>> single = TweekabooApp.getIndeemoService().getProfile(hash);
            compositeDisposable.add(single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    (response, e) -> {
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            try { loadingDialogHUD.dismiss(); } catch (Exception ignored) {}
                            if (response.body().status) {
                                Prefs.saveUserProfile(getApplicationContext(), response.body().profile);
                                Intent intent = new Intent(this, MainActivity.class);
                                startActivity(intent);
                                // Finishing removes the sign-in screen from the back stack, so
                                // back from the main screen does not return here.
                                finish();
                            } else {
                                Toast.makeText(this, getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            try { loadingDialogHUD.dismiss(); } catch (Exception ignored) {}
                            Toast.makeText(this, getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
                        }
                    })
            );
            return null;
        });
    }

    public void recoveryPassword(String email) {
        Single<Response<BaseResponseModel>> single = TweekabooApp.getIndeemoService().forgotPassword(email);
        // Only a successful reply with a body produces feedback; a null error means the reset
        // email was sent.
        compositeDisposable.add(single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((response, e) -> {
             if(response != null &&  response.isSuccessful() && response.body() != null) {
                 if (null == response.body().error) {
                     Toast.makeText(this, getString(R.string.not_email_sent), Toast.LENGTH_SHORT).show();
                 } else {
                     // An unknown error code resolves to 0 and falls back to the generic message,
                     // unlike in onLoginSuccess, where the same case throws and is caught.
                     int textId = getResources().getIdentifier(response.body().error.code, "string", getApplicationContext().getPackageName());
                     String text = textId != 0 ? getString(textId) : getString(R.string.error_unknown);
                     Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                     eEmail.setError(getString(R.string.error_email_invalid));
                 }
             }
        }));
    }

}
