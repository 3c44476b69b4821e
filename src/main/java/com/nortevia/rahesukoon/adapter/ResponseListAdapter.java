/*
 * Shows a message thread with one row per Card in the list passed in. Each row is labelled as from
 * the instructor or from the user and carries a formatted timestamp. Rows and count are read
 * straight from that list, so changes to it show only after the RecyclerView is notified. Row taps
 * go to the listener field when it is set.
 */
package com.nortevia.rahesukoon.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevia.rahesukoon.R;
import com.nortevia.rahesukoon.OnItemClickListener;
import com.nortevia.rahesukoon.model.Card;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ResponseListAdapter extends RecyclerView.Adapter<ResponseListAdapter.ResponseViewHolder> {

    private List<Card> responses;
    private OnItemClickListener listener;
    private Context context;

    public ResponseListAdapter(Context context, List<Card> responses) {
        this.context = context;
        this.responses = responses;
    }

    @Override
    public ResponseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int resource = R.layout.responses_item;
        View v = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);

        return new ResponseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ResponseListAdapter.ResponseViewHolder holder, int position) {

        Card response = responses.get(position);

        // The sender comes from the card's detail field. "instructor" in any case shows the
        // instructor label; any other value, null included, shows the "you" label.
        if("instructor".equalsIgnoreCase(response.getDetail())) {
            holder.senderView.setText(context.getString(R.string.label_instructor));
        } else {
            holder.senderView.setText(context.getString(R.string.label_you));
        }

        // The card's label field carries the timestamp string.
        holder.timeView.setText(formatDate(response.getLabel()));
        holder.messageView.setText(response.getText());
    }

    /**
     * Turns a 24-hour stored time into 12-hour display: "2020-01-31 21:15:00" becomes "Fri, Jan
     * 31, 2020 | 09:15 PM". The literal text "null" is returned unchanged, so the row shows that
     * word. dateString must be non-null, since equals is called on it.
     */
    private String formatDate(String dateString) {

        if(dateString.equals("null"))
            return dateString;

        // Expects input like "2020-01-31 09:15:00", in 24-hour time.
        @SuppressLint("SimpleDateFormat") DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        @SuppressLint("SimpleDateFormat") DateFormat outputFormat = new SimpleDateFormat("EE, MMM dd, yyyy | hh:mm a", Locale.US);

        Date date = null;
        try {
            date = inputFormat.parse(dateString);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A label of another shape is shown as it came.
            return dateString;
        }

        // Reached only after a successful parse, so date is non-null here.
        return outputFormat.format(date);
    }

    @Override
    public int getItemCount() {
        return responses.size();
    }

    public class ResponseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView senderView;
        public TextView messageView;
        public TextView timeView;
        public LinearLayout responseLayout;

        public ResponseViewHolder(View itemView) {
            super(itemView);

            senderView = (TextView) itemView.findViewById(R.id.text_sender);
            messageView = (TextView) itemView.findViewById(R.id.text_message);
            timeView = (TextView) itemView.findViewById(R.id.text_time_stamp);
            responseLayout = (LinearLayout) itemView.findViewById(R.id.response_layout);

            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}
