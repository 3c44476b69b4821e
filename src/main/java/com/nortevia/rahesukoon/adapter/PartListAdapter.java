/*
 * Lists course parts with their chapter progress and controls how many appear. Only the first part
 * is shown until every one of its chapters has a "pass" result; after that, all parts are listed.
 * Rows are read from AppDao by the constructor's language, while the count is worked out from the
 * session's "locale" setting. Holders apply the app typeface and larger text for the "fa" locale,
 * and taps go to an optional listener with the row position.
 */
package com.nortevia.rahesukoon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevia.rahesukoon.AppController;
import com.nortevia.rahesukoon.R;
import com.nortevia.rahesukoon.OnItemClickListener;
import com.nortevia.rahesukoon.SessionManager;
import com.nortevia.rahesukoon.database.AppDao;
import com.nortevia.rahesukoon.model.ChapterResult;
import com.nortevia.rahesukoon.model.Part;

import java.util.HashMap;
import java.util.List;

public class PartListAdapter extends RecyclerView.Adapter<PartListAdapter.PartViewHolder> {

    private List<Part> parts;
    private OnItemClickListener listener;
    private Context context;
    /**
     * Language used to query rows in onBindViewHolder; getItemCount uses the session locale
     * instead.
     */
    String language;

    public PartListAdapter(Context context, List<Part> parts, String language) {
        this.context = context;
        this.parts = parts;
        this.language = language;
    }

    @Override
    public PartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.part_list_item, parent, false);
        return new PartViewHolder(v);
    }

    /**
     * Settings last read by getItemCount, replaced on each call.
     */
    HashMap<String, String> settings;

    @Override
    public void onBindViewHolder(PartListAdapter.PartViewHolder holder, int position) {

        // Rows come from the DAO by language rather than from the list passed in, so this query
        // must return at least as many parts as the item count.
        Part content = AppDao.getInstance(context)
                .listCourses(language)
                .get(position);

        // The label is the localized part title plus a one-based number. If that title reads
        // "Part", position 1 gives "Part 2".
        String value = context.getString(R.string.title_part).concat(" ").concat(String.valueOf(position + 1));
        holder.numberView.setText(value);
        holder.nameView.setText(content.getPartName());
        // Progress shows completed over total; a part with 3 of 7 chapters done shows "3/7".
        value = String.valueOf(content.getChapterCompleted()).concat("/").concat(String.valueOf(content.getChapterCount()));
        holder.progressView.setText(value);

    }

    @Override
    public int getItemCount() {

        AppDao dao = AppDao.getInstance(context);
        SessionManager manager = new SessionManager(context);
        settings = manager.getSettings();
        String locale = settings.get("locale");
        // Nothing is stored before the first download, e.g. when the dashboard first opens offline.
        if (dao.listCourses(locale).isEmpty()) return 0;
        // Only the first part returned is checked; later parts play no part in the count.
        Part part = dao.listCourses(locale).get(0);

        int totalResult = 0;
        boolean result = false;

        // listChapters for this part must hold at least getChapterCount() entries, or get(i)
        // throws. Each entry's result is compared with "pass" without regard to case.
        for(int i = 0; i < part.getChapterCount(); i++) {
            ChapterResult chapter = dao.listChapters(locale, part.getPartId()).get(i);
            if(chapter.getResult().equalsIgnoreCase("pass")) {
                totalResult++;
            }
        }

        // A first part with 4 chapters and 4 passes lists every part, while 3 passes keeps the
        // count at 1. A part with 0 chapters counts as complete, since totalResult also stays 0.
        if(part.getChapterCount() == totalResult)
            result = true;

        // Only the first part is listed until all of its chapters are passed
        if(result)
            return dao.listCourses(locale).size();
        else
            return 1;
    }

    public class PartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView numberView;
        public TextView nameView;
        public TextView progressView;

        public PartViewHolder(View itemView) {
            super(itemView);

            numberView = (TextView) itemView.findViewById(R.id.part_count);
            nameView = (TextView) itemView.findViewById(R.id.part_name);
            progressView = (TextView) itemView.findViewById(R.id.input_count);

            SessionManager session = new SessionManager(context);
            HashMap<String, String> settings = session.getSettings();
            AppController controller = AppController.getInstance();

            // The "locale" setting must be present here, or equalsIgnoreCase is called on null.
            if(settings.get("locale").equalsIgnoreCase("fa")) {
                controller.applyTypeface(context, numberView);
                controller.applyTypeface(context, nameView);
                numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            }

            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps before setListener is called are ignored.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
