/*
 * Shows the chapters of one part as numbered rows and passes row taps to an optional listener. The
 * row count and each bound row are both read from AppDao for the part id given at construction, so
 * the list passed in is stored but not used for display. Each view holder reads the locale setting
 * once, when it is created. For "fa", it applies the app typeface and larger text sizes.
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

import java.util.HashMap;
import java.util.List;

public class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ChapterViewHolder> {

    private List<ChapterResult> chapters;
    private OnItemClickListener listener;
    private Context context;
    private String language;
    /**
     * Part whose chapters are queried on every bind and every count; it is fixed for the adapter's
     * life.
     */
    private int partId;

    public ChapterListAdapter(Context context, int partId, String language, List<ChapterResult> chapters) {
        this.context = context;
        this.chapters = chapters;
        this.partId = partId;
        this.language = language;
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_list_item, parent, false);
        return new ChapterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChapterListAdapter.ChapterViewHolder holder, int position) {

        // The row is fetched by position from a fresh query that uses the constructor's language.
        // This query must return at least getItemCount() rows, or get throws
        // IndexOutOfBoundsException.
        ChapterResult chapter = AppDao.getInstance(context)
                .listChapters(language, partId)
                .get(position);

        // Numbers are one-based, so position 0 shows "1. " and position 4 shows "5. ".
        String value = String.valueOf(position + 1);
        value = value.concat(". ");
        holder.numberView.setText(value);
        holder.titleView.setText(chapter.getChapterName());

    }

    @Override
    public int getItemCount() {
        // The count uses the "locale" value stored in the session, not the language field, and it
        // runs the query again on each call.
        SessionManager session = new SessionManager(context);
        HashMap<String,String> settings = session.getSettings();
        String locale = settings.get("locale");
        return AppDao.getInstance(context).listChapters(locale, partId).size();
    }

    public class ChapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView numberView;
        public TextView titleView;

        public ChapterViewHolder(View itemView) {
            super(itemView);

            numberView = (TextView) itemView.findViewById(R.id.content_number);
            titleView = (TextView) itemView.findViewById(R.id.content_title);

            SessionManager session = new SessionManager(context);
            HashMap<String, String> settings = session.getSettings();
            AppController controller = AppController.getInstance();

            // The "locale" setting must be present, or equalsIgnoreCase is called on null; the
            // check is case-insensitive, so "FA" also matches.
            if(settings.get("locale").equalsIgnoreCase("fa")) {
                controller.applyTypeface(context, numberView);
                controller.applyTypeface(context, titleView);
                numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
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
