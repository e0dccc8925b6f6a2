/*
 * Robolectric tests that drive the favourites tab of the main activity against the test server
 * provided by AppTestBase. They start the activity, wait for the knowledge list, and switch to the
 * tab. From there they tick and delete favourites, page through a subject with more favourites
 * than fit on one page, and favour a question from the detail screen. view and switchTabs read
 * main and rows, so openTab must run before them in each test.
 */
package com.galvanor.wrongnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.galvanor.wrongnote.activity.WrongNoteActivity;
import com.galvanor.wrongnote.activity.WrongNoteDetailActivity;
import com.galvanor.wrongnote.util.SpUtils;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import schoolserver.SchoolServer;

public class FavouritesTabTest extends AppTestBase {
    /**
     * Set by openTab; view looks up every id in this activity.
     */
    WrongNoteActivity main;
    /**
     * The favourites list. switchTabs looks it up again by id after the tabs change, and later
     * steps then use that new lookup.
     */
    ListView rows;

    /** Starts the app and, once the knowledge points are shown, shows the favourites tab. */
    void openTab(int expectedRows) throws Exception {
        main = Robolectric.buildActivity(WrongNoteActivity.class).setup().get();
        ListView points = (ListView) main.findViewById(R.id.lv_knowledge);
        // The test waits for the three knowledge rows of the first subject, so the tab is switched
        // only after the first load.
        waitFor("knowledge points", () -> points.getChildCount() == 3);
        click(main.findViewById(R.id.tv_tab_collection));
        rows = (ListView) main.findViewById(R.id.lv_knowledge_favorite_test);
        // Each favourites row yields six texts: question, point name, the right label and count,
        // and the wrong label and count. With 4 rows, 24 texts means every row is filled, not just
        // created.
        waitFor("favourites", () -> rows.getChildCount() == expectedRows && texts(rows).size() == 6 * expectedRows);
    }

    /** Leaves the favourites tab for the knowledge tab and comes back. */
    void switchTabs(int expectedRows) throws Exception {
        click(view(R.id.tv_tab_knowledge));
        click(view(R.id.tv_tab_collection));
        rows = (ListView) view(R.id.lv_knowledge_favorite_test);
        // Only the row count is awaited here, not the row texts.
        waitFor("favourites again", () -> rows.getChildCount() == expectedRows);
    }

    View view(int id) {
        return main.findViewById(id);
    }

    @Test
    public void showsTheFavouritesOfTheCurrentSubject() throws Exception {
        openTab(4);
        assertNull(view(R.id.lv_knowledge));   // the knowledge tab is not shown
        // The blank in the question is four non-breaking spaces.
        assertEquals(Arrays.asList("默写：床前明月光，\u00a0\u00a0\u00a0\u00a0。", "古诗词默写", "正确", "1", "错误", "2"),
                texts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("解释“温故而知新”中“故”的意思。", "文言文阅读", "正确", "2", "错误", "0"),
                texts(rows.getChildAt(1)));
        // Four favourites fit on one page, so the count reads one page and the next arrow is
        // disabled.
        assertEquals("共1页", ((TextView) view(R.id.tv_page_count)).getText().toString());
        assertFalse(view(R.id.iv_right_next).isEnabled());
    }

