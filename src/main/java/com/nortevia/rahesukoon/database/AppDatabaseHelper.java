/*
 * Opens the app's single SQLite file through SQLiteOpenHelper and creates all six tables from
 * TableSchemas the first time the file is made.
 */
package com.nortevia.rahesukoon.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASENAME = "rah_e_sukoon_data.db";
    private Context context;
    private static AppDatabaseHelper instance;
    private static final Object lock = new Object();

    private AppDatabaseHelper(Context context) {
        super(context, DATABASENAME, null, 1);
        this.context = context;
    }


    /**
     * Same lazy, lock-guarded singleton as AppDao, built on the application context. AppDao's
     * constructor obtains its helper here.
     */
    public static  AppDatabaseHelper getInstance(Context context){
        synchronized (lock) {
            if (instance == null) {
                instance = new AppDatabaseHelper(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Runs only when the database file does not exist yet, executing each table's createSql in
     * turn.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL(TableSchemas.NotesTable.createSql);
        sqLiteDatabase.execSQL(TableSchemas.ResultTable.createSql);
        sqLiteDatabase.execSQL(TableSchemas.CourseTable.createSql);
        sqLiteDatabase.execSQL(TableSchemas.ChapterTable.createSql);
        sqLiteDatabase.execSQL(TableSchemas.QuestionTable.createSql);
        sqLiteDatabase.execSQL(TableSchemas.OptionsTable.createSql);


    }

    /**
     * SQLiteOpenHelper calls this only when the stored version is lower than the 1 passed to the
     * constructor. Editing a createSql string therefore leaves existing databases on their old
     * schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
