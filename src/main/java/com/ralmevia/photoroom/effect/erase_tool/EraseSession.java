package com.ralmevia.photoroom.effect.erase_tool;

/** What is cached of an erase session; a fresh import clears it. */
public class EraseSession {
    /**
     * These fields are static, so they are shared by every screen and last as long as the process.
     */
    public static String cachedPath = "";
    public static String cachedName = "";
    public static Object cachedState = null;
}
