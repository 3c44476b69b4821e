/*
 * Robolectric tests of LoginActivity against StandInServer. They cover input checks that stop
 * before any request, a login that stores the session token, the unverified user's 403 with its
 * resend link, and the offline dialog whose retry logs in. login fills both fields on a new
 * activity and clicks the button; unverified builds on it for the resend tests. Success is read
 * back through the access_token in SessionManager and StandInServer.isTokenValid.
 */
package com.nortevia.rahesukoon;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static com.nortevia.rahesukoon.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Email of a second seed account, used only through unverified.
     */
    private static final String PENDING = "pending@app.example";

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    private LoginActivity login(String email, String password) {
        // A new activity on each call, so each case in badInputIsRefusedBeforeAnyRequest starts
        // from empty fields.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_username)).setText(email);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        return activity;
    }

    private static String text(int id) {
        return context().getString(id);
    }

    /** Logs the unverified seed user in: the 403 shows its toast and the resend link. */
    private LoginActivity unverified() throws Exception {
        LoginActivity activity = login(PENDING, PASSWORD);
        waitForToast(text(R.string.email_verification_resend));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_resend_email).getVisibility());
        return activity;
    }

    @Test
    public void seedUserReachesMainWithSessionStored() throws Exception {
        LoginActivity activity = login(EMAIL, PASSWORD);
        // The activity finishes after it starts the next screen, so the wait comes before reading
        // the started intent.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String token = new SessionManager(context()).getUserDetails().get("access_token");
        assertTrue(StandInServer.isTokenValid(token));
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() throws Exception {
        // Each row is username, password, expected toast. The blanks are whitespace only,
        // "student@" has no domain, and "12345" has five characters.
        String[][] cases = {
                {"  ", PASSWORD, text(R.string.validate_blank_username)},
                {"student@", PASSWORD, text(R.string.validate_username)},
                {EMAIL, " ", text(R.string.validate_blank_password)},
                {EMAIL, "12345", text(R.string.validate_password)}};
        for (String[] c : cases) {
            LoginActivity activity = login(c[0], c[1]);
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
        // A request would have shown a progress dialog, so finding no dialog at all shows none was
        // sent.
        assertNull("no progress dialog, so no request", ShadowDialog.getLatestDialog());
        assertNull(new SessionManager(context()).getUserDetails().get("access_token"));
    }

    @Test
    public void unverifiedGetsResendLinkWhose202HidesIt() throws Exception {
        LoginActivity activity = unverified();
        // The 403 must leave no token behind.
        assertNull(new SessionManager(context()).getUserDetails().get("access_token"));
        activity.findViewById(R.id.txt_resend_email).performClick();
        waitForToast(text(R.string.email_verification_resend_message));
        assertEquals(View.GONE, activity.findViewById(R.id.txt_resend_email).getVisibility());
    }

    @Test
    public void resendForUnknownEmailSaysNoUser() throws Exception {
        LoginActivity activity = unverified();
        ((EditText) activity.findViewById(R.id.input_username)).setText("nobody@app.example");
        activity.findViewById(R.id.button_login).performClick();
        waitForToast(text(R.string.invalid_password));
        activity.findViewById(R.id.txt_resend_email).performClick();
        waitForToast(text(R.string.no_user_found));
    }

    @Test
    public void resendForVerifiedEmailReopensLoginWithIt() throws Exception {
        // A verified email with a wrong password gets invalid_password; the resend for it restarts
        // LoginActivity instead of sending mail.
        LoginActivity activity = unverified();
        ((EditText) activity.findViewById(R.id.input_username)).setText(EMAIL);
        ((EditText) activity.findViewById(R.id.input_password)).setText("wrong-password");
        activity.findViewById(R.id.button_login).performClick();
        waitForToast(text(R.string.invalid_password));
        activity.findViewById(R.id.txt_resend_email).performClick();
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started intent, the new login screen must show the email already filled
        // in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(EMAIL, ((TextView) again.findViewById(R.id.input_username)).getText().toString());
    }

    @Test
    public void offlineShowsConnectionDialogWhoseRetryLogsIn() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline dialog appears.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity activity = login(EMAIL, PASSWORD);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.internet_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The network comes back before Retry is pressed, so the retried login goes through and
        // stores a valid token.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertTrue(StandInServer.isTokenValid(new SessionManager(context()).getUserDetails().get("access_token")));
    }
}
