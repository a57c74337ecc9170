/*
 * Empty event type; when posted on the event bus, LullabiesManager notifies its listeners.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

public class LullabiesDidChangeNotification {
}
