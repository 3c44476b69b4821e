/*
 * Reads a column by name from the cursor's current row. When getColumnIndex returns -1 because the
 * cursor's projection lacks that column, it returns the given default instead.
 */
package com.nortevia.rahesukoon.database;

import android.database.Cursor;

public class CursorUtil {
    /**
     * For example, a cursor projected with CourseTable.columns has no result column, so
     * getIntOrDefault(cursor, "result", 7) returns 7.
     */
    public static int getIntOrDefault(Cursor cursor, String name, int defaultValue) {
        final int index = cursor.getColumnIndex(name);
        if (index != -1) {
            return cursor.getInt(index);
        }
        return defaultValue;
    }

    public static long getLongOrDefault(Cursor cursor, String name, long defaultValue) {
        final int index = cursor.getColumnIndex(name);
        if (index != -1) {
            return cursor.getLong(index);
        }
        return defaultValue;
    }


    /**
     * Returns null when the column is missing from the cursor.
     */
    public static String getString(Cursor cursor, String name) {
        return getStringOrDefault(cursor, name, null);
    }


    public static String getStringOrDefault(Cursor cursor, String name, String defaultValue) {
        final int index = cursor.getColumnIndex(name);
        if (index != -1) {
            return cursor.getString(index);
        }
        return defaultValue;
    }


    public static int getIntOrZero(Cursor cursor, String name) {
        return getIntOrDefault(cursor, name, 0);
    }


    public static long getLongOrZero(Cursor cursor, String name) {
        return getLongOrDefault(cursor, name, 0L);
    }


}
