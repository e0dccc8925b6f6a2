/*
 * Checks the test page that opens from a knowledge point's retry button (type 0 with kid) and from
 * a tapped favourite (type 1 with qid). The started intent builds the web view activity. The
 * shadow web view only records the URL and headers it was asked to load, so the test fetches that
 * URL itself from the test school server to see the page the pupil would get.
 */
package com.galvanor.wrongnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import com.galvanor.wrongnote.activity.ShowTestWebViewActivity;
import com.galvanor.wrongnote.activity.WrongNoteActivity;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TestPageTest extends AppTestBase {

    /** Opens the web view with the intent the app started and returns the page it loaded. */
    private String openPage(WrongNoteActivity main, String expectedQuery) throws Exception {
        // Each call pops the next started intent, so one openPage consumes one launch.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ShowTestWebViewActivity page = Robolectric.buildActivity(ShowTestWebViewActivity.class, intent).setup().get();
        // The activity sets the WebView itself as its content view, so it is the only child of the
        // content frame.
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        String url = shadowOf(web).getLastLoadedUrl();
        // The query keeps the activity's order: type, then kid or qid, then studentId and
        // subjectId.
        assertEquals(server.url() + "/api/student/test/showTest?" + expectedQuery, url);
        assertEquals("", shadowOf(web).getLastAdditionalHttpHeaders().get("token"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes the Scanner return the whole body as one token.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void opensAKnowledgePointsTestAndAFavouriteQuestion() throws Exception {
        WrongNoteActivity main = Robolectric.buildActivity(WrongNoteActivity.class).setup().get();
        ListView points = (ListView) main.findViewById(R.id.lv_knowledge);
        waitFor("knowledge points", () -> points.getChildCount() == 3);
        click(points.getChildAt(2).findViewById(R.id.btn_try_again));   // 看图写话, kid 13
        String html = openPage(main, "type=0&kid=13&studentId=139&subjectId=1");
        assertTrue(html.contains("看图写话") && html.contains("两个黄鹂鸣翠柳") && html.contains(server.url() + "/img/figure.png"));
        // That line is a question of another knowledge point, so its absence shows the page is
        // limited to kid 13.
        assertFalse(html.contains("床前明月光"));

        click(main.findViewById(R.id.tv_tab_collection));
        ListView favourites = (ListView) main.findViewById(R.id.lv_knowledge_favorite_test);
        waitFor("favourites", () -> favourites.getChildCount() == 4);
        // The favourites list holds 4 rows; position 1 is question 108.
        favourites.performItemClick(favourites.getChildAt(1), 1, 1);   // question 108
        html = openPage(main, "type=1&qid=108&studentId=139&subjectId=1");
        assertTrue(html.contains("温故而知新"));
        assertFalse(html.contains("床前明月光"));
    }
}
