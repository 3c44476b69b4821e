/*
 * One answer choice for a question. It carries the same language, part id, chapter id and question
 * id as its Question, plus its own option id and text. toContentValues and fromCursor convert it
 * to and from a row, and the four shared keys are what tie a stored option back to its question.
 */
package com.nortevia.rahesukoon.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortevia.rahesukoon.database.CursorUtil;

public class QuestionOption {

    /**
     * These four fields must equal the owning Question's values, or the option will not be matched
     * to that question.
     */
    private String language;
    private int partId;
    private int chapterId;
    private int questionId;
    private int optionId;
    /**
     * The field is named optionText, but it is stored under the column key "option".
     */
    private String optionText;

    public String getOptionText() {
        return optionText;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getPartId() {
        return partId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getOptionId() {
        return optionId;
    }

    /**
     * Writes the four linking keys, then the text under "option" and the id under option_id.
     * fromCursor must read those same keys.
     */
    public static ContentValues toContentValues(QuestionOption questionOption) {
        ContentValues values = new ContentValues();

        values.put("language", questionOption.getLanguage());
        values.put("part_id", questionOption.getPartId());
        values.put("chapter_id", questionOption.getChapterId());
        values.put("question_id", questionOption.getQuestionId());
        values.put("option", questionOption.getOptionText());
        values.put("option_id", questionOption.getOptionId());

        return values;
    }

    /**
     * Reads the current row. optionId and the linking ids come through getIntOrZero, and the text
     * is read from the "option" column.
     */
    public static QuestionOption fromCursor(final Cursor cursor) {
        QuestionOption option = new QuestionOption();
        option.setLanguage(CursorUtil.getString(cursor, "language"));
        option.setPartId(CursorUtil.getIntOrZero(cursor, "part_id"));
        option.setChapterId(CursorUtil.getIntOrZero(cursor, "chapter_id"));
        option.setQuestionId(CursorUtil.getIntOrZero(cursor, "question_id"));
        option.setOptionId(CursorUtil.getIntOrZero(cursor, "option_id"));
        option.setOptionText(CursorUtil.getString(cursor, "option"));
        return option;

    }
}
