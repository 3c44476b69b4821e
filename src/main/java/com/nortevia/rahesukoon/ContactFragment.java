package com.nortevia.rahesukoon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Drawer screen telling how to reach the course team; its text is in the layout.
 */
public class ContactFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        // The toolbar belongs to the hosting activity, so the fragment must be attached and that
        // activity's layout must hold R.id.toolbar.
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.toolbar_title_contact));
        // The profile's edit button has no use here.
        LinearLayout menuButton = (LinearLayout) mToolbar.findViewById(R.id.menu_btn_layout);
        // GONE also frees the button's space in the toolbar.
        menuButton.setVisibility(View.GONE);

        return view;
    }

}
