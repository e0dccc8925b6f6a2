/*
 * Checks the collected-test store through CollectionTestDao: saving a bean or a list of maps,
 * listing, finding by id, and deleting one row or a list of rows. It also shows that
 * DownLoadTestDao reads the same rows, and that unknown ids and empty lists leave the store
 * unchanged.
 */
package com.galvanor.wrongnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvanor.wrongnote.db.CollectionTestDao;
import com.galvanor.wrongnote.db.DownLoadTestDao;
import com.galvanor.wrongnote.db.EphoneDBManager;
import com.galvanor.wrongnote.db.EphoneOpenHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectedTestStoreTest {

    @Before
    public void freshDatabase() throws Exception {
        // the store's singletons hold the application of the test that made them
        AppTestBase.setStatic(EphoneOpenHelper.class, "instance", null);
        // Each test then starts from an empty store; the second test's count of exactly one row
        // depends on it.
        AppTestBase.setStatic(EphoneDBManager.class, "instance", null);
    }

    /** A collected test as a bean, as the app's beans look. */
    public static class CollectedTest {
        public String getTestTitle() {
            return "默写";
        }

        public String getTestStem() {
            return "床前明月光";
        }

        public int getRightTimes() {
            return 1;
        }

        public int getWrongTimes() {
            return 2;
        }
    }

    /**
     * A row given as a map, with no rightTimes or wrongTimes keys.
     */
    private static Map<String, Object> test(String title) {
        Map<String, Object> item = new HashMap<>();
        item.put("testTitle", title);
        item.put("testType", "1");
        return item;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savesListsFindsAndDeletesCollectedTests() {
        CollectionTestDao dao = new CollectionTestDao();
        dao.save(new CollectedTest());
        dao.saveList(Arrays.asList(test("方程"), test("三角")));
        List<Map<String, String>> rows = (List<Map<String, String>>) dao.queryAll();
        assertEquals(3, rows.size());
        Map<String, String> first = rows.get(0);
        // The bean's getters become columns named without "get", so getRightTimes() gives
        // rightTimes. Ints come back as strings (1 becomes "1"), and testType, which the bean has
        // no getter for, comes back null.
        assertEquals(Arrays.asList("默写", "床前明月光", null, "1", "2"), Arrays.asList(first.get("testTitle"),
                first.get("testStem"), first.get("testType"), first.get("rightTimes"), first.get("wrongTimes")));
        // Rows come back in save order, so index 1 is the first map of the saved list.
        Map<String, String> found = (Map<String, String>) dao.find(rows.get(1).get("id"));
        assertEquals("方程", found.get("testTitle"));
        assertEquals("1", found.get("testType"));

        dao.delete(first);
        assertNull(dao.find(first.get("id")));
        assertEquals(2, dao.queryAll().size());
        // both DAOs hand on to the one store
        assertEquals(2, new DownLoadTestDao().queryAll().size());
        // Deletes the two rows still stored, the two maps saved as a list.
        dao.deleteList(new ArrayList<>(rows.subList(1, 3)));
        assertEquals(0, dao.queryAll().size());
    }

    @Test
    public void anUnknownIdAndAnEmptyListChangeNothing() {
        CollectionTestDao dao = new CollectionTestDao();
        dao.save(test("方程"));
        assertNull(dao.find("999"));
        dao.saveList(Collections.emptyList());
        dao.deleteList(Collections.emptyList());
        // An id given as an int that matches no row deletes nothing.
        dao.delete(Collections.singletonMap("id", 999));
        assertEquals(1, dao.queryAll().size());
    }
}
