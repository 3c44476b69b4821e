package com.nortevia.rahesukoon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher with no screen of its own: opens LoginActivity when no login is stored, otherwise
 * WelcomeActivity, and finishes.
 */
public class SplashActivity extends AppCompatActivity
{
    //========================================================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SessionManager session = new SessionManager(getApplicationContext());
        Intent intent;
        // Only the access token decides; a stored name or email without a token still leads to
        // login.
        if(session.getUserDetails().get("access_token") == null)
        {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
        }
        else
        {
            intent = new Intent(getApplicationContext(), WelcomeActivity.class);
            // Handed on to MainActivity, where HomeFragment's update check looks for it.
            intent.putExtra("splash", "splashActivity");
        }
        startActivity(intent);
        // Finished so back from the next screen does not come here again.
        finish();
    }
    //========================================================================================================================
}
