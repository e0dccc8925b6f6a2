/*
 * Singleton SQLiteOpenHelper for the database file test_yf.db at version 1. When the database is
 * first created, it builds the collection_test table, with an autoincrementing integer id and
 * every other column stored as TEXT.
 */
package com.galvanor.wrongnote.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EphoneOpenHelper extends SQLiteOpenHelper {
    private static EphoneOpenHelper instance;

    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_COLLECTION_TABLE_SQL = "CREATE TABLE " +
            CollectionTestDao.TABLE_NAME + " (" +
            CollectionTestDao.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            CollectionTestDao.COLUMN_TEST_TITLE + " TEXT, " +
            CollectionTestDao.COLUMN_TEST_STEM+ " TEXT, " +
            CollectionTestDao.COLUMN_TEST_TYPE + " TEXT, " +
            CollectionTestDao.COLUMN_RIGHT_TIMES + " TEXT, " +
            CollectionTestDao.COLUMN_WRONG_TIMES + " TEXT)";

    private EphoneOpenHelper(Context context) {
        super(context, resolveDatabaseFileName(), null, DATABASE_VERSION);
    }

    private static String resolveDatabaseFileName() {
        return "test_yf.db";
    }

    public static EphoneOpenHelper getInstance(Context ctx) {
        if (instance == null) {
            // Keeping only the application context means the singleton does not hold on to the
            // activity or other context that was passed in.
            instance = new EphoneOpenHelper(ctx.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_COLLECTION_TABLE_SQL);
    }

    /**
     * With the version fixed at 1 this is never called; if the version is raised while the body
     * stays empty, an existing database keeps its old schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Closes the shared database and clears the static instance, so the next getInstance builds a
     * new helper; an exception from closing is printed, not thrown.
     */
    public void closeDatabase() {
        if (instance != null) {
            try {
                instance.getWritableDatabase().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }
}
