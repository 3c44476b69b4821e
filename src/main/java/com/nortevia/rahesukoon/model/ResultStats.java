/*
 * Aggregate progress figures: tasks completed, marked count, results, a result id, badge and star,
 * plus an in-memory list of parts. Only the write direction is defined here. toContentValues turns
 * the six ints into a column map, and the parts list is not included in it.
 */
package com.nortevia.rahesukoon.model;

import android.content.ContentValues;

import java.util.ArrayList;

public class ResultStats {

    private int taskCompleted;
    private int marked;
    private int results;
    private int resultId;
    private int badge;
    private int star;
    /**
     * Package-visible and not written by toContentValues; it is only an in-memory grouping of Part
     * objects.
     */
    ArrayList<Part> parts = new ArrayList<>();

    public int getTaskCompleted() {
        return taskCompleted;
    }

    public void setTaskCompleted(int taskCompleted) {
        this.taskCompleted = taskCompleted;
    }

    public int getMarked() {
        return marked;
    }

    public void setMarked(int marked) {
        this.marked = marked;
    }

    public int getResults() {
        return results;
    }

    public void setResults(int results) {
        this.results = results;
    }

    public int getResultId() {
        return resultId;
    }

    public void setResultId(int resultId) {
        this.resultId = resultId;
    }

    /**
     * Puts result_id, task_completed, marked, results, badge and star. All six are ints, so values
     * not set earlier are written as 0.
     */
    public static ContentValues toContentValues(ResultStats resultStats) {
        ContentValues values = new ContentValues();
        values.put("result_id", resultStats.getResultId());
        values.put("task_completed", resultStats.getTaskCompleted());
        values.put("marked", resultStats.getMarked());
        values.put("results", resultStats.getResults());
        values.put("badge", resultStats.getBadge());
        values.put("star", resultStats.getStar());
        return values;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }
}
