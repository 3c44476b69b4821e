/*
 * Lists the signed-in user's notes from the local AppDao store and saves new ones typed into the
 * input box. onCreate reads the session's email, builds NoteHistoryAdapter over AppDao.listNotes
 * for that email, and wires the save button. saveNote checks the trimmed text, inserts a Note
 * stamped with the current time, clears the box and tells the adapter to refresh. The listing and
 * the insert both key notes by the same stored email.
 */
package com.nortevia.rahesukoon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nortevia.rahesukoon.adapter.NoteHistoryAdapter;
import com.nortevia.rahesukoon.database.AppDao;
import com.nortevia.rahesukoon.model.Note;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The signed-in user's notes, newest first, with a box to add one. Notes stay on the device.
 */
public class NotesActivity extends AppCompatActivity
{
    RecyclerView notesList;
    EditText inputNote;
    NoteHistoryAdapter adapter;
    SessionManager session;
    /**
     * Filled once in onCreate, before the save button can be pressed; saveNote reads the email
     * from it.
     */
    HashMap<String, String> userData;
    //========================================================================================================================
    private void saveNote()
    {
        String text = inputNote.getText().toString().trim();
        // Because the text is trimmed first, a box holding only spaces counts as blank and no row
        // is stored.
        if(text.isEmpty())
        {
            Toast.makeText(getApplicationContext(), getString(R.string.validate_blank_note), Toast.LENGTH_LONG).show();
            return;
        }

        // Each note carries the session email, the trimmed text and a timestamp on a twelve-hour
        // clock with an AM/PM marker. Locale.US keeps that marker as AM or PM whatever the device
        // language, so a save in the afternoon ends with something like 02:05:00 PM.
        Note note = new Note();
        note.setEmail(userData.get("email"));
        note.setNotes(text);
        // The adapter parses the date with this same pattern.
        note.setNotesDate(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US).format(new Date()));
        AppDao.getInstance(getApplicationContext()).insertNote(note);

        // The box is cleared only after the insert, so a rejected blank entry never reaches this
        // point.
        inputNote.setText("");
        // The adapter reads the rows from the store, so the new note shows on top.
        adapter.notifyDataSetChanged();
    }
    //========================================================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.toolbar_title_notes));
        toolbar.setTitleTextColor(Color.WHITE);
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.arrow_light, null));
        // The arrow calls onBackPressed, so it acts just like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        notesList = (RecyclerView) findViewById(R.id.notes_list);
        inputNote = (EditText) findViewById(R.id.input_note);
        Button saveButton = (Button) findViewById(R.id.button_save_note);

        this.session = new SessionManager(getApplicationContext());
        this.userData = this.session.getUserDetails();

        // Notes are looked up by the email stored at sign-in, the same key saveNote writes.
        adapter = new NoteHistoryAdapter(getApplicationContext(), AppDao.getInstance(getApplicationContext()).listNotes(userData.get("email")));
        notesList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        notesList.setAdapter(adapter);

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveNote();
            }
        });
    }
    //========================================================================================================================
}
