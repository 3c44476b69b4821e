/*
 * Shows the privacy policy layout under a toolbar with a white title, whose arrow icon returns to
 * the previous screen.
 */
package com.nortevia.rahesukoon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Shows the privacy policy text of the layout; the toolbar arrow goes back.
 */
public class PrivacyPolicyActivity extends AppCompatActivity
{
    //========================================================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The policy text lives in this layout; FormActivityTest finds it among this screen's view
        // texts.
        setContentView(R.layout.activity_privacy_policy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.toolbar_title_privacy_policy));
        toolbar.setTitleTextColor(Color.WHITE);
        this.setSupportActionBar(toolbar);
        // The icon and its listener are set after setSupportActionBar, and the listener sends the
        // arrow to onBackPressed, so the arrow and the back key do the same thing.
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.arrow_light, null));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }
    //========================================================================================================================
}
