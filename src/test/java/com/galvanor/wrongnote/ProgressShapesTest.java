/*
 * Each test draws the progress animation's circle shapes onto a plain Canvas. It then checks the
 * shape's geometry through the getters and through the circles and ovals that the canvas shadow
 * records, in drawing order.
 */
package com.galvanor.wrongnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import com.galvanor.wrongnote.progress.component.BeadCircle;
import com.galvanor.wrongnote.progress.component.Circle;
import com.galvanor.wrongnote.progress.component.RabbitCircle;
import com.galvanor.wrongnote.progress.component.WolfCircle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class ProgressShapesTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with a fresh canvas
     * whose draw history is empty.
     */
    private final Canvas canvas = new Canvas();
    private final Paint paint = new Paint();

    /**
     * getDrawnCircle(i) counts circles across the whole test, so a later draw is read at a higher
     * index.
     */
    private ShadowCanvas drawn() {
        return shadowOf(canvas);
    }

    @Test
    public void beadGrowsFromItsBaseRadiusAndSquashesIntoAnOval() {
        // The bead is centred at 50, 60 with base radius 10: the oval's sides at 50 ∓ 13 and the
        // reset centre of 5 bear this out.
        BeadCircle bead = new BeadCircle(50, 60, 10);
        bead.expandRadius(3);
        bead.expandRadius(3);
        assertEquals(13, bead.getRadius());   // from the base radius, not added up
        bead.draw(canvas, paint);
        assertEquals(13f, drawn().getDrawnCircle(0).radius, 0);
        bead.morphToOval(4);
        bead.draw(canvas, paint);
        // The oval keeps the width 26 and the bottom at 60 + 13 = 73. Only the top, at 56, differs
        // from the circle's 47.
        assertEquals(new RectF(37, 56, 63, 73), drawn().getDrawnOval(0).oval);   // only the top edge moves
        bead.resetPosition(5, 6);
        bead.draw(canvas, paint);
        // The oval went to the oval history, so this is only the second circle. Reset restores the
        // base radius 10 and draws a circle again.
        assertEquals(2, drawn().getCirclePaintHistoryCount());
        assertEquals(10f, drawn().getDrawnCircle(1).radius, 0);
        assertEquals(5f, drawn().getDrawnCircle(1).centerX, 0);
    }

    @Test
    public void rabbitDrawsOnlyWhenRotatingOrShaking() {
        RabbitCircle rabbit = new RabbitCircle(100, 100, 8, 45);
        assertEquals(RabbitCircle.STATE_IDLE, rabbit.getState());
        rabbit.draw(canvas, paint, 0, 0);
        // An idle rabbit leaves the circle history empty.
        assertEquals(0, drawn().getCirclePaintHistoryCount());
        rabbit.setState(RabbitCircle.STATE_ROTATE);
        rabbit.draw(canvas, paint, 0, 0);
        assertEquals(100f, drawn().getDrawnCircle(0).centerX, 0);
        // Drawing sets the shared paint's colour itself rather than using what the caller left
        // there.
        assertEquals(Circle.DEFAULT_COLOR, paint.getColor());
        rabbit.setState(RabbitCircle.STATE_SHAKE);
        // The rotate draw was circle 0, so the shake draws are read from index 1. Each one may
        // move at most 4 from the centre on either axis.
        for (int i = 1; i <= 50; i++) {
            rabbit.draw(canvas, paint, 0, 0);
            ShadowCanvas.CirclePaintHistoryEvent circle = drawn().getDrawnCircle(i);
            assertTrue(Math.abs(circle.centerX - 100) <= 4 && Math.abs(circle.centerY - 100) <= 4);
        }
        // A new Canvas starts at save count 1, so any save left unrestored would raise it.
        assertEquals(1, canvas.getSaveCount());   // each draw restores what it rotated
    }

    @Test
    public void wolfAngleTickAndRadiusRules() throws Exception {
        WolfCircle wolf = new WolfCircle(10, 10, 20, 30, Color.RED);
        // Drawing sets the paint to the wolf's own colour, and its radius is the 20 given.
        wolf.draw(canvas, paint, 0, 0);
        assertEquals(Color.RED, paint.getColor());
        assertEquals(20f, drawn().getDrawnCircle(0).radius, 0);
        wolf.setAngle(359);
        assertEquals(359, wolf.getAngle());
        // 370 is not wrapped to 10 but reset to 0, while -5 below is kept as it is.
        wolf.setAngle(370);
        assertEquals(0, wolf.getAngle());
        wolf.setAngle(-5);
        assertEquals(-5, wolf.getAngle());
        wolf.setTick(60);   // kept in 0..58
        // tick has no getter, so reflection reads it; 60 comes back as 1.
        java.lang.reflect.Field tick = WolfCircle.class.getDeclaredField("tick");
        tick.setAccessible(true);
        assertEquals(1, tick.get(wolf));
        // every constructor keeps its radius as the base
        WolfCircle based = new WolfCircle(0, 0, 20, 0);
        based.expandRadius(5);
        assertEquals(25, based.getRadius());
        // The radius is measured from the base again: 20 − 5 = 15, not 25 − 5 = 20.
        based.shrinkRadius(5);
        assertEquals(15, based.getRadius());
        wolf.shrinkRadius(5);
        assertEquals(15, wolf.getRadius());
        assertEquals(3, new WolfCircle(1, 2, 3).getBaseRadius());
    }
}
