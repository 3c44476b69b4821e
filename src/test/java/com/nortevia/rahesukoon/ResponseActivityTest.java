/*
 * Robolectric tests of ResponseActivity, the conversation screen, run against the StandInServer,
 * which freshApp resets before each test and where signIn then stores a live session. The helpers
 * type into the input and click send, then read the RecyclerView rows once the adapter holds an
 * expected count. Reading the rows pumps the main looper through waitFor, because replies arrive
 * asynchronously. The tests check the rows shown, what the server recorded, the refusal of blank
 * input, the progress dialog closing after an unreadable reply, the offline retry dialog and the
 * logout that follows a revoked token.
 */
package com.nortevia.rahesukoon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevia.rahesukoon.adapter.ResponseListAdapter;
import com.nortevia.rahesukoon.model.Card;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static com.nortevia.rahesukoon.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResponseActivityTest {

    /**
     * This is the one message the conversation holds before a test sends anything, so it is always
     * expected in the first row.
     */
    private static final String WELCOME = "Welcome to the course. Write to me here if anything is unclear.";

    @Before
    public void setUp() throws Exception {
        // freshApp has to run before signIn because reset() empties the server's token map, and a
        // token issued before the reset would then be refused.
        freshApp();
        signIn();
    }

    /** The rows of the conversation (sender, message, time), once the list holds the given count. */
    private static List<List<String>> shown(ResponseActivity activity, int count) throws Exception {
        RecyclerView list = activity.findViewById(R.id.response_view);
        // The adapter may still be missing or hold an older list, so this waits for the exact
        // count; waitFor throws after about 15 seconds if that count never appears.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return rows(list);
    }

    /**
     * The text is set and send clicked without waiting, so callers wait afterwards, through shown
     * or waitForToast.
     */
    private static void send(ResponseActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.input_response)).setText(text);
        activity.findViewById(R.id.send_response).performClick();
    }

    @Test
    public void listShowsInstructorAndASentMessageAfterIt() throws Exception {
        ResponseActivity activity = Robolectric.buildActivity(ResponseActivity.class).setup().get();
        List<String> instructor = Arrays.asList(activity.getString(R.string.label_instructor), WELCOME,
                "Sat, Jan 31, 2026 | 12:15 PM");
        // Before sending, the list must hold exactly the instructor row, with its sender label,
        // text and formatted time.
        assertEquals(Arrays.asList(instructor), shown(activity, 1));

        // The padding around the text checks that the activity trims it: both the row and the
        // stored message below expect it without spaces.
        send(activity, "  The breathing helps.  ");
        List<List<String>> rows = shown(activity, 2);
        assertEquals(instructor, rows.get(0));
        // Only the sender and text are compared, because the time of a new message comes from the
        // server's clock when it stored it.
        assertEquals(Arrays.asList(activity.getString(R.string.label_you), "The breathing helps."),
                rows.get(1).subList(0, 2));
        // After a send, the input box is expected to be empty.
        assertEquals("", ((EditText) activity.findViewById(R.id.input_response)).getText().toString());
        // Index 1 is the new message, because the server keeps the conversation oldest first and
        // index 0 is the existing instructor message.
        JSONObject sent = StandInServer.messages(EMAIL).get(1);
        assertEquals("The breathing helps.", sent.getString("message"));
        // The server sets sender from the signed-in user's role, so this checks the role that
        // login stored.
        assertEquals("student", sent.getString("sender"));
    }

    @Test
    public void timeOfAnotherShapeIsShownAsItCame() {
        // The adapter is built directly here, with no activity: detail acts as the sender, text as
        // the message and label as the time.
        Card card = new Card();
        card.setDetail("instructor");
        card.setText(WELCOME);
        card.setLabel("2026-01-31T09:15:00Z");
        RecyclerView list = new RecyclerView(context());
        list.setLayoutManager(new LinearLayoutManager(context()));
        list.setAdapter(new ResponseListAdapter(context(), Arrays.asList(card)));
        // A label that does not match the expected time shape must appear exactly as given, not
        // reformatted and not dropped.
        assertEquals(Arrays.asList(Arrays.asList(context().getString(R.string.label_instructor), WELCOME,
                "2026-01-31T09:15:00Z")), rows(list));
    }

    @Test
    public void unreadableReplyToAPostHidesProgress() throws Exception {
        ResponseActivity activity = Robolectric.buildActivity(ResponseActivity.class).setup().get();
        shown(activity, 1);
        // The server's status is 200 but its body is HTML, so the activity's failure comes from
        // parsing the reply, not from the status code.
        StandInServer.fail("POST /response", 200);
        send(activity, "The breathing helps.");
        // The dialog is taken right after the click, when the latest dialog is the progress dialog
        // that sending opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The only check is that the dialog closes; waitFor fails the test if it stays open past
        // its timeout.
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void blankMessageIsRefused() throws Exception {
        ResponseActivity activity = Robolectric.buildActivity(ResponseActivity.class).setup().get();
        shown(activity, 1);
        // A message of spaces alone must be refused on the device: a toast appears, the server
        // still has one message and the list still has one row.
        send(activity, "   ");
        waitForToast(activity.getString(R.string.validate_reponse_text));
        assertEquals(1, StandInServer.messages(EMAIL).size());
        assertEquals(1, shown(activity, 1).size());
    }

    @Test
    public void offlineListOffersRetryAndRevokedSessionLogsOut() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be put back before retrying.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network set before the activity is built, its connectivity check fails
        // during start-up and it shows the dialog instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ResponseActivity activity = Robolectric.buildActivity(ResponseActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.internet_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The network is restored before the positive button is clicked, so the retry finds a
        // connection and loads the one-row list.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, shown(activity, 1).size());

        // The server never issued this token, so every call made with it gets 401 and the activity
        // must send the user back to login.
        new SessionManager(context()).createLoginSession("Amina Khan", EMAIL, "revoked-token", "en", "");
        activity = Robolectric.buildActivity(ResponseActivity.class).setup().get();
        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logging out must also clear the stored session, so no email remains afterwards.
        assertNull(new SessionManager(context()).getUserDetails().get("email"));
    }
}
