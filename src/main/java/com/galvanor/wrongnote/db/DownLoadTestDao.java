/*
 * Declares the download_test table name and the same column names as CollectionTestDao. Every
 * method forwards to EphoneDBManager, whose statements name only CollectionTestDao.TABLE_NAME, so
 * these calls read and write the collection_test table.
 */
package com.galvanor.wrongnote.db;

import java.util.List;

public class DownLoadTestDao {
    static final String TABLE_NAME = "download_test";
    static final String COLUMN_ID = "id";
    static final String COLUMN_TEST_TITLE = "testTitle";
    static final String COLUMN_TEST_STEM = "testStem";
    static final String COLUMN_TEST_TYPE = "testType";
    static final String COLUMN_RIGHT_TIMES = "rightTimes";
    static final String COLUMN_WRONG_TIMES = "wrongTimes";

    public void saveList(List<?> item) {
        EphoneDBManager.getInstance().saveList(item);
    }

    public void save(Object item) {
        EphoneDBManager.getInstance().save(item);
    }

    public void deleteList(List<?> item) {
        EphoneDBManager.getInstance().deleteList(item);
    }

    public void delete(Object item) {
        EphoneDBManager.getInstance().delete(item);
    }

    public List<?> queryAll() {
        return EphoneDBManager.getInstance().queryAll();
    }

    public Object find(String ser) {
        return EphoneDBManager.getInstance().find(ser);
    }
    
    
}
