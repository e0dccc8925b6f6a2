/*
 * Unit tests for the app's helper classes, run under Robolectric with native graphics so bitmaps
 * really encode and decode. They cover the click guard, id joining, text and time helpers, bitmap
 * sampling, network state, HTML text with images, preferences, device and permission helpers,
 * stream reading, logging, and how knowledge-point beans compare under the stored "order" setting.
 * Some tests set private static fields by reflection to fix their starting state.
 */
package com.galvanor.wrongnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.galvanor.wrongnote.bean.CheckedBean;
import com.galvanor.wrongnote.bean.DeleteBean;
import com.galvanor.wrongnote.bean.WrongListBean;
import com.galvanor.wrongnote.bean.WrongListsBean;
import com.galvanor.wrongnote.util.DeviceUtils;
import com.galvanor.wrongnote.util.FunctionUtils;
import com.galvanor.wrongnote.util.LogUtils;
import com.galvanor.wrongnote.util.PermissionUtils;
import com.galvanor.wrongnote.util.SpUtils;
import com.galvanor.wrongnote.util.StreamTools;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rapidClickGuardCountsFromTheLastAcceptedClick() throws Exception {
        Field last = FunctionUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // A time long past makes the first click accepted, and that call records the current time.
        last.set(null, -10_000L);
        assertFalse(FunctionUtils.isRapidClick());
        long accepted = (Long) last.get(null);
        assertTrue(FunctionUtils.isRapidClick());
        assertEquals(accepted, last.get(null));   // a rejected click doesn't restart the window
        // Moving the accepted time back 1,100 ms puts the next click outside the guard's window.
        last.set(null, accepted - 1100);
        assertFalse(FunctionUtils.isRapidClick());
    }

    @Test
    public void joinsIdsWithTrailingCommasOfTickedRowsOnly() {
        // Each id is followed by a comma, and an empty set gives an empty string.
        assertEquals("1,2,", FunctionUtils.joinIds(new LinkedHashSet<>(Arrays.asList(1, 2))));
        assertEquals("", FunctionUtils.joinIds(Collections.emptySet()));
        List<DeleteBean> deletes = new ArrayList<>();
        List<CheckedBean> checks = new ArrayList<>();
        // Delete rows tick ids 1 and 3, and check rows tick only 2. Each join keeps just the
        // ticked ids.
        for (int id = 1; id <= 3; id++) {
            DeleteBean delete = new DeleteBean();
            delete.setId(id);
            delete.setIsCheck(id != 2);
            deletes.add(delete);
            CheckedBean check = new CheckedBean();
            check.setId(id);
            check.setIsCheck(id == 2);
            checks.add(check);
        }
        assertEquals("1,3,", FunctionUtils.joinDeleteIds(deletes));
        assertEquals("2,", FunctionUtils.joinCheckedIds(checks));
        assertEquals("", FunctionUtils.joinCheckedIds(new ArrayList<>()));
    }

    @Test
    public void textRules() {
        // An escaped "&amp;nbsp;" becomes a space. A plain "&nbsp;" is left as it is.
        assertEquals("a b", FunctionUtils.cleanHtml("a&amp;nbsp;b"));
        assertEquals("a&nbsp;b", FunctionUtils.cleanHtml("a&nbsp;b"));
        assertEquals("", FunctionUtils.cleanHtml(""));
        assertEquals("{\"id\":5,\"url\":\"a/b\"}", FunctionUtils.buildIdUrlJson(5, "a/b"));
        TimeZone zone = TimeZone.getDefault();
        // The default zone is fixed to UTC so the formatted strings do not depend on the machine,
        // and the finally block restores it for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("1970-01-01 00:00:00", FunctionUtils.formatTime(0));
            // The value is read as seconds: 2,147,483 s is 24 days, 20 h 31 min 23 s after the
            // epoch.
            assertEquals("1970-01-25 20:31:23", FunctionUtils.formatTime(2147483));   // past int milliseconds
            // Only the leading date and minutes are read, so trailing text is ignored. Another
            // layout gives null.
            assertEquals(FunctionUtils.parseDate("2024-03-05 08:30"), FunctionUtils.parseDate("2024-03-05 08:30 tail"));
            assertEquals(1709627400000L, FunctionUtils.parseDate("2024-03-05 08:30").getTime());
            assertNull(FunctionUtils.parseDate("05.03.2024"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void savesAndDecodesSampledBitmaps() throws Exception {
        File dir = app.getCacheDir();
        // The bitmap is saved under the given directory prefix as a .jpg, and the returned path
        // decodes back at its width of 20.
        String path = FunctionUtils.saveBitmap(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), dir.getPath() + "/");
        assertTrue(path.startsWith(dir.getPath() + "/") && path.endsWith(".jpg"));
        assertEquals(20, BitmapFactory.decodeFile(path).getWidth());
        // Each row is width, height and expected decoded width. For example, 1920x1080 comes back
        // a quarter as wide, 900x1700 half as wide, and 1000x1000 unscaled.
        int[][] sizes = {{1920, 1080, 480}, {1000, 600, 500}, {1000, 1000, 1000}, {900, 1700, 450}};
        for (int[] size : sizes) {
            File file = new File(dir, size[0] + "x" + size[1] + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The file name serves as the failure message.
            assertEquals(file.getName(), size[2], FunctionUtils.decodeSampledBitmap(file.getPath()).getWidth());
        }
    }

    @Test
    public void networkAndWifiState() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network counts as connected but not as wifi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(FunctionUtils.isNetworkConnected(app));
        assertEquals(NetworkInfo.State.CONNECTED, FunctionUtils.getNetworkState(app));
        assertFalse(FunctionUtils.isWifiConnected(app));
        // a wifi network that is not connected still counts as wifi
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertTrue(FunctionUtils.isWifiConnected(app));
        assertFalse(FunctionUtils.isNetworkConnected(app));
        // For the disconnected network the reported state is UNKNOWN rather than DISCONNECTED.
        assertEquals(NetworkInfo.State.UNKNOWN, FunctionUtils.getNetworkState(app));
        // With no active network the wifi check returns false rather than failing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(FunctionUtils.isWifiConnected(app));
    }

    @Test
    public void htmlTextFetchesImagesFromTheServerOrShowsTheErrorImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        // One image URL exists on the server and one does not.
        FunctionUtils.setHtmlText(activity, text, "<p>图&amp;nbsp;<img src=\"" + server.url() + "/img/figure.png\">"
                + "<img src=\"" + server.url() + "/img/missing.png\"></p>");
        waitFor("html text", () -> text.getText().length() > 0);
        // The escaped non-breaking space turns into a plain space.
        assertTrue(text.getText().toString().startsWith("图 "));
        ImageSpan[] images = ((Spanned) text.getText()).getSpans(0, text.getText().length(), ImageSpan.class);
        assertEquals(new Rect(0, 0, 120, 60), images[0].getDrawable().getBounds());   // 80x40 scaled to 60 high
        assertEquals(activity.getResources().getDrawable(R.mipmap.icon_getdrawable_error).getIntrinsicWidth(),
                images[1].getDrawable().getIntrinsicWidth());
        // The missing image is replaced by the error mipmap, with empty bounds.
        assertTrue(images[1].getDrawable().getBounds().isEmpty());
    }

    @Test
    public void settingsAreKeptInTheAppsFile() throws Exception {
        SpUtils.putBoolean(app, "b", true);
        SpUtils.putString(app, "s", "v");
        SpUtils.putInt(app, "i", 7);
        SpUtils.putLong(app, "l", 1L << 40);
        assertTrue(SpUtils.getBoolean(app, "b", false));
        assertEquals("v", SpUtils.getString(app, "s", null));
        assertEquals(7, SpUtils.getInt(app, "i", 0));
        assertEquals(1L << 40, SpUtils.getLong(app, "l", 0));
        // Values land in the "yfkj" private preferences file.
        assertEquals(7, app.getSharedPreferences("yfkj", Context.MODE_PRIVATE).getInt("i", 0));
        // The base class points serverUrl at the test server.
        assertEquals(server.url(), SpUtils.getServerUrl(app));
        setStatic(SpUtils.class, "preferences", null);   // clearing before any other call, as at a new start
        SpUtils.clearAll();
        // Once cleared, the server URL falls back to its built-in default and the stored int is
        // gone.
        assertEquals("https://www.app-server.example:8080", SpUtils.getServerUrl(app));
        assertEquals(0, SpUtils.getInt(app, "i", 0));
    }

    @Test
    public void deviceAndPermissionHelpers() throws Exception {
        assertEquals(Build.FINGERPRINT, DeviceUtils.getBuildFingerprint());
        assertEquals(Build.MODEL, DeviceUtils.getDeviceModel());
        assertTrue(DeviceUtils.SUPPORTED_MODELS.containsAll(Arrays.asList(DeviceUtils.DEFAULT_MODEL, "X80HD(G2N9)")));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertEquals(wifi.getConnectionInfo().getMacAddress(), DeviceUtils.getMacAddress(app));
        // A null context gives a null device id.
        assertNull(DeviceUtils.getDeviceId(null));
        // The device id is read only after both phone-state permissions are granted and the shadow
        // is given an id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PRIVILEGED_PHONE_STATE");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        assertEquals("358240051111110", DeviceUtils.getDeviceId(app));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(PermissionUtils.hasPermission(activity, Manifest.permission.RECORD_AUDIO));
        // The request is checked through the shadow activity's last requested permission and its
        // code 3.
        PermissionUtils.requestPermission(activity, new String[] {Manifest.permission.RECORD_AUDIO}, 3);
        waitFor("permission request", () -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionUtils.hasPermission(activity, Manifest.permission.RECORD_AUDIO));
        assertEquals(Build.VERSION.SDK_INT, PermissionUtils.getSdkVersion());
    }

    @Test
    public void streamsAndLogs() throws Exception {
        boolean[] closed = {false};
        byte[] bytes = new byte[3000];
        Arrays.fill(bytes, (byte) 'a');
        // The close override records whether readToString closes the stream it read.
        String text = StreamTools.readToString(new ByteArrayInputStream(bytes) {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        assertEquals(3000, text.length());
        assertTrue(closed[0]);

        // Both flags must be on for the log calls below to reach the log.
        assertTrue(LogUtils.isDebugLoggable && LogUtils.isVerboseLoggable);
        LogUtils.logDebug("tag", "tagged");
        LogUtils.logDebug("untagged");
        // With a tag, logDebug writes at INFO under that tag. Without one, it uses "YFWrongNote"
        // at DEBUG.
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("tag").get(0).type);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("YFWrongNote").get(0).type);
    }

    @Test
    public void knowledgePointsSortByTheOrderSetting() {
        // Three points: rates 0.301, 0.1, 0.305 and last error times 300, 100, 300.
        String json = "{\"code\":0,\"list\":["
                + "{\"id\":1,\"name\":\"a\",\"kname\":\"a\",\"errorRate\":0.301,\"lastErrorTime\":300},"
                + "{\"id\":2,\"name\":\"b\",\"kname\":\"b\",\"errorRate\":0.1,\"lastErrorTime\":100},"
                + "{\"id\":3,\"name\":\"c\",\"kname\":\"c\",\"errorRate\":0.305,\"lastErrorTime\":300}]}";
        List<WrongListBean.ListEntity> points = JSON.parseObject(json, WrongListBean.class).getList();
        List<WrongListsBean.ListEntity> others = JSON.parseObject(json, WrongListsBean.class).getList();
        // compareTo reads the setting on each call, so changing it changes the outcome without
        // parsing again.
        SpUtils.putInt(app, "order", 1);   // last error time, earliest first; equal times are equal
        // Under order 1, b (100) sorts before a (300), and a and c (both 300) compare equal. The
        // second bean class follows the same rule.
        assertEquals(-1, points.get(1).compareTo(points.get(0)));
        assertEquals(1, points.get(0).compareTo(points.get(1)));
        assertEquals(0, points.get(0).compareTo(points.get(2)));
        assertEquals(0, points.get(2).compareTo(points.get(0)));
        assertEquals(-1, others.get(1).compareTo(others.get(0)));
        assertEquals(1, others.get(0).compareTo(others.get(1)));
        assertEquals(0, others.get(2).compareTo(others.get(0)));
        SpUtils.putInt(app, "order", 2);   // error rate, highest first, less than a point apart too
        // Under order 2 the higher rate comes first. b (0.1) sorts after a, and a (0.301) sorts
        // after c (0.305) though they differ by only 0.004.
        assertEquals(1, points.get(1).compareTo(points.get(0)));
        assertEquals(-1, points.get(0).compareTo(points.get(1)));
        assertEquals(1, points.get(0).compareTo(points.get(2)));
        assertEquals(-1, points.get(2).compareTo(points.get(0)));
        assertEquals(1, others.get(1).compareTo(others.get(0)));
        assertEquals(-1, others.get(0).compareTo(others.get(1)));
        assertEquals(1, others.get(0).compareTo(others.get(2)));
    }
}
