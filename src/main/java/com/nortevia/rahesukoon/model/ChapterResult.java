/*
 * Holds one chapter's stored result, tagged by language, part id and chapter id, along with the
 * chapter and part display names. toContentValues flattens it into a column map for writing, and
 * fromCursor rebuilds an instance from a query row. Both use the same six column keys, so the two
 * methods stay symmetric only while those keys match the table. Each setter overwrites a single
 * field and nothing is validated.
 */
package com.nortevia.rahesukoon.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortevia.rahesukoon.database.CursorUtil;

public class ChapterResult {

    private String language;
    private int partId;
    private int chapterId;
    private String chapterName;
    private String partNameContent;
    private String result;

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public void setPartNameContent(String partNameContent) {
        this.partNameContent = partNameContent;
    }

    public String getPartNameContent() {
        return partNameContent;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public int getPartId() {
        return partId;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    /**
     * Builds a fresh map with keys language, part_id, chapter_id, chapter_name, part_name_content
     * and result; null strings are put as null values rather than skipped. Renaming a key here
     * requires the same change in fromCursor.
     */
    public static ContentValues toContentValues(ChapterResult chapterResult) {
        ContentValues values = new ContentValues();
        values.put("language", chapterResult.getLanguage());
        values.put("part_id", chapterResult.getPartId());
        values.put("chapter_id", chapterResult.getChapterId());
        values.put("chapter_name", chapterResult.getChapterName());
        values.put("part_name_content", chapterResult.getPartNameContent());
        values.put("result", chapterResult.getResult());
        return values;
    }

    /**
     * Reads the row the caller has already positioned the cursor on; this method makes no move
     * calls. Integers go through CursorUtil.getIntOrZero and strings through CursorUtil.getString,
     * keyed by the same column names toContentValues writes.
     */
    public static ChapterResult fromCursor(final Cursor cursor) {
        ChapterResult chapterResult = new ChapterResult();
        chapterResult.setLanguage(CursorUtil.getString(cursor, "language"));
        chapterResult.setPartId(CursorUtil.getIntOrZero(cursor, "part_id"));
        chapterResult.setChapterId(CursorUtil.getIntOrZero(cursor, "chapter_id"));
        chapterResult.setChapterName(CursorUtil.getString(cursor, "chapter_name"));
        chapterResult.setPartNameContent(CursorUtil.getString(cursor, "part_name_content"));
        chapterResult.setResult(CursorUtil.getString(cursor, "result"));
        return chapterResult;
    }

}
