/*
 * Holds the local lullaby DAO, a looping player and a set of listeners, and turns each
 * LullabiesDidChangeNotification posted on MonitorComm's event bus into an onLullabiesChanged call
 * on every listener. It registers on the bus when built; release stops the player, drops the
 * listeners and unregisters.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.LullabyPlayer;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;

public class LullabiesManager implements ManualRelease {
    public final LullabiesDao dao;
    public final LullabyPlayer<DbLullaby> player;

    public WeakMainThreadListener<LullabiesManagerListener> listeners;

    public LullabiesManager() {
        this.dao = new LullabiesDao();
        this.player = new LullabyPlayer<>();
        this.player.looping = true;

        this.listeners = new WeakMainThreadListener<>();
        // The bus keeps a reference to this manager until release unregisters it.
        MonitorComm.eventBus.register(this);
    }

    // region Events

    @Subscribe
    private void handleLullabiesDidChangeNotification(LullabiesDidChangeNotification notification) {
        listeners.notifyListeners(LullabiesManagerListener::onLullabiesChanged, false);
    }

    // endregion

    @Override
    public void release() {
        player.release();
        listeners.release();
        MonitorComm.eventBus.unregister(this);
    }
}
