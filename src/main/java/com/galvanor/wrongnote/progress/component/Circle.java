/*
 * Abstract base for the progress shapes, holding the center, radius, rotation angle and color that
 * subclasses read and change directly. The constructors chain down to the five-argument one,
 * filling in angle 0 and black, while the no-argument one leaves every field at 0. draw,
 * expandRadius and shrinkRadius do nothing here, so a subclass that skips an override draws or
 * resizes nothing through it.
 */
package com.galvanor.wrongnote.progress.component;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public abstract class Circle {

    public Circle(){}

    public Circle(int centerX, int centerY, int radius){
        this(centerX, centerY, radius, 0);
    }

    public Circle(int centerX, int centerY, int radius, int angle){
        this(centerX, centerY, radius, angle, DEFAULT_COLOR);
    }

    public Circle(int centerX, int centerY, int radius, int angle, int color){
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.color = color;
        this.angle = angle;
    }

    public void draw(Canvas canvas, Paint paint, int pivotX, int pivotY){}

    public void draw(Canvas canvas, Paint paint){}

    public void expandRadius(int expandLen){}

    public void shrinkRadius(int shrankLen){}

    protected int centerX;
    protected int centerY;
    protected int radius;
    protected int angle;
    protected int color;

    public static final int DEFAULT_COLOR = Color.parseColor("#000000");

    public int getAngle() {
        return angle;
    }

    public int getRadius() {
        return radius;
    }


    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }
}
