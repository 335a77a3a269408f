package com.ralmevia.photoroom.effect.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with its stack trace, then hands it on to the handler that was the
 * default before this one.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final String tag;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        this.tag = context.getPackageName();
        // Captured when the handler is built, so build it before making it the default; otherwise
        // it hands on to whatever was default at that moment.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(tag, "Uncaught exception in thread " + thread.getName(), throwable);
        // With no earlier handler, the exception stops after it is logged.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
