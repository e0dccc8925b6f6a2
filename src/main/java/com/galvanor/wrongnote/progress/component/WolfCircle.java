/*
 * A circle that always draws in its own color, rotated by its angle about the given pivot, with a
 * radius set relative to the radius it was built with.
 */
package com.galvanor.wrongnote.progress.component;

import android.graphics.Canvas;
import android.graphics.Paint;

public class WolfCircle extends Circle {

    private int tick = 0;
    private int baseRadius;

    public WolfCircle() {
    }

    public WolfCircle(int centerX, int centerY, int radius) {
        super(centerX, centerY, radius);
        this.baseRadius = radius;
    }

    public WolfCircle(int centerX, int centerY, int radius, int angle) {
        super(centerX, centerY, radius, angle);
        this.baseRadius = radius;
    }

    public WolfCircle(int centerX, int centerY, int radius, int angle, int color) {
        super(centerX, centerY, radius, angle, color);
        this.baseRadius = radius;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int pivotX, int pivotY) {
        canvas.save();
        canvas.rotate(angle, pivotX, pivotY);
        paint.setColor(color);
        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.restore();
    }

    public void setAngle(int angle) {
        // Angles of 360 or more snap to 0 rather than wrapping, so 365 becomes 0, not 5; negative
        // angles are kept.
        if (angle < 360) {
            this.angle = angle;
        } else {
            this.angle = 0;
        }
    }

    public void setTick(int tick) {
        // Kept in 0 to 58 for non-negative input, so 60 becomes 1.
        this.tick = tick % 59;
    }

    @Override
    public void shrinkRadius(int shrankLen) {
        // Measured from baseRadius, so calls don't add up: base 20, shrink 3 then 5 gives 15.
        this.radius = baseRadius - shrankLen;
    }

    @Override
    public void expandRadius(int expandLen) {
        this.radius = baseRadius + expandLen;
    }

    public int getBaseRadius() {
        return baseRadius;
    }
}
