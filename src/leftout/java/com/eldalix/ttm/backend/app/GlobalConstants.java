/*
 * Groups constants into empty nested static classes, one namespace per area: file types, audio,
 * video, flashlight, recording, versions, monitoring, images, trials, help, rating, purchases and
 * lullaby playback.
 */
package com.eldalix.ttm.backend.app;

public class GlobalConstants {

    public static class Types {

    }

    public static class Files {

    }

    public static class AudioConstants {

    }

    public static class VideoConstants {

    }

    public static class VideoFlashlight {

    }

    public static class VideoRecording {

    }

    public static class Versions {

    }

    public static class MonitoringConstants {

    }

    public static class ImageConstants {

    }

    public static class TrialConstants {

    }

    public static class HelpConstants {

    }

    public static class AppRating {

    }

    public static class InAppPurchases {

    }

    public static class LullabyPlayer {

    }
}
