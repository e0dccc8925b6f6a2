/*
 * Each test opens knowledge point 1 from the main screen, then works on its wrong questions. It
 * checks the first page's rows, paging by arrows and by typed page, and favouring one row by its
 * star or ticked rows by collect. Rows load over the network and their text arrives later from
 * background threads, so the tests wait on row counts and texts. The test school server's
 * favorites(139) shows what was actually stored.
 */
package com.galvanor.wrongnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.galvanor.wrongnote.activity.WrongNoteActivity;
import com.galvanor.wrongnote.activity.WrongNoteDetailActivity;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WrongQuestionsTest extends AppTestBase {
    WrongNoteActivity main;
    WrongNoteDetailActivity detail;
    ListView rows;

    /** Starts the app and opens a knowledge point's wrong questions. */
    void openFromKnowledgePoint(int point, int expectedRows) throws Exception {
        main = Robolectric.buildActivity(WrongNoteActivity.class).setup().get();
        detail = openFromKnowledgePoint(main, point);
        rows = (ListView) detail.findViewById(R.id.lv_knowledge_detail_test);
        // The wait is for the rows and also for their four texts each (question, knowledge points,
        // label, count), since the text is filled in after the row appears.
        waitFor("wrong questions", () -> rows.getChildCount() == expectedRows && texts(rows).size() == 4 * expectedRows);
    }

    View view(int id) {
        return detail.findViewById(id);
    }

    String rowTitle(int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.tv_detail_topic)).getText().toString();
    }

    /**
     * The star is read as the resource its background was created from, either icon_collect_on or
     * icon_collect_off.
     */
    int star(int row) {
        return shadowOf(rows.getChildAt(row).findViewById(R.id.iv_item_left).getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensTheFirstPageOfAKnowledgePointsWrongQuestions() throws Exception {
        openFromKnowledgePoint(1, 5);
        assertEquals("古诗词默写", ((TextView) view(R.id.tv_note_title)).getText().toString());
        // Page 1 shows 5 rows and page 2 shows 2.
        assertEquals("共2页", ((TextView) view(R.id.tv_page_count)).getText().toString());
        // The question's blank is four non-breaking spaces. A question under two knowledge points
        // lists them joined by " | ".
        assertEquals(Arrays.asList("默写：床前明月光，\u00a0\u00a0\u00a0\u00a0。", "古诗词默写", "错误次数", "2"),
                texts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("《论语》：学而时习之，\u00a0\u00a0\u00a0\u00a0？", "古诗词默写 | 文言文阅读", "错误次数", "1"),
                texts(rows.getChildAt(3)));
        assertEquals(R.mipmap.icon_collect_on, star(0));
        assertEquals(R.mipmap.icon_collect_off, star(1));
        // On the first page, only the forward arrow is enabled.
        assertFalse(view(R.id.iv_left_back).isEnabled());
        assertTrue(view(R.id.iv_right_next).isEnabled());
        click(view(R.id.iv_return));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void pagingByButtonsAndTypedPages() throws Exception {
        openFromKnowledgePoint(1, 5);
        EditText page = (EditText) view(R.id.et_current_page);
        click(view(R.id.iv_right_next));
        // The toast is there at once, before page 2's rows arrive.
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
        waitFor("page 2", () -> rows.getChildCount() == 2 && rowTitle(0).contains("更上一层楼"));
        // The page number is shown with two digits.
        assertEquals("02", page.getText().toString());
        assertFalse(view(R.id.iv_right_next).isEnabled());
        assertTrue(view(R.id.iv_left_back).isEnabled());

        click(view(R.id.iv_left_back));
        assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
        waitFor("page 1", () -> rows.getChildCount() == 5);

        page.setText("");
        click(view(R.id.tv_change_page));
        assertEquals("请输入页码", ShadowToast.getTextOfLatestToast());
        // Only pages 1 and 2 exist, so 3 and 0 are both refused.
        for (String outOfRange : new String[] {"3", "0"}) {
            page.setText(outOfRange);
            click(view(R.id.tv_change_page));
            assertEquals("页码超出范围", ShadowToast.getTextOfLatestToast());
        }
        page.setText("2");
        click(view(R.id.tv_change_page));
        waitFor("typed page 2", () -> rows.getChildCount() == 2 && rowTitle(1).contains("黄鹂"));
    }

    @Test
    public void favouringOneByItsStarAndTickedOnesByCollect() throws Exception {
        openFromKnowledgePoint(1, 5);
        // Rows 0 to 4 are questions 101 to 105; row 4's star is off at first.
        click(rows.getChildAt(4).findViewById(R.id.iv_item_left));
        waitFor("105 favoured", () -> server.favorites(139).contains(105));
        // After the change, the page reloads and row 4's star turns on.
        waitFor("page reloaded", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()) && star(4) == R.mipmap.icon_collect_on);
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.yf.subjectId", broadcast.getAction());
        // A favour also sends a broadcast that carries subject id 1 as subId.
        assertEquals(1, broadcast.getIntExtra("subId", 0));

        click(view(R.id.btn_editor));
        click(view(R.id.btn_collection));
        assertEquals("请选择题目", ShadowToast.getTextOfLatestToast());

        click(view(R.id.btn_editor));
        waitFor("tick boxes", () -> rows.getChildAt(2).findViewById(R.id.cb_check_single).getVisibility() == View.VISIBLE);
        // Rows 2 and 3 are questions 103 and 104.
        click(rows.getChildAt(2).findViewById(R.id.cb_check_single));
        click(rows.getChildAt(3).findViewById(R.id.cb_check_single));
        rows.invalidateViews();   // a redraw keeps the ticks
        waitFor("redrawn", () -> rows.getChildCount() == 5);
        click(view(R.id.btn_collection));   // the last row drawn is a favourite already
        waitFor("103 and 104 favoured", () -> server.favorites(139).containsAll(Arrays.asList(103, 104)));
        // 102 was not ticked, so collect sends only the ticked rows.
        assertFalse(server.favorites(139).contains(102));
        // After a collect, the editor button shows again.
        assertEquals(View.VISIBLE, view(R.id.btn_editor).getVisibility());

        click(view(R.id.btn_editor));
        // Tick-all covers every row of the page, so all five questions are favoured.
        click(view(R.id.cb_check_all));
        click(view(R.id.btn_collection));
        waitFor("the whole page favoured", () -> server.favorites(139).containsAll(new HashSet<>(Arrays.asList(101, 102, 103, 104, 105))));
    }
}
