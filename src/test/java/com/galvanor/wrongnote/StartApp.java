package com.galvanor.wrongnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.galvanor.wrongnote.util.SpUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import schoolserver.SchoolServer;

/**
 * Starts the app under Robolectric, the host that stands in for the phone: the school server
 * stand-in on 127.0.0.1 (-Dport=..., else a free port), then the manifest's launcher activity
 * (or -Dactivity=<class>); prints what the screen shows and writes target/screenshots/*.png.
 * Not part of the test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        SchoolServer server = SchoolServer.start(Integer.getInteger("port", 0));
        try {
            Application app = RuntimeEnvironment.getApplication();
            SpUtils.putString(app, "serverUrl", server.url());
            String name = System.getProperty("activity");
            if (name == null) {
                Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
                name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
            }
            System.out.println("server stand-in: " + server.url());
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name)).setup().get();
            show(activity, "start");
            View subjects = activity.findViewById(R.id.iv_search_subject);
            if (subjects != null) {   // the main screen: open the subject panel, as the pupil does
                subjects.performClick();
                show(activity, "start-subjects");
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the requests finish, prints the screen's texts and writes its screenshot. */
    private static void show(Activity activity, String name) throws Exception {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ") ==");
        for (String text : AppTestBase.texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots", name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
