/*
 * Lists the built-in night-light images plus CUSTOM, with the lowercase names that are stored as
 * the selection value.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation.nightlight;

public enum NightLightImageType {
    FOX_LIGHT,
    FOX_DARK,
    SHEEP_LIGHT,
    SHEEP_DARK,
    BEAR,
    STARS_LIGHT,
    STARS_DARK,
    CUSTOM;

    @Override
    public String toString() {
        switch (this) {
            case FOX_LIGHT:
                return "fox_light";
            case FOX_DARK:
                return "fox_dark";
            case SHEEP_LIGHT:
                return "sheep_light";
            case SHEEP_DARK:
                return "sheep_dark";
            case BEAR:
                return "bear";
            case STARS_LIGHT:
                return "stars_light";
            case STARS_DARK:
                return "stars_dark";
            // CUSTOM yields an empty string. Custom selections are stored by row id instead, and
            // getSelectedImage treats an empty stored value as having no selection.
            default:
                return "";
        }
    }
}
