/*
 * Collects an email address, validates it and posts it as JSON through the shared Volley queue in
 * AppController to request a reset link. The button click set up in onCreate validates the input.
 * sendResetLink then checks connectivity, shows a modal progress dialog and queues the request,
 * and the response listeners hide the dialog and show either a toast or a retry dialog. In the
 * retry dialog, the positive button calls sendResetLink again with the same email and the negative
 * button closes the activity. progressDialog is created in onCreate and must exist before any
 * send.
 */
package com.nortevia.rahesukoon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPasswordActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * 30 seconds for the first attempt; it is static, so every instance shares it.
     */
    private static int requestTimeoutMs = 30000;
    String requestTag = "json_obj_req";
    private ProgressDialog progressDialog;

    private void sendResetLink(final String email) {
        // Without a network, no request is built and the retry dialog appears immediately.
        if (isNetworkAvailable()) {
            showProgressDialog();
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "http://service.example/api/v1/send-reset-link-email", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideProgressDialog();
                    try {
                        // A success body is expected to carry a msg field; if parsing fails, the
                        // exception is only printed, no toast appears and the activity stays open.
                        JSONObject json = new JSONObject(response);
                        String message = json.getString("msg");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        // Closes the screen only after the server's message has been shown.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    com.android.volley.NetworkResponse networkResponse = error.networkResponse;
                    // A response with a body means the server answered: status 422 shows the
                    // server's msg, and any other status offers a retry.
                    if (networkResponse != null && networkResponse.data != null) {
                        int statusCode = networkResponse.statusCode;
                        if (statusCode == 422) {
                            // Decoded with the platform default charset.
                            String body = new String(networkResponse.data);
                            try {
                                String message = new JSONObject(body).getString("msg");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showRetryDialog(getString(R.string.internal_error), email);
                        }
                    } else if (error.getClass().equals(TimeoutError.class)) {
                        showRetryDialog(getString(R.string.json_time_out_error), email);
                    } else if (error.getClass().equals(com.android.volley.NoConnectionError.class)) {
                        showRetryDialog(getString(R.string.json_server_connect_error), email);
                    }
                    // Runs after every branch, including the 422 toast, so the progress dialog is
                    // hidden after any error.
                    hideProgressDialog();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", "Bearer 0");
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    // Matches the JSON bytes built in getBody.
                    return "application/json";
                }

                @Override
                public byte[] getBody() {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("email", email);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The body is {"email": <email>} encoded with the platform default charset; if
                    // the put fails, the body is {}.
                    return json.toString().getBytes();
                }
            };
            // One retry with backoff multiplier 1.0, so the timeout grows from 30000 ms to 30000 +
            // 30000 × 1.0 = 60000 ms for the second attempt.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(requestTimeoutMs, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(request, this.requestTag);
            return;
        }
        showRetryDialog(getString(R.string.internet_connection), email);
    }

    private void hideProgressDialog() {
        // The isShowing check avoids dismissing a dialog that is not on screen.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    public void showRetryDialog(String error, final String email) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        // Not cancelable, so the user must choose either retry or cancel.
        builder.setCancelable(false);
        builder.setMessage(error);
        builder.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Retries with the same email without validating it again, but the connectivity
                // check in sendResetLink runs again.
                sendResetLink(email);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        builder.show();
    }

    boolean isValidEmail(CharSequence input) {
        // Uses Android's built-in address pattern, and the whole input must match it.
        return Patterns.EMAIL_ADDRESS.matcher(input).matches();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null result means there is no active network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        final EditText emailInput = (EditText) findViewById(R.id.input_email);
        Button sendButton = (Button) findViewById(R.id.button_send_link);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.please_wait));
        this.progressDialog.setCancelable(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String input = emailInput.getText().toString();
                // The input is trimmed before both checks, so whitespace-only input counts as
                // blank.
                input = input.trim();
                if (input.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.validate_blank_email), Toast.LENGTH_LONG).show();
                } else if (isValidEmail(input)) {
                    sendResetLink(input);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.validate_email), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
