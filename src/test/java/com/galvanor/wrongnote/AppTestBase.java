package com.galvanor.wrongnote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.galvanor.wrongnote.activity.WrongNoteActivity;
import com.galvanor.wrongnote.activity.WrongNoteDetailActivity;
import com.galvanor.wrongnote.fragment.FragmentFactory;
import com.galvanor.wrongnote.util.FunctionUtils;
import com.galvanor.wrongnote.util.SpUtils;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import schoolserver.SchoolServer;

/**
 * Starts the school server stand-in for each test and points the app's serverUrl at it; a tall
 * screen, so that a page of questions shows whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public abstract class AppTestBase {
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // the app keeps these in statics, which outlive one test's application
        setStatic(SpUtils.class, "preferences", null);
        setStatic(FragmentFactory.class, "fragments", new SparseArray<>());
        server = SchoolServer.start(0);
        SpUtils.putString(RuntimeEnvironment.getApplication(), "serverUrl", server.url());
    }

    @After
    public void stopServer() throws Exception {
        // the rows' html threads post their text to the main looper: let it land in this test
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(FunctionUtils.class.getName())) {
                    thread.join(10_000);
                    break;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper (and its frames) until the condition holds; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** A click as a user makes it, past the app's one-second rapid-click guard. */
    protected static void click(View view) throws Exception {
        setStatic(FunctionUtils.class, "lastClickTime", -10_000L);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Opens the wrong questions of a knowledge point as the pupil does: a tap on its row. */
    protected static WrongNoteDetailActivity openFromKnowledgePoint(WrongNoteActivity main, int point) throws Exception {
        ListView points = (ListView) main.findViewById(R.id.lv_knowledge);
        waitFor("knowledge points", () -> points.getChildCount() == 3);
        click(points.getChildAt(point).findViewById(R.id.rl_knowledge_item_test));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(WrongNoteDetailActivity.class, intent).setup().get();
    }

    /** The texts of the shown TextViews under the view, in order, trimmed. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
