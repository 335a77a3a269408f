/*
 * Draws a red outline of the brush around (x, y) while showing is set: a circle of the given
 * radius, or a square reaching radius on each side. showBrush stores the point, size and shape and
 * turns showing on, hideBrush turns it off, and both ask for a redraw.
 */
package com.ralmevia.photoroom.effect.erase_tool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** Shows the brush, its shape and size as seen, at the point where it acts while a finger is down. */
public class OverlayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showing = false;
    private boolean circle;
    private float x, y, radius;

    public OverlayView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0F);
        paint.setColor(Color.RED);
    }

    /**
     * The point is in this view's own space, and the radius is in screen pixels, so the outline
     * keeps its seen size at any zoom.
     */
    public void showBrush(float x, float y, float radius, boolean circle) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.circle = circle;
        this.showing = true;
        invalidate();
    }

    public void hideBrush() {
        this.showing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showing) {
            return;
        }
        // The shape follows the brush's end shape: round for a circle, square otherwise.
        if (circle) {
            canvas.drawCircle(x, y, radius, paint);
        } else {
            canvas.drawRect(x - radius, y - radius, x + radius, y + radius, paint);
        }
    }
}
