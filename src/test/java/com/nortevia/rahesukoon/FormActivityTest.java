/*
 * Robolectric tests of the FormActivity registration form. They cover a successful sign-up checked
 * against the user the server records, each validation message, a taken email and the privacy
 * policy link. They also cover the camera and location permission flows and keeping the camera
 * photo Uri across recreation. setUp sets the network country to pk so the form fills the country
 * itself, and the location tests clear it to force a location lookup. Permission prompts are
 * answered by reading the started request and feeding a result back.
 */
package com.nortevia.rahesukoon;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

import static com.nortevia.rahesukoon.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormActivityTest {

    private static final String NEW_EMAIL = "sara@app.example";
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Sized for the two LOCATION permissions.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    private FormActivity form;

    @Before
    public void setUp() throws Exception {
        freshApp();
        // With a known network country, the form fills in Pakistan without asking for location.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("pk");
        form = Robolectric.buildActivity(FormActivity.class).setup().get();
    }

    /** A device with a camera app, where the user grants these permissions. */
    private static void device(String... granted) {
        addCamera();
        // Permissions granted here are held before the form asks, so no prompt is started for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
    }

    /** A form on a device that knows no network country, so it looks the country up by location. */
    private static ActivityController<FormActivity> noCountryForm() {
        // An empty country ISO makes the form fall back to a location lookup, which needs the
        // location permissions.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("");
        return Robolectric.buildActivity(FormActivity.class).setup();
    }

    private static int locationRequests() {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // Counts the active network-provider update requests, so a lookup that has been removed
        // counts as zero.
        return shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size();
    }

    /** Answers the last permission request as the user does, granting or denying all it asks. */
    private static void answer(FormActivity activity, String[] permissions, boolean grant) {
        // The permission prompt shows up as an activity started for result that carries the
        // requested names. This reads it and checks that exactly these names were asked for.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertArrayEquals(permissions, asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        if (grant) {
            // Granting first makes later permission checks agree with the result delivered below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grant ? GRANTED : DENIED);
        // The answer is delivered as the result of the very intent that was started.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    /** The user denies the permissions, is shown why they are needed, agrees and grants them. */
    private static void denyThenGrant(FormActivity activity, String[] permissions) {
        // With the rationale flag on, a denial leads the form to explain itself in an AlertDialog.
        shadowOf(context().getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        answer(activity, permissions, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler start the second permission request before it
        // is answered.
        shadowOf(Looper.getMainLooper()).idle();
        answer(activity, permissions, true);
    }

    private void set(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Fills the form (null leaves the country as the form filled it) and presses save. */
    private void save(String name, String email, String password, String confirm, String country, int language) {
        set(R.id.input_name, name);
        set(R.id.input_email_address, email);
        set(R.id.input_new_password, password);
        set(R.id.input_confirm_password, confirm);
        // null keeps the country the form filled in, while an empty string clears it to exercise
        // the blank-country check.
        if (country != null) {
            set(R.id.input_country, country);
        }
        ((Spinner) form.findViewById(R.id.language_spinner)).setSelection(language);
        // Spinner position 0 fails with the select-language message; position 2 reaches the server
        // as lang fa.
        form.findViewById(R.id.button_save).performClick();
    }

    @Test
    public void filledFormRegistersUserWithPhotoAndLeadsToLogin() throws Exception {
        // The country is already filled before any input, because setUp set the telephony country
        // to pk.
        assertEquals("Pakistan", ((TextView) form.findViewById(R.id.input_country)).getText().toString());
        save("sara ahmed", NEW_EMAIL, "secret12", "secret12", null, 2);
        // The wait checks both the dialog's type and that it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Registered. A verification link has been sent to " + NEW_EMAIL + ".",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        StandInServer.User user = StandInServer.user(NEW_EMAIL);
        // Sent as typed, the name is stored with a capital first letter.
        assertEquals("Sara ahmed", user.name);
        assertEquals("Pakistan", user.country);
        assertEquals("fa", user.lang);
        assertEquals(context().getString(R.string.constant_user_role), user.role);
        assertFalse(user.verified);
        // With no photo taken, the upload carries the placeholder mipmap, encoded the same way,
        // byte for byte.
        byte[] placeholder = BitmapUtils.getFileDataFromDrawable(context(),
                ContextCompat.getDrawable(context(), R.mipmap.placeholder));
        assertTrue(Arrays.equals(placeholder, user.photo));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog opens LoginActivity and finishes the form.
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void incompleteOrInvalidFormsAreRefused() throws Exception {
        // Each row breaks a single field of an otherwise valid form and ends with the message it
        // expects.
        Object[][] cases = {
                {"", NEW_EMAIL, "secret12", "secret12", "Pakistan", 1, R.string.validate_blank_name},
                {"Sara", "", "secret12", "secret12", "Pakistan", 1, R.string.validate_blank_email},
                {"Sara", "sara@app", "secret12", "secret12", "Pakistan", 1, R.string.validate_email},
                {"Sara", NEW_EMAIL, "secret12", "secret12", "", 1, R.string.validate_blank_country},
                {"Sara", NEW_EMAIL, "secret12", "", "Pakistan", 1, R.string.user_validate_confirm_password},
                {"Sara", NEW_EMAIL, "12345", "12345", "Pakistan", 1, R.string.user_validate_new_password},
                {"Sara", NEW_EMAIL, "secret12", "secret13", "Pakistan", 1, R.string.user_validate_match_password},
                {"Sara", NEW_EMAIL, "secret12", "secret12", "Pakistan", 0, R.string.validation_select_language}};
        for (Object[] c : cases) {
            save((String) c[0], (String) c[1], (String) c[2], (String) c[3], (String) c[4], (Integer) c[5]);
            // The case array serves as the assertion message, naming the row that failed.
            assertEquals(Arrays.toString(c), context().getString((Integer) c[6]), ShadowToast.getTextOfLatestToast());
        }
        // A blank country is filled again from the network country.
        assertEquals("Pakistan", ((TextView) form.findViewById(R.id.input_country)).getText().toString());
        assertNull("no progress dialog, so no request", ShadowDialog.getLatestDialog());
    }

    @Test
    public void takenEmailGivesUserExists() throws Exception {
        save("someone else", EMAIL, "secret12", "secret12", null, 1);
        waitForToast(context().getString(R.string.user_exists));
        // The stored name is unchanged, so the taken email did not overwrite the existing account.
        assertEquals("Amina Khan", StandInServer.user(EMAIL).name);
        assertFalse(form.isFinishing());
    }

    @Test
    public void privacyPolicyOpensFromTheForm() throws Exception {
        form.findViewById(R.id.txt_privacy_policy).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        // The started intent builds the policy screen, and the test then looks for the policy
        // string anywhere in its view tree.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        assertTrue(texts(policy.getWindow().getDecorView()).contains(context().getString(R.string.privacy_policy_text)));
    }

    @Test
    public void cameraAsksForTheMissingCameraPermissionAndOpensOnceGrantedAfterRationale() throws Exception {
        // device() with no names adds a camera app but grants nothing, so the click must ask for
        // the permission.
        device();
        form.findViewById(R.id.button_camera).performClick();
        denyThenGrant(form, CAMERA);
        // 200 is the form's request code for the camera chooser started after the grant.
        assertEquals(200, shadowOf(form).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cameraPhotoArrivingAfterRecreationIsTaken() throws Exception {
        device(CAMERA);
        ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class).setup();
        controller.get().findViewById(R.id.button_camera).performClick();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The chooser wraps the camera intent, which holds the output Uri the form picked for the
        // photo.
        Uri output = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app answers with an empty intent, then, once the form was recreated, with none.
        controller.get().onActivityResult(200, Activity.RESULT_OK, new Intent());
        assertEquals(output.toString(), controller.get().imageUriString);
        // imageUriString must survive recreation, because the camera's null result carries no Uri
        // of its own.
        controller.recreate();
        controller.get().onActivityResult(200, Activity.RESULT_OK, null);
        assertEquals(output.toString(), controller.get().imageUriString);
    }

    @Test
    public void locationGrantedAfterRationaleIsLookedUp() throws Exception {
        form = noCountryForm().get();
        denyThenGrant(form, LOCATION);
        // Exactly one network-provider request follows the grant.
        assertEquals(1, locationRequests());
    }

    @Test
    public void locationLookupEndsWithTheForm() throws Exception {
        device(LOCATION);
        ActivityController<FormActivity> controller = noCountryForm();
        form = controller.get();
        // A blank country triggers the validation toast, while the lookup the form started stays
        // registered.
        save("Sara", NEW_EMAIL, "secret12", "secret12", "", 1);
        assertEquals(context().getString(R.string.validate_blank_country), ShadowToast.getTextOfLatestToast());
        assertEquals(1, locationRequests());
        // Destroying the form must remove its location updates, leaving no request behind.
        controller.pause().stop().destroy();
        assertEquals(0, locationRequests());
    }
}
