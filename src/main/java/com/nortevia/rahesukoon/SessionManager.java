package com.nortevia.rahesukoon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The stored login and the chosen locale, kept in one private preferences file.
 */
public class SessionManager {

    /**
     * One file for every key; renaming it loses every stored login and locale.
     */
    private static final String PREF_NAME = "RaheSukoonSession";

    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHOTO = "photo";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_LOCALE = "locale";

    private Context context;
    private SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        // MODE_PRIVATE: only this app can read the file.
        this.pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String name, String email, String accessToken, String locale, String photo) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_ACCESS_TOKEN, accessToken);
        editor.putString(KEY_LOCALE, locale);
        editor.putString(KEY_PHOTO, photo);
        // commit writes before returning, so the next screen reads the new login.
        editor.commit();
    }

    /**
     * Each value is null when nothing is stored under its key.
     */
    public HashMap<String, String> getUserDetails() {
        // A new map on each call; changing it never changes what is stored.
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        user.put(KEY_PHOTO, pref.getString(KEY_PHOTO, null));
        user.put(KEY_ACCESS_TOKEN, pref.getString(KEY_ACCESS_TOKEN, null));
        return user;
    }

    /**
     * The locale is "en" until one is stored.
     */
    public HashMap<String, String> getSettings() {
        HashMap<String, String> settings = new HashMap<String, String>();
        // This map holds the locale key only.
        settings.put(KEY_LOCALE, pref.getString(KEY_LOCALE, "en"));
        return settings;
    }

    public void setLocale(String locale) {
        // Only the locale changes; the login stays.
        pref.edit().putString(KEY_LOCALE, locale).commit();
    }

    public void updateUser(String name, String photo) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_NAME, name);
        // Email and access token stay as they were.
        editor.putString(KEY_PHOTO, photo);
        editor.commit();
    }

    /**
     * Forgets the user, keeping the locale, and opens LoginActivity as a new task. The context
     * may be the application context, so the caller finishes its own screen.
     */
    public void logoutUser() {
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(KEY_NAME);
        editor.remove(KEY_EMAIL);
        editor.remove(KEY_PHOTO);
        editor.remove(KEY_ACCESS_TOKEN);
        // The locale is not removed, so the login screen keeps the chosen language.
        editor.commit();

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start it; CLEAR_TASK drops the old screens so back
        // cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
