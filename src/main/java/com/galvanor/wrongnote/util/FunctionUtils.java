/*
 * Static helpers used across the app: click debouncing, network and storage checks, image saving,
 * downloading and downscaling, HTML rendering into a TextView, time formatting and comma-joined id
 * lists. setHtmlText ties several of them together: it cleans the HTML with cleanHtml, fetches
 * images through downloadDrawable on a worker thread and hands the result to the UI thread. The
 * static fields lastClickTime, lastHtml and toast are shared by all callers, while the activity
 * list belongs to each instance.
 */
package com.galvanor.wrongnote.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Html;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvanor.wrongnote.R;
import com.galvanor.wrongnote.bean.CheckedBean;
import com.galvanor.wrongnote.bean.DeleteBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FunctionUtils {
    private static long lastClickTime;

    /* 防止按钮多次点击 */
    public static synchronized boolean isRapidClick() {
        // Only an accepted click moves lastClickTime: clicks at 0, 600 and 1100 ms give false,
        // true, false, since 1100 is at least 1000 after 0.
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    // 关闭程序
    private LinkedList<Activity> activities = new LinkedList<Activity>();

    /**
     * Each activity is kept once, in the order added, in this instance's own list rather than a
     * shared one.
     */
    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * 关闭程序
     */
    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // After every tracked activity is finished, System.exit(0) ends the whole process at once.
        System.exit(0);
    }

    /**
     * 获得当前进程的名字
     *
     * @param context 上下文对象
     * @return 进程名
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Finds this process by pid in the running list and gives null if it is not listed.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * 获取SD卡状态
     *
     * @return SD卡是否可用
     */
    public static boolean isSdCardMounted() {
        String sDStateString = Environment.getExternalStorageState();
        return sDStateString.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 保存bitmap图片
     *
     * @param photoPath 图片的路径
     * @return 保存后的文件路径
     */
    public static String saveBitmap(Bitmap bitmap, String photoPath) {
        // The file name is photoPath plus the time cast to int plus .jpg, so photoPath must end
        // with a separator to land inside that folder; the int cast keeps only the low 32 bits and
        // can turn negative.
        String iconPath = photoPath + (int) System.currentTimeMillis() + ".jpg";
        try {
            File file = new File(iconPath);
            file.createNewFile();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 100. A failed write gives null instead of the path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(b);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            return null;
        }
        return iconPath;
    }

    /**
     * @param context 上下文对象
     * @return 当前是否已连接网络
     **/
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // True only when there is an active network that reports connected and whose state is
            // CONNECTED.
            if (ni != null && ni.isConnected()) {
                return ni.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return false;
    }

    public static NetworkInfo.State getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // A missing or unconnected network reports UNKNOWN, not DISCONNECTED.
            if (ni != null && ni.isConnected()) {
                return ni.getState();
            }
        }
        return NetworkInfo.State.UNKNOWN;
    }

    /**
     * 判断当前是否是wifi网络
     *
     * @param ctx 上下文对象
     * @return 是否为wifi网络
     */
    public static boolean isWifiConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // Checks only the type of the active network, not whether it is connected.
            return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    private static String lastHtml;

    public static boolean isDebugEnabled() {
        return false;
    }

    public static String buildIdUrlJson(int id, String url) {
        StringBuilder strBuilder = new StringBuilder();
        // url goes in as is, so it must hold no quote or backslash for the result to stay valid
        // JSON: id 5 and url img/a.png give {"id":5,"url":"img/a.png"}.
        strBuilder.append("{").append("\"id\":").append(id).append(",")
                .append("\"url\":\"").append(url).append("\"}");
        return strBuilder.toString();
    }

    /**
     * 扩大点击区域
     *
     * @param view   要扩大点击区域的控件
     * @param top    上方扩大的距离
     * @param bottom 下方扩大的距离
     * @param left   左侧扩大的距离
     * @param right  右侧扩大的距离
     */
    public static void expandClickArea(final View view, final int top,
                                       final int bottom, final int left, final int right) {
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                // Posting to the parent runs this after layout, when getHitRect returns real
                // bounds in the parent's coordinates.
                Rect rect = new Rect();
                view.setEnabled(true);
                view.getHitRect(rect);
                // Top and left grow by subtracting, bottom and right by adding: hit rect
                // (10,10,50,50) with 5 on each side becomes (5,5,55,55).
                rect.top -= top;// 增大具体的点击区域
                rect.bottom += bottom;
                rect.left -= left;
                rect.right += right;
                // The parent holds a single TouchDelegate, so expanding a second child of the same
                // parent replaces the first child's delegate.
                TouchDelegate delegate = new TouchDelegate(rect, view);
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(delegate);
                }
            }
        });
    }

    private static Toast toast = null;

    public static void showToast(Context context, String show_text) {
        // One Toast is created with the first context and reused, so a new message replaces the
        // text on show instead of queuing another toast.
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(show_text);
        toast.show();
    }

    public static String formatTime(int createTime) {
        // Converts seconds to milliseconds, formatted in the default time zone; the 1000L keeps
        // the product a long, since an int times 1000 overflows for any input above 2,147,483.
        Date date = new Date(createTime * 1000L);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static Date parseDate(String dateStr) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The pattern has no seconds, unlike formatTime's, and text that doesn't match gives null
        // instead of an exception.
        return sdf.parse(dateStr, pos);
    }

    public static String joinIds(Set<Integer> ids) {
        String str = "";
        Iterator<Integer> iterator = ids.iterator();
        while (iterator.hasNext()) {
            // Every id is followed by a comma, so {3, 7} gives "3,7," and an empty set gives an
            // empty string; the order follows the set's iterator.
            str += iterator.next() + ",";
        }
        return str;
    }

    public static String joinDeleteIds(List<DeleteBean> list) {
        String str = "";
        for (DeleteBean deleteBean : list) {
            // Only checked items are joined, each with a trailing comma as in joinIds.
            if (deleteBean.isCheck()) {
                str = str + deleteBean.getId() + ",";
            }
        }
        return str;
    }

    public static String joinCheckedIds(List<CheckedBean> list) {
        String str = "";
        // The guard keeps the debug log from reading the first item of an empty list.
        if (!list.isEmpty()) {
            LogUtils.logDebug("awj", "list=" + list.get(0).getId());
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isCheck())
                str = str + list.get(i).getId() + ",";
        }
        LogUtils.logDebug("awj", "str=" + str);
        return str;
    }

    /**
     * Synchronized because lastHtml is a static field shared by all callers.
     */
    public static synchronized String cleanHtml(String html) {
        // Turns the double-escaped &amp;nbsp; into a space; lastHtml keeps the last result.
        if (html.length() != 0 && html.contains("&amp;nbsp;")) {
            lastHtml = html.replace("&amp;nbsp;", " ");
        } else {
            lastHtml = html;
        }
        return lastHtml;
    }

    public static void setHtmlText(final Activity activity,
                                   final TextView textView, final String html) {

        // The work runs on a new thread because Html.fromHtml calls the getter for each image, and
        // each call downloads over the network before returning.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Html.ImageGetter getter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        LogUtils.logDebug(DRAWABLE_LOG_TAG, "source====" + source);
                        Drawable drawable = downloadDrawable(source);
                        LogUtils.logDebug(DRAWABLE_LOG_TAG, "Drawable===="
                                + downloadDrawable(source));
                        LogUtils.logDebug(DRAWABLE_LOG_TAG, "drawable====" + drawable);
                        // A failed download is replaced by the app's error icon.
                        if (drawable == null) {
                            drawable = activity.getResources().getDrawable(
                                    R.mipmap.icon_getdrawable_error);
                            LogUtils.logDebug(DRAWABLE_LOG_TAG, "drawable===is_null===");
                        } else {
                            LogUtils.logDebug(DRAWABLE_LOG_TAG,
                                    "w==getMinimumWidth==" + drawable.getMinimumWidth());
                            LogUtils.logDebug(DRAWABLE_LOG_TAG,
                                    "h==getMinimumHeight==" + drawable.getMinimumHeight());

                            LogUtils.logDebug(DRAWABLE_LOG_TAG,
                                    "w==getMinimumWidth==" + drawable.getMinimumWidth());
                            LogUtils.logDebug(DRAWABLE_LOG_TAG,
                                    "h==getMinimumHeight==" + drawable.getMinimumHeight());

                            // Width over height keeps the aspect ratio while the height is fixed
                            // at 60: a 200x100 image gives w_h 2.0 and bounds (0,0,120,60).
                            float w_h = (float) drawable.getIntrinsicWidth()
                                    / drawable.getIntrinsicHeight();
                            LogUtils.logDebug(DRAWABLE_LOG_TAG, "h====11==" + w_h);
                            LogUtils.logDebug(DRAWABLE_LOG_TAG, "h====22==" + (int) (80 / w_h));
                            LogUtils.logDebug(DRAWABLE_LOG_TAG, "h====33==" + (80f / w_h));
                            drawable.setBounds(0, 0, (int) (60f * w_h), 60);

                        }
                        return drawable;
                    }
                };
                final CharSequence sequence = Html.fromHtml(cleanHtml(html),
                        getter, null);
                // The TextView is changed on the UI thread, since views may only be changed there.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        textView.setText(sequence);
                    }
                });
            }
        }).start();
    }

    private final static String DRAWABLE_LOG_TAG = "drawable";

    public static Drawable downloadDrawable(String urlString) {
        HttpURLConnection urlConnection = null;
        URL url;
        try {
            // A malformed URL leaves url null, so nothing is opened and null is returned.
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            url = null;
        }
        Drawable drawable = null;
        try {
            if (url != null) {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            if (urlConnection != null) {
                urlConnection.setDoInput(true);
                urlConnection.connect();
                InputStream is = urlConnection.getInputStream();
                LogUtils.logDebug(DRAWABLE_LOG_TAG, "读取图片的流===" + is);
                // createFromStream yields null for data it can't decode, which setHtmlText turns
                // into the error icon.
                drawable = Drawable.createFromStream(is, null);
                is.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.logDebug(DRAWABLE_LOG_TAG, "获取网络出错啦~");
        } finally {
            if (urlConnection != null) {
                // The connection is closed whether or not the read failed.
                urlConnection.disconnect();
            }
        }

        return drawable;
    }

    /**
     * 解码经过缩放的位图
     *
     * @param photoPath 原始文件路径
     * @return Bitmap
     */
    public static Bitmap decodeSampledBitmap(String photoPath) {
        int w = 480;// 压缩
        int h = 800;

        // 首先不加载图片,仅获取图片尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();
        /**
         * 最关键在此，把options.inJustDecodeBounds = true;
         * 这里再decodeFile()，返回的bitmap为空 但此时调用options.outHeight时，已经包含了图片的高了
         */
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(photoPath, options);
        // 得到到的图片尺寸
        int width = options.outWidth;
        int height = options.outHeight;
        // 压缩图片所用的宽和高的比例
        int inSampleSize = 1;
        // Landscape images are scaled by width against 480 and portrait ones by height against
        // 800: 1920x1080 gives 1920/480 = 4, and 1080x2400 gives 3. Square images and those
        // already within the limit keep 1.
        if (width > height && width > w) {
            inSampleSize = (int) (options.outWidth / (float) w);
        } else if (width < height && height > h) {
            inSampleSize = (int) (options.outHeight / (float) h);
        }
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        options.inSampleSize = inSampleSize;

        // 计算好压缩比例后，这次可以去加载原图了
        options.inJustDecodeBounds = false;
        // The second pass decodes pixels at the chosen sample size; a file that can't be decoded
        // gives null.
        return BitmapFactory.decodeFile(photoPath, options);
    }

}
