/*
 * Holds, for each of the six tables, the CREATE TABLE statement run by AppDatabaseHelper.onCreate
 * and the column list AppDao passes as its query projection. Every table has an autoincrement
 * integer id, and the other columns are plain TEXT or INTEGER with no UNIQUE or NOT NULL
 * constraint. Key uniqueness therefore rests on AppDao's save methods checking before they insert.
 * These statements take effect only when the database file is first created.
 */
package com.nortevia.rahesukoon.database;

import android.text.TextUtils;

public class TableSchemas {
    /**
     * Empty base class that the table classes extend; it adds no members.
     */
    public static class TableBase {
    }

    public static class OptionsTable extends TableBase {
        /**
         * Projection for queryOptions. Every name listed must exist in createSql below, or SQLite
         * rejects the query.
         */
        static final String[] columns = {
                "id",
                "language",
                "part_id",
                "chapter_id",
                "question_id",
                "option_id",
                "option",

        };
        /**
         * TextUtils.join puts ", " between the column definitions, producing one comma-separated
         * list inside the parentheses of CREATE TABLE options_table.
         */
        public static final String createSql = "CREATE TABLE options_table (" +
                TextUtils.join(", ", new Object[]{
                        "id INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL",
                        "language TEXT",
                        "part_id INTEGER",
                        "chapter_id INTEGER",
                        "question_id INTEGER",
                        "option_id INTEGER",
                        "option TEXT"
                }) + ")";
    }


    public static class QuestionTable extends TableBase {
        /**
         * Projection for queryQuestions. The trailing comma inside the initializer is legal Java
         * and adds no element.
         */
        static final String[] columns = {
                "id",
                "language",
                "part_id",
                "chapter_id",
                "question_id",
                "question",
                "type",

        };
        public static final String createSql = "CREATE TABLE question_table (" +
                TextUtils.join(", ", new Object[]{
                        "id INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL",
                        "language TEXT",
                        "part_id INTEGER",
                        "chapter_id INTEGER",
                        "question_id INTEGER",
                        "question TEXT",
                        "type TEXT"
                }) + ")";
    }


    public static class ChapterTable extends TableBase {
        /**
         * Shared by queryChapters and queryChapter. The result column is stored as TEXT here,
         * whereas course_table's result column is INTEGER.
         */
        static final String[] columns = {
                "id",
                "language",
                "part_id",
                "chapter_id",
                "chapter_name",
                "part_name_content",
                "result",

        };
        public static final String createSql = "CREATE TABLE chapter_table (" +
                TextUtils.join(", ", new Object[]{
                        "id INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL",
                        "language TEXT",
                        "part_id INTEGER",
                        "chapter_id INTEGER",
                        "chapter_name TEXT",
                        "part_name_content TEXT",
                        "result TEXT"
                }) + ")";
    }


    public static class CourseTable extends TableBase {
        /**
         * Lists five of the eight columns created below. language, course_id and result are left
         * out, so cursors from queryCourses do not carry them.
         */
        static final String[] columns = {
                "id",
                "part_id",
                "part_name",
                "chapter_completed",
                "chapter_count",

        };
        /**
         * AppDao matches these rows by part_id and language, not by course_id.
         */
        public static final String createSql = "CREATE TABLE course_table (" +
                TextUtils.join(", ", new Object[]{
                        "id INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL",
                        "language TEXT",
                        "course_id INTEGER",
                        "part_id INTEGER",
                        "part_name TEXT",
                        "chapter_count INTEGER",
                        "chapter_completed INTEGER",
                        "result INTEGER"
                }) + ")";
    }

    public static class ResultTable extends TableBase {
        /**
         * The order matters here, because AppDao.updateResult builds its where clause from index
         * 1, result_id.
         */
        static final String[] columns = {
                "id", "result_id", "task_completed", "marked", "results", "badge", "star"
        };

        public static final String createSql = "CREATE TABLE result_table (" +
                TextUtils.join(", ", new Object[]{
                        "id INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL",
                        "result_id INTEGER",
                        "task_completed INTEGER",
                        "marked INTEGER",
                        "results INTEGER",
                        "badge INTEGER",
                        "star INTEGER"
                }) + ")";
    }

    public static class NotesTable extends TableBase {
        static final String[] columns = {
                "id", "email", "notes", "notes_date"
        };

        /**
         * Column-name lists for the date and email fields of notes_table, kept apart from the full
         * projection.
         */
        static final String[] dateColumns = {
                "notes_date"
        };

        static final String[] emailColumns = {
                "email"
        };
        /**
         * notes_date is TEXT, so dates are stored as strings in whatever form Note.toContentValues
         * writes them.
         */
        public static final String createSql = "CREATE TABLE notes_table (" +
                TextUtils.join(", ", new Object[]{
                        "id INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL",
                        "email TEXT",
                        "notes TEXT",
                        "notes_date TEXT"
                }) + ")";
    }


}
