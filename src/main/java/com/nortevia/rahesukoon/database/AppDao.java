/*
 * Stores and reads the app's course data in SQLite through the shared helper, with parts in
 * course_table and chapters, questions, options, result stats and notes each in their own table.
 * The save methods act as an upsert. A COUNT(*) query on the row's key columns (language plus
 * part, chapter, question and option ids, or result_id alone) sends the row to the matching update
 * method when a row exists and to the insert method when none does. The query methods return open,
 * sorted cursors, and the list methods turn them into model objects with each model's fromCursor
 * and then close them. Every insert and update builds its column values with the model's own
 * toContentValues.
 */
package com.nortevia.rahesukoon.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortevia.rahesukoon.model.ChapterResult;
import com.nortevia.rahesukoon.model.Note;
import com.nortevia.rahesukoon.model.Part;
import com.nortevia.rahesukoon.model.Question;
import com.nortevia.rahesukoon.model.QuestionOption;
import com.nortevia.rahesukoon.model.ResultStats;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance per process. Each method fetches the database from dbHelper, which
 * SQLiteOpenHelper keeps open and hands back on later calls.
 */
public class AppDao {

    private static AppDao instance ;
    final private static Object lock = new Object();
    /**
     * Static, yet assigned in the constructor. Because the constructor runs only once, it ends up
     * holding the one helper instance.
     */
    private static AppDatabaseHelper dbHelper ;
    /**
     * Holds the application context passed in by getInstance, never an Activity.
     */
    private Context context ;
    private final String tag = "RaheSukoonDao";

    private AppDao(Context context){
        this.dbHelper = AppDatabaseHelper.getInstance(context);
        this.context = context ;

    }

    /**
     * Builds the instance on the first call from the application context, so the singleton cannot
     * keep an Activity alive, and later calls ignore their argument. The null check sits inside
     * the lock so that two threads racing on first use cannot build two instances.
     */
    public static  AppDao getInstance(Context context){
        synchronized (lock) {
            if (instance == null) {
                instance = new AppDao(context.getApplicationContext());
            }
        }
        return instance;
    }

    // Updates the existing row if one matches, otherwise inserts a new one.
    public long saveOption(QuestionOption questionOption ) {
        // The two branches return different things. update gives the number of rows changed, while
        // insert gives the new row id or -1 on failure. If two stored rows share this key, the
        // update rewrites both and returns 2.
        if ( hasOption(questionOption.getLanguage(),  questionOption.getPartId(), questionOption.getChapterId(),
                questionOption.getQuestionId(), questionOption.getOptionId())) {
            return saveEntity(questionOption);
        }
        return insertOption(questionOption);
    }


