/*
 * Drives RecordDialogActivity through the permission dialog, recording, stopping, playing,
 * re-recording and returning to its caller. After recording begins, the activity's own Timer is
 * cancelled and its TimerTask is run by hand. Each tick() is then exactly one countdown second,
 * and the text posted to the main looper is let through. The recording's path is read from the
 * settings under class_voice, and the player from AudioRecord's static field.
 */
package com.galvanor.wrongnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import com.galvanor.wrongnote.activity.RecordDialogActivity;
import com.galvanor.wrongnote.util.AudioRecord;
import com.galvanor.wrongnote.util.SpUtils;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class VoiceAnswerTest extends AppTestBase {
    /**
     * Replaced by each start call, so one test can run several recorders in turn.
     */
    RecordDialogActivity recorder;

    /** Starts the recorder as a caller does, for a result; the countdown's own timer is stopped. */
    void start(boolean granted) throws Exception {
        // The grant is made before the activity is built, so it finds the permission already held
        // when created.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        recorder = Robolectric.buildActivity(RecordDialogActivity.class, new Intent()).setup().get();
        // The timer exists only once recording has begun; with the permission refused, that waits
        // for a grant.
        if (granted) {
            ((Timer) field("timer")).cancel();
        }
    }

    /**
     * Reads a private field of the current recorder by reflection.
     */
    Object field(String name) throws Exception {
        Field field = RecordDialogActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(recorder);
    }

    /** One second of the countdown. */
    String tick() throws Exception {
        ((TimerTask) field("task")).run();
        // An always-true condition still idles the main looper once, which lets the task's posted
        // text reach the TextView.
        waitFor("tick", () -> true);
        return ((TextView) recorder.findViewById(R.id.tv_show_time)).getText().toString();
    }

    View view(int id) {
        return recorder.findViewById(id);
    }

    @Test
    public void recordStopPlayAndOkReturnThePath() throws Exception {
        start(true);
        // Starting a recording stores its file path under class_voice.
        String path = SpUtils.getString(recorder, "class_voice", "");
        assertTrue(path.endsWith(".amr"));
        // The first second shows 01:29.
        assertEquals("01:29", tick());
        click(view(R.id.btn_voice));   // stop
        // Stopping swaps the record button for play and re-record.
        assertEquals(View.VISIBLE, view(R.id.btn_play_voice).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_re_voice).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_voice).getVisibility());
        // The shadow player needs media info registered for the data source before it will play
        // it; here that is 3000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(view(R.id.btn_play_voice));
        // The player is static, so it is read with get(null).
        Field player = AudioRecord.class.getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(null)).isPlaying());
        assertEquals(DataSource.toDataSource(path), shadowOf((MediaPlayer) player.get(null)).getDataSource());
        click(view(R.id.btn_ok));
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertEquals(path, shadowOf(recorder).getResultIntent().getStringExtra("url_key"));
    }

    @Test
    public void countdownTextTurnsRedAtTenAndReRecordStartsAgain() throws Exception {
        start(true);
        TextView time = (TextView) view(R.id.tv_show_time);
        String first = SpUtils.getString(recorder, "class_voice", "");
        // These 30 ticks and the asserted one make 31, and 90 − 31 gives 00:59.
        for (int i = 89; i > 59; i--) {
            tick();
        }
        assertEquals("00:59", tick());
        // 48 more ticks reach 00:11, still black. The 80th tick shows 00:10, and the text turns
        // red.
        for (int i = 58; i > 10; i--) {
            tick();
        }
        assertEquals(Color.BLACK, time.getCurrentTextColor());
        assertEquals("00:10", tick());
        assertEquals(Color.RED, time.getCurrentTextColor());
        click(view(R.id.btn_voice));
        // Re-recording starts a new timer, which is cancelled like the first.
        click(view(R.id.btn_re_voice));
        ((Timer) field("timer")).cancel();
        // The new recording gets a new path, the colour goes back to black, and the countdown
        // restarts.
        assertNotEquals(first, SpUtils.getString(recorder, "class_voice", ""));
        assertEquals(Color.BLACK, time.getCurrentTextColor());
        assertEquals("01:29", tick());
        assertEquals(View.VISIBLE, view(R.id.btn_voice).getVisibility());

        // a countdown that runs out stops the recording once: playing it is not stopped a second later
        click(view(R.id.btn_voice));
        // This time the re-record timer is left running, so its next real run finds recLen at 0
        // and stops the recording.
        click(view(R.id.btn_re_voice));
        Field left = RecordDialogActivity.class.getDeclaredField("recLen");
        left.setAccessible(true);
        left.set(recorder, 0);
        waitFor("countdown run out", () -> view(R.id.btn_play_voice).getVisibility() == View.VISIBLE);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SpUtils.getString(recorder, "class_voice", "")),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        click(view(R.id.btn_play_voice));
        // A second and a half is longer than one countdown second, so a second stop would already
        // have hit playback.
        long later = System.nanoTime() + 1_500_000_000L;
        waitFor("a second and a half", () -> System.nanoTime() > later);
        Field player = AudioRecord.class.getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(null)).isPlaying());
    }

    @Test
    public void permissionDialogAndCancel() throws Exception {
        start(false);
        // Without the permission, the activity first explains why with a dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("录制语音答案需要使用麦克风，请允许录音权限。", shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));   // refuse
        assertTrue(recorder.isFinishing());

        start(false);
        // Here the negative button agrees, and the activity asks for the permission with request
        // code 4.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));   // agree
        waitFor("permission request", () -> shadowOf(recorder).getLastRequestedPermission() != null);
        assertEquals(4, shadowOf(recorder).getLastRequestedPermission().requestCode);
        // A denied answer finishes the activity.
        recorder.onRequestPermissionsResult(4, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(recorder.isFinishing());

        // recording starts once the permission is granted
        start(false);
        // Nothing is stored under class_voice before the grant, so no recording has started.
        assertEquals("", SpUtils.getString(recorder, "class_voice", ""));
        // A granted answer starts recording and its timer, which is cancelled as in start.
        recorder.onRequestPermissionsResult(4, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        ((Timer) field("timer")).cancel();
        assertTrue(SpUtils.getString(recorder, "class_voice", "").endsWith(".amr"));
        assertFalse(recorder.isFinishing());
        click(view(R.id.btn_cancel));
        assertTrue(recorder.isFinishing());
        // Cancel finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
    }
}
