package com.eldalix.ttm.backend.common.tasks.cloudaccount;

/**
 * Posted on the event bus when the cloud account item has synced; CloudAccount then tells its
 * listeners.
 */
public class CloudAccountSynchronizedNotification {
}