    @Test
    public void deletingTickedFavouritesUnfavoursThemOnTheServer() throws Exception {
        openTab(4);
        // editing left by a tab switch comes back as the plain list
        click(view(R.id.btn_edit));
        switchTabs(4);
        assertEquals(View.VISIBLE, view(R.id.btn_edit).getVisibility());
        // In the plain list the tick box is gone and the left icon is back.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.cb_favorite_single).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_favorite_left).getVisibility());

        click(view(R.id.btn_edit));
        // Delete with no row ticked should end in the nothing-chosen toast.
        click(view(R.id.btn_delete));
        waitFor("nothing chosen", () -> "您未选择".equals(ShadowToast.getTextOfLatestToast()));
        // an error page for an answer: its toast, and nothing deleted
        SpUtils.putString(main, "serverUrl", server.url() + "/down");
        // After the error toast, serverUrl is set back so the later deletes reach the real
        // endpoints.
        click(view(R.id.btn_edit));
        click(rows.getChildAt(0).findViewById(R.id.cb_favorite_single));
        click(view(R.id.btn_delete));
        waitFor("error toast", () -> main.getString(R.string.toast_data_error).equals(ShadowToast.getTextOfLatestToast()));
        SpUtils.putString(main, "serverUrl", server.url());

        click(view(R.id.btn_edit));
        // Edit is pressed again after the failed delete, and the test waits until the tick boxes
        // show.
        waitFor("tick boxes", () -> rows.getChildAt(0).findViewById(R.id.cb_favorite_single).getVisibility() == View.VISIBLE);
        click(rows.getChildAt(0).findViewById(R.id.cb_favorite_single));
        click(rows.getChildAt(2).findViewById(R.id.cb_favorite_single));
        rows.invalidateViews();   // a redraw keeps the ticks
        waitFor("redrawn", () -> rows.getChildCount() == 4);
        click(view(R.id.btn_delete));
        waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Rows 0 and 2 are removed. Listing the collection checks the order of the remaining ids
        // for student 139 as well as their content.
        assertEquals(Arrays.asList(108, 110, 201, 202, 203, 205, 206, 207), Arrays.asList(server.favorites(139).toArray()));
        // Two of the four rows are left after the reload, and the edit button returns.
        waitFor("reloaded", () -> rows.getChildCount() == 2);
        assertEquals(View.VISIBLE, view(R.id.btn_edit).getVisibility());

        click(view(R.id.btn_edit));
        // Check-all ticks every row, so 108 and 110 are expected to leave the server's set.
        click(view(R.id.cb_check_all_favorite));
        click(view(R.id.btn_delete));
        waitFor("all deleted", () -> !server.favorites(139).contains(108) && !server.favorites(139).contains(110));
        waitFor("empty list", () -> rows.getChildCount() == 0);
        // An empty list still reports one page.
        assertEquals("共1页", ((TextView) view(R.id.tv_page_count)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pagesOfASubjectWithMoreThanFiveFavourites() throws Exception {
        // the server lists subject 2 first: at first start both tabs show it
        Field field = SchoolServer.class.getDeclaredField("subjects");
        field.setAccessible(true);
        Map<Integer, Object> subjects = (Map<Integer, Object>) field.get(server);
        // Removing key 1 and putting it back sends it to the end of an insertion-ordered map, so
        // subject 2 leads.
        subjects.put(1, subjects.remove(1));
        // Subject 2 has six favourites, so page 1 shows 5 rows and the count is two pages.
        openTab(5);
        EditText page = (EditText) view(R.id.et_current_page);
        assertEquals("共2页", ((TextView) view(R.id.tv_page_count)).getText().toString());
        click(view(R.id.iv_right_next));
        // The last-page toast appears straight after the tap that moves to page 2.
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
        waitFor("page 2", () -> rows.getChildCount() == 1);
        // Page 2 holds 6 - 5 = 1 row, and the field pads the page number to two digits.
        assertEquals("02", page.getText().toString());
        // a tab switch brings the tab back on page 1, and the field says so
        switchTabs(5);
        // The page field is looked up again after the switch.
        page = (EditText) view(R.id.et_current_page);
        assertEquals("01", page.getText().toString());
        click(view(R.id.iv_right_next));
        waitFor("page 2 again", () -> rows.getChildCount() == 1);
        click(view(R.id.iv_left_back));
        assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
        waitFor("page 1", () -> rows.getChildCount() == 5);
        // An empty page field and a page past the count (3 of 2) each give their own toast.
        page.setText("");
        click(view(R.id.tv_change_page));
        assertEquals("请输入页码", ShadowToast.getTextOfLatestToast());
        page.setText("3");
        click(view(R.id.tv_change_page));
        assertEquals("页码超出范围", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQuestionFavouredOnTheDetailScreenShowsHere() throws Exception {
        openTab(4);
        click(view(R.id.tv_tab_knowledge));
        // The detail screen opens from knowledge point 1. Its list shows five wrong questions.
        WrongNoteDetailActivity detail = openFromKnowledgePoint(main, 1);
        ListView wrong = (ListView) detail.findViewById(R.id.lv_knowledge_detail_test);
        waitFor("wrong questions", () -> wrong.getChildCount() == 5);
        // Tapping the left icon of the second question favours it on the server as id 102.
        click(wrong.getChildAt(1).findViewById(R.id.iv_item_left));
        waitFor("favoured", () -> server.favorites(139).contains(102));
        // view still reads main, so this taps the tab on the main activity.
        click(view(R.id.tv_tab_collection));
        rows = (ListView) view(R.id.lv_knowledge_favorite_test);
        waitFor("102 shown", () -> texts(rows).contains("默写：\u00a0\u00a0\u00a0\u00a0，低头思故乡。"));
    }
}
