/*
 * Lists the notification tunes by string key and resolves each tune's sound file paths through a
 * platform-supplied FileNameProvider. Each constant creates its own provider while the enum is
 * initialized, so CommonPlatformClasses must already hold a MonitorsPlatformClasses instance
 * before the enum is first touched.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.monitors.MonitorsPlatformClasses;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * This class represents a sound notification that can be fired by the parent station.
 *
 */
public enum AudioNotificationTune {

    DEFAULT("default"),
    DISCREET("discreet"),
    MELODIC("melodic");

    public final String value;

    /**
     * Runs once per constant during class initialization, and any failure here, including the null
     * check or the cast, makes the enum unusable.
     */
    AudioNotificationTune(String key) {
        this.value = key;
        MonitorsPlatformClasses platformClasses = (MonitorsPlatformClasses) CommonPlatformClasses.getInstance();
        Objects.requireNonNull(platformClasses);
        try {
            // The provider class must have an accessible no-argument constructor, and reflection
            // errors are rethrown unchecked.
            fileNameProvider = platformClasses.fileNameProviderClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public interface FileNameProvider {
        @Nonnull
        @ObjectiveCName("startFilePath")
        String startFilePath(@Nonnull AudioNotificationTune tune);

        @Nonnull
        @ObjectiveCName("endFilePath")
        String endFilePath(@Nonnull AudioNotificationTune tune);
    }


    private final FileNameProvider fileNameProvider;

    /**
     * A null key throws NullPointerException, and any key other than "discreet" or "melodic"
     * resolves to DEFAULT.
     */
    public static AudioNotificationTune fromKey(String audioNotificationTune) {
        if (audioNotificationTune.equals(DISCREET.value)) {
            return DISCREET;
        } else if (audioNotificationTune.equals(MELODIC.value)) {
            return MELODIC;
        } else {
            return DEFAULT;
        }
    }


    /**
     * The main file name comes from the provider's end path, and the alternate comes from its
     * start path.
     */
    public String getFileName() {
        return fileNameProvider.endFilePath(this);
    }

    public String getKey() {
        return value;
    }

    public String getAlternateFileName() {
        return fileNameProvider.startFilePath(this);
    }
}
