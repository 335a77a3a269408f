package com.ralmevia.photoroom.effect.activity;

import android.graphics.Bitmap;

/** Stand-in for an effect screen outside this project: only the member the eraser uses. */
public class WingsActivity extends BaseEffectActivity {
    /**
     * Static, so it outlives the screen that sets it; it stays null until something assigns it.
     */
    public static Bitmap erasedBitmap = null;
}
