package com.nortevia.rahesukoon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Drawer screen for a password reset: its button opens ForgotPasswordActivity, which asks the server for the link.
 */
public class ResetPasswordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);

        // Uses the activity's toolbar, so the fragment must be attached to an activity whose
        // layout has R.id.toolbar.
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.toolbar_title_reset_password));
        // The profile's edit button has no use here.
        LinearLayout menuButton = (LinearLayout) mToolbar.findViewById(R.id.menu_btn_layout);
        menuButton.setVisibility(View.GONE);

        view.findViewById(R.id.button_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext is the hosting activity, which stays open beneath
                // ForgotPasswordActivity.
                startActivity(new Intent(getContext(), ForgotPasswordActivity.class));
            }
        });

        return view;
    }

}
