package rostertasks;

import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.BabyStationsDiscoverer;

import java.util.ArrayList;

/**
 * Run on the main thread after a roster change: the discoverer's listeners hear which stations
 * were added and removed (indices into the rebuilt list).
 */
public final class RosterUpdateTask implements Runnable {
    public final BabyStationsDiscoverer discoverer;
    public final ArrayList<Integer> added;
    public final ArrayList<Integer> removed;

    public RosterUpdateTask(BabyStationsDiscoverer discoverer, ArrayList<Integer> added, ArrayList<Integer> removed) {
        this.discoverer = discoverer;
        this.added = added;
        this.removed = removed;
    }

    @Override
    public void run() {
        discoverer.listeners.notifyListeners(l -> l.onStationsChanged(discoverer, added, removed));
    }
}
