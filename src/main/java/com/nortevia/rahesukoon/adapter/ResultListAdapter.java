/*
 * Lists chapter results with one row per ParcelItem in the list given, showing the part name,
 * chapter name and a localized status. Rows and count are read straight from that list. Holders
 * read the locale once when created. For "fa", they apply the app typeface and larger sizes to all
 * three text views. Row taps reach the listener set with setListener.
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
import com.nortevia.rahesukoon.model.ParcelItem;

import java.util.HashMap;
import java.util.List;

public class ResultListAdapter extends RecyclerView.Adapter<ResultListAdapter.ResultViewHolder> {

    private List<ParcelItem> results;
    private OnItemClickListener listener;
    private Context context;

    public ResultListAdapter(Context context, List<ParcelItem> results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int resource = R.layout.result_item_layout;
        View v = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);

        return new ResultViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ResultListAdapter.ResultViewHolder holder, int position) {

        ParcelItem result = results.get(position);

        holder.partNameView.setText(result.getPartName());
        holder.chapterNameView.setText(result.getChapterName());

        // getResult() must be non-null. Only "redo" and "pass", in any case, set the status; any
        // other value leaves the status view's text unchanged.
        if(result.getResult().equalsIgnoreCase("redo")) {
            holder.statusView.setText(context.getString(R.string.status_redo));
        } else if(result.getResult().equalsIgnoreCase("pass")) {
            holder.statusView.setText(context.getString(R.string.status_pass));
        }

    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView partNameView;
        public TextView chapterNameView;
        public TextView statusView;

        public ResultViewHolder(View itemView) {
            super(itemView);

            partNameView = (TextView) itemView.findViewById(R.id.part_name);
            chapterNameView = (TextView) itemView.findViewById(R.id.chapter_name);
            statusView = (TextView) itemView.findViewById(R.id.result_status);

            SessionManager session = new SessionManager(context);
            HashMap<String, String> settings = session.getSettings();
            AppController controller = AppController.getInstance();

            // The "locale" setting must be present, or equalsIgnoreCase is called on null.
            if(settings.get("locale").equalsIgnoreCase("fa")) {
                controller.applyTypeface(context, chapterNameView);
                controller.applyTypeface(context, partNameView);
                controller.applyTypeface(context, statusView);
                chapterNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                partNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
                statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
            }

            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Taps before setListener is called are ignored.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
