package com.nortevia.rahesukoon;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import standin.StandInServer;

import static com.nortevia.rahesukoon.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics, so that the picture the app uploads is a real JPEG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFragmentTest {

    private MainActivity activity;
    private View view;

    @Before
    public void setUp() throws Exception {
        freshApp();
        signIn();
        activity = MainActivityTest.open(null);
        MainActivityTest.pick(activity, R.id.nav_profile);
        view = MainActivityTest.screen(activity).getView();
        ImageView avatar = view.findViewById(R.id.avatar);
        // Loaded once the fields are filled and the avatar shows the server's picture (its default, a plain 0x3F8FA0).
        waitFor(() -> field(R.id.profile_name).length() > 0 && avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF3F8FA0);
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
        assertFalse(field(R.id.profile_name).isEnabled());
    }

    @Test
    public void editAndSaveSendsNameCountryAndPickedPicture() throws Exception {
        activity.findViewById(R.id.menu_btn_layout).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.button_save).getVisibility());
        assertTrue(field(R.id.profile_name).isEnabled());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        view.findViewById(R.id.img_camera).performClick();
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("data", picture));

        field(R.id.profile_name).setText("zara ahmed");
        field(R.id.profile_country).setText("Oman");
        view.findViewById(R.id.button_save).performClick();
        waitFor(activity::isFinishing);

        StandInServer.User user = StandInServer.user(EMAIL);
        assertEquals("Zara ahmed", user.name);
        assertEquals("Oman", user.country);
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(user.photo));
        assertEquals(40, sent.getWidth());
        assertEquals(30, sent.getHeight());
        int rgb = sent.getRGB(20, 15);
        assertTrue(Integer.toHexString(rgb), (rgb >> 16 & 0xFF) > 200 && (rgb >> 8 & 0xFF) < 60 && (rgb & 0xFF) < 60);
        assertEquals("Zara ahmed", new SessionManager(context()).getUserDetails().get("name"));
        assertEquals(user.photoUrl, new SessionManager(context()).getUserDetails().get("photo"));
        assertEquals(context().getString(R.string.profile_updated_message), ShadowToast.getTextOfLatestToast());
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
        assertFalse(activity.isFinishing());
        assertEquals("Pakistan", StandInServer.user(EMAIL).country);
    }
}
