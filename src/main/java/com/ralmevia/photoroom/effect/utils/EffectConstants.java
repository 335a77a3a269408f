package com.ralmevia.photoroom.effect.utils;

public class EffectConstants {
    /** Intent extra naming the effect screen that receives the erased bitmap. */
    public static final String KEY_EFFECT_TYPE = "effect_type";
    /**
     * These are the values of KEY_EFFECT_TYPE; each one names the screen whose erasedBitmap
     * receives the save.
     */
    public static final String EFFECT_NEON = "neon";
    public static final String EFFECT_FRAMES = "frames";
    public static final String EFFECT_WINGS = "wings";
    public static final String EFFECT_DRIP = "drip";
    public static final String EFFECT_MOTION = "motion";
}
