package com.eldalix.android.ttmonitor;

/**
 * The build's flags, as the Android build writes them for this (baby monitor) flavour: the app is
 * the baby monitor, not the dog monitor, the Betterspace or the hotel build, and not in screenshot
 * or UI-test mode.
 */
public final class BuildConfig {
    public static final boolean isBibino = true;
    public static final boolean isBarkio = false;
    public static final boolean isBetterspace = false;
    public static final boolean isHotelBuild = false;
    public static final boolean isInScreenshotMode = false;
    public static final boolean UI_TEST = false;
    public static final boolean HIDE_CUSTOM_IMAGES = false;
}
