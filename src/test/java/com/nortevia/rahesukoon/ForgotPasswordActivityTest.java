/*
 * Robolectric tests of ForgotPasswordActivity's send-link flow. A known email finishes the screen
 * with the server's message, while an unknown one shows the 422 message and stays. Blank or
 * malformed input is refused before any request is sent. With no active network, a dialog appears
 * whose cancel button closes the screen.
 */
package com.nortevia.rahesukoon;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.nortevia.rahesukoon.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    private ForgotPasswordActivity send(String email) {
        // setup takes the activity through create, start and resume, so its views and listeners
        // exist before the text is typed.
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        activity.findViewById(R.id.button_send_link).performClick();
        return activity;
    }

    @Test
    public void knownEmailGetsServersMessageAndCloses() throws Exception {
        ForgotPasswordActivity activity = send(EMAIL);
        // The reply arrives asynchronously, so the test waits for the finish before it reads the
        // toast.
        waitFor(activity::isFinishing);
        assertEquals("A password reset link has been sent to " + EMAIL + ".", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownEmailGets422MessageAndStays() throws Exception {
        ForgotPasswordActivity activity = send("nobody@app.example");
        // The test waits on the toast text, because the screen staying open gives no event to wait
        // for.
        waitForToast("We can't find a user with that email address.");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void blankAndMalformedEmailsAreRefused() throws Exception {
        send(" ");
        assertEquals(context().getString(R.string.validate_blank_email), ShadowToast.getTextOfLatestToast());
        ForgotPasswordActivity activity = send("student@app");
        // Each send builds a new activity, and both refusal toasts appear at once on the click.
        assertEquals(context().getString(R.string.validate_email), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull("no progress dialog, so no request", ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineShowsRetryDialogWhoseCancelClosesTheScreen() throws Exception {
        // A null active network is what the activity sees as being offline.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ForgotPasswordActivity activity = send(EMAIL);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.internet_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismissal and the finish are posted, so the main looper is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
