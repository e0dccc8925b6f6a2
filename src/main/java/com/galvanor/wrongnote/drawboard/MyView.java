/*
 * Draws finger strokes into an offscreen bitmap, made once the view first has a size, and repaints
 * the view from that bitmap. Each move or lift draws a straight segment from the last touch point
 * with the current tool, so a stroke is a chain of short lines. save composites the bitmap over
 * white and writes the result to a file.
 */
package com.galvanor.wrongnote.drawboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.galvanor.wrongnote.activity.DrawBoardActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The drawing board: the finger draws with the pen (tool 3) in black (colour 0) or red (colour 2),
 * or rubs out with the eraser (tool 10); save writes what was drawn to an image file.
 */
public class MyView extends View {
    public static final int TOOL_PEN = 3;
    public static final int TOOL_ERASER = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Made once, on the first non-zero size; a later size change keeps this bitmap, so it stays
     * the size of the first layout.
     */
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private int tool = TOOL_PEN;
    private int color = Color.BLACK;
    private float lastX;
    private float lastY;

    public MyView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setDrawTool(int tool) {
        this.tool = tool;
    }

    public void setColorTool(int colorTool) {
        color = colorTool == 2 ? Color.RED : Color.BLACK;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap == null && w > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmapCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            // A down only records the start point below, so the first move draws from the point
            // where the finger landed.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (tool == TOOL_ERASER) {
                    // CLEAR makes the covered pixels transparent instead of painting a colour;
                    // width 40, against the pen's 6, gives a wide rubber.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    paint.setStrokeWidth(40);
                } else {
                    paint.setXfermode(null);
                    paint.setColor(color);
                    paint.setStrokeWidth(6);
                }
                bitmapCanvas.drawLine(lastX, lastY, x, y, paint);
                // A static flag on the activity, set on every drawn segment, eraser segments
                // included.
                DrawBoardActivity.isDraw = true;
                invalidate();
                break;
            default:
                return false;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    /**
     * Writes the drawing to name.png (type 0) or name.jpg on external storage; returns its path.
     */
    public String save(String name, int type) {
        File file = new File(Environment.getExternalStorageDirectory(), name + (type == 0 ? ".png" : ".jpg"));
        // createBitmap rejects a zero width or height, so a view that was never measured still
        // yields a 1 by 1 image.
        Bitmap out = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The white fill lies under the drawing, so erased, transparent pixels come out white in
        // both formats.
        canvas.drawColor(Color.WHITE);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        try {
            FileOutputStream stream = new FileOutputStream(file);
            out.compress(type == 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
        } catch (IOException e) {
            // A write failure is only printed; the path is still returned.
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
