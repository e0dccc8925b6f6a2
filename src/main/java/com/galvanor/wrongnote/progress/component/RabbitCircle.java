/*
 * Draws a circle rotated about a pivot only while its state is STATE_ROTATE or STATE_SHAKE; with
 * STATE_IDLE or any other value, draw paints nothing.
 */
package com.galvanor.wrongnote.progress.component;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class RabbitCircle extends Circle {

    public static final int STATE_IDLE = 0x01;
    public static final int STATE_ROTATE = 0x02;
    public static final int STATE_SHAKE = 0x03;

    private int state = STATE_IDLE;

    private int jitterRange = 4;//抖动范围
    /**
     * 9 slots, so nextInt returns 0 to 8, and subtracting jitterRange gives an offset from -4 to 4
     * units.
     */
    private int jitterSpan = 2 * jitterRange + 1;//抖动跨度
    private int offsetX;
    private int offsetY;

    private Random random = new Random();

    public RabbitCircle(int centerX, int centerY, int radius, int angle) {
        super(centerX, centerY, radius, angle);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int pivotX, int pivotY) {

        if(state == STATE_ROTATE){//旋转状态
            // save and restore keep the rotation from affecting later drawing on the same canvas.
            canvas.save();
            canvas.rotate(angle, pivotX, pivotY);
            paint.setColor(color);
            canvas.drawCircle(centerX, centerY, radius, paint);
            canvas.restore();
        }else if(state == STATE_SHAKE) {//抖动状态，圆心随机偏移
            // New offsets are drawn on every call, so the circle trembles from frame to frame;
            // each offset applies only to the draw that produced it.
            offsetX = random.nextInt(jitterSpan) - jitterRange;
            offsetY = random.nextInt(jitterSpan) - jitterRange;
            canvas.save();
            canvas.rotate(angle, pivotX, pivotY);
            paint.setColor(color);
            canvas.drawCircle(centerX + offsetX, centerY + offsetY, radius, paint);
            canvas.restore();
        }

    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

}
