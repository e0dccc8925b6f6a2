/*
 * Draws a bead as a circle or, once morphToOval has run, as an oval in ovalBounds. resetPosition
 * moves it and makes it a circle again at its starting radius, and expandRadius sets the radius
 * relative to that starting radius.
 */
package com.galvanor.wrongnote.progress.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class BeadCircle extends Circle {

    private int baseRadius;
    private RectF ovalBounds;

    private boolean circleShape = true;

    public BeadCircle(int centerX, int centerY, int radius) {
        super(centerX, centerY, radius);
        this.baseRadius = radius;
        // ovalBounds is refreshed only by morphToOval, which uses the radius current at that call.
        ovalBounds = new RectF(centerX - this.radius, centerY - this.radius, centerX + this.radius, centerY + this.radius);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if(circleShape){
            canvas.drawCircle(centerX, centerY, radius, paint);
        }else{
            canvas.drawOval(ovalBounds, paint);
        }
    }

    @Override
    public void expandRadius(int expandLen){
        // Measured from baseRadius, so calls don't add up: base 10, expand 3 then 5 gives 15.
        radius = baseRadius + expandLen;
    }

    public void setCenterY(int centerY){
        this.centerY = centerY;
    }

    public void morphToOval(int lessY){
        if(circleShape)
            circleShape = false;
        // The top edge sits lessY above the center and the other edges one radius out: center
        // (50,50), radius 10, lessY 4 gives (40,46,60,60).
        ovalBounds.set(centerX - this.radius, centerY - lessY, centerX + this.radius, centerY + this.radius);
    }

    public void resetPosition(int centerX, int centerY){
        this.radius = this.baseRadius;
        this.centerX = centerX;
        this.centerY = centerY;
        this.circleShape = true;
    }

}
