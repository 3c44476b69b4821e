/*
 * Shows a list of response messages fetched from a server and lets the user post a new one.
 * onCreate wires the views and starts loadResponses. sendResponse and loadResponses check
 * connectivity, then call postResponse or fetchResponses, which queue Volley string requests
 * through AppController with a bearer token taken from the session. A successful post clears the
 * input and the shared responses list, then reloads. A fetch appends parsed Card objects to that
 * list and binds a new adapter. Failures go to showErrorDialog, whose retry button runs the get or
 * post path again; a 401 logs the user out and closes the screen.
 */
package com.nortevia.rahesukoon;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nortevia.rahesukoon.adapter.ResponseListAdapter;
import com.nortevia.rahesukoon.model.Card;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Built in onCreate and shared by both requests, so showProgress and hideProgress check
     * isShowing rather than assuming a state.
     */
    private ProgressDialog progressDialog;
    SessionManager session;
    /**
     * Read once in onCreate; its "access_token" entry goes into the Authorization header of every
     * request.
     */
    HashMap<String, String> userData;
    RecyclerView responseList;
    /**
     * Shared across loads: fetchResponses only appends, and a successful post clears it first, so
     * reloading after a post does not repeat older cards.
     */
    private ArrayList<Card> responses;
    /**
     * JSON key names: the top-level array read by fetchResponses, then the per-item fields mapped
     * onto each Card.
     */
    private String responsesKey = "responses";
    private String idKey = "id";
    private String messageKey = "message";
    private String senderKey = "sender";
    private String createdAtKey = "created_at";
    /**
     * Set by onClick from the trimmed input and read by getBody when Volley sends the post, so a
     * retry from the error dialog sends this same text again.
     */
    private String messageText;
    private ImageView sendButton;
    private EditText inputResponse;
    /**
     * Tag shared by both request types when they are added to the AppController queue.
     */
    String requestTag = "json_obj_req";
    //========================================================================================================================
    private void sendResponse()
    {
        // Entry point for posting, used by the send button and by the retry button of a "post"
        // error dialog; with no connection it opens that dialog, whose retry comes back here.
        if(this.isNetworkAvailable())
        {
            this.postResponse();
        }
        else
        {
            this.showErrorDialog(getString(R.string.internet_connection), "post");
        }
    }
    //========================================================================================================================
    private void loadResponses()
    {
        // Entry point for loading, used by onCreate, after a successful post and by the retry
        // button of a "get" error dialog.
        if(this.isNetworkAvailable())
        {
            this.fetchResponses();
        }
        else
        {
            this.showErrorDialog(getString(R.string.internet_connection), "get");
        }
    }
    //========================================================================================================================
    private void postResponse()
    {
        if(this.isNetworkAvailable())
        {
            this.showProgress();
            // The dialog is shown before queueing and is not hidden on success: the reload's
            // showProgress finds it still showing, and the fetch's onResponse dismisses it.
            StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/api/v1/response",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String responseString)
                        {
                            try
                            {
                                JSONObject response = new JSONObject(responseString);
                                response.optString("status");
                                // On success the input and the list are both emptied before the
                                // reload, so the list is rebuilt from the server's copy, which now
                                // includes the new message.
                                inputResponse.setText("");
                                responses.clear();
                                loadResponses();
                            }
                            catch (Exception exception)
                            {
                                // A body that does not parse as JSON only dismisses the dialog; no
                                // retry dialog is shown on this path.
                                exception.printStackTrace();
                                hideProgress();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // networkResponse is present when the server replied with a status;
                            // errors without one fall through to the class checks below.
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null && networkResponse.data != null)
                            {
                                // Only 401 and 500 are handled here; any other status with a body
                                // just dismisses the progress dialog below. A 401 clears the
                                // session and closes this screen.
                                switch(networkResponse.statusCode)
                                {
                                    case 401:
                                        session.logoutUser();
                                        finish();
                                        break;
                                    case 500:
                                        showErrorDialog(getString(R.string.internal_error), "post");
                                        break;
                                }
                            }
                            else if (error.getClass().equals(TimeoutError.class))
                            {
                                // The getClass().equals checks match these exact classes only, so
                                // a subclass of either error goes to no branch and only the dialog
                                // is hidden.
                                showErrorDialog(getString(R.string.json_time_out_error), "post");
                            }
                            else if (error.getClass().equals(NoConnectionError.class))
                            {
                                showErrorDialog(getString(R.string.json_server_connect_error), "post");
                            }
                            // Runs on every error path, including after finish() on a 401.
                            hideProgress();
                        }
                    }
            )
            {
                @Override
                public Map<String, String> getHeaders()
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Accept", "application/json");
                    // The token is read from userData, which was loaded once in onCreate.
                    params.put("Authorization", "Bearer "+userData.get("access_token"));
                    return params;
                }
                @Override
                public String getBodyContentType() {
                    // Declares JSON so the server parses the body built by getBody.
                    return "application/json";
                }
                @Override
                public byte[] getBody()
                {
                    // The body is a single-field object; for example, input "  hi " is trimmed by
                    // onClick and sent as {"message":"hi"}.
                    JSONObject jsonBody = new JSONObject();
                    try
                    {
                        jsonBody.put("message", messageText);
                    }
                    catch (Exception exception)
                    {
                        // If put fails, the body is sent as an empty JSON object.
                        exception.printStackTrace();
                    }
                    // getBytes() with no argument uses the platform default charset.
                    return jsonBody.toString().getBytes();
                }
            };
            // Volley delivers the listener callbacks on the main thread, so they can touch views
            // and the dialog directly.
            AppController.getInstance().addToRequestQueue(request, this.requestTag);
        }
        else
        {
            this.showErrorDialog(getString(R.string.internet_connection), "post");
        }
    }
    //========================================================================================================================
    private void fetchResponses()
    {
        if(this.isNetworkAvailable())
        {
            this.showProgress();
            // Same endpoint as the post, read with GET and only header parameters.
            StringRequest request = new StringRequest(Request.Method.GET, "https://app.example/api/v1/response",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            // The dialog is hidden before parsing, so a malformed body still
                            // clears the spinner; it then offers a retry.
                            hideProgress();
                            try
                            {
                                JSONObject jsonResponse = new JSONObject(response);
                                // getJSONArray throws if the key is missing. The catch below then
                                // leaves the list as it was and offers a retry.
                                JSONArray jsonArray = jsonResponse.getJSONArray(responsesKey);
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    Card card = new Card();
                                    // optInt yields 0 and optString yields "" for absent fields,
                                    // so an incomplete item still becomes a card rather than
                                    // failing the load.
                                    int id = item.optInt(idKey);
                                    String message = item.optString(messageKey);
                                    String sender = item.optString(senderKey);
                                    String createdAt = item.optString(createdAtKey);
                                    // Mapping: id to number, message to text, sender to detail,
                                    // created_at to label.
                                    card.setNumber(id);
                                    card.setText(message);
                                    card.setDetail(sender);
                                    card.setLabel(createdAt);
                                    responses.add(card);
                                }
                                // A new layout manager and adapter are built on every load; the
                                // adapter wraps the same responses list that was just filled.
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                                ResponseListAdapter adapter = new ResponseListAdapter(getApplicationContext(), responses);
                                responseList.setLayoutManager(layoutManager);
                                adapter.notifyDataSetChanged();
                                responseList.setAdapter(adapter);
                            }
                            catch (Exception exception)
                            {
                                exception.printStackTrace();
                                // Tagged "get", so the retry button reloads instead of posting.
                                showErrorDialog(getString(R.string.internal_error), "get");
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null && networkResponse.data != null)
                            {
                                switch(networkResponse.statusCode)
                                {
                                    case 401:
                                        session.logoutUser();
                                        finish();
                                        break;
                                    case 500:
                                        showErrorDialog(getString(R.string.internal_error), "get");
                                        break;
                                }
                            }
                            else if (error.getClass().equals(TimeoutError.class))
                            {
                                showErrorDialog(getString(R.string.json_time_out_error), "get");
                            }
                            else if (error.getClass().equals(NoConnectionError.class))
                            {
                                showErrorDialog(getString(R.string.json_server_connect_error), "get");
                            }
                            // Dismisses the spinner after any error, whether or not a dialog was
                            // opened above.
                            hideProgress();
                        }
                    }
            )
            {
                @Override
                public Map<String, String> getHeaders()
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Accept", "application/json");
                    // Only headers are overridden for the GET; there is no body.
                    params.put("Authorization", "Bearer "+userData.get("access_token"));
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(request, this.requestTag);
        }
        else
        {
            this.showErrorDialog(getString(R.string.internet_connection), "get");
        }
    }
    //========================================================================================================================
    private void showProgress()
    {
        // The guard makes this a no-op when a post has left the dialog up and its reload calls
        // this again.
        if (!this.progressDialog.isShowing())
        {
            this.progressDialog.show();
        }
    }
    //========================================================================================================================
    private void hideProgress()
    {
        // Calling this when nothing is showing does nothing, so every callback can call it freely.
        if (this.progressDialog.isShowing())
        {
            this.progressDialog.dismiss();
        }
    }
    //========================================================================================================================
    public void showErrorDialog(String message, final String method)
    {
        // The dialog cannot be dismissed by tapping outside, so the user must pick retry or
        // cancel.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // "get" in any case reloads the list; any other value posts messageText again.
                if(method.equalsIgnoreCase("get"))
                {
                    loadResponses();
                }
                else
                {
                    sendResponse();
                }
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel only closes the dialog; no request is made, and the list stays as it was.
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
    //========================================================================================================================
    public boolean isNetworkAvailable()
    {
        // Returns false when there is no active network or it is not connected; it reflects the
        // device's link, not whether the server can be reached.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
    //========================================================================================================================
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Applied after super so the closing transition slides downward.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }
    //========================================================================================================================
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Tapping the outer layout behaves the same as the back button.
            case R.id.responses_layout:
                this.onBackPressed();
                break;
            case R.id.send_response:
                // Trimming means whitespace-only input counts as empty; for example, "   " becomes
                // "" and shows the validation toast instead of posting.
                this.messageText = inputResponse.getText().toString().trim();
                if(!this.messageText.isEmpty())
                {
                    this.sendResponse();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.validate_reponse_text), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    //========================================================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response);

        // The session data, progress dialog, views and list must all exist before loadResponses at
        // the end, because the request code uses each of them.
        this.session = new SessionManager(getApplicationContext());
        this.userData = this.session.getUserDetails();

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.please_wait));
        this.progressDialog.setCancelable(false);

        LinearLayout responsesLayout = (LinearLayout) findViewById(R.id.responses_layout);
        this.responseList = (RecyclerView) findViewById(R.id.response_view);
        this.inputResponse = (EditText) findViewById(R.id.input_response);
        this.sendButton = (ImageView) findViewById(R.id.send_response);
        this.responses = new ArrayList<>();

        responsesLayout.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);

        // Initial load; it fills the empty list created above.
        this.loadResponses();
    }
    //========================================================================================================================
}
