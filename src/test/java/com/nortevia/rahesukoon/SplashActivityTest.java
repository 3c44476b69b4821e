/*
 * Checks where SplashActivity sends the user: without a stored session it finishes and opens
 * LoginActivity with no splash extra, and with one it opens WelcomeActivity with splash set to
 * splashActivity.
 */
package com.nortevia.rahesukoon;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.nortevia.rahesukoon.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    /**
     * Each call builds a new splash and asserts that it finished before reading the intent it
     * started, so one helper serves both cases.
     */
    private static Intent start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void opensLoginWithoutStoredLoginAndWelcomeWithOne() throws Exception {
        Intent first = start();
        assertEquals(LoginActivity.class.getName(), first.getComponent().getClassName());
        assertNull(first.getStringExtra("splash"));

        new SessionManager(context()).createLoginSession("Amina Khan", EMAIL, "token-1", "en", "https://app.example/photos/default.png");
        Intent next = start();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("splashActivity", next.getStringExtra("splash"));
    }
}
