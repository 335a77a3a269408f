package com.ralmevia.photoroom.effect.motion_tool;

import android.graphics.Bitmap;

import com.ralmevia.photoroom.effect.activity.BaseEffectActivity;

/** Stand-in for an effect screen outside this project: only the member the eraser uses. */
public class MotionEffectActivity extends BaseEffectActivity {
    /**
     * Static, so it outlives the screen that sets it; it stays null until something assigns it.
     */
    public static Bitmap erasedBitmap = null;
}
