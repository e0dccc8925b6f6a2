package com.galvanor.wrongnote.db;

import android.database.sqlite.SQLiteDatabase;

import com.galvanor.wrongnote.WrongNoteApplication;

import java.util.List;

//数据库管理类
public class EphoneDBManager {

    /**
     * Created eagerly at class load, so WrongNoteApplication.getInstance() must already return the
     * application.
     */
    private static EphoneDBManager instance = new EphoneDBManager();

    private EphoneOpenHelper dbHelper;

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
     * Every method locks the single instance, so database calls through it run one at a time.
     */
    public synchronized void saveList(List<?> item){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
        }
    }

    public synchronized void save(Object item) {
    }

    public synchronized void deleteList(List<?> item) {
    }

    public synchronized void delete(Object item) {
    }

    public synchronized List<?> queryAll() {
        return null;
    }

    public synchronized Object find(String ser) {
        return ser;
    }
}
