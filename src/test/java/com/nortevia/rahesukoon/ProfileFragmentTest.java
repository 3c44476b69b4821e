/*
 * Tests the profile screen inside MainActivity against StandInServer. It covers showing stored
 * details, editing and saving name, country and photo, refusing a blank name, the camera
 * permission request, and a camera picture surviving recreation of the activity. setUp resets the
 * app, signs in, opens the profile tab through MainActivityTest helpers, and waits in loaded() for
 * the fields and the server's avatar. Test pictures are single-colour bitmaps, so one pixel shows
 * which image is displayed or uploaded.
 */
package com.nortevia.rahesukoon;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import standin.StandInServer;

import static com.nortevia.rahesukoon.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics, so that the picture the app uploads is a real JPEG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFragmentTest {

    /**
     * Kept so a test can recreate the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The fragment's root view. loaded() refreshes it, because recreation builds a new one.
     */
    private View view;

    @Before
    public void setUp() throws Exception {
        freshApp();
        signIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = MainActivityTest.settle(controller.get());
        MainActivityTest.pick(activity, R.id.nav_profile);
        loaded();
    }

    /** Loaded once the fields are filled and the avatar shows the server's picture (its default, a plain 0x3F8FA0). */
    private void loaded() throws Exception {
        view = MainActivityTest.screen(activity).getView();
        // getPixel returns ARGB, so the wanted colour 0x3F8FA0 is compared as 0xFF3F8FA0, with the
        // opaque alpha byte included.
        waitFor(() -> field(R.id.profile_name).length() > 0 && avatarPixel() == 0xFF3F8FA0);
    }

    private int avatarPixel() {
        ImageView avatar = view.findViewById(R.id.avatar);
        // Any other drawable, or none, reads as 0, which matches none of the colours waited for.
        return avatar.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    /** Picasso hands a finished picture over only after a short delay, so time passes while waiting. */
    private void waitForAvatar(int color) throws Exception {
        waitFor(() -> {
            // Each poll advances the main looper 100 ms of Robolectric time, so delayed deliveries
            // can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return avatarPixel() == color;
        });
    }

    /** Taps the camera button and, as the camera app, writes a picture of one colour to the file the app named. */
    private ShadowActivity.IntentForResult takePicture(int color) throws Exception {
        view.findViewById(R.id.img_camera).performClick();
        // The started intent wraps the camera intent under EXTRA_INTENT. The camera intent's
        // EXTRA_OUTPUT is the Uri of the file to fill.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Uri file = ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        // The bitmap is written as PNG to the Uri's path, as a camera app would fill the output
        // file. At 40x30 it has a known size.
        try (FileOutputStream out = new FileOutputStream(file.getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returned so the test can deliver the result itself, possibly to a recreated activity.
        return started;
    }

    private EditText field(int id) {
        return view.findViewById(id);
    }

    @Test
    public void showsStoredProfileAndBadge() {
        assertEquals("Amina Khan", ((TextView) view.findViewById(R.id.name)).getText().toString());
        assertEquals(EMAIL, ((TextView) view.findViewById(R.id.email)).getText().toString());
        assertEquals("Amina Khan", field(R.id.profile_name).getText().toString());
        assertEquals("Pakistan", field(R.id.profile_country).getText().toString());
        assertEquals(EMAIL, field(R.id.profile_email).getText().toString());
        // The seed user has 2 stars and a badge: one trophy, no stars.
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.badge_holder)).getChildCount());
        // Fields stay read-only until edit mode.
        assertFalse(field(R.id.profile_name).isEnabled());
    }

    @Test
    public void editAndSaveSendsNameCountryAndPickedPicture() throws Exception {
        // This click turns on edit mode: Save becomes visible and the fields are enabled.
        activity.findViewById(R.id.menu_btn_layout).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.button_save).getVisibility());
        assertTrue(field(R.id.profile_name).isEnabled());

        // With both permissions granted, the tap starts the camera at once instead of asking,
        // unlike cameraPermissionAloneMissingIsAskedForFirst.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        addCamera();
        view.findViewById(R.id.img_camera).performClick();
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Here the picture arrives as a Bitmap in the result's "data" extra, not in a file.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("data", picture));

        field(R.id.profile_name).setText("zara ahmed");
        field(R.id.profile_country).setText("Oman");
        view.findViewById(R.id.button_save).performClick();
        // Saving ends with the activity finishing, so this wait covers the whole request.
        waitFor(activity::isFinishing);

        StandInServer.User user = StandInServer.user(EMAIL);
        // The stored name is the typed lowercase name with only its first letter upper-cased.
        assertEquals("Zara ahmed", user.name);
        assertEquals("Oman", user.country);
        // The upload must decode as an image of the same 40x30 size.
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(user.photo));
        assertEquals(40, sent.getWidth());
        assertEquals(30, sent.getHeight());
        // (20, 15) is the centre pixel. Thresholds are used instead of equality because JPEG
        // encoding shifts colours a little.
        int rgb = sent.getRGB(20, 15);
        // Red is bits 16 to 23 of the packed RGB, green bits 8 to 15 and blue bits 0 to 7.
        assertTrue(Integer.toHexString(rgb), (rgb >> 16 & 0xFF) > 200 && (rgb >> 8 & 0xFF) < 60 && (rgb & 0xFF) < 60);
        assertEquals("Zara ahmed", new SessionManager(context()).getUserDetails().get("name"));
        // The session keeps the photo URL the server recorded.
        assertEquals(user.photoUrl, new SessionManager(context()).getUserDetails().get("photo"));
        assertEquals(context().getString(R.string.profile_updated_message), ShadowToast.getTextOfLatestToast());
        // After saving, the app starts MainActivity again.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blankNameIsRefusedAndNothingSent() throws Exception {
        activity.findViewById(R.id.menu_btn_layout).performClick();
        field(R.id.profile_name).setText("  ");
        field(R.id.profile_country).setText("Oman");
        view.findViewById(R.id.button_save).performClick();
        assertEquals(context().getString(R.string.profile_validate_blank_name), ShadowToast.getTextOfLatestToast());
        // A request would have put up the progress dialog at once.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The screen stays open, and the server still has the seeded country.
        assertFalse(activity.isFinishing());
        assertEquals("Pakistan", StandInServer.user(EMAIL).country);
    }

    @Test
    public void cameraPermissionAloneMissingIsAskedForFirst() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        addCamera();
        view.findViewById(R.id.img_camera).performClick();
        // Only CAMERA is requested, because storage was already granted.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void cameraPictureSavedToItsFileIsShownAlsoAfterTheScreenIsRecreated() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        addCamera();
        // The camera app writes the picture to the file it was given and returns no thumbnail.
        shadowOf(activity).receiveResult(takePicture(Color.RED).intent, Activity.RESULT_OK, new Intent());
        // The red picture is read from the file the app named, since the result carries no
        // thumbnail.
        waitForAvatar(Color.RED);

        // The app is recreated while the camera app is open; the result reaches the new one.
        ShadowActivity.IntentForResult started = takePicture(Color.BLUE);
        // recreate destroys and rebuilds the activity and its fragment, so loaded() must look up
        // the new view before the result comes in.
        activity = controller.recreate().get();
        loaded();
        // The result goes by hand to the new activity with the request code of the earlier start.
        // Blue showing then proves the new screen found the written file.
        shadowOf(activity).callOnActivityResult(started.requestCode, Activity.RESULT_OK, new Intent());
        waitForAvatar(Color.BLUE);
    }

    @Test
    public void leavingTheScreenWhileSavingStoresTheProfileAndDoesNotCrash() throws Exception {
        activity.findViewById(R.id.menu_btn_layout).performClick();
        field(R.id.profile_name).setText("zara ahmed");
        view.findViewById(R.id.button_save).performClick();
        // Switching to home right after Save leaves the profile screen while the request is still
        // running.
        MainActivityTest.pick(activity, R.id.nav_home);
        // The session is still updated after the screen has gone.
        waitFor(() -> "Zara ahmed".equals(new SessionManager(context()).getUserDetails().get("name")));
        // Letting the pending work finish must not crash or finish the activity.
        MainActivityTest.settle(activity);
        assertFalse(activity.isFinishing());
    }
}
