package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

public final class ParentStationProxyListener implements RecentActivityProcessor.RecentActivityProcessorListener, MulticastListener.MulticastListenerCallback {

    public final ParentStationStateProxy proxy;

    public ParentStationProxyListener(ParentStationStateProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onActivity(Long l, RecentActivityProcessor.RecentActivityType recentActivityType) {
        final ParentStationStateProxy stateProxy = proxy;
        stateProxy.getClass();
        final VideoProcessingTask videoProcessingTask = new VideoProcessingTask(l, 3, recentActivityType);
        stateProxy.listeners.notifyListeners(videoProcessingTask);
    }

    @Override
    public final void call(Object obj) {
        proxy.publishState((ParentStationStateProxy.UpdateListener) obj);
    }
}
