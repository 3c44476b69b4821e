package com.nortevia.rahesukoon;

import android.view.View;

/**
 * Click callback of the list adapters; position is the clicked row's adapter position.
 */
public interface OnItemClickListener {

    /**
     * view is the clicked row's view.
     */
    void onItemClick(View view, int position);
}
