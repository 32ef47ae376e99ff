/*
 * Wraps Android SharedPreferences in typed getters and setters on one shared manager object that
 * instance() returns. Most values go through generic read and write helpers that pick a
 * preferences file by a SharedPrefDicts value and a key by a SharedPrefKeys value. Rating, login
 * and tooltip flags use the fixed "apprater" file instead, and the task list HTML uses the default
 * preferences file. The user hash alone is written to an encrypted store that instance() opens
 * into a static field, so a successful instance() call must come before setUserHash can save
 * anything. Bulk savers copy a Person, FamilyData or ProfilePartner into many keys, and
 * clearAllPreferences wipes the dictionary files and the encrypted store.
 */
package com.prinenor.indeemo.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.enums.OptInConsent;
import com.prinenor.indeemo.enums.SharedPrefDicts;
import com.prinenor.indeemo.enums.SharedPrefKeys;
import com.prinenor.indeemo.enums.UserType;
import com.prinenor.indeemo.models.FamilyData;
import com.prinenor.indeemo.models.NotificationTime;
import com.prinenor.indeemo.models.Person;
import com.prinenor.indeemo.models.ProfilePartner;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesManager {

    /**
     * Created on the first instance() call and reused after that; the constructor is private, so
     * instance() is the only way to get a manager.
     */
    private static SharedPreferencesManager instance = null;
    /**
     * Static, so every manager shares it. It stays null until an instance() call opens the store,
     * and it keeps its last opened value if a later open fails. The encrypted read and write
     * helpers and clearAllPreferences check it for null before use.
     */
    private static SharedPreferences encryptedSharedPreferences;

    /**
     * Keys in the file named by PREF_NAME, kept apart from the SharedPrefKeys dictionaries and
     * read and written directly by the rating, login and tooltip methods near the end.
     */
    private static final String PREF_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String PREF_REMIND_LATER = "remindmelater";
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_FIRST_LAUNCHED = "date_firstlaunch";
    private static final String PREF_NAME = "apprater";
    private static final String PREF_FIRST_AUTH_SESSION = "first_auth_session";
    private static final String PREF_TOOLTIP_TASK_LIST = "tooltip_task_list";
    private static final String PREF_TOOLTIP_ADD_TASK = "tooltip_add_task";
    /**
     * Key in the application's default preferences file, not in "apprater" or in a dictionary
     * file.
     */
    private static final String PREF_TASK_LIST_HTML = "task_list+html";

    /**
     * Log tag taken from the runtime class's simple name.
     */
    private final String tag = getClass().getSimpleName();

    private SharedPreferencesManager() {
    }

    /**
     * Reopens the encrypted store on every call, not only the first; only the object creation
     * below is done once.
     */
    public static SharedPreferencesManager instance() {
        try {
            // getOrCreate makes an AES-256-GCM master key in the Android Keystore on first use and
            // returns its alias on each later call.
            String MASTER_KEY_ALIAS = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            // Opens the preferences file named "SharedPreferencesManager" under the application
            // context. Key names are encrypted with the deterministic AES256_SIV scheme, so the
            // same key name always maps to the same stored entry, and values use AES256_GCM.
            encryptedSharedPreferences = EncryptedSharedPreferences.create(
                    "SharedPreferencesManager",
                    MASTER_KEY_ALIAS,
                    TweekabooApp.getInstance(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            // The failure is logged and swallowed, and the singleton is still returned. Encrypted
            // reads then give "" and encrypted writes are dropped, unless an earlier call already
            // opened the store.
            Log.e(SharedPreferencesManager.class.getSimpleName(), "Opening encrypted store failed", e);
        }

        if (instance == null) {
            instance = new SharedPreferencesManager();
        }
        return instance;
    }

    // write string into SharedPreferences
    public void writeSharedPrefString(Context context, SharedPrefDicts dictionaryName, SharedPrefKeys parameterName, String value) {
        // Opens the private file named by the dictionary's toString(), so dictionaryName must not
        // be null here, unlike in the string-set methods below.
        SharedPreferences sharedPreferences = context.getSharedPreferences(dictionaryName.toString(), Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(parameterName.toString(), value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after sees the new value. The same holds for every write helper in this
        // class.
        editor.apply();
    }

    // read string from SharedPreferences
    public String readSharedPrefString(Context context, SharedPrefDicts dictionaryName, SharedPrefKeys parameterName, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(dictionaryName.toString(), Context.MODE_PRIVATE);
        // Returns defaultValue when the key is absent; if a value of another type is stored under
        // the same key, getString throws ClassCastException.
        return sharedPreferences.getString(parameterName.toString(), defaultValue);
    }

    /**
     * A null dictionary selects the application's default preferences file instead of a named one.
     * When the key is missing, the fresh empty HashSet is returned, so a missing key never yields
     * null.
     */
    @SuppressWarnings("unchecked")
    public Set<String> readSharedPrefSetString(Context context, SharedPrefDicts dictionaryName, SharedPrefKeys parameterName) {
        SharedPreferences sharedPreferences;
        Set<String> sharedPrefStringSetDefaults = new HashSet<>();
        if (dictionaryName == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            sharedPreferences = context.getSharedPreferences(dictionaryName.toString(), Context.MODE_PRIVATE);
        }
        return sharedPreferences.getStringSet(parameterName.toString(), sharedPrefStringSetDefaults);
    }

    /**
     * Mirrors readSharedPrefSetString: a null dictionary writes to the default preferences file,
     * so a set must be read back with the same null-or-named choice it was written with.
     */
    @SuppressWarnings({"unchecked", "SameParameterValue"})
    public void writeSharedPrefSetString(Context context, SharedPrefDicts dictionaryName, SharedPrefKeys parameterName, Set<String> value) {
        SharedPreferences sharedPreferences;
        if (dictionaryName == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            sharedPreferences = context.getSharedPreferences(dictionaryName.toString(), Context.MODE_PRIVATE);
        }
        Editor editor = sharedPreferences.edit();
        editor.putStringSet(parameterName.toString(), value);
        editor.apply();
    }

    // write long into SharedPreferences
    public void writeSharedPrefLong(Context context, SharedPrefDicts dictionaryName, SharedPrefKeys parameterName, long value) {
        // Longs and ints are separate types in the store, so a key written here must be read with
        // readSharedPrefLong and never with readSharedPrefInt.
        SharedPreferences sharedPreferences = context.getSharedPreferences(dictionaryName.toString(), Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putLong(parameterName.toString(), value);
        editor.apply();
    }
    // write int into SharedPreferences
    public void writeSharedPrefInt(Context context, SharedPrefDicts dictionaryName, SharedPrefKeys parameterName, Integer value) {
        // putInt unboxes value, so a null Integer throws NullPointerException before anything is
        // stored.
        SharedPreferences sharedPreferences = context.getSharedPreferences(dictionaryName.toString(), Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt(parameterName.toString(), value);
        editor.apply();
    }
    // read long from SharedPreferences
    public long readSharedPrefLong(Context context, SharedPrefDicts dictionaryName, SharedPrefKeys parameterName, long defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(dictionaryName.toString(), Context.MODE_PRIVATE);
        return sharedPreferences.getLong(parameterName.toString(), defaultValue);
    }

    // read int from SharedPreferences
    public Integer readSharedPrefInt(Context context, SharedPrefDicts dictionaryName, SharedPrefKeys parameterName, Integer defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(dictionaryName.toString(), Context.MODE_PRIVATE);
        // defaultValue is unboxed as well, so it must not be null; the stored int is boxed again
        // on return.
        return sharedPreferences.getInt(parameterName.toString(), defaultValue);
    }

    // read boolean from SharedPreferences
    public boolean readSharedPrefBoolean(Context context, SharedPrefDicts dictionaryName, SharedPrefKeys parameterName, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(dictionaryName.toString(), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(parameterName.toString(), defaultValue);
    }

    // write boolean into SharedPreferences
    public void writeSharedPrefBoolean(Context context, SharedPrefDicts dictionaryName, SharedPrefKeys parameterName, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(dictionaryName.toString(), Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(parameterName.toString(), value);
        editor.apply();
    }
    // clear all sharedPreferences
    public void clearAllPreferences(Context context) {
        // Clears every file named by a SharedPrefDicts value. The "apprater" file and the default
        // preferences file are cleared here only if a SharedPrefDicts name happens to match
        // theirs.
        for (SharedPrefDicts sharedPrefDicts : SharedPrefDicts.values()) {
            context.getSharedPreferences(sharedPrefDicts.toString(), Context.MODE_PRIVATE).edit().clear().apply();
        }
        // The encrypted store that holds the user hash is cleared only when it is open; if no
        // instance() call opened it, its file keeps its contents.
        if (null != encryptedSharedPreferences) {
            encryptedSharedPreferences.edit().clear().apply();
            encryptedSharedPreferences.getAll().clear();
        }
        // Writes -999, the same value getTimezoneOffset returns when nothing is stored, so after a
        // clear the offset reads as if it had never been set.
        setTimezoneOffset(context, -999L);
    }

    /**
     * Nothing is written unless the encrypted store is open, through a successful instance() call.
     */
    private void writeEncryptedSharedPref(String key, String value) {
        if (null == encryptedSharedPreferences) {
            Log.e(tag, "Encrypted store is not open; value not saved");
            return;
        }
        // Stored under the plain key name; the store itself encrypts both the name and the value.
        encryptedSharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Returns "" both when the store is not open and when the key is absent, so callers cannot
     * tell these two cases apart.
     */
    private String readEncryptedSharedPrefString(String key) {
        String result = "";
        if (null != encryptedSharedPreferences) {
            result = encryptedSharedPreferences.getString(key, "");
        }
        return result;
    }

    // user data shared preferences methods
    public String getUserHash(Context context) {
        // String.valueOf gives the enum constant's toString(), the same text the plain-file
        // helpers use as a key, so one key name finds the hash in both stores.
        String key = String.valueOf(SharedPrefKeys.PREF_USER_HASH);
        String result = readEncryptedSharedPrefString(key);
        // Falls back to the plain DICT_USER_DATA file when the encrypted store is closed or holds
        // no hash. setUserHash never writes to that file, so the fallback only finds a hash that
        // the file already holds.
        if (result.isEmpty()) {
            result = readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, 
                    SharedPrefKeys.PREF_USER_HASH, "");
        }
        return result;
    }

    public void setUserHash(Context context, String userHash) {
        String key = String.valueOf(SharedPrefKeys.PREF_USER_HASH);
        // Goes only to the encrypted store. If that store is not open, the hash is logged as not
        // saved, and getUserHash keeps returning what it returned before.
        writeEncryptedSharedPref(key, userHash);
    }

    public String getCurrentGCMToken(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_GCM_TOKEN_HASH, "");
    }

    public void setCurrentGCMToken(Context context, String token) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_GCM_TOKEN_HASH, token);
    }
    
    public Boolean isCurrentGCMTokenRemoved(Context context) {
        // Returned boxed but never null, because the default is false.
        return readSharedPrefBoolean(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_GCM_TOKEN_REMOVED, false);
    }
    
    public void setCurrentGCMTokenRemoved(Context context, Boolean removed) {
        // removed is unboxed on its way to writeSharedPrefBoolean, so null throws
        // NullPointerException. The same applies to the other setters that take a Boolean.
        writeSharedPrefBoolean(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_GCM_TOKEN_REMOVED, removed);
    }

    public Boolean isBlurFacesEnabled(Context context) {
        return readSharedPrefBoolean(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_BLUR_FACES_ENABLED, false);
    }
    
    public void setBlurFacesEnabled(Context context, Boolean enabled) {
        writeSharedPrefBoolean(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_BLUR_FACES_ENABLED, enabled);
    }

    public Boolean shouldSelectAnyOptionOnPost(Context context) {
        return readSharedPrefBoolean(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_SELECT_ANY_OPTION_ON_POST, false);
    }

    public void setShouldSelectAnyOptionOnPost(Context context, Boolean enabled) {
        writeSharedPrefBoolean(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_SELECT_ANY_OPTION_ON_POST, enabled);
    }

    public void setUserType(Context context, String userType) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_TYPE, userType);
    }

    public String getUserType(Context context) {
        // When no type is stored, the default is the code of a UserType constant, never "".
        return readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA,
                SharedPrefKeys.PREF_USER_TYPE, UserType.TWEEKABOO.getCode());
    }

    /**
     * Sign-in stores the opt-in user type through setUserType, so it is read from the user type
     * key, with the same default.
     */
    public String getOptInUserType(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA,
                SharedPrefKeys.PREF_USER_TYPE, UserType.TWEEKABOO.getCode());
    }

    /**
     * The brand name shown in the opt-in prompts; "" when none is stored.
     */
    public String getOptInUserTypeBrandLabel(Context context) {
        // Written by saveUserProfile from the person's brand label field.
        return readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_BRAND_LABEL, "");
    }

    /**
     * Never null: until consent is given or refused this returns OptInConsent.NONE's name.
     */
    public String getUserOptInConsent(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA,
                SharedPrefKeys.PREF_USER_OPT_IN_CONSENT, OptInConsent.NONE.name());
    }

    public void setUserOptInConsent(Context context, String consent) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_OPT_IN_CONSENT, consent);
    }

    public void setShouldUseStandardCamera(Context context, Boolean useStandardCamera) {
        writeSharedPrefBoolean(context, SharedPrefDicts.DICT_USER_DATA,
                SharedPrefKeys.PREF_USER_USE_STANDARD_CAMERA, useStandardCamera);
    }

    public Boolean getShouldUseStandardCamera(Context context) {
        return readSharedPrefBoolean(context, SharedPrefDicts.DICT_USER_DATA,
                SharedPrefKeys.PREF_USER_USE_STANDARD_CAMERA, false);
    }

    public long getProfileId(Context context) {
        // Read as a long, although setProfileId takes an int; 0 when none is stored.
        return readSharedPrefLong(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_PROFILE_ID, 0);
    }

    public void setProfileId(Context context, int profileId) {
        // The int is widened to long, so the key holds a long that matches the readSharedPrefLong
        // in getProfileId. Writing it with writeSharedPrefInt would make that read throw
        // ClassCastException.
        writeSharedPrefLong(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_PROFILE_ID, profileId);
    }

    public String getUserSurname(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_SURNAME, "");
    }

    public void setUserSurname(Context context, String userSurname) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_SURNAME, userSurname);
    }

    public String getUserFirstName(Context context) {
        // Falls back to a fixed placeholder name rather than "" when no first name is stored.
        return readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_FIRST_NAME, "Tweekaboo User");
    }

    public void setUserFirstName(Context context, String userFirstName) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_FIRST_NAME, userFirstName);
    }

    public long getUserId(Context context) {
        // 0 when no user id is stored, for example after clearAllPreferences has run.
        return readSharedPrefLong(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_ID, 0);
    }

    public void setUserId(Context context, long userId) {
        writeSharedPrefLong(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_ID, userId);
    }

    public String getUserEmail(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_EMAIL, "");
    }

    public void setUserEmail(Context context, String userEmail) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_EMAIL, userEmail);
    }

    public String getUserSecondEmail(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_SECOND_EMAIL, "");
    }

    public void setUserSecondEmail(Context context, String userEmail) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_SECOND_EMAIL, userEmail);
    }

    public String getUserPhotoUrl(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_PHOTO, "");
    }

    public void setUserPhotoUrl(Context context, String userPhotoUrl) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_PHOTO, userPhotoUrl);
    }

    /**
     * The id of the user's family, written by saveFamilyData; 0 until one is stored.
     */
    public long getFamilyId(Context context) {
        // saveUserProfile also writes this key from person.familyId, so the value comes from
        // whichever of saveUserProfile and saveFamilyData ran last.
        return readSharedPrefLong(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_FAMILY_ID, 0);
    }

    public long getUserUpdatedDate(Context context) {
        // 0 until saveUserProfile stores person.updated here.
        return readSharedPrefLong(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_UPDATED_DATE, 0);
    }

    public void setUserUpdatedDate(Context context, long date) {
        writeSharedPrefLong(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_UPDATED_DATE, date);
    }

    public void setUserNonPrivateShareEnabled(Context context, String enabled) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_NON_PRIVATE_SHARE_ENABLED, enabled);
    }

    public String getNonPrivateShareEnabled(Context context) {
        // The default is null, not "", so callers must check for null before using the result.
        return readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_NON_PRIVATE_SHARE_ENABLED, null);
    }
    
    public void setUserNonPrivateShareEnabledLabel(Context context, String label) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_NON_PRIVATE_SHARE_ENABLED_LABEL, label);
    }

    public String getNonPrivateShareEnabledLabel(Context context) {
        // The default is null, as in getNonPrivateShareEnabled.
        return readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_NON_PRIVATE_SHARE_ENABLED_LABEL, null);
    }

    public boolean isUserPicksPhotoFirstTime(Context context) {
        // Default true: the user counts as picking a photo for the first time until false is
        // stored. Kept in DICT_SETTINGS, not in user data.
        return readSharedPrefBoolean(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_FIRST_TIME_PHOTO_PICKING, true);
    }

    public void setUserPicksPhotoFirstTime(Context context, boolean firstTime) {
        writeSharedPrefBoolean(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_FIRST_TIME_PHOTO_PICKING, firstTime);
    }

    public void setOpcoWebsiteUrl(Context context, String value) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_OPCO_WEBSITE_URL, value);
    }

    public String getOpcoWebsiteUrl(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_OPCO_WEBSITE_URL, "");
    }

    public void setOptInTermsPrivacy(Context context, String value) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_OPT_IN_TERMS_PRIVACY, value);
    }

    public String getOptInTermsPrivacy(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_OPT_IN_TERMS_PRIVACY, "");
    }

    public String getPromotedEntryScreenLabel(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_PROMOTED_ENTRY_SCREEN_LABEL, "");
    }

    public String getDropboxAccessToken(Context context) {
        // Read from its own DICT_DROPBOX file, which clearAllPreferences clears along with the
        // other dictionaries.
        return readSharedPrefString(context, SharedPrefDicts.DICT_DROPBOX, SharedPrefKeys.PREF_DROPBOX_ACCESS_TOKEN, "");
    }

    public void setOpcoWebsiteUrlLabel(Context context, String value) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_OPCO_WEBSITE_URL_LABEL, value);
    }

    public String getOpcoWebsiteUrlLabel(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_OPCO_WEBSITE_URL_LABEL, "");
    }

    public void setShowOpcoWebsiteUrl(Context context, int value) {
        // Setter and getter have different names but share one int key; saveUserProfile fills it
        // from person.display_opco_website_url.
        writeSharedPrefInt(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_OPCO_DISPLAY_OPCO_WEBSITE_URL, value);
    }

    public int getDisplayOpcoWebsiteUrl(Context context) {
        // 0 when no value is stored.
        return readSharedPrefInt(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_OPCO_DISPLAY_OPCO_WEBSITE_URL, 0);
    }

    public void setVideoMaxLength(Context context, int value) {
        writeSharedPrefInt(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_VIDEO_MAX_LENGTH_SEC, value);
    }

    public int getVideoMaxLength(Context context) {
        // These defaults apply until a profile supplies video settings: 30 here, 480 for H and 640
        // for W below, and 2,000,000 bits per second, which is 2 Mbit/s, for the bitrate.
        return readSharedPrefInt(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_VIDEO_MAX_LENGTH_SEC, 30);
    }

    public void setVideoAndroidH(Context context, int value) {
        writeSharedPrefInt(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_VIDEO_ANDROID_H, value);
    }

    public int getVideoAndroidH(Context context) {
        return readSharedPrefInt(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_VIDEO_ANDROID_H, 480);
    }

    public void setVideoAndroidW(Context context, int value) {
        writeSharedPrefInt(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_VIDEO_ANDROID_W, value);
    }

    public int getVideoAndroidW(Context context) {
        return readSharedPrefInt(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_VIDEO_ANDROID_W, 640);
    }

    public void setVideoAndroidBitrateBps(Context context, int value) {
        writeSharedPrefInt(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_VIDEO_ANDROID_BITRATE_BPS, value);
    }

    public int getVideoAndroidBitrateBps(Context context) {
        return readSharedPrefInt(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_VIDEO_ANDROID_BITRATE_BPS, 2000000);
    }

    public void setFieldworkEnded(Context context, boolean value) {
        writeSharedPrefBoolean(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_FIELDWORK_ENDED, value);
    }

    public boolean isFieldworkEnded(Context context) {
        // Default true, so before any profile is saved, fieldwork reads as ended.
        return readSharedPrefBoolean(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_FIELDWORK_ENDED, true);
    }
    
    public void setEnableScreenRecording(Context context, boolean value) {
        writeSharedPrefBoolean(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_SR_ENABLED, value);
    }

    public boolean isScreenRecordingEnabled(Context context) {
        // Default false: screen recording stays off until a profile turns it on.
        return readSharedPrefBoolean(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_SR_ENABLED, false);
    }

    public void setTimezoneOffset(Context context, long value) {
        writeSharedPrefLong(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_TIMEZONE, value);
    }

    public long getTimezoneOffset(Context context) {
        return readSharedPrefLong(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_TIMEZONE, -999);
    }

    public void saveUserProfile(Context context, Person person) {
        // A null person is logged and skipped, which leaves every stored value as it was.
        if (person == null) {
            Log.e(tag, "Saving profile error: person is null");
            return;
        }

        // Each setter opens its own editor and calls apply, so the profile is saved as many
        // separate writes rather than one batch, and a reader running at the same time may see a
        // mix of old and new fields.
        setUserId(context, person.userId);
        setUserEmail(context, person.emailAddress);
        setUserSecondEmail(context, person.secondEmail);
        setUserFirstName(context, person.firstName);
        setUserSurname(context, person.surname);
        setUserUpdatedDate(context, person.updated);
        setUserPhotoUrl(context, person.photo);
        // Saved under the same key that both getUserType and getOptInUserType read.
        setUserType(context, person.user_type);
        setUserNonPrivateShareEnabled(context, person.non_private_share_enabled);
        setUserNonPrivateShareEnabledLabel(context, person.non_private_share_enabled_label);
        setOpcoWebsiteUrl(context, person.opco_website_url);
        setOptInTermsPrivacy(context, person.opt_in_terms_privacy);
        // The brand label that getOptInUserTypeBrandLabel reads and the family id that getFamilyId
        // reads are written directly through the generic helpers.
        writeSharedPrefString(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_BRAND_LABEL, person.opt_in_user_type_brand_label);
        writeSharedPrefLong(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_FAMILY_ID, person.familyId);
        setOpcoWebsiteUrlLabel(context, person.opco_website_url_label);
        setShowOpcoWebsiteUrl(context, person.display_opco_website_url);
        // Goes to DICT_SETTINGS through setDisplayTagsPanel, unlike the DICT_USER_DATA fields
        // around it.
        setDisplayTagsPanel(context, person.display_tags_panel);
        setVideoMaxLength(context, person.video_android_max_length);
        setVideoAndroidH(context, person.video_android_h);
        setVideoAndroidW(context, person.video_android_w);
        setVideoAndroidBitrateBps(context, person.video_android_bitrate_bps);
        setFieldworkEnded(context, person.fieldworkEnded);
        setEnableScreenRecording(context, person.screenRecordingEnabled);

    }

    /**
     * Stores the family's id as the user's family id, and its name, country, photo and update
     * time. A null family leaves every stored value unchanged.
     */
    public void saveFamilyData(Context context, FamilyData family) {
        if (family == null) {
            Log.e(tag, "Saving family error: family is null");
            return;
        }

        // The id goes to DICT_USER_DATA, where getFamilyId reads it; the other family fields go to
        // DICT_FAMILY_DATA.
        writeSharedPrefLong(context, SharedPrefDicts.DICT_USER_DATA, SharedPrefKeys.PREF_USER_FAMILY_ID, family.id);
        writeSharedPrefString(context, SharedPrefDicts.DICT_FAMILY_DATA, SharedPrefKeys.PREF_FAMILY_NAME, family.familyName);
        writeSharedPrefString(context, SharedPrefDicts.DICT_FAMILY_DATA, SharedPrefKeys.PREF_FAMILY_COUNTRY, family.familyCountry);
        writeSharedPrefString(context, SharedPrefDicts.DICT_FAMILY_DATA, SharedPrefKeys.PREF_FAMILY_PHOTO_URL, family.photo);
        writeSharedPrefLong(context, SharedPrefDicts.DICT_FAMILY_DATA, SharedPrefKeys.PREF_FAMILY_UPDATED, family.updated);
    }

    // partner data shared preferences methods

    /**
     * Stores the partner's data type (a PartnerDataType name) and, when the partner was invited,
     * the name and e-mail address the invite went to. A null partner leaves every stored value
     * unchanged.
     */
    public void savePartner(Context context, ProfilePartner partner) {
        if (partner == null) {
            Log.e(tag, "Saving partner error: partner is null");
            return;
        }

        // The data type is written even when inviteDetails is null.
        writeSharedPrefString(context, SharedPrefDicts.DICT_PARTNER_DATA, SharedPrefKeys.PREF_PARTNER_DATA_TYPE, partner.dataType);
        // Without invite details, the name and e-mail from an earlier save stay stored, so the
        // invite getters below may return values from a previous partner.
        if (partner.inviteDetails != null) {
            writeSharedPrefString(context, SharedPrefDicts.DICT_PARTNER_DATA, SharedPrefKeys.PREF_PARTNER_FIRST_NAME, partner.inviteDetails.firstName);
            writeSharedPrefString(context, SharedPrefDicts.DICT_PARTNER_DATA, SharedPrefKeys.PREF_PARTNER_SURNAME, partner.inviteDetails.surname);
            writeSharedPrefString(context, SharedPrefDicts.DICT_PARTNER_DATA, SharedPrefKeys.PREF_PARTNER_EMAIL, partner.inviteDetails.emailAddress);
        }
    }

    public String getPartnerDataType(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_PARTNER_DATA, SharedPrefKeys.PREF_PARTNER_DATA_TYPE, "");
    }

    public String getPartnerInviteFirstName(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_PARTNER_DATA, SharedPrefKeys.PREF_PARTNER_FIRST_NAME, "");
    }

    public String getPartnerInviteSurname(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_PARTNER_DATA, SharedPrefKeys.PREF_PARTNER_SURNAME, "");
    }

    public String getPartnerInviteEmail(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_PARTNER_DATA, SharedPrefKeys.PREF_PARTNER_EMAIL, "");
    }

    // gcm data shared preferences methods
    public int getAppVersion(Context context) {
        // 0 when no version is stored in DICT_GCM_DATA.
        return readSharedPrefInt(context, SharedPrefDicts.DICT_GCM_DATA, SharedPrefKeys.PREF_APP_VERSION, 0);
    }

    public void setNotificationTime(Context context, NotificationTime time) {
        // All three values go through one editor and one apply, so they are saved together. time
        // and its week-day collection must be non-null, or this throws NullPointerException.
        Editor editor = context.getSharedPreferences(SharedPrefDicts.DICT_NOTIFICATION_DATA.toString(),
                Context.MODE_PRIVATE).edit();
        // Week days are turned into strings because the store holds string sets, not integer sets;
        // for days 1 and 3 the stored set is {"1","3"}.
        Set<String> set = new HashSet<>(time.getWeekDays().size());

        for (Integer weekDay : time.getWeekDays()) {
            set.add(weekDay.toString());
        }
        editor.putStringSet(SharedPrefKeys.PREF_NOTIFICATION_WEEK_DAYS.toString(), set);
        editor.putInt(SharedPrefKeys.PREF_NOTIFICATION_HOUR.toString(), time.getHour());
        editor.putInt(SharedPrefKeys.PREF_NOTIFICATION_MINUTE.toString(), time.getMinute());
        editor.apply();
    }

    public NotificationTime getNotificationTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPrefDicts.DICT_NOTIFICATION_DATA.toString(), Context.MODE_PRIVATE);
        NotificationTime time = new NotificationTime();

        // A null default marks a missing set, so the new NotificationTime keeps its own week days
        // when none are stored.
        Set<String> stringWeekDays = sharedPreferences.getStringSet(SharedPrefKeys.PREF_NOTIFICATION_WEEK_DAYS.toString(), null);
        if (stringWeekDays != null) {
            Set<Integer> weekDays = new HashSet<>(stringWeekDays.size());

            for (String weekDay : stringWeekDays) {
                // Entries written by setNotificationTime are decimal integers, so parseInt turns
                // {"1","3"} back into {1,3}.
                weekDays.add(Integer.parseInt(weekDay));
            }
            time.setWeekDays(weekDays);
        }

        // Integer.MAX_VALUE marks a missing key, so only a stored hour replaces the hour
        // NotificationTime starts with. A stored value of exactly MAX_VALUE would be treated as
        // missing.
        int hour = sharedPreferences.getInt(SharedPrefKeys.PREF_NOTIFICATION_HOUR.toString(), Integer.MAX_VALUE);
        if (hour != Integer.MAX_VALUE) {
            time.setHour(hour);
        }

        // Same missing-key check as for the hour.
        int minute = sharedPreferences.getInt(SharedPrefKeys.PREF_NOTIFICATION_MINUTE.toString(), Integer.MAX_VALUE);
        if (minute != Integer.MAX_VALUE) {
            time.setMinute(minute);
        }

        return time;
    }

    public void setMomentsUploadedCount(Context context, int count) {
        writeSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_MOMENTS_UPLOADED_COUNT, count);
    }

    public int getMomentsUploadedCount(Context context) {
        // Kept in DICT_SETTINGS; 0 until a count is stored.
        return readSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_MOMENTS_UPLOADED_COUNT, 0);
    }

    public void setLaunchesCount(Context context, long count) {
        // Uses the "apprater" file by its fixed name instead of a SharedPrefDicts entry.
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putLong(PREF_LAUNCH_COUNT, count);
            editor.apply();
        }
    }

    /**
     * Returns defaultValue when no launch count is stored.
     */
    public long getLaunchesCount(Context context, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (null == preferences) {
            return defaultValue;
        } else {
            return preferences.getLong(PREF_LAUNCH_COUNT, defaultValue);
        }
    }

    /**
     * Like the two rating getters after it, this only reads and returns defValue when its key is
     * absent.
     */
    public boolean getDoNotShowRating(Context context, boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (null == preferences) {
            return defValue;
        } else {
            return preferences.getBoolean(PREF_DONT_SHOW_AGAIN, defValue);
        }
    }

    public boolean getRemindLaterRating(Context context, boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (null != preferences) {
            return preferences.getBoolean(PREF_REMIND_LATER, defValue);
        }
        return defValue;
    }

    /**
     * Returns the raw long stored under PREF_FIRST_LAUNCHED, or defValue when it is absent; no
     * arithmetic is done on it here.
     */
    public long getDaysForRatingPrompt(Context context, long defValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (null != preferences) {
            return preferences.getLong(PREF_FIRST_LAUNCHED, defValue);
        }
        return defValue;
    }

    public boolean isSharingPromptShown(Context context) {
        // Default true, so with nothing stored the sharing prompt counts as already shown.
        return readSharedPrefBoolean(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_SHARING_PROMPT_SHOWN, true);
    }

    public void setSharingPromptShown(Context context, boolean wasShown) {
        writeSharedPrefBoolean(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_SHARING_PROMPT_SHOWN, wasShown);
    }

    public int getDisplayTagsPanel(Context context) {
        // Kept in DICT_SETTINGS; saveUserProfile fills it from person.display_tags_panel.
        return readSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_DISPLAY_TAGS_PANEL, 0);
    }

    public void setDisplayTagsPanel(Context context, int value) {
        writeSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_DISPLAY_TAGS_PANEL, value);
    }

    public int getMakeTagsMandatory(Context context) {
        // 0 when nothing is stored in DICT_SETTINGS.
        return readSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_MAKE_TAGS_MANDATORY, 0);
    }

    public void setRatingId(Context context, int id) {
        writeSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_RATING_ID, id);
    }

    public int getRatingId(Context context) {
        // The rating id, the task id and the level titles below share DICT_SETTINGS; ids default
        // to 0 and titles default to "".
        return readSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_RATING_ID, 0);
    }

    public void setRatingTaskId(Context context, int id) {
        writeSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_RATING_TASK_ID, id);
    }

    public int getRatingTaskId(Context context) {
        return readSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_RATING_TASK_ID, 0);
    }

    public void setRatingHighLevel(Context context, String title) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_RATING_HIGH_LEVEL, title);
    }

    public String getRatingHighLevel(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_RATING_HIGH_LEVEL, "");
    }

    public void setRatingHigherLevel(Context context, String title) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_RATING_HIGHER_LEVEL, title);
    }

    public String getRatingHigherLevel(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_RATING_HIGHER_LEVEL, "");
    }

    public void setRatingMediumLevel(Context context, String title) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_RATING_MEDIUM_LEVEL, title);
    }

    public String getRatingMediumLevel(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_RATING_MEDIUM_LEVEL, "");
    }

    public void setRatingLowerLevel(Context context, String title) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_RATING_LOWER_LEVEL, title);
    }

    public String getRatingLowerLevel(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_RATING_LOWER_LEVEL, "");
    }

    public void setRatingLowLevel(Context context, String title) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_RATING_LOW_LEVEL, title);
    }

    public String getRatingLowLevel(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_RATING_LOW_LEVEL, "");
    }

    public void setEmojiEnabled(Context context, Boolean enabled) {
        writeSharedPrefBoolean(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_RATING_EMOJI_ENABLED, enabled);
    }

    public Boolean isEmojiEnabled(Context context) {
        // Returned boxed but never null, because the default is false.
        return readSharedPrefBoolean(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_RATING_EMOJI_ENABLED, false);
    }

    public void setIsFirstLoginSession(Context context, boolean isFirstLoginSession) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putBoolean(PREF_FIRST_AUTH_SESSION, isFirstLoginSession);
            editor.apply();
        }
    }

    public boolean isFirstLoginSession(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // True when the flag is absent or the preferences object is null, so a store with no entry
        // counts as the first login session.
        return preferences == null || preferences.getBoolean(PREF_FIRST_AUTH_SESSION, true);
    }

    public void setMenuTooltipWasShown(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putBoolean(PREF_TOOLTIP_TASK_LIST, flag);
            editor.apply();
        }
    }

    public boolean menuTooltipWasShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // False when the flag is absent, so the tooltip counts as not yet shown; a null
        // preferences object counts as shown.
        return preferences == null || preferences.getBoolean(PREF_TOOLTIP_TASK_LIST, false);
    }

    public void setAddTaskTooltipWasShown(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putBoolean(PREF_TOOLTIP_ADD_TASK, flag);
            editor.apply();
        }
    }

    public boolean addTaskTooltipWasShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Follows the same rules as menuTooltipWasShown, but for the add-task tooltip key.
        return preferences == null || preferences.getBoolean(PREF_TOOLTIP_ADD_TASK, false);
    }

    public void saveTaskListHtml(Context context, String html) {
        // Kept in the application's default preferences file, which clearAllPreferences clears
        // only if a SharedPrefDicts name matches that file.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(PREF_TASK_LIST_HTML, html);
            editor.apply();
        }
    }

    public String getTaskListHtml(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null) {
            // null when no HTML has been saved.
            return preferences.getString(PREF_TASK_LIST_HTML, null);
        }
        return null;
    }

    public void setTaskListType(Context context, int taskListType) {
        writeSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_TEMP_TASK_LIST_TYPE, taskListType);
    }
    
    public int getTaskListType(Context context) {
        // The task list type and the temporary entry fields below are kept in DICT_SETTINGS; the
        // type and the entry id default to 0, and the title defaults to "".
        return readSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_TEMP_TASK_LIST_TYPE, 0);
    }
    
    public void setTempTaskListEntryId(Context context, int taskListEntryId) {
        writeSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_TEMP_TASK_LIST_ENTRY_ID, taskListEntryId);
    }
    
    public int getTempTaskListEntryId(Context context) {
        return readSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_TEMP_TASK_LIST_ENTRY_ID, 0);
    }
    
    public void setTempTaskListEntryTitle(Context context, String taskListEntryTitle) {
        writeSharedPrefString(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_TEMP_TASK_LIST_ENTRY_TITLE, taskListEntryTitle);
    }
    
    public String getTempTaskListEntryTitle(Context context) {
        return readSharedPrefString(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_TEMP_TASK_LIST_ENTRY_TITLE, "");
    }
    
    public void setTempTaskListEntryRating(Context context, int taskListEntryRating) {
        writeSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_TEMP_TASK_LIST_ENTRY_RATING, taskListEntryRating);
    }
    
    public int getTempTaskListEntryRating(Context context) {
        // -1 when nothing is stored, so a stored rating of 0 can be told apart from having no
        // rating.
        return readSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_TEMP_TASK_LIST_ENTRY_RATING, -1);
    }

    public boolean getTaskListScreenOpenedOnce(Context context) {
        // Default false, so the screen counts as never opened until true is stored.
        return readSharedPrefBoolean(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_TASK_LIST_SCREEN_OPENED_ONCE, false);
    }

    public void setTaskListScreenOpenedOnce(Context context, boolean done) {
        writeSharedPrefBoolean(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_TASK_LIST_SCREEN_OPENED_ONCE, done);
    }

    public void setTaskListUploadedNum(Context context, int counter) {
        writeSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_TASK_LIST_UPLOADED_NUM, counter);

    }

    public int getTaskListUploadedNum(Context context) {
        // -1 when nothing is stored, unlike the 0 default of getMomentsUploadedCount, so an
        // uploaded count of 0 can be told apart from having no count.
        return readSharedPrefInt(context, SharedPrefDicts.DICT_SETTINGS, SharedPrefKeys.PREF_TASK_LIST_UPLOADED_NUM, -1);
    }
    
}
