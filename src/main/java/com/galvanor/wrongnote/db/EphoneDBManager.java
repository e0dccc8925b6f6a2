/*
 * Process-wide access point for the collection_test SQLite table, reached through the
 * EphoneOpenHelper singleton built from the application context. Items are converted to JSON
 * objects with fastjson, so any bean or map whose property names match the columns can be stored.
 * Rows come back as maps of column name to string value. Every public method is synchronized on
 * the one instance, so calls from different threads run one at a time.
 */
package com.galvanor.wrongnote.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvanor.wrongnote.WrongNoteApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//数据库管理类
public class EphoneDBManager {

    /**
     * Created when the class is first loaded, so WrongNoteApplication.getInstance() must already
     * return the running application at that point.
     */
    private static EphoneDBManager instance = new EphoneDBManager();

    private EphoneOpenHelper dbHelper;

    /**
     * The id column is left out so SQLite assigns it through AUTOINCREMENT; the order of names
     * does not matter because each value is put by column name.
     */
    private static final String[] COLUMNS = {CollectionTestDao.COLUMN_TEST_TITLE, CollectionTestDao.COLUMN_TEST_STEM,
            CollectionTestDao.COLUMN_TEST_TYPE, CollectionTestDao.COLUMN_RIGHT_TIMES, CollectionTestDao.COLUMN_WRONG_TIMES};

    private EphoneDBManager() {
        WrongNoteApplication application = WrongNoteApplication.getInstance();
        dbHelper = EphoneOpenHelper.getInstance(application.getApplicationContext());
    }

    public static synchronized EphoneDBManager getInstance() {
        if (instance == null) {
            instance = new EphoneDBManager();
        }
        return instance;
    }

    /**
     * All inserts share one transaction. If any insert throws, setTransactionSuccessful is skipped
     * and endTransaction rolls back every row of the batch. If the database is not open, nothing
     * is saved and no error is raised.
     */
    public synchronized void saveList(List<?> item){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.beginTransaction();
            try {
                for (Object one : item) {
                    insert(db, one);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public synchronized void save(Object item) {
        insert(dbHelper.getWritableDatabase(), item);
    }

    /**
     * Unlike saveList, each delete commits on its own, so a failure partway through leaves the
     * earlier rows removed.
     */
    public synchronized void deleteList(List<?> item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (Object one : item) {
            deleteRow(db, one);
        }
    }

    public synchronized void delete(Object item) {
        deleteRow(dbHelper.getWritableDatabase(), item);
    }

    /**
     * Every row, each a map from column name to value, the id among them.
     */
    public synchronized List<?> queryAll() {
        return query(null, null);
    }

    /**
     * The row whose id is ser, or null.
     */
    public synchronized Object find(String ser) {
        List<Map<String, String>> rows = query(CollectionTestDao.COLUMN_ID + " = ?", new String[]{ser});
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The item's properties named like the columns (a bean's or a map's) become the row.
     */
    private void insert(SQLiteDatabase db, Object item) {
        // Each column takes its value from getString, so numbers are stored as text, and a missing
        // property gives null, which is stored as SQL NULL. An item that fastjson does not turn
        // into an object, such as a String, makes this cast throw ClassCastException.
        JSONObject properties = (JSONObject) JSON.toJSON(item);
        ContentValues values = new ContentValues();
        for (String column : COLUMNS) {
            values.put(column, properties.getString(column));
        }
        db.insert(CollectionTestDao.TABLE_NAME, null, values);
    }

    private void deleteRow(SQLiteDatabase db, Object item) {
        // An item with no id property yields a null argument, which Android's string binding
        // rejects with IllegalArgumentException.
        String id = ((JSONObject) JSON.toJSON(item)).getString(CollectionTestDao.COLUMN_ID);
        db.delete(CollectionTestDao.TABLE_NAME, CollectionTestDao.COLUMN_ID + " = ?", new String[]{id});
    }

    private List<Map<String, String>> query(String selection, String[] args) {
        List<Map<String, String>> rows = new ArrayList<>();
        // Passing null for the columns returns every column, id included, and a null selection
        // returns every row.
        Cursor cursor = dbHelper.getReadableDatabase().query(CollectionTestDao.TABLE_NAME, null, selection, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                // Every value is read as a string, so ids and counts come back as text; for
                // example, id 3 is returned as "3".
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return rows;
    }
}
