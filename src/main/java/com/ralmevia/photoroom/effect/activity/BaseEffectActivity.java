package com.ralmevia.photoroom.effect.activity;

import android.app.Activity;

/**
 * The common superclass of the effect screens. The effect screens themselves are outside this
 * project, so it holds nothing of its own.
 */
public class BaseEffectActivity extends Activity {
}
