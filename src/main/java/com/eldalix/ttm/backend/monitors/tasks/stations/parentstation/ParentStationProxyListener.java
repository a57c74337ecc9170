/*
 * Passes recent activity from a RecentActivityProcessor to the state proxy's listeners as a kind-3
 * VideoProcessingTask carrying the date and activity type. When the proxy's multicaster runs it,
 * it republishes the proxy's full state to each update listener.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

public final class ParentStationProxyListener implements RecentActivityProcessor.RecentActivityProcessorListener, MulticastListener.MulticastListenerCallback {

    public final ParentStationStateProxy proxy;

    public ParentStationProxyListener(ParentStationStateProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onActivity(Long date, RecentActivityProcessor.RecentActivityType recentActivityType) {
        proxy.getClass();
        proxy.listeners.notifyListeners(new VideoProcessingTask(date, 3, recentActivityType));
    }

    @Override
    public final void call(Object obj) {
        proxy.publishState((ParentStationStateProxy.UpdateListener) obj);
    }
}
