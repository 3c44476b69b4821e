package com.nortevia.rahesukoon;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static com.nortevia.rahesukoon.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    private LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_username)).setText(email);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        return activity;
    }

    @Test
    public void seedUserReachesMainWithSessionStored() throws Exception {
        LoginActivity activity = login(EMAIL, PASSWORD);
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String token = new SessionManager(context()).getUserDetails().get("access_token");
        assertTrue(StandInServer.isTokenValid(token));
    }

    @Test
    public void wrongPasswordShowsInvalidPassword() throws Exception {
        login(EMAIL, "wrong-password");
        waitForToast(context().getString(R.string.invalid_password));
    }
}
