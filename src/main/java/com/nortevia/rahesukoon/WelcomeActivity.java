/*
 * Greets the signed-in user by the name stored in the session. Tapping the close area moves on to
 * MainActivity with this screen's intent extras carried over. It then finishes, so back does not
 * return here.
 */
package com.nortevia.rahesukoon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class WelcomeActivity extends AppCompatActivity
{
    TextView nameView;
    LinearLayout closeLayout;
    //========================================================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);

        this.nameView = (TextView) findViewById(R.id.name);
        this.closeLayout = (LinearLayout) findViewById(R.id.layout_close);

        SessionManager session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        // Builds greeting, space, name, comma, such as "Hello Ana,". A missing "name" entry gives
        // null, which concat rejects with a NullPointerException.
        String name = getString(R.string.title_hello).concat(" ").concat(user.get("name")).concat(",");
        this.nameView.setText(name);

        closeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                // Copies every extra of the intent that opened this screen onto the MainActivity
                // intent.
                mainActivity.putExtras(getIntent());
                startActivity(mainActivity);
                // Finishing removes the welcome screen from the back stack once MainActivity
                // starts.
                finish();
            }
        });
    }
    //========================================================================================================================
}
