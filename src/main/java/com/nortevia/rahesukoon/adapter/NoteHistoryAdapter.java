/*
 * Lists the signed-in user's notes, each with a formatted timestamp. Both the count and each row
 * come from AppDao.listNotes, keyed by the "email" entry of the session's user details. That entry
 * is read again on every call and kept in the shared userPrefs and userData fields. The list given
 * to the constructor is stored but not read for display. Rows have no click handling.
 */
package com.nortevia.rahesukoon.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevia.rahesukoon.R;
import com.nortevia.rahesukoon.SessionManager;
import com.nortevia.rahesukoon.database.AppDao;
import com.nortevia.rahesukoon.model.Note;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NoteHistoryAdapter extends RecyclerView.Adapter<NoteHistoryAdapter.NoteViewHolder> {

    private List<Note> notes;
    private Context context;
    /**
     * Reassigned by each onBindViewHolder and getItemCount call; nothing in it carries over
     * between calls.
     */
    SessionManager userPrefs;
    HashMap<String, String> userData;

    public NoteHistoryAdapter(Context context, List<Note> notes) {
        this.context = context;
        this.notes = notes;
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_history_item, parent, false);
        return new NoteViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {

        userPrefs = new SessionManager(context);
        userData = userPrefs.getUserDetails();
        // Null if the user details have no "email" entry.
        String email = userData.get("email");

        // The row comes from a fresh query rather than the list passed in, so its order must match
        // the count query in getItemCount().
        Note note = AppDao.getInstance(context)
                .listNotes(email)
                .get(position);

        holder.textView.setText(note.getNotes());
        // formatDate gives null when the stored date does not match its input pattern.
        holder.dateView.setText(formatDate(note.getNotesDate()));
    }

    /**
     * Converts a stored timestamp to display form: "2020-01-31 09:15:00 PM" becomes "Fri, Jan 31,
     * 2020 | 09:15 PM". Both formats use Locale.US, so the AM/PM marker must be in English and the
     * output day and month names are English. A parse failure prints the stack trace and returns
     * null.
     */
    private String formatDate(String dateString) {
        // Parses strings like "2020-01-31 09:15:00 PM".
        @SuppressLint("SimpleDateFormat") DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US);
        @SuppressLint("SimpleDateFormat") DateFormat outputFormat = new SimpleDateFormat("EE, MMM dd, yyyy | hh:mm a", Locale.US);

        String formattedDate = null;
        try {
            Date date = inputFormat.parse(dateString);
            formattedDate = outputFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return formattedDate;
    }

    @Override
    public int getItemCount() {
        // This must use the same email lookup as onBindViewHolder, so that positions index the
        // same query.
        userPrefs = new SessionManager(context);
        userData = userPrefs.getUserDetails();
        String email = userData.get("email");
        return AppDao.getInstance(context).listNotes(email).size();
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder {

        public TextView dateView;
        public TextView textView;

        public NoteViewHolder(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.notes_date);
            textView = (TextView) itemView.findViewById(R.id.notes_text);

            itemView.setTag(itemView);
        }
    }
}
