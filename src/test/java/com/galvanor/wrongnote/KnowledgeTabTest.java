/*
 * Robolectric tests of the knowledge tab on the main activity. They cover loading subjects and
 * points from the test server, the order icon and its stored setting, and the subject panel and
 * how its choice reaches the favourites tab. They also cover how the tab reacts to an unreachable
 * server, a server that never answers, and servers that return error codes. launch builds a fresh
 * activity each call. Tests that relaunch reset FragmentFactory's static fragments field first.
 */
package com.galvanor.wrongnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.util.SparseArray;
import android.widget.ListView;
import android.widget.TextView;
import com.galvanor.wrongnote.fragment.FragmentFactory;
import com.galvanor.wrongnote.activity.WrongNoteActivity;
import com.galvanor.wrongnote.bean.SubjectBean;
import com.galvanor.wrongnote.bean.WrongListBean;
import com.galvanor.wrongnote.util.SpUtils;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class KnowledgeTabTest extends AppTestBase {
    /**
     * Reassigned by each launch; favourites() and every lookup read the latest one.
     */
    private WrongNoteActivity activity;

    private ListView launch() {
        activity = Robolectric.buildActivity(WrongNoteActivity.class).setup().get();
        return (ListView) activity.findViewById(R.id.lv_knowledge);
    }

    /**
     * The names come from the adapter, not visible children, so every item counts, including any
     * off screen.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((WrongListBean.ListEntity) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * This expects a plain colour background on the percent view, and the cast fails on any other
     * drawable.
     */
    private int barColor(ListView list, int row) {
        return ((ColorDrawable) list.getChildAt(row).findViewById(R.id.tv_show_percent).getBackground()).getColor();
    }

    @Test
    public void launchShowsServerSubjectsAndPointsByErrorRate() {
        ListView list = launch();
        waitFor("knowledge points", () -> list.getAdapter() != null && list.getChildCount() == 3);
        // Each row gives three texts: the try-again label, the point name and its error percent.
        assertEquals(Arrays.asList("再试一次", "文言文阅读", "33%", "再试一次", "古诗词默写", "81%", "再试一次", "看图写话", "66%"),
                texts(list));
        // 33% is drawn green, 81% red and 66% yellow.
        assertEquals(activity.getResources().getColor(R.color.text_percent_green), barColor(list, 0));
        assertEquals(activity.getResources().getColor(R.color.text_percent_red), barColor(list, 1));
        assertEquals(activity.getResources().getColor(R.color.text_percent_yellow), barColor(list, 2));
        GridView subjects = (GridView) activity.findViewById(R.id.gv_subjects_list);
        assertEquals(6, subjects.getAdapter().getCount());
        assertEquals("生物", ((SubjectBean.ListEntity) subjects.getAdapter().getItem(5)).getName());
        // The subject list JSON is cached under "subJson".
        assertTrue(SpUtils.getString(activity, "subJson", "").contains("生物"));
    }

    @Test
    public void orderIconSwitchesBetweenErrorRateAndLastErrorTime() throws Exception {
        ListView list = launch();
        waitFor("knowledge points", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        ImageView order = (ImageView) activity.findViewById(R.id.iv_order);
        assertEquals(R.mipmap.icon_order_by_time, shadowOf(order.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("文言文阅读", "古诗词默写", "看图写话"), names(list));
        // The first tap stores order 2, shows the error-rate icon and sorts 81%, 66%, 33%. The
        // next tap returns to order 1.
        click(order);
        assertEquals(2, SpUtils.getInt(activity, "order", 0));
        assertEquals(R.mipmap.icon_order_by_wrong, shadowOf(order.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("古诗词默写", "看图写话", "文言文阅读"), names(list));
        click(order);
        assertEquals(1, SpUtils.getInt(activity, "order", 0));
        assertEquals(R.mipmap.icon_order_by_time, shadowOf(order.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("文言文阅读", "古诗词默写", "看图写话"), names(list));

        // a restart with the error-rate order stored: the icon names it and the first tap switches
        click(order);
        setStatic(FragmentFactory.class, "fragments", new SparseArray<>());
        ListView again = launch();
        waitFor("knowledge points", () -> again.getAdapter() != null && again.getAdapter().getCount() == 3);
        ImageView orderAgain = (ImageView) activity.findViewById(R.id.iv_order);
        assertEquals(R.mipmap.icon_order_by_wrong, shadowOf(orderAgain.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("古诗词默写", "看图写话", "文言文阅读"), names(again));
        click(orderAgain);
        assertEquals(R.mipmap.icon_order_by_time, shadowOf(orderAgain.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("文言文阅读", "古诗词默写", "看图写话"), names(again));
    }

    @Test
    public void choosingASubjectLoadsItsPointsAndTellsTheFavouritesTab() throws Exception {
        launch();
        waitFor("knowledge points", () -> ((ListView) activity.findViewById(R.id.lv_knowledge)).getChildCount() == 3);
        click(activity.findViewById(R.id.tv_tab_collection));
        // Opening the favourites tab once loads subject 1's four favourites before the subject
        // changes.
        waitFor("favourites of subject 1", () -> favourites() != null && favourites().getCount() == 4);
        click(activity.findViewById(R.id.tv_tab_knowledge));

        ListView list = (ListView) activity.findViewById(R.id.lv_knowledge);
        waitFor("knowledge points again", () -> list.getChildCount() == 3);
        View panel = activity.findViewById(R.id.rl_subject);
        ImageView toggle = (ImageView) activity.findViewById(R.id.iv_search_subject);
        click(toggle);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Opening the panel swaps the toggle to the push-up icon.
        assertEquals(R.mipmap.icon_push_up, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        GridView subjects = (GridView) activity.findViewById(R.id.gv_subjects_list);
        waitFor("subject grid", () -> subjects.getChildCount() == 6);
        // Grid position 1 is subject 2. Choosing it stores subjectId 2 and marks that cell
        // selected.
        subjects.performItemClick(subjects.getChildAt(1), 1, 1);
        waitFor("points of subject 2", () -> names(list).contains("一元二次方程"));
        assertEquals(Arrays.asList("一元二次方程", "概率统计", "三角函数"), names(list));
        assertEquals(2, SpUtils.getInt(activity, "subjectId", 0));
        assertTrue(subjects.getChildAt(1).findViewById(R.id.tv_subject).isSelected());
        // Tapping the panel itself closes it and restores the pull-down icon.
        click(panel);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(R.mipmap.icon_pull_down, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        // the favourites tab shows the chosen subject: subject 2 has 6 favourites, 5 on its first page
        click(activity.findViewById(R.id.tv_tab_collection));
        waitFor("favourites of subject 2", () -> favourites() != null && favourites().getCount() == 5);
    }

    /**
     * This returns null while the favourites tab is not shown.
     */
    private android.widget.ListAdapter favourites() {
        ListView favourites = (ListView) activity.findViewById(R.id.lv_knowledge_favorite_test);
        return favourites == null ? null : favourites.getAdapter();
    }

    @Test
    public void networkFailureShowsTheErrorLayoutAndTryAgainReloads() throws Exception {
        // Nothing answers at this address, so the subject request fails.
        SpUtils.putString(RuntimeEnvironment.getApplication(), "serverUrl", "http://127.0.0.1:9");
        ListView list = launch();
        View error = activity.findViewById(R.id.rl_connection_error);
        TextView errorText = (TextView) activity.findViewById(R.id.tv_error_connection);
        waitFor("error layout", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("加载学科失败，请检查网络~", errorText.getText().toString());
        GridView subjects = (GridView) activity.findViewById(R.id.gv_subjects_list);
        assertEquals(5, subjects.getAdapter().getCount());   // the defaults from R.array
        // the server is back: try again loads the subject the grid shows first
        SpUtils.putString(activity, "serverUrl", server.url());
        // Try again reloads subject 1, the first in the default grid.
        click(activity.findViewById(R.id.tv_try_again));
        waitFor("points of subject 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("文言文阅读", "古诗词默写", "看图写话"), names(list));

        SpUtils.putString(activity, "serverUrl", "http://127.0.0.1:9");
        // The failed question request for grid position 2 shows its own error text.
        subjects.performItemClick(null, 2, 2);
        waitFor("error text", () -> errorText.getText().toString().startsWith("加载试题失败"));

        SpUtils.putString(activity, "serverUrl", server.url());
        click(activity.findViewById(R.id.tv_try_again));
        // The retry loads subject 3's two points and hides the error layout.
        waitFor("points of subject 3", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("定语从句", "动词时态"), names(list));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void aTabLeftBeforeItsRequestFailsHandlesTheFailure() throws Exception {
        // a server that holds the requests until the tab is left, then drops them
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // A copy-on-write list lets the accept thread add sockets while the test thread iterates.
        List<Socket> held = new CopyOnWriteArrayList<>();
        // The loop ends when accept throws after the socket is closed.
        new Thread(() -> {
            try {
                while (true) {
                    held.add(silent.accept());
                }
            } catch (IOException closed) {
            }
        }).start();
        SpUtils.putString(RuntimeEnvironment.getApplication(), "serverUrl", "http://127.0.0.1:" + silent.getLocalPort());
        launch();
        View error = activity.findViewById(R.id.rl_connection_error);
        // The tab is left while its requests are held. Closing every socket then makes those
        // requests fail.
        click(activity.findViewById(R.id.tv_tab_collection));
        silent.close();
        for (Socket socket : held) {
            socket.close();
        }
        waitFor("the left tab's failure handled", () -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void serverCodesGiveTheirToastsAndAnEmptyListItsMessage() throws Exception {
        // Student 999 makes the server answer with the login toast.
        SpUtils.putInt(RuntimeEnvironment.getApplication(), "studentId", 999);
        launch();
        waitFor("login toast", () -> "请登录".equals(ShadowToast.getTextOfLatestToast()));
        // the grid keeps the subjects it showed and the panel opens
        click(activity.findViewById(R.id.iv_search_subject));
        GridView shown = (GridView) activity.findViewById(R.id.gv_subjects_list);
        // The grid still shows five subjects.
        waitFor("subject grid", () -> shown.getChildCount() == 5);

        // a stored subject the server no longer has, past the end of its list: code -4
        SpUtils.putInt(activity, "studentId", 139);
        // Index 6 is past the end of the six-subject list, and subject 9 is unknown.
        SpUtils.putInt(activity, "subject_index", 6);
        SpUtils.putInt(activity, "subjectId", 9);
        setStatic(FragmentFactory.class, "fragments", new SparseArray<>());
        ListView list = launch();
        waitFor("no-data toast", () -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));

        // a subject without answers: the empty-list message
        GridView subjects = (GridView) activity.findViewById(R.id.gv_subjects_list);
        // Position 3 with id 4 is a subject without answers. It shows the empty-list text inside
        // the error layout.
        subjects.performItemClick(null, 3, 4);
        TextView errorText = (TextView) activity.findViewById(R.id.tv_error_connection);
        waitFor("empty message", () -> "哦哦~列表为空".equals(errorText.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_connection_error).getVisibility());
    }
}
