package com.nortevia.rahesukoon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Drawer screen that asks the server to mail a password-reset link to the signed-in user's email,
 * through the same call as ForgotPasswordActivity.
 */
public class ResetPasswordFragment extends Fragment {

    private static int requestTimeoutMs = 30000;
    String requestTag = "json_obj_req";
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);

        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.toolbar_title_reset_password));
        // The profile's edit button has no use here.
        LinearLayout menuButton = (LinearLayout) mToolbar.findViewById(R.id.menu_btn_layout);
        menuButton.setVisibility(View.GONE);

        SessionManager session = new SessionManager(getContext());
        final String email = session.getUserDetails().get("email");

        TextView emailText = (TextView) view.findViewById(R.id.email);
        emailText.setText(email);
        Button sendButton = (Button) view.findViewById(R.id.button_send_link);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResetLink(email);
            }
        });

        return view;
    }

    private void sendResetLink(final String email) {
        if (isNetworkAvailable()) {
            showProgressDialog();
            StringRequest request = new StringRequest(Request.Method.POST, "http://service.example/api/v1/send-reset-link-email", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideProgressDialog();
                    try {
                        String msg = new JSONObject(response).getString("msg");
                        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        int statusCode = networkResponse.statusCode;
                        // 422: the server does not know the email; its message says so.
                        if (statusCode == 422) {
                            try {
                                String msg = new JSONObject(new String(networkResponse.data)).getString("msg");
                                Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (statusCode == 500) {
                            showRetryDialog(getString(R.string.internal_error), email);
                        }
                    } else if (error.getClass().equals(TimeoutError.class)) {
                        showRetryDialog(getString(R.string.json_time_out_error), email);
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        showRetryDialog(getString(R.string.json_server_connect_error), email);
                    }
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
                    return json.toString().getBytes();
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(request, requestTag);
        } else {
            showRetryDialog(getString(R.string.internet_connection), email);
        }
    }

    private void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showRetryDialog(String msg, final String email) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                sendResetLink(email);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = cm.getActiveNetworkInfo();
        return nwInfo != null && nwInfo.isConnected();
    }

}
