/*
 * Static helpers shared by every screen, and all preference access goes through one private file
 * named "welnotra". That is why keys such as "COOKIE" and "serverURI" written by one screen are
 * seen by the others. The static indicator field holds at most one wait dialog. startIndicator
 * closes the previous one before showing a new one, and endIndicator can safely be called
 * repeatedly. The localized alert translates its three texts through LanguageTextManager and then
 * builds the same one-button alert.
 */
package com.welnotra.app.api;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.welnotra.app.R;
import com.welnotra.app.service.LanguageTextManager;

/**
 * Logging, the app's preferences, alert dialogs and the wait indicator.
 */
public class BaseUtil {
    private static final String PREF_FILE = "welnotra";
    /**
     * Holds the single visible wait dialog, or null; it keeps a reference to the screen that
     * showed it until endIndicator runs.
     */
    private static Dialog indicator;

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is unset.
     */
    public static String getPreference(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void setPreference(Context context, String key, String value) {
        // commit writes synchronously before returning, so a read that follows, even from another
        // screen, already sees the value; its success flag is ignored.
        preferences(context).edit().putString(key, value).commit();
    }

    public static void setPreference(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }

    public static void removePreference(Context context, String key) {
        preferences(context).edit().remove(key).commit();
    }

    /**
     * Shows an alert with one button; pressing it closes the alert and hands callback an empty
     * Message.
     */
    public static void showAlertDialog(Context context, String title, String message, String button, Handler.Callback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, (dialog, which) -> {
                    dialog.dismiss();
                    // callback must not be null; the empty pooled Message carries no data, and the
                    // callback's return value is ignored.
                    callback.handleMessage(Message.obtain());
                })
                .show();
    }

    /**
     * Same alert with its texts in the given language, through LanguageTextManager.
     */
    public static void showAlertDialog(Context context, String title, String message, String button, Handler.Callback callback, String locale) {
        LanguageTextManager languageTextManager = LanguageTextManager.getInstance();
        // Title, message and button are each used as a lookup key for the given locale, not shown
        // as is.
        showAlertDialog(context, languageTextManager.getLanguageText(locale, title), languageTextManager.getLanguageText(locale, message), languageTextManager.getLanguageText(locale, button), callback);
    }

    public static void startIndicator(Context context) {
        // Closing first means a second startIndicator call never leaves an earlier dialog on
        // screen with no reference to dismiss it.
        endIndicator();
        indicator = new Dialog(context);
        indicator.setContentView(R.layout.login_loading);
        // The back key cannot dismiss it, so only endIndicator removes it.
        indicator.setCancelable(false);
        indicator.show();
    }

    public static void endIndicator() {
        if (indicator != null) {
            indicator.dismiss();
            indicator = null;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getSSAID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
