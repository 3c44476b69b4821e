/*
 * One quiz question, keyed by language, part id, chapter id and question id, with its text, a type
 * string and a list of answer choices. toContentValues and fromCursor move the six scalar fields
 * to and from a row. The options list is not part of that row: the choices are QuestionOption
 * records that repeat the same four keys, and they must be added to getOptions separately.
 */
package com.nortevia.rahesukoon.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortevia.rahesukoon.database.CursorUtil;

import java.util.ArrayList;

public class Question {

    private String language;
    private int partId;
    private int chapterId;
    private int questionId;
    private String question;
    private String type;
    /**
     * Created empty for every instance and never replaced, since there is no setter. getOptions
     * returns this same list, so callers add choices by mutating it directly.
     */
    private ArrayList<QuestionOption> options = new ArrayList<>();

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestion() {
        return question;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public ArrayList<QuestionOption> getOptions() {
        return options;
    }

    public int getPartId() {
        return partId;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Writes language, part_id, chapter_id, question_id, question and type; options are not
     * included.
     */
    public static ContentValues toContentValues(Question question) {
        ContentValues values = new ContentValues();
        values.put("language", question.getLanguage());
        values.put("part_id", question.getPartId());
        values.put("chapter_id", question.getChapterId());
        values.put("question_id", question.getQuestionId());
        values.put("question", question.getQuestion());
        values.put("type", question.getType());
        return values;
    }

    /**
     * Reads the same six columns from the current row. The returned question has an empty options
     * list until the caller fills it.
     */
    public static Question fromCursor(final Cursor cursor) {
        Question question = new Question();
        question.setLanguage(CursorUtil.getString(cursor, "language"));
        question.setPartId(CursorUtil.getIntOrZero(cursor, "part_id"));
        question.setChapterId(CursorUtil.getIntOrZero(cursor, "chapter_id"));
        question.setQuestionId(CursorUtil.getIntOrZero(cursor, "question_id"));
        question.setQuestion(CursorUtil.getString(cursor, "question"));
        question.setType(CursorUtil.getString(cursor, "type"));
        return question;
    }
}
