/*
 * Base activity for screens with a floating action menu. Subclasses call initUIComponents to find
 * the menu and its screen-record, note, image and video buttons, then initListeners to attach
 * their clicks; that order matters because the listeners use those fields. The note, image and
 * video buttons first run the fieldwork validator with onFieldworkValidationFailed, which shows a
 * warning dialog; when the check passes they only collapse the menu here. The screen-record button
 * opens the instruction dialog on the activity that the app holds as current, which onCreate and
 * onResume set to this one.
 */
package com.prinenor.indeemo.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.screenrecording.presentationlayer.instruction.ScreenRecordingInstructionHelper;
import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.prinenor.indeemo.util.FieldworkValidator;
import com.prinenor.indeemo.util.UiUtils;
import com.prinenor.indeemo.util.callback.Callback0;
import com.prinenor.indeemo.util.callback.Callback2;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public abstract class ActivityWithFab extends ActionBarActivitySpiced {

    //General UI
    protected FloatingActionsMenu fabMenu;
    protected FloatingActionButton fabScreenRecord, fabImage, fabVideo, fabNote;
    private AlertDialog alertDialog;
    private FieldworkValidator fieldworkValidator;
    /**
     * Receives fieldworkActive and hasActiveProjects. An ended fieldwork takes precedence, so
     * (false, false) shows the fieldwork-ended warning, (true, false) shows the no-projects
     * warning, and (true, true) shows nothing. The field is public, so another handler can be put
     * in its place.
     */
    public Callback2<Boolean, Boolean> onFieldworkValidationFailed = (fieldworkActive, hasActiveProjects) -> {
        if (!fieldworkActive) {
            showWarning(FieldworkValidator.WARNING_FIELDWORK_ENDED);
        } else if (!hasActiveProjects) {
            showWarning(FieldworkValidator.WARNING_NO_ACTIVE_PROJECTS);
        }
    };
    private ScreenRecordingInstructionHelper screenRecordingInstructionHelper;

    public void hideFAB() {
        // Hides the whole menu, so fabMenu must already be set by initUIComponents.
        fabMenu.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TweekabooApp.getInstance().setActivity(this);
        fieldworkValidator = new FieldworkValidator(SharedPreferencesManager.instance(),
                TweekabooApp.getContext());
        screenRecordingInstructionHelper = new ScreenRecordingInstructionHelper();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on resume, so that after the user returns from another screen this one
        // is the current activity for the screen-record dialog.
        TweekabooApp.getInstance().setActivity(this);
        // fabScreenRecord must be assigned by initUIComponents before the first onResume;
        // otherwise this line throws NullPointerException.
        fabScreenRecord.setVisibility(View.VISIBLE);
    }

    protected void initUIComponents() {
        //initialize general UI
        fabScreenRecord = findViewById(R.id.fab_screen_record);
        fabNote = findViewById(R.id.fab_note);
        fabImage = findViewById(R.id.fab_image);
        fabVideo = findViewById(R.id.fab_video);
        fabVideo.setVisibility(View.VISIBLE);
        fabMenu = findViewById(R.id.fabMenu);

    }

    protected void initListeners() {
        fabScreenRecord.setOnClickListener(view -> {
            // The dialog is shown on the app's current activity, which onResume has set to this
            // one.
            screenRecordingInstructionHelper.showDialog(TweekabooApp.getInstance().getCurrentActivity());
            fabMenu.collapse();
        });

        fabNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the check fails, the click returns and leaves the menu expanded behind the
                // warning.
                if (!fieldworkValidator.validate(onFieldworkValidationFailed)) {
                    return;
                }
                fabMenu.collapse();
            }
        });

        fabImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fieldworkValidator.validate(onFieldworkValidationFailed)) {
                    return;
                }
                fabMenu.collapse();
            }
        });

        fabVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fieldworkValidator.validate(onFieldworkValidationFailed)) {
                    return;
                }
                fabMenu.collapse();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses a warning still on screen when the activity stops; the field is already null
        // once OK has been pressed.
        if (alertDialog != null)
            alertDialog.dismiss();
    }

    private void showWarning(int warningCode) {
        // Codes other than the two FieldworkValidator warnings leave the message null.
        String warningText = null;
        switch (warningCode) {
            case FieldworkValidator.WARNING_NO_ACTIVE_PROJECTS: {
                warningText = getString(R.string.no_active_projects);
                break;
            }
            case FieldworkValidator.WARNING_FIELDWORK_ENDED: {
                warningText = getString(R.string.fieldwork_ended);
                break;
            }
        }
        Callback0 onPositiveButtonClick = () -> {
            // Clearing the field keeps onStop from dismissing a dialog the user has already
            // closed.
            alertDialog = null;
        };

        AlertDialog.Builder builder = UiUtils.buildConfirmationDialog(this,
                null,
                warningText, getString(R.string.button_ok),
                onPositiveButtonClick, null, null, true
        );


        // Each warning replaces the field, so onStop dismisses only the most recent dialog.
        alertDialog = builder.create();

        // The colours are set in the show listener because the dialog's buttons can be fetched
        // only after it is shown.
        alertDialog.setOnShowListener(dialogInterface -> {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));
        });

        alertDialog.show();
    }
}
