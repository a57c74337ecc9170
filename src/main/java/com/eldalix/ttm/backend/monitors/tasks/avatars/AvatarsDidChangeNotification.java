package com.eldalix.ttm.backend.monitors.tasks.avatars;

/**
 * Posted on the app's event bus when the stored avatars changed (edited or synchronized).
 */
public class AvatarsDidChangeNotification {
}
