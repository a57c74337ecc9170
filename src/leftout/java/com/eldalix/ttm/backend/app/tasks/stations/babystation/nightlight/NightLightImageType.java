package com.eldalix.ttm.backend.app.tasks.stations.babystation.nightlight;

/**
 * The toString() keys are persisted in user defaults. Renaming one makes saved selections fall
 * back to the default image.
 */
public enum NightLightImageType
{
    FOX_LIGHT,
    FOX_DARK,
    SHEEP_LIGHT,
    SHEEP_DARK,
    BEAR,
    STARS_LIGHT,
    STARS_DARK,
    CUSTOM,
    ;

    /**
     * Returns the key under which the image type is stored in user defaults,
     * or an empty string for custom images.
     */
    @Override
    public String toString()
    {
        switch (this)
        {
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
        }

        // saveSelectedImage never stores this value, because custom images are stored by database
        // id instead.
        return "";
    }
}
