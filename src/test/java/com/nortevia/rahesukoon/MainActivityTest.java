/*
 * Robolectric tests of MainActivity's navigation drawer and what its items do: open screens,
 * change the language, log out. setUp signs in and opens MainActivity through open; with settle,
 * this waits for a ready HomeFragment and for all three languages to be stored, so each test
 * starts from a settled dashboard. pick fires a drawer menu item and idles the main looper; dialog
 * and confirm read and accept the latest AlertDialog. Server effects are checked through
 * StandInServer and local ones through SessionManager. open, settle, screen and pick are static
 * and package-visible.
 */
package com.nortevia.rahesukoon;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevia.rahesukoon.database.AppDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import standin.StandInServer;

import static com.nortevia.rahesukoon.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Token returned by signIn; tests check it against the server and against what the session
     * still stores.
     */
    private String token;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        freshApp();
        token = signIn();
        activity = open(null);
    }

    /** Builds MainActivity and waits until its dashboard has the course in every language and shows its list. */
    static MainActivity open(Intent intent) throws Exception {
        return settle(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    static MainActivity settle(MainActivity main) throws Exception {
        AppDao store = AppDao.getInstance(main);
        // Waits until the fragment in content_frame is a HomeFragment whose partList has an
        // adapter, and each language has two stored parts.
        waitFor(() -> screen(main) instanceof HomeFragment && ((HomeFragment) screen(main)).partList.getAdapter() != null
                && store.listCourses("en").size() == 2 && store.listCourses("fa").size() == 2
                && store.listCourses("hi").size() == 2);
        return main;
    }

    static Fragment screen(MainActivity main) {
        // The screen on show is whatever fragment content_frame holds.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void pick(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling runs the fragment transaction and other work the menu action queued, so screen
        // returns the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer's slide run to its end, as the frames that draw it would. */
    private static void slide(DrawerLayout drawer) {
        // Advancing the clock by a second lets the slide's duration pass. computeScroll applies
        // the resulting position, and the last idle runs what that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // The cast throws if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets its work run before the test reads state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        // valueOf turns a null title into "null" rather than throwing.
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void drawerShowsUserOpensEachScreenAndBackClosesIt() throws Exception {
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Amina Khan", ((TextView) header.findViewById(R.id.nav_name)).getText().toString());
        assertEquals(EMAIL, ((TextView) header.findViewById(R.id.nav_email)).getText().toString());
        assertEquals(activity.getString(R.string.dashboard_title), title());

        pick(activity, R.id.nav_profile);
        ProfileFragment profile = (ProfileFragment) screen(activity);
        // The profile name fills in later, so the test waits for it before checking the title.
        waitFor(() -> profile.nameInput.getText().length() > 0);
        assertEquals(activity.getString(R.string.toolbar_title_profile), title());
        pick(activity, R.id.nav_home);
        // Returning home builds a new HomeFragment, so the test waits again for its adapter.
        settle(activity);
        assertTrue(screen(activity) instanceof HomeFragment);
        assertEquals(activity.getString(R.string.dashboard_title), title());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back must only close it and leave the activity running.
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void contactShowsAndResetPasswordOpensTheFormThatSendsALink() throws Exception {
        pick(activity, R.id.nav_contact);
        assertEquals(activity.getString(R.string.toolbar_title_contact), title());
        // Both contact strings must appear among the texts of the fragment's view.
        assertTrue(texts(screen(activity).getView()).containsAll(Arrays.asList(
                activity.getString(R.string.contact_title), activity.getString(R.string.contact_text))));

        pick(activity, R.id.nav_reset_password);
        assertEquals(activity.getString(R.string.toolbar_title_reset_password), title());
        screen(activity).getView().findViewById(R.id.button_reset_password).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), form.getComponent().getClassName());
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, form).setup().get();
        ((EditText) forgot.findViewById(R.id.input_email)).setText(EMAIL);
        forgot.findViewById(R.id.button_send_link).performClick();
        // The confirmation toast includes the email that was entered.
        waitForToast("A password reset link has been sent to " + EMAIL + ".");
    }

    @Test
    public void urduPersianIsStoredOnceAcceptedAndMainComesBackInIt() throws Exception {
        pick(activity, R.id.nav_language);
        ListView languages = dialog().getListView();
        // Position 1 is the language the asserts then expect as "fa".
        languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
        waitFor(activity::isFinishing);
        // The choice must reach both the server user and the local locale setting before the
        // activity finishes.
        assertEquals("fa", StandInServer.user(EMAIL).lang);
        assertEquals("fa", new SessionManager(context()).getSettings().get("locale"));

        // Opens the MainActivity that the finishing one started; it must run in the fa locale and
        // title the menu item "Urdu(Persian)".
        MainActivity urdu = open(shadowOf(activity).getNextStartedActivity());
        assertEquals("fa", urdu.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Urdu(Persian)", ((NavigationView) urdu.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_language).getTitle().toString());
    }

    @Test
    public void languageChosenOfflineIsRetriedNotLoggedOut() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pick(activity, R.id.nav_language);
        ListView languages = dialog().getListView();
        // Position 2 is the language later checked as "hi". Offline, this opens the connection
        // dialog instead of a request.
        languages.performItemClick(languages.getAdapter().getView(2, null, languages), 2, 2);
        AlertDialog offline = dialog();
        assertEquals(activity.getString(R.string.internet_connection),
                ((TextView) offline.findViewById(android.R.id.message)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Retrying after the network is back must apply the language change.
        confirm(offline);
        waitFor(activity::isFinishing);
        assertEquals("hi", StandInServer.user(EMAIL).lang);
        assertEquals("hi", new SessionManager(context()).getSettings().get("locale"));
        // The token is still valid, so the failed attempt did not log the user out.
        assertTrue(StandInServer.isTokenValid(token));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void confirmedLogoutRevokesTokenAndOpensLogin() throws Exception {
        pick(activity, R.id.nav_logout);
        confirm(dialog());
        waitFor(activity::isFinishing);
        // Logout must revoke the token on the server and remove it from the session.
        assertFalse(StandInServer.isTokenValid(token));
        assertNull(new SessionManager(context()).getUserDetails().get("access_token"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutOfflineKeepsSessionAndARevokedTokenStillEndsIt() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pick(activity, R.id.nav_logout);
        confirm(dialog());
        // Offline, the confirmed logout shows the connection dialog and leaves both the stored and
        // the server token untouched.
        AlertDialog offline = dialog();
        assertEquals(activity.getString(R.string.internet_connection),
                ((TextView) offline.findViewById(android.R.id.message)).getText().toString());
        assertEquals(token, new SessionManager(context()).getUserDetails().get("access_token"));
        assertTrue(StandInServer.isTokenValid(token));

        // Meanwhile the token ends on the server (a logout with it from elsewhere); back online, the user retries.
        HttpURLConnection logout = (HttpURLConnection) new URL("https://app-server.example/api/v1/logout").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(200, logout.getResponseCode());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Retrying with a token the server already revoked must still clear the session and open
        // LoginActivity.
        confirm(offline);
        waitFor(activity::isFinishing);
        assertNull(new SessionManager(context()).getUserDetails().get("access_token"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
