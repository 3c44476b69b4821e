package com.nortevia.rahesukoon;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static com.nortevia.rahesukoon.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResponseActivityTest {

    private static final String WELCOME = "Welcome to the course. Write to me here if anything is unclear.";

    @Before
    public void setUp() throws Exception {
        freshApp();
        signIn();
    }

    /** The rows of the conversation as "sender: message", once the list holds the given count. */
    private static List<String> rows(ResponseActivity activity, int count) throws Exception {
        RecyclerView list = activity.findViewById(R.id.response_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.text_sender)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.text_message)).getText());
        }
        return rows;
    }

    private static void send(ResponseActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.input_response)).setText(text);
        activity.findViewById(R.id.send_response).performClick();
    }

    @Test
    public void listShowsInstructorAndASentMessageAfterIt() throws Exception {
        ResponseActivity activity = Robolectric.buildActivity(ResponseActivity.class).setup().get();
        String instructor = activity.getString(R.string.label_instructor) + ": " + WELCOME;
        assertEquals(Arrays.asList(instructor), rows(activity, 1));
        RecyclerView list = activity.findViewById(R.id.response_view);
        assertEquals("Sat, Jan 31, 2026 | 09:15 AM", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.text_time_stamp)).getText().toString());

        send(activity, "  The breathing helps.  ");
        assertEquals(Arrays.asList(instructor, activity.getString(R.string.label_you) + ": The breathing helps."),
                rows(activity, 2));
        assertEquals("", ((EditText) activity.findViewById(R.id.input_response)).getText().toString());
        JSONObject sent = StandInServer.messages(EMAIL).get(1);
        assertEquals("The breathing helps.", sent.getString("message"));
        assertEquals("student", sent.getString("sender"));
    }

    @Test
    public void blankMessageIsRefused() throws Exception {
        ResponseActivity activity = Robolectric.buildActivity(ResponseActivity.class).setup().get();
        rows(activity, 1);
        send(activity, "   ");
        waitForToast(activity.getString(R.string.validate_reponse_text));
        assertEquals(1, StandInServer.messages(EMAIL).size());
        assertEquals(1, rows(activity, 1).size());
    }

    @Test
    public void offlineListOffersRetryAndRevokedSessionLogsOut() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ResponseActivity activity = Robolectric.buildActivity(ResponseActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.internet_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, rows(activity, 1).size());

        new SessionManager(context()).createLoginSession("Amina Khan", EMAIL, "revoked-token", "en", "");
        activity = Robolectric.buildActivity(ResponseActivity.class).setup().get();
        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(new SessionManager(context()).getUserDetails().get("email"));
    }
}
