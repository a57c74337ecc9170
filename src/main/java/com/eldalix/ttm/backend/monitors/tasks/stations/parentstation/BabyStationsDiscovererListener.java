/*
 * Reports a change in the discoverer's station list as the indices that were added and the indices
 * that were removed.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public interface BabyStationsDiscovererListener {

    @ObjectiveCName("onStationsChanged")
    public void onStationsChanged(@Nonnull BabyStationsDiscoverer babyStationsDiscoverer, @Nonnull ArrayList<Integer> added, @Nonnull ArrayList<Integer> removed);
}
