/*
 * Delivers a crash restore to one AfterCrashRestorer.Listener when a SafeListener invokes it with
 * that listener.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

import java.util.ArrayList;
import java.util.List;

import pb.PbComm;

public final class CrashRestoreTask implements SafeListener.SafeListenerCallback {

  public final Jid jid;
  public final PbComm.DataBuildInformation.Builder builder;
  public final List items;
  public final PbComm.ParentStationState parentState;

  public CrashRestoreTask(
      Jid jid,
      PbComm.DataBuildInformation.Builder builder,
      ArrayList items,
      PbComm.ParentStationState parentState) {
    this.jid = jid;
    this.builder = builder;
    this.items = items;
    this.parentState = parentState;
  }

  @Override
  public final void call(Object listener) {
    // Any other listener type fails here with a ClassCastException.
    final AfterCrashRestorer.Listener crashRestoreListener = (AfterCrashRestorer.Listener) listener;
    // The builder is built at call time, so fields set on it before delivery are included, and
    // each call builds from the builder's current contents.
    final PbComm.DataBuildInformation data = builder.build();
    crashRestoreListener.onCrashRestore(jid, data, items, parentState);
  }
}
