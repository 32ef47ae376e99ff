/*
 * Decides whether the user may go on with fieldwork from two values read through
 * SharedPreferencesManager: whether fieldwork has ended and the stored user type. validate reports
 * both checks to a callback, then returns whether both passed.
 */
package com.prinenor.indeemo.util;

import android.content.Context;

import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.prinenor.indeemo.util.callback.Callback2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * Class to validate field work state
 *
 *
 */

public class FieldworkValidator {

    public static final int WARNING_FIELDWORK_ENDED = 1;
    public static final int WARNING_NO_ACTIVE_PROJECTS = 2;


    private SharedPreferencesManager profileManager;
    private Context context;

    public FieldworkValidator(SharedPreferencesManager profileManager, Context context){
        this.profileManager = profileManager;
        this.context = context;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FieldworkWarning{}


    /**
     * Validate fieldwork
     * @return true if fieldwork has not ended and the user is not of the "indeemo" type
     */
    public boolean validate(Callback2<Boolean, Boolean> showWarning) {
        boolean fieldworkEnded = profileManager.isFieldworkEnded(context);
        // The comparison ignores case, so "Indeemo" or "INDEEMO" also count as the indeemo type;
        // getUserType must not return null, or toLowerCase throws.
        boolean isIndeemoUser = profileManager.getUserType(context).toLowerCase(Locale.ROOT)
                .equals("indeemo".toLowerCase());

        // The callback gets the two checks separately, each true when it passes, e.g. (false,
        // true) when fieldwork has ended for a non-indeemo user; it runs before the result is
        // returned.
        showWarning.call(!fieldworkEnded, !isIndeemoUser);
        return !fieldworkEnded && !isIndeemoUser;
    }

}
