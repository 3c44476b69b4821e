/*
 * Checks WelcomeActivity as the splash opens it: it greets the user by the name stored at login,
 * and its close control opens MainActivity with the splash extra passed on, then finishes.
 */
package com.nortevia.rahesukoon;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.nortevia.rahesukoon.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    @Test
    public void greetsStoredUserAndMovesOnToDashboard() throws Exception {
        // signIn stores the name the server returned at login, and the greeting is expected to
        // read that name back.
        signIn();
        Intent intent = new Intent(context(), WelcomeActivity.class).putExtra("splash", "splashActivity");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // The expected greeting is the title_hello string, then a space, the name and a comma.
        assertEquals(context().getString(R.string.title_hello) + " Amina Khan,",
                ((TextView) welcome.findViewById(R.id.name)).getText().toString());

        welcome.findViewById(R.id.layout_close).performClick();
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("splashActivity", main.getStringExtra("splash"));
        assertTrue(welcome.isFinishing());
    }
}
