package com.eldalix.ttm.backend.common.tasks.xmpp;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

/**
 * Roster dispatches this after a non-loading add of a named device, an update, a removal, a vCard
 * name, a clear and a disconnect.
 */
public interface RosterChangedListener {
    /**
     * Called after roster state updated (there is some change). E.g. new presence received, or pairing available/removed etc.
     */
    @ObjectiveCName("onRosterChanged")
    void onRosterChanged();
}
