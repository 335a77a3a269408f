package com.ralmevia.photoroom.effect.erase_tool.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on the view to zoom: a two-finger pinch scales it by the change in the fingers' distance,
 * and a one-finger drag moves it.
 */
public class ZoomTouchListener implements View.OnTouchListener {
    private float lastX, lastY;
    private float startDistance, startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Positions are taken in the parent's space, which the view's own scale and move leave
        // unchanged.
        MotionEvent parentEvent = MotionEvent.obtain(event);
        // Taken in view coordinates, the points would shift as the view itself moves, and a drag
        // would feed back into its own deltas.
        parentEvent.transform(view.getMatrix());
        switch (parentEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = parentEvent.getX();
                lastY = parentEvent.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(parentEvent);
                // Scale is measured from the start of the pinch, so each move sets it rather than
                // multiplying it: fingers 40px apart that spread to 80px turn scale 1 into 2.
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on with the finger that stays down.
                int index = parentEvent.getActionIndex() == 0 ? 1 : 0;
                lastX = parentEvent.getX(index);
                lastY = parentEvent.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (parentEvent.getPointerCount() > 1) {
                    // A zero distance, with two fingers on one point, would make the division
                    // fail, so the pinch is skipped then.
                    if (startDistance > 0) {
                        float scale = startScale * distance(parentEvent) / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else {
                    view.setTranslationX(view.getTranslationX() + parentEvent.getX() - lastX);
                    view.setTranslationY(view.getTranslationY() + parentEvent.getY() - lastY);
                    lastX = parentEvent.getX();
                    lastY = parentEvent.getY();
                }
                break;
            default:
                break;
        }
        // A MotionEvent from obtain must be recycled.
        parentEvent.recycle();
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
