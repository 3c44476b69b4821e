/*
 * Signs a user in with email and password against the app's server and routes the outcome. onClick
 * validates the two fields into the email and password fields, then attemptLogin posts them as
 * JSON with the device's Android ID through the shared request queue. On success the returned
 * profile and token go into SessionManager and MainActivity opens; HTTP errors become toasts or a
 * retry dialog. A 403 reveals the resend link, whose tap runs resendVerification. The
 * resendRequested flag records which request was asked for last, so the dialog's Try Again repeats
 * the right one.
 */
package com.nortevia.rahesukoon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    /**
     * Built in onCreate; a successful login writes the returned profile, token and locale into it.
     */
    SessionManager session;
    EditText usernameInput;
    EditText passwordInput;
    Button loginButton;
    TextView forgotPasswordLink;
    TextView resendEmailText;
    TextView newUserLink;
    /**
     * email and password hold the trimmed field values from the last login button press. Both
     * request bodies read them in getBody, so Try Again resends the same values.
     */
    String email;
    String password;

    /**
     * JSON keys read from a successful login response; optString turns each missing key into an
     * empty string rather than an exception.
     */
    private String nameKey = "name";
    private String emailKey = "email";
    private String photoKey = "photo";
    private String accessTokenKey = "accessToken";
    private String langKey = "lang";

    /**
     * Initial timeout in milliseconds for the resend request's retry policy; the login request
     * sets no policy and keeps Volley's default.
     */
    private static int requestTimeoutMs = 40000;
    private ProgressDialog progressDialog;
    /**
     * Tag passed with every request added to the application's queue.
     */
    String requestTag = "json_obj_req";
    /**
     * True when the last request asked for was the resend request, so "Try Again" repeats it.
     */
    private boolean resendRequested;


    /**
     * Clears resendRequested first, so any error dialog raised afterwards retries login. Without a
     * connection it shows the retry dialog and queues nothing.
     */
    private void attemptLogin() {
        resendRequested = false;
        if(isNetworkAvailable()) {
            // Read into a final local so the anonymous request's getBody can send it as device_id.
            final String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            showProgress();

            com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "https://app-server.example/api/v1/login",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // A parse failure lands in the catch below, which only logs and
                                // hides the progress dialog, so the user stays on this screen.
                                final JSONObject jsonResponse = new JSONObject(response);
                                String status = jsonResponse.optString("status");
                                String userName = jsonResponse.optString(nameKey);
                                String userEmail = jsonResponse.optString(emailKey);
                                String userPhoto = jsonResponse.optString(photoKey);
                                String accessToken = jsonResponse.optString(accessTokenKey);
                                String locale = jsonResponse.optString(langKey);
                                // Saves the profile, token and locale before leaving this screen;
                                // the extras below carry the same values to MainActivity.
                                session.createLoginSession(userName, userEmail, accessToken, locale, userPhoto);

                                final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                hideProgress();
                                // finish removes this screen from the back stack, so Back from
                                // MainActivity does not return to the login form. startActivity
                                // still works afterwards because the activity is only marked as
                                // finishing.
                                finish();
                                //Based in json response the flow is moved to activity
                                intent.putExtra("email", userEmail);
                                intent.putExtra("name", userName);
                                intent.putExtra("token", accessToken);
                                intent.putExtra("photo", userPhoto);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                hideProgress();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // networkResponse is null for transport failures such as timeouts or no
                    // connection; those cases are told apart by the error's exact class further
                    // down.
                    com.android.volley.NetworkResponse response = error.networkResponse;
                    if (response != null)
                        Log.d("LoginActivity ", response.statusCode + "");
                    if (response != null && response.data != null) {

                        int statusCode = response.statusCode;
                        // 401 means wrong credentials; 403 reveals the resend link; 422 shows the
                        // server's errors field as a toast; 500 hides the link and offers a retry.
                        // Any other status only dismisses the progress dialog.
                        if (statusCode == 401) {
                            Toast.makeText(getApplicationContext(), getString(R.string.invalid_password), Toast.LENGTH_LONG).show();
                        } else if (statusCode == 403) {

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getString(R.string.email_verification_resend), Toast.LENGTH_LONG).show();
                                    resendEmailText.setVisibility(View.VISIBLE);
                                }
                            });

                        } else if (statusCode == 422) {

                            // Decodes the body with the platform default charset. If it is not a
                            // JSON object holding an errors key, parseJsonString returns null and
                            // nothing is shown.
                            String errorString = new String(response.data);
                            String errors = parseJsonString(errorString, "errors");
                            if (errors != null)
                                showMessage(errors);

                        } else if (statusCode == 500) {
                            resendEmailText.setVisibility(View.GONE);
                            showErrorDialog(getString(R.string.internal_error));
                        }
                    } else if (error.getClass().equals(TimeoutError.class)) {
                        showErrorDialog(getString(R.string.time_out_error));
                    } else if (error.getClass().equals(com.android.volley.NoConnectionError.class)) {
                        showErrorDialog(getString(R.string.server_error));
                    }
                    // Reached after every branch above, so the spinner is dismissed whatever the
                    // failure.
                    hideProgress();
                }
            }) {
                // Asks for a JSON reply. The body is sent as raw JSON rather than form fields,
                // which is why getBody and getBodyContentType are overridden together.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", "Bearer 0");
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public byte[] getBody() {
                    // An exception from put is only logged, so the body then carries whatever
                    // fields were added before it.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("email", email);
                        object.put("password", password);
                        object.put("device_type", "android");
                        object.put("device_id", androidId);
                        object.put("auth_provider", "email");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // getBytes uses the platform default charset.
                    return object.toString().getBytes();
                }
            };
            // Runs asynchronously; the method returns at once with the progress dialog showing,
            // and the listeners above finish the flow.
            AppController.getInstance().addToRequestQueue(stringRequest, requestTag);
        }
        else{
            showErrorDialog(getString(R.string.internet_connection));
        }
    }

    /**
     * The isShowing checks let show and hide be called repeatedly, for example when Try Again
     * starts a request while the dialog is already up.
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
     * Sets resendRequested before the network check, so even the no-connection dialog's Try Again
     * repeats the resend. Successful replies are handled in parseNetworkResponse below, not in the
     * empty success listener.
     */
    private void resendVerification() {
        resendRequested = true;
        if(isNetworkAvailable()) {
            showProgress();
            com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "https://app-server.example/api/v1/resend-verification-link",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            //Success Call if Email is valid
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    com.android.volley.NetworkResponse response = error.networkResponse;
                    if (response != null && response.data != null) {

                        int statusCode = response.statusCode;
                        if (statusCode == 404) {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_user_found), Toast.LENGTH_SHORT).show();
                        } else if (statusCode == 500) {
                            resendEmailText.setVisibility(View.GONE);
                            showErrorDialog(getString(R.string.internal_error));
                        }
                    } else if (error.getClass().equals(TimeoutError.class)) {
                        showErrorDialog(getString(R.string.time_out_error));
                    } else if (error.getClass().equals(com.android.volley.NoConnectionError.class)) {
                        showErrorDialog(getString(R.string.server_error));
                    }
                    hideProgress();
                }
                    }) {

                 @Override
                protected Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                    switch (response.statusCode) {
                        case 200 :
                            //Reopen the login screen with the email filled in
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    resendEmailText.setVisibility(View.GONE);
                                }
                            });
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.putExtra("email", email);
                            startActivity(intent);
                            finish();
                            break;
                        case 202 :
                            String errorString = new String(response.data);
                            // The parsed message only decides whether the toast appears; the toast
                            // text comes from a string resource.
                            String errors = parseJsonString(errorString, "message");
                            if (errors != null) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), R.string.email_verification_resend_message, Toast.LENGTH_LONG).show();
                                        resendEmailText.setVisibility(View.GONE);
                                    }
                                });
                            }
                            break;
                    }
                    return null;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", "Bearer 0");
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public byte[] getBody() {

                    JSONObject object = new JSONObject();

                    try {
                        Log.d("Login Activity ", "Email "+email);
                        object.put("email", email);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return object.toString().getBytes();
                }
            };

            // One retry with backoff multiplier 1.0: the first try waits 40000 ms, and the timeout
            // then grows by itself, so the retry waits 80000 ms.
            stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(requestTimeoutMs, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(stringRequest, requestTag);
        }
        else{
            showErrorDialog(getString(R.string.internet_connection));
        }
    }

    /**
     * Returns the value under key as a string, or null when the text is not a JSON object or lacks
     * the key. getString also stringifies non-string values, so an errors array comes back as its
     * JSON text.
     */
    public String parseJsonString(String jsonString, String key) {
        try {
            JSONObject object = new JSONObject(jsonString);
            return object.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The whole string must match the platform's email address pattern.
     */
    boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Only a minimum length of six is checked, on the value already trimmed in onClick.
     */
    boolean isValidPassword(String password) {
        return password.length() >= 6;
    }

    /**
     * Not cancelable, so the user must pick a button; Cancel just closes the dialog without
     * retrying.
     */
    public void showErrorDialog(String error) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(error);
        // "Try Again" reruns the last request, the resend or the login, with the email and password
        // already stored in the fields.
        builder.setPositiveButton("Try Again",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (resendRequested) {
                    resendVerification();
                } else {
                    attemptLogin();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void showMessage(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * True only when an active network reports itself connected. This says nothing about whether
     * the server is reachable; the request error handlers cover that.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    @Override
    public void onClick(View v) {
        // Login checks run in order: blank email, email format, blank password, then length. Only
        // when all pass does attemptLogin send the request, and a too-short password is cleared
        // from its field.
        switch (v.getId()) {
            case R.id.button_login:
                email = usernameInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                if(!(email.equals("") && email.isEmpty())){
                    if (isValidEmail(email)) {
                        if (!(password.equals("") || password.isEmpty())) {
                            if (isValidPassword(password)) {
                                attemptLogin();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.validate_password), Toast.LENGTH_LONG).show();
                                passwordInput.setText("");
                            }
                        }
                        else{
                            Toast.makeText(getApplicationContext(), getString(R.string.validate_blank_password), Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), getString(R.string.validate_username), Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.validate_blank_username), Toast.LENGTH_LONG).show();
                }
                break;
            // This link is visible only after a 403 login response.
            case R.id.txt_resend_email:
                resendVerification();
                break;
            case R.id.link_lost_password:
                Intent forgotPasswordIntent = new Intent(getApplicationContext(),ForgotPasswordActivity.class);
                startActivity(forgotPasswordIntent);
                break;
            case R.id.link_new_user:
                Intent signUpIntent = new Intent(getApplicationContext(), FormActivity.class);
                startActivity(signUpIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Wires all four clickable views to onClick and pre-fills the email from the launching
     * intent's email extra, which the resend success path sets. Without that extra, setText
     * receives null and the field stays empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //Call Session manager
        session = new SessionManager(getApplicationContext());

        usernameInput = (EditText) findViewById(R.id.input_username);
        passwordInput = (EditText) findViewById(R.id.input_password);
        forgotPasswordLink = (TextView)findViewById(R.id.link_lost_password);
        resendEmailText = (TextView) findViewById(R.id.txt_resend_email);
        newUserLink = (TextView) findViewById(R.id.link_new_user);
        loginButton = (Button) findViewById(R.id.button_login);           //Login button

        // Created here so it exists before any click can reach showProgress.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        loginButton.setOnClickListener(this);
        resendEmailText.setOnClickListener(this);
        forgotPasswordLink.setOnClickListener(this);
        newUserLink.setOnClickListener(this);

        Intent data = getIntent();
        usernameInput.setText(data.getStringExtra("email"));
    }

    /**
     * Resets the application's resource configuration to English each time this screen starts,
     * whatever locale the session holds.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //Setting Locale to English
        Configuration config = getApplicationContext().getResources().getConfiguration();
        Locale locale = new Locale("en");
        config.setLocale(locale);
        getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
    }
}
