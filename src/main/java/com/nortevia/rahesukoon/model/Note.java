/*
 * A user note with its id, text, date string and email address. toContentValues maps it to columns
 * for writing and fromCursor maps a query row back into it.
 */
package com.nortevia.rahesukoon.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortevia.rahesukoon.database.CursorUtil;

public class Note {

    /**
     * Set only by fromCursor from the "id" column; toContentValues never writes it.
     */
    private long id;
    private String notes;
    private String notesDate;
    private String email;

    public String getNotes() {
        return notes;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNotes(String note) {
        this.notes = note;
    }

    public String getNotesDate() {
        return notesDate;
    }

    public void setNotesDate(String notesDate) {
        this.notesDate = notesDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Writes only email, notes and notes_date. Because the id is left out, the map carries no row
     * identity, and any id has to be assigned by the storage side.
     */
    public static ContentValues toContentValues(Note note) {
        ContentValues values = new ContentValues();
        values.put("email", note.getEmail());
        values.put("notes", note.getNotes());
        values.put("notes_date", note.getNotesDate());
        return values;
    }

    /**
     * Reads id as a long through getLongOrZero, and reads the three text columns under the same
     * keys toContentValues uses.
     */
    public static Note fromCursor(final Cursor cursor) {
        Note note = new Note();
        note.setId(CursorUtil.getLongOrZero(cursor, "id"));
        note.setEmail(CursorUtil.getString(cursor, "email"));
        note.setNotes(CursorUtil.getString(cursor, "notes"));
        note.setNotesDate(CursorUtil.getString(cursor, "notes_date"));
        return note;
    }


}
