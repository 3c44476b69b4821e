/*
 * Drives NotesActivity under Robolectric as a signed-in user. Each test types into the note field
 * and taps save. It then checks the rows on screen, the cleared input, the latest toast and the
 * notes AppDao holds for EMAIL.
 */
package com.nortevia.rahesukoon;

import android.widget.EditText;

import com.nortevia.rahesukoon.database.AppDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.nortevia.rahesukoon.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {

    private NotesActivity activity;

    @Before
    public void setUp() throws Exception {
        // The app is reset and signed in before the activity is built, so its setup() already sees
        // the signed-in state.
        freshApp();
        signIn();
        activity = Robolectric.buildActivity(NotesActivity.class).setup().get();
    }

    /**
     * Types the note and taps save, the path a user takes. Nothing waits afterwards, so callers
     * assert right after the click.
     */
    private void save(String note) {
        ((EditText) activity.findViewById(R.id.input_note)).setText(note);
        activity.findViewById(R.id.button_save_note).performClick();
    }

    /** The note texts shown, top first; each row also shows its date. */
    private List<String> shownNotes() {
        List<String> notes = new ArrayList<>();
        for (List<String> row : rows(activity.findViewById(R.id.notes_list))) {
            // Each row's first cell must read as a three-letter day and month, a two-digit day, a
            // four-digit year, a bar, then a 12-hour time with AM or PM. A failure message shows
            // the offending text.
            assertTrue(row.get(0), row.get(0).matches("\\w{3}, \\w{3} \\d\\d, \\d{4} \\| \\d\\d:\\d\\d [AP]M"));
            notes.add(row.get(1));
        }
        return notes;
    }

    @Test
    public void savedNotesShowNewestFirst() {
        save("Breathe in for four counts.");
        save("Go to bed at ten.");
        // The second note saved is listed on top.
        assertEquals(Arrays.asList("Go to bed at ten.", "Breathe in for four counts."), shownNotes());
        assertEquals("", ((EditText) activity.findViewById(R.id.input_note)).getText().toString());
        assertEquals(2, AppDao.getInstance(context()).listNotes(EMAIL).size());
    }

    @Test
    public void emptyNoteIsRefused() {
        // Whitespace alone counts as blank: a toast is shown and nothing is stored or listed.
        save("   ");
        assertEquals(context().getString(R.string.validate_blank_note), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppDao.getInstance(context()).listNotes(EMAIL).size());
        assertEquals(0, shownNotes().size());
    }
}
