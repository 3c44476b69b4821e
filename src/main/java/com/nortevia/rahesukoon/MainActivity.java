/*
 * Hosts the signed-in screens: a navigation drawer swaps fragments into the content frame, and its
 * header shows the stored name, email and photo. onCreate reads user details and settings from
 * SessionManager and applies the stored locale before inflating the layout. Changing language
 * posts the new code to the profile endpoint; on success it saves the code and restarts this
 * activity to reload resources. Logout posts to the logout endpoint and clears the session. Both
 * requests send the stored access token, share one progress dialog and can offer a retry dialog,
 * and fragments lock the drawer through setDrawerLocked.
 */
package com.nortevia.rahesukoon;

import io.fabric.sdk.android.Fabric;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, NavHost {

    SessionManager session;
    NavigationView navigationView;
    /**
     * Snapshots taken once in onCreate and not refreshed later; a language change is picked up
     * because the activity restarts.
     */
    HashMap<String, String> userDetails;
    HashMap<String, String> settings;
    DrawerLayout drawerLayout;
    private ProgressDialog progressDialog;
    String requestTag = "json_obj_req";

    /**
     * Every item except language closes the drawer; language leaves it open behind its dialog.
     * Returning true marks the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        android.support.v4.app.Fragment fragment = null;

        if (id == R.id.nav_profile) {
            fragment = new ProfileFragment();
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_home) {
            fragment = new HomeFragment();
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_language) {
            showLanguageDialog();
        } else if (id == R.id.nav_contact) {
            fragment = new ContactFragment();
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_reset_password) {
            fragment = new ResetPasswordFragment();
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_logout) {
            showLogoutDialog();
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
        }
        // Only profile, home, contact and reset password produce a fragment; replace swaps out
        // whatever fragment the frame held.
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.commit();
        }
        return true;
    }

    @Override
    public void setDrawerLocked(boolean enabled){
        if (enabled) {
            // Disable Drawer
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            // Enable Drawer
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * Maps the picked label to a language code: English to en, Urdu(Persian) to fa,
     * Urdu(Devanagari) to hi. Nothing happens when the code equals the stored locale. For example,
     * picking the third item gives hi; with en stored, changeLanguage("hi") runs.
     */
    public void showLanguageDialog(){
        final List<String> list = new ArrayList<String>();
        list.add("English");
        list.add("Urdu(Persian)");
        list.add("Urdu(Devanagari)");
        final CharSequence[] languages = list.toArray(new String[list.size()]);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.nav_title_language));
        builder.setItems(languages, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                String result = languages[i].toString();
                String lang;
                if(result.equalsIgnoreCase("Urdu(Persian)"))
                    lang = "fa";
                else if(result.equalsIgnoreCase("Urdu(Devanagari)"))
                    lang = "hi";
                else
                    lang = "en";
                //If selected language is same
                if(settings.get("locale").equals(lang))
                    return;
                changeLanguage(lang);
            }
        });
        android.support.v7.app.AlertDialog mDialog = builder.create();
        mDialog.show();

    }

    /**
     * Logout runs only after confirmation, and the dialog cannot be dismissed by tapping outside
     * it.
     */
    public void showLogoutDialog(){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.logout_alert);
        builder.setPositiveButton(getString(R.string.nav_title_logout),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Try again repeats the language change to lang, or logs out again when lang is null.
     */
    public void showErrorDialog(String error, final String lang){
        // Null lang stands for logout: every logout failure passes null, while changeLanguage
        // passes its code only from the no-connection check.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(error);
        builder.setPositiveButton(getString(R.string.try_again),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (lang != null) {
                    changeLanguage(lang);
                } else {
                    logout();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * The isShowing checks make repeated calls harmless when a retry starts while the dialog is
     * still showing.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Posts an empty body with the stored token. On success the session is cleared, the locale
     * reset to en and this activity finishes. A 401 also clears the session and finishes. A 500, a
     * timeout or no connection offers Try Again, which calls logout again.
     */
    private void logout() {
        if(isNetworkAvailable()) {
        showProgress();
            com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "https://app-server.example/api/v1/logout",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                session.logoutUser();
                                session.setLocale("en");
                                hideProgress();
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    com.android.volley.NetworkResponse response = error.networkResponse;
                    if (response != null && response.data != null) {

                        int statusCode = response.statusCode;
                        if (statusCode == 401) {
                            session.logoutUser();
                            finish();
                        } else if (statusCode == 500) {
                            showErrorDialog(getString(R.string.internal_error), null);
                        }
                    } else if (error.getClass().equals(TimeoutError.class)) {
                        showErrorDialog(getString(R.string.json_time_out_error), null);
                    } else if (error.getClass().equals(com.android.volley.NoConnectionError.class)) {
                        showErrorDialog(getString(R.string.json_server_connect_error), null);
                    }
                    hideProgress();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    // Uses the token captured in onCreate; Volley builds the header when it sends
                    // the request.
                    headers.put("Authorization", "Bearer " + userDetails.get("access_token"));
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };

            AppController.getInstance().addToRequestQueue(stringRequest, requestTag);
        }
        else{
            showErrorDialog(getString(R.string.internet_connection), null);
        }
    }

    /**
     * Sends lang as a request parameter to the profile endpoint. The locale is saved and the
     * activity restarted only after the server accepts it. Failures show short toasts instead of
     * the retry dialog, except the no-connection check, which passes lang so Try Again repeats the
     * change.
     */
    private void changeLanguage(final String lang){

        if(isNetworkAvailable()) {
            showProgress();
            MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, "https://app-server.example/api/v1/profile", new Response.Listener<com.android.volley.NetworkResponse>() {
                @Override
                public void onResponse(com.android.volley.NetworkResponse response) {
                    session.setLocale(lang);
                    // Starting a new instance and finishing this one makes onCreate run again with
                    // the saved locale.
                    final Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    hideProgress();
                    startActivity(intent);
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    com.android.volley.NetworkResponse response = error.networkResponse;
                    if (response != null && response.data != null) {

                        int statusCode = response.statusCode;
                        // A rejected token ends the session here too, the same as in logout.
                        if (statusCode == 401) {
                            session.logoutUser();
                            finish();
                        } else if (statusCode == 500) {
                            Toast.makeText(getApplicationContext(), getString(R.string.internal_error), Toast.LENGTH_SHORT).show();
                        }
                    } else if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.json_time_out_error), Toast.LENGTH_SHORT).show();
                    } else if (error.getClass().equals(com.android.volley.NoConnectionError.class)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.json_server_connect_error), Toast.LENGTH_SHORT).show();
                    }
                    hideProgress();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", "Bearer " + userDetails.get("access_token"));
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("lang", lang);
                    return params;
                }

            };

            // Goes on VolleySingleton's queue, while logout uses AppController's.
            VolleySingleton.getInstance(MainActivity.this.getBaseContext()).addToRequestQueue(multipartRequest);
        }
        else{
            showErrorDialog(getString(R.string.internet_connection), lang);
        }
    }

    /**
     * Back first closes an open drawer; only when the drawer is closed does the default handling
     * run.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else{
            super.onBackPressed();
        }
    }

    /**
     * The locale must be applied before setContentView so the layout and menu are inflated with
     * that language's strings. The stored locale must be non-null: the Locale constructor here and
     * the equals call further down both dereference it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes crash reporting before the rest of setup.
        Fabric.with(this, new com.crashlytics.android.Crashlytics());
        //Session Manager
        session = new SessionManager(getApplicationContext());

        // Get User Details
        userDetails = session.getUserDetails();
        settings = session.getSettings();

        //Setting language Locale
        Locale locale = new Locale(settings.get("locale"));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        Resources res = getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);


        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The header is the navigation view's first header view, at index 0.
        View headerLayout =
                navigationView.getHeaderView(0); // 0-index header

        ImageView navImage = (ImageView)headerLayout.findViewById(R.id.nav_image);
        TextView navName = (TextView)headerLayout.findViewById(R.id.nav_name);
        TextView navEmail = (TextView)headerLayout.findViewById(R.id.nav_email);


        HashMap<String, String> user = session.getUserDetails();

        // name
        navName.setText(user.get("name"));

        // email
        navEmail.setText(user.get("email"));
        // Shows the placeholder until the photo loads, and keeps it when no photo is stored.
        com.squareup.picasso.Picasso.with(getApplicationContext()).load(user.get("photo")).placeholder(R.mipmap.placeholder).into(navImage);

        // The language item's title names the current language: fa and hi get their labels, and
        // any other code shows English.
        String lang = settings.get("locale");
        if (lang.equals("fa")) {
            MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_language);
            menuItem.setTitle("Urdu(Persian)");
        }
        else if (lang.equals("hi")) {
            MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_language);
            menuItem.setTitle("Urdu(Devanagari)");
        }else{
            MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_language);
            menuItem.setTitle("English");
        }
            // Default fragment on Screen when Activity is open
            if (savedInstanceState == null) {
                // Runs only on a fresh start, because after recreation the fragment manager
                // restores the shown fragment itself. performIdentifierAction goes through
                // onNavigationItemSelected to put HomeFragment in the frame. The checked item at
                // index 1 must be the home item for the highlight to match.
                navigationView.getMenu().performIdentifierAction(R.id.nav_home, Menu.FLAG_PERFORM_NO_CLOSE);
                navigationView.getMenu().getItem(1).setChecked(true);
            }
        }
}
