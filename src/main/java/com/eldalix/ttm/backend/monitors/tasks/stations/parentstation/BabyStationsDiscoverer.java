/*
 * Keeps an ordered list of baby stations built from the roster's sender devices and recomputes it
 * on each roster change. It then posts the positions added and removed to the main thread, where a
 * RosterUpdateTask delivers them to listeners. release clears the listeners and unregisters from
 * the roster only when subscribed is set.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.eldalix.ttm.backend.monitors.dao.AvatarsDao;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.common.tasks.xmpp.RosterChangedListener;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;


import java.util.ArrayList;

import org.json.JSONObject;

import rostertasks.RosterUpdateTask;

public class BabyStationsDiscoverer implements RosterChangedListener, ManualRelease {

    static {
        TMLog.getLogger(BabyStationsDiscoverer.class, LogLevel.INFO.level);
    }

    public ArrayList<BabyStationToConnect> stations = new ArrayList<>();

    /**
     * Static, so every discoverer shares one avatar DAO.
     */
    public static final AvatarsDao avatarsDao = new AvatarsDao();
    public final Roster roster;
    /**
     * Guards release, which removes this object from the roster's listeners only while the flag is
     * true.
     */
    public boolean subscribed;

    public final WeakMainThreadListener<BabyStationsDiscovererListener> listeners = new WeakMainThreadListener<>();

    public BabyStationsDiscoverer() {
        this.roster = AppSession.getInstance().xmppClient.roster;
        this.subscribed = false;
    }

    /**
     * Matching uses BabyStationToConnect equality through contains and indexOf.
     */
    @Override
    public void onRosterChanged() {

        ArrayList<BabyStationToConnect> devices = buildConnectList(roster.getSenderDevices());

        ArrayList<Integer> removed = new ArrayList<>();
        ArrayList<Integer> added = new ArrayList<>();

        // First remove items that are gone
        ImmutableList<BabyStationToConnect> originalList = ImmutableList.copyOf(stations);

        // Removed indices refer to positions in the list before the change. With old [A,B,C] and
        // devices [B,D], A and C are removed and reported as 0 and 2.
        for (int i = 0; i < originalList.size(); ++i) {
            BabyStationToConnect item = originalList.get(i);

            if (!devices.contains(item)) {
                stations.remove(item);
                removed.add(i);
            }
        }

        // Add the ones that were not there before
        int i = stations.size() - 1;
        // Stations that are still present are replaced in place to pick up fresh data, and new
        // stations are appended. In the example, B keeps index 0 and D is added at index 1.
        for (final BabyStationToConnect item : devices) {
            if (stations.contains(item)) {
                int index = stations.indexOf(item);

                // replace in array
                stations.set(index, item);
            } else {
                i++;
                stations.add(item);
                added.add(i);
            }
        }

        PlatformThreading.runOnMainThread(new RosterUpdateTask(this, added, removed));
    }

    /**
     * Counts the account's avatars once, then builds one entry per sender device in roster order.
     */
    public final ArrayList<BabyStationToConnect> buildConnectList(ArrayList<XmppDevice> senderDevices) {
        final int stationsInAccount = avatarsDao.getAvatars().size();
        ArrayList<BabyStationToConnect> list = new ArrayList<>();

        for (XmppDevice device : senderDevices) {
            JSONObject metaData = device.presence.payload;
            // Devices without a presence payload get no avatar lookup and carry a null avatar.
            final String avatarKey = metaData != null ? metaData.optString("avatar_id") : null;
            final DbAvatar alreadyExistingAvatar = avatarKey != null ? avatarsDao.getAvatar(avatarKey) : null;

            // The flag is set only for this account's own devices when the account holds more than
            // one avatar.
            boolean hasMoreStationsInAccount = device.isMyDevice() && stationsInAccount > 1;
            list.add(new BabyStationToConnect(device, alreadyExistingAvatar, hasMoreStationsInAccount));
        }

        return list;
    }

    @Override
    public void release() {
        listeners.release();
        if (subscribed) {
            Preconditions.checkState(subscribed);
            subscribed = false;
            roster.listeners.remove(this);
        }
    }
}
