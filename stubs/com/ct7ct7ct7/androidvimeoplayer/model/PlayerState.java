// Stand-in for the Android Vimeo player library (com.ct7ct7ct7.androidvimeoplayer, not served by the registries here): only the members the app calls.
package com.ct7ct7ct7.androidvimeoplayer.model;

/** The state of a Vimeo player, as the player's events report it. */
public enum PlayerState {
    UNKNOWN, READY, PLAYING, PAUSED, ENDED
}