    /**
     * True when at least one row has this language and all four ids. COUNT(*) yields one row even
     * with no match, so count stays -1 only if the cursor is empty, and that still reads as false.
     * For example, no match gives count 0 and false, and two duplicate rows give 2 and true.
     */
    private boolean hasOption(String language, int partId, int chapterId, int questionId,int optionId) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM options_table WHERE language=? AND part_id=? AND chapter_id=? AND question_id=? AND option_id=?",
                    new String[]{language,
                            String.valueOf(partId),
                            String.valueOf(chapterId),
                            String.valueOf(questionId),
                            String.valueOf(optionId)});
            int count = -1;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count > 0;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Upsert keyed on language, part_id and chapter_id, the same three columns updateChapter
     * matches on.
     */
    public long saveChapter(ChapterResult chapterResult) {
        if ( hasChapter(chapterResult.getLanguage(), chapterResult.getPartId(), chapterResult.getChapterId())) {
            return saveEntity(chapterResult);
        }
        return insertChapter(chapterResult);
    }
    /**
     * Upsert keyed on language, part_id, chapter_id and question_id, the same columns
     * updateQuestion matches on.
     */
    public long saveQuestion(Question question) {
        if ( hasQuestion(question.getLanguage(), question.getPartId(), question.getChapterId(),
                question.getQuestionId())) {
            return saveEntity(question);
        }
        return insertQuestion(question);
    }
    /**
     * Keyed on part_id and language only, matching the where clause in updateCourse.
     */
    public long saveCourse(Part part) {
        if (hasCourse(part.getLanguage(), part.getPartId())) {
            return saveEntity(part);
        }
        return insertCourse(part);
    }
    /**
     * Keyed on result_id alone, with no language, as in hasResult and updateResult.
     */
    public long saveResult(ResultStats result) {
        if (hasResult(result.getResultId())) {
            return saveEntity(result);
        }
        return insertResult(result);
    }


    // Updates the row for the given model type; -1 if the type is not supported.
    public long saveEntity(Object object) {
        if (object instanceof ResultStats) {
            return updateResult((ResultStats) object);
        } else if (object instanceof Part) {
            return updateCourse((Part) object);
        } else if (object instanceof ChapterResult) {
            return updateChapter((ChapterResult) object);
        } else if (object instanceof Question) {
            return updateQuestion((Question) object);
        } else if (object instanceof QuestionOption) {
            return updateOption((QuestionOption) object);
        }
        return -1;
    }

    /**
     * Same counting scheme as hasOption, filtered on result_id only. The boxed Boolean is never
     * null, because count > 0 always yields true or false.
     */
    private  Boolean hasResult(int resultId) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM result_table WHERE result_id=?", new String[]{String.valueOf(resultId)});
            int count = -1;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same counting scheme as hasOption, filtered on part_id and language.
     */
    private boolean hasCourse(String language, int partId)  {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM course_table WHERE part_id=? AND language=?",
                    new String[]{String.valueOf(partId),
                            language});
            int count = -1;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count > 0;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same counting scheme as hasOption, filtered on the language and three ids of one question.
     */
    private boolean hasQuestion(String language, int partId, int chapterId, int questionId) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM question_table WHERE language=? AND part_id=? AND chapter_id=? AND question_id=?",
                    new String[]{language,
                            String.valueOf(partId),
                            String.valueOf(chapterId),
                            String.valueOf(questionId)});
            int count = -1;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count > 0;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same counting scheme as hasOption, filtered on the language and two ids of one chapter.
     */
    private boolean hasChapter(String language, int partId, int chapterId) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM chapter_table WHERE language=? AND part_id=? AND chapter_id=?",
                    new String[]{language,
                            String.valueOf(partId),
                            String.valueOf(chapterId)});
            int count = -1;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count > 0;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Empties the course, chapter, question, option and result tables one DELETE at a time and
     * leaves notes_table untouched. DELETE does not reset AUTOINCREMENT counters, so if the
     * highest id removed was 40, the next insert gets id 41.
     */
    public void clearAll() {
        clearResults();
        clearCourses();
        clearChapters();
        clearQuestions();
        clearOptions();
    }

    private void clearCourses() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from course_table");
    }

    private void clearQuestions() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from question_table");
    }

    private void clearOptions() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from options_table");
    }

    private void clearChapters() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from chapter_table");
    }

    /**
     * Public, unlike the other clear methods, so results can be wiped on their own.
     */
    public void clearResults() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from result_table");
    }

    /**
     * Inserts without any check. The key columns carry no UNIQUE constraint, so calling this for
     * an existing key adds a second row, which is why saveCourse checks first. Returns the new row
     * id, or -1 if SQLite reports an error.
     */
    public long insertCourse(Part part) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insert("course_table", null, Part.toContentValues(part));
    }

    public long insertResult(ResultStats resultStats) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insert("result_table", null, ResultStats.toContentValues(resultStats));
    }

    public long insertChapter(ChapterResult chapterResult) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insert("chapter_table", null, ChapterResult.toContentValues(chapterResult));
    }

    public long insertQuestion(Question question) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insert("question_table", null, Question.toContentValues(question));
    }

    public long insertOption(QuestionOption questionOption) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insert("options_table", null, QuestionOption.toContentValues(questionOption));
    }

    /**
     * AppDao writes notes only by inserting them; no method here checks for or updates an existing
     * note.
     */
    public long insertNote(Note note) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insert("notes_table", null, Note.toContentValues(note));
    }

    /**
     * Unlike saveEntity, this covers Note. Any other type returns -1.
     */
    public long insertEntity (Object object) {
        if (object instanceof Note) {
            return insertNote((Note) object);
        } else if (object instanceof ResultStats) {
            return insertResult((ResultStats) object);
        } else if (object instanceof Part) {
            return insertCourse((Part) object);
        } else if (object instanceof ChapterResult) {
            return insertChapter((ChapterResult) object);
        } else if (object instanceof Question) {
            return insertQuestion((Question) object);
        } else if (object instanceof QuestionOption) {
            return insertOption((QuestionOption) object);
        }
        return -1;
    }

    /**
     * The caller owns the returned cursor and must close it. It filters by language while
     * projecting CourseTable.columns, which does not list language, course_id or result. Rows are
     * ordered by part_id ascending.
     */
    public Cursor queryCourses(String language) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String selection = "language=?";
        String[] selectionArgs = {language};
        final Cursor cursor = db.query("course_table", TableSchemas.CourseTable.columns,
                selection, selectionArgs, null, null, "part_id ASC");
        return cursor;
    }

    /**
     * Rows are sorted by the autoincrement id, so questions come back in the order they were
     * inserted.
     */
    public Cursor queryQuestions(String language, int partId, int chapterId) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String selection = "language=? AND part_id=? AND chapter_id=?";
        String[] selectionArgs = {language, String.valueOf(partId), String.valueOf(chapterId)};
        final Cursor cursor = db.query("question_table", TableSchemas.QuestionTable.columns,
                selection, selectionArgs, null, null, "id ASC");
        return cursor;
    }

    /**
     * No sort order is given, so rows come back in whatever order SQLite chooses.
     */
    public Cursor queryResults(int resultId) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String selection = "result_id=?";
        String[] selectionArgs = {String.valueOf(resultId)};
        final Cursor cursor = db.query("result_table", TableSchemas.ResultTable.columns,
                selection, selectionArgs, null, null, null);
        return cursor;

    }

    /**
     * Newest notes come first, ordered by descending autoincrement id.
     */
    public Cursor queryNotes(String email) {

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String selection = "email=?";
        String[] selectionArgs = {email};

        final Cursor cursor = db.query("notes_table", TableSchemas.NotesTable.columns,
                selection, selectionArgs, null, null, "id DESC");
        return cursor;

    }

    /**
     * Returns every chapter of one part in one language, ordered by chapter_id.
     */
    public Cursor queryChapters(String language, int partId) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String selection = "part_id=? AND language=?";
        String[] selectionArgs = {String.valueOf(partId), language};
        final Cursor cursor = db.query("chapter_table", TableSchemas.ChapterTable.columns,
                selection, selectionArgs, null, null, "chapter_id ASC");
        return cursor;

    }

    /**
     * Uses the same filter as hasChapter. It normally matches one row, but any duplicates come
     * back ordered by id.
     */
    public Cursor queryChapter(String language, int partId, int chapterId) {

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String selection = "language=? AND part_id=? AND chapter_id=?";
        String[] selectionArgs = {language, String.valueOf(partId), String.valueOf(chapterId)};
        final Cursor cursor = db.query("chapter_table", TableSchemas.ChapterTable.columns,
                selection, selectionArgs, null, null, "id ASC");
        return cursor;

    }

    /**
     * Returns the options of one question in insertion order.
     */
    public Cursor queryOptions(String language, int partId, int chapterId, int questionId) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String selection = "language=? AND part_id=? AND chapter_id=? AND question_id=?";
        String[] selectionArgs = {language, String.valueOf(partId), String.valueOf(chapterId),
        String.valueOf(questionId)};
        final Cursor cursor = db.query("options_table", TableSchemas.OptionsTable.columns,
                selection, selectionArgs, null, null, "id ASC");
        return cursor;

    }

    /**
     * Writes the model's values into every row that matches the five-part key. Returns the number
     * of rows changed, which is 0 when none match.
     */
    public long updateOption(QuestionOption questionOption) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final String whereClause = "language=? AND part_id=? AND chapter_id=? AND question_id=? AND option_id=?";
        String[] whereArgs = {
                questionOption.getLanguage(),
                String.valueOf(questionOption.getPartId()),
                String.valueOf(questionOption.getChapterId()),
                String.valueOf(questionOption.getQuestionId()),
                String.valueOf(questionOption.getOptionId())
        };
        return db.update("options_table", QuestionOption.toContentValues(questionOption), whereClause, whereArgs);
    }

    public long updateChapter(ChapterResult chapterResult) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final String whereClause = "language=? AND part_id=? AND chapter_id=?";
        String[] whereArgs = {chapterResult.getLanguage(), String.valueOf(chapterResult.getPartId()),
        String.valueOf(chapterResult.getChapterId())};
        return db.update("chapter_table", ChapterResult.toContentValues(chapterResult), whereClause, whereArgs);
    }

    /**
     * The order of whereArgs must follow the placeholders, part_id first and then language.
     */
    public long updateCourse(Part part) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final String whereClause = "part_id=? AND language=?";
        String[] whereArgs = {String.valueOf(part.getPartId()), part.getLanguage()};
        return db.update("course_table", Part.toContentValues(part), whereClause, whereArgs);
    }

    public long updateQuestion(Question question) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final String whereClause = "language=? AND part_id=? AND chapter_id=? AND question_id=?";
        String[] whereArgs = {question.getLanguage(), String.valueOf(question.getPartId()),
        String.valueOf(question.getChapterId()), String.valueOf(question.getQuestionId())};
        return db.update("question_table", Question.toContentValues(question), whereClause, whereArgs);
    }

    /**
     * The column name comes from ResultTable.columns[1], which is result_id. Reordering that array
     * changes which column the update matches on.
     */
    public long updateResult(ResultStats resultStats) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String whereClause = TableSchemas.ResultTable.columns[1] + "= ?";
        String[] whereArgs = {String.valueOf(resultStats.getResultId())};
        return db.update("result_table", ResultStats.toContentValues(resultStats), whereClause, whereArgs);
    }


    /**
     * moveToNext, called from the cursor's starting position, visits every row, and an empty
     * result gives an empty list. Each list method closes its cursor after the loop.
     */
    public List<Part> listCourses(String language) {
        List<Part> parts = new ArrayList<>();
        Cursor cursor = queryCourses(language);
        while (cursor.moveToNext()) {
            parts.add(Part.fromCursor(cursor));
        }
        cursor.close();
        return parts;
    }

    public List<Question> listQuestions(String language, int partId, int chapterId) {
        final List<Question> questions = new ArrayList<>();
        Cursor cursor = queryQuestions(language, partId, chapterId);
        while (cursor.moveToNext()) {
            questions.add(Question.fromCursor(cursor));
        }
        cursor.close();
        return questions;
    }

    public List<ChapterResult> listChapters(String language, int partId) {
        final List<ChapterResult> chapters = new ArrayList<>();
        Cursor cursor = queryChapters(language, partId);
        while (cursor.moveToNext()) {
            chapters.add(ChapterResult.fromCursor(cursor));
        }
        cursor.close();
        return chapters;
    }

    public List<Note> listNotes(String email) {
        final List<Note> notes = new ArrayList<>();
        final Cursor cursor = queryNotes(email);
        while (cursor.moveToNext()) {
            notes.add(Note.fromCursor(cursor));
        }
        cursor.close();
        return notes;
    }

    public List<QuestionOption> listOptions(String language, int partId,
                                            int chapterId, int questionId) {
        final List<QuestionOption> options = new ArrayList<>();
        final Cursor cursor = queryOptions(language, partId, chapterId, questionId);
        while (cursor.moveToNext()) {
            options.add(QuestionOption.fromCursor(cursor));
        }
        cursor.close();
        return options;
    }

}
