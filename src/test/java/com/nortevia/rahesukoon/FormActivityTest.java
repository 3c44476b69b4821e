package com.nortevia.rahesukoon;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
    private FormActivity form;

    @Before
    public void setUp() throws Exception {
        freshApp();
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("pk");
        form = Robolectric.buildActivity(FormActivity.class).setup().get();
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
        if (country != null) {
            set(R.id.input_country, country);
        }
        ((Spinner) form.findViewById(R.id.language_spinner)).setSelection(language);
        form.findViewById(R.id.button_save).performClick();
    }

    @Test
    public void filledFormRegistersUserWithPhotoAndLeadsToLogin() throws Exception {
        assertEquals("Pakistan", ((TextView) form.findViewById(R.id.input_country)).getText().toString());
        save("sara ahmed", NEW_EMAIL, "secret12", "secret12", null, 2);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Registered. A verification link has been sent to " + NEW_EMAIL + ".",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        StandInServer.User user = StandInServer.user(NEW_EMAIL);
        assertEquals("Sara ahmed", user.name);
        assertEquals("Pakistan", user.country);
        assertEquals("fa", user.lang);
        assertEquals(context().getString(R.string.constant_user_role), user.role);
        assertFalse(user.verified);
        byte[] placeholder = BitmapUtils.getFileDataFromDrawable(context(),
                ContextCompat.getDrawable(context(), R.mipmap.placeholder));
        assertTrue(Arrays.equals(placeholder, user.photo));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void incompleteOrInvalidFormsAreRefused() throws Exception {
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
        assertEquals("Amina Khan", StandInServer.user(EMAIL).name);
        assertFalse(form.isFinishing());
    }

    @Test
    public void privacyPolicyOpensFromTheForm() throws Exception {
        form.findViewById(R.id.txt_privacy_policy).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        assertTrue(texts(policy.getWindow().getDecorView()).contains(context().getString(R.string.privacy_policy_text)));
    }
}
