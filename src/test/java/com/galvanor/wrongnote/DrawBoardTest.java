/*
 * Drives the drawing board with synthetic touch strokes and tool clicks, then decodes the saved
 * image and checks single pixels. Native graphics mode is needed so that strokes really paint
 * pixels and the file decodes. It covers pen colours, the eraser, clear-all, and the back button's
 * three paths: nothing drawn, save and exit, and exit without saving.
 */
package com.galvanor.wrongnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import com.galvanor.wrongnote.activity.DrawBoardActivity;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawBoardTest extends AppTestBase {
    DrawBoardActivity board;

    @Before
    public void openBoard() {
        // isDraw is static and set by drawing, so it would carry over from an earlier test or
        // board.
        DrawBoardActivity.isDraw = false;
        // started as a caller starts it, for a result
        board = Robolectric.buildActivity(DrawBoardActivity.class, new Intent()).setup().get();
        // MyView ignores touches until its bitmap exists, which happens on its first size change.
        waitFor("canvas laid out", () -> canvas().getWidth() > 0);
    }

    View canvas() {
        return ((LinearLayout) board.findViewById(R.id.ll_under)).getChildAt(0);
    }

    /** A finger stroke from (x1, y) to (x2, y). */
    void stroke(float x1, float x2, float y) {
        long now = SystemClock.uptimeMillis();
        canvas().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y, 0));
        // Moves every 10 px; for 20 to 200 that is 19 moves, at 20, 30, ..., 200, each drawing a
        // segment from the previous point.
        for (float x = x1; x <= x2; x += 10) {
            canvas().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        canvas().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x2, y, 0));
    }

    Bitmap savedImage() {
        assertEquals(Activity.RESULT_OK, shadowOf(board).getResultCode());
        String path = shadowOf(board).getResultIntent().getStringExtra("url_key");
        assertTrue(new File(path).isFile());
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void drawsBlackAndRedErasesAndSaves() throws Exception {
        click(board.findViewById(R.id.iv_pen_color_black));
        stroke(20, 200, 40);
        click(board.findViewById(R.id.iv_pen_color_red));
        stroke(20, 200, 100);
        click(board.findViewById(R.id.iv_eraser));
        // Rubs from x 150 to 200 at the black line's height. With width 40 and round caps it
        // clears about x 130 to 220, leaving (100, 40) black and (180, 40) erased.
        stroke(150, 200, 40);
        assertTrue(DrawBoardActivity.isDraw);
        click(board.findViewById(R.id.tv_save_file));
        assertTrue(board.isFinishing());
        Bitmap image = savedImage();
        assertEquals(Color.BLACK, image.getPixel(100, 40));
        assertEquals(Color.RED, image.getPixel(100, 100));
        // Erased pixels are transparent on the board and come out white only because save fills
        // white underneath.
        assertEquals(Color.WHITE, image.getPixel(180, 40));   // rubbed out
        // This point lies between the two thin lines, so nothing touched it.
        assertEquals(Color.WHITE, image.getPixel(100, 70));

        // a new board after the save: nothing drawn, so back cancels without asking
        board = Robolectric.buildActivity(DrawBoardActivity.class, new Intent()).setup().get();
        // Passes only if the save above cleared the static isDraw, since nothing here resets it.
        click(board.findViewById(R.id.iv_back));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(board.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(board).getResultCode());
    }

    @Test
    public void clearAllStartsAFreshCanvas() throws Exception {
        stroke(20, 200, 40);
        View old = canvas();
        click(board.findViewById(R.id.iv_clear_all));
        assertTrue(canvas() != old);
        // The new view has no bitmap until it is laid out, and it ignores strokes until then.
        waitFor("new canvas laid out", () -> canvas().getWidth() > 0);
        click(board.findViewById(R.id.tv_save_file));
        // The earlier stroke went to the old view, so the new canvas saves blank.
        assertEquals(Color.WHITE, savedImage().getPixel(100, 40));
    }

    @Test
    public void backAsksFirstOnlyWhenSomethingUnsavedWasDrawn() throws Exception {
        click(board.findViewById(R.id.iv_back));
        assertTrue(board.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(board).getResultCode());

        // Starts a new board and resets isDraw, as before each test.
        openBoard();
        stroke(20, 200, 40);
        click(board.findViewById(R.id.iv_back));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("尚未保存，是否退出？", shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));   // save and exit
        assertEquals(Color.BLACK, savedImage().getPixel(100, 40));

        openBoard();
        stroke(20, 200, 40);
        click(board.findViewById(R.id.iv_back));
        // Exiting without saving gives a cancelled result, like the back press with nothing drawn.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));   // exit
        assertTrue(board.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(board).getResultCode());
    }
}
