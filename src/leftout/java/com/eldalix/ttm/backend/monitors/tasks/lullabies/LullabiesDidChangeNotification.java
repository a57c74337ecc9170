package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.eldalix.ttm.backend.app.notifications.AbstractNotification;

/**
 * Has no fields. Its type alone routes it to LullabiesManager's subscriber.
 */
public class LullabiesDidChangeNotification extends AbstractNotification {
}
