/*
 * A course part within one language, holding its id, name and two chapter counters plus an
 * in-memory list of chapter results. toContentValues and fromCursor move only the five scalar
 * fields to and from a row with matching keys. The chapters list travels separately: fromCursor
 * leaves it empty, and it is filled only through setChapters.
 */
package com.nortevia.rahesukoon.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortevia.rahesukoon.database.CursorUtil;

import java.util.ArrayList;

public class Part {

    private String language;
    private int partId;
    private String partName;
    /**
     * chapterCount and chapterCompleted are stored and loaded as independent columns; nothing here
     * keeps completed at or below count.
     */
    private int chapterCount;
    private int chapterCompleted;
    /**
     * Starts empty. setChapters replaces the reference instead of copying it, so later changes the
     * caller makes to that list show up here.
     */
    ArrayList<ChapterResult> chapters = new ArrayList<>();

    public int getPartId() {
        return partId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public void setChapters(ArrayList<ChapterResult> chapters) {
        this.chapters = chapters;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getPartName() {
        return partName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setChapterCompleted(int chapterCompleted) {
        this.chapterCompleted = chapterCompleted;
    }

    public int getChapterCompleted() {
        return chapterCompleted;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Writes part_id, part_name, chapter_completed, chapter_count and language. The parameter is
     * the Part being converted, despite being named result.
     */
    public static ContentValues toContentValues(Part result) {
        ContentValues values = new ContentValues();
        values.put("part_id", result.getPartId());
        values.put("part_name", result.getPartName());
        values.put("chapter_completed", result.getChapterCompleted());
        values.put("chapter_count", result.getChapterCount());
        values.put("language", result.getLanguage());
        return values;
    }

    /**
     * Builds a Part from the current cursor row using the same five keys; chapters stays the empty
     * default.
     */
    public static Part fromCursor(final Cursor cursor) {
        Part part = new Part();
        part.setPartId(CursorUtil.getIntOrZero(cursor, "part_id"));
        part.setPartName(CursorUtil.getString(cursor, "part_name"));
        part.setChapterCompleted(CursorUtil.getIntOrZero(cursor, "chapter_completed"));
        part.setChapterCount(CursorUtil.getIntOrZero(cursor, "chapter_count"));
        part.setLanguage(CursorUtil.getString(cursor, "language"));
        return part;
    }
}
