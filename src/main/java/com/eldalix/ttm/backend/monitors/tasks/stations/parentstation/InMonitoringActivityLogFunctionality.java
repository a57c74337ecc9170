/*
 * Keeps a parent-side copy of one monitoring session's activity log in step with the other device.
 * A start or refresh RPC loads the whole session model and the next expected update number. After
 * that, numbered update messages from the event bus are applied as finish, state-update,
 * media-create or media-delete changes, and listeners are notified each time. A gap in the
 * numbering triggers a refresh instead of applying the message. stopActivityLog drops the model
 * and invalidates pending responses, and release detaches from the event bus; the RPC callbacks
 * and the update handler all share sessionModel, nextUpdateNumber, loaded and the generation
 * counter.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.core.callbacks.Callbacks;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.ActivityLogEventModelFactory;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.ActivityLogInMonitoringSessionModel;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.GeneralActivityLogEventModel;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.MediaActivityLogEventModel;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Functionality for viewing the activity log when parent station is in monitoring mode - it provides
 * a way to start viewing - requesting the activity log and then receiving updates.
 */
public class InMonitoringActivityLogFunctionality implements ManualRelease {

    public static final LogLevel LOG_LEVEL = LogLevel.DEFAULT;
    public static final Logger logger = TMLog.getLogger(InMonitoringActivityLogFunctionality.class, LOG_LEVEL.level);

    /**
     * Wrapped so release can swap in the empty value; requests are always sent through ifPresent
     * on it.
     */
    public OptionalValue<CommunicationProvider> communicationProvider;
    public final long monitoringSessionId;
    /**
     * Update number the next ActivityLogUpdateMessage must carry; set from a start or refresh
     * response and incremented after each accepted update.
     */
    public int nextUpdateNumber;
    /**
     * Null until a start or refresh response is applied and again after stopActivityLog; update
     * messages are ignored while it is null.
     */
    public ActivityLogInMonitoringSessionModel sessionModel;
    /**
     * True once a start or refresh response has been applied, false again after stopActivityLog or
     * release.
     */
    public boolean loaded = false;
    /**
     * Bumped by stopActivityLog so that start or refresh responses requested earlier are ignored.
     */
    private int requestGeneration = 0;

    public final WeakMainThreadListener<Listener> listeners = new WeakMainThreadListener<>();
    public final WeakMainThreadListener<ErrorCallback> errorCallbacks = new WeakMainThreadListener<>();

    public InMonitoringActivityLogFunctionality(CommunicationProvider communicationProvider,
                                                long monitoringSessionId) {
        this.communicationProvider = new OptionalValue<>(communicationProvider);
        this.monitoringSessionId = monitoringSessionId;
        // This registration routes ActivityLogUpdateMessage posts to processActivityLogUpdate;
        // release undoes it.
        this.communicationProvider.get().getEventBus().register(this);
    }

    /**
     * Notifies other device that event should be deleted.
     */
    @ObjectiveCName("deleteEventWithModel:resultHandler:")
    public final void deleteEvent(@Nonnull MediaActivityLogEventModel event, final ErrorCallback handler) {
        final MonitorsRpcRequests.DeleteActivityLogEventRpcRequest request = new MonitorsRpcRequests
                .DeleteActivityLogEventRpcRequest(event.id);
        request.setCallback(new IRpcRequestCallback() {
            @Override
            public final void onResponse(AbstractRpcResponse response) {
                MonitorsRpcResponses.DeleteActivityLogEventRpcResponse d = (MonitorsRpcResponses.DeleteActivityLogEventRpcResponse) response;
                // Success is reported through the error callback with a null error, so the handler
                // has to read null as success.
                handler.onError(null);
            }

            @Override
            public final void onError(RpcException e) {
                handler.onError(e);
            }
        });
        communicationProvider.ifPresent(new ParentStationCallbackDispatcher(12, request));
    }

    public final long getMonitoringSessionId() {
        return monitoringSessionId;
    }


    /**
     * Request rebuild/update of current activity log from the parent device, this should lead to reception of
     * an entire activity log.
     */
    public final void requestActivityLog(final ActivityLogErrorForwarder forwarder, boolean start) {
        AbstractRpcRequest req;
        if (start)
            req = new MonitorsRpcRequests.StartActivityLogRpcRequest();
        else
            req = new MonitorsRpcRequests.RefreshActivityLogRpcRequest();
        // Captured so the callback can tell whether stopActivityLog ran after sending; e.g. sent
        // at generation 0, a stop bumps the field to 1 and this response is then dropped.
        final int generation = requestGeneration;

        req.setCallback(new IRpcRequestCallback() {
            @Override
            public final void onResponse(AbstractRpcResponse r) {
                if (generation != requestGeneration) return;
                MonitorsRpcResponses.ActivityLogRpcResponse resp = (MonitorsRpcResponses.ActivityLogRpcResponse) r;
                ActivityLogInMonitoringSessionModel session =
                        new ActivityLogInMonitoringSessionModel(resp.getSession(), resp.getInProgressEvent());
                // The model is replaced before listeners are dispatched, so they read the newly
                // loaded session.
                sessionModel = session;
                listeners.dispatch(new ParentStationCallbackDispatcher(1, InMonitoringActivityLogFunctionality.this));
                Callbacks.call(forwarder, null);
                // Update messages numbered from this value on are accepted by
                // processActivityLogUpdate.
                nextUpdateNumber = resp.getNextUpdateNumber();
                loaded = true;
            }

            @Override
            public final void onError(RpcException e) {
                // On error the existing model, update number and loaded flag stay as they were.
                Callbacks.call(forwarder, e);
            }
        });
        communicationProvider.ifPresent(new ParentStationCallbackDispatcher(13, req));
    }

    public final void stopActivityLog() {
        errorCallbacks.setListener(null);
        MonitorsRpcRequests.StopActivityLogRpcRequest req = new MonitorsRpcRequests.StopActivityLogRpcRequest();
        // Bumped before the stop request goes out, so any start or refresh response still in
        // flight returns early.
        ++requestGeneration;
        loaded = false;
        // The stop response and its error are both ignored; local state is cleared without waiting
        // for them.
        req.setCallback(new IRpcRequestCallback() {
            @Override
            public final void onResponse(AbstractRpcResponse r) {
                CommonRpcResponses.EmptyRpcResponse stopped = (CommonRpcResponses.EmptyRpcResponse) r;
            }

            @Override
            public final void onError(RpcException e) {
            }
        });
        communicationProvider.ifPresent(new ParentStationCallbackDispatcher(10, req));
        // With the model gone, update messages are dropped until a new start or refresh response
        // is applied.
        sessionModel = null;
        listeners.setListener(null);
    }


    // ## RECEIVING ACTIVITY LOGS UPDATES ## //

    @Subscribe
    public void processActivityLogUpdate(MonitorsMessages.ActivityLogUpdateMessage updateMessage) {
        if (LOG_LEVEL.isDebugEnabled()) logger.fine("AL update " + updateMessage.toString());

        // if activity log is not initialized then we should not be here
        if (sessionModel == null) return;

        // validate that we expect this update number
        if (updateMessage.getUpdateNumber() != nextUpdateNumber) {
            // Example: expecting 5 but receiving 7 means updates were missed, so this message is
            // dropped and a refresh with no forwarder reloads the log and resets the expected
            // number from its response.
            logger.warning("Activity log not up to date, refresh! (wants " + nextUpdateNumber + ", got " + updateMessage
                    .getUpdateNumber());
            requestActivityLog(null, false);
            return;
        }
        // Example: message 5 is accepted and the next must carry 6. The number is consumed even if
        // the message then falls through to the ignored branch.
        ++nextUpdateNumber;

        PbComm.ActivityLogEvent toCreate = updateMessage.getEventToCreate();
        PbComm.ActivityLogEvent updated = updateMessage.getEventToUpdate();
        PbComm.ActivityLogEvent toDelete = updateMessage.getEventToDelete();

        // A message may carry any mix of create, update and delete events; the branches below are
        // tried in order and at most one is applied.
        GeneralActivityLogEventModel newEvent = toCreate == null ? null : ActivityLogEventModelFactory.create(toCreate);
        GeneralActivityLogEventModel updatedEvent = updated == null ? null : ActivityLogEventModelFactory
                .create(updated);
        GeneralActivityLogEventModel deletedEvent = toDelete == null ? null : ActivityLogEventModelFactory
                .create(toDelete);
        final WeakMainThreadListener<Listener> listeners = this.listeners;

        // Finish case: the session says the updated state event's type and state end it, and the
        // new state event takes over as the one in progress.
        if (newEvent != null && updatedEvent != null && newEvent.type.isStateEvent() && updatedEvent.type.isStateEvent() &&
                this.sessionModel.isFinishingEvent(updatedEvent.type, updatedEvent.state)) {

            // FINISHED EVENT
            // Finish current event and continue to new one
            ActivityLogInMonitoringSessionModel sessionModel = this.sessionModel;
            GeneralActivityLogEventModel finishedEvent = updatedEvent;
            GeneralActivityLogEventModel newInProgressEvent = newEvent;

            Preconditions.checkState(newInProgressEvent.type.isStateEvent() && finishedEvent.type.isStateEvent(),
                    "Bad event type - new " + newEvent + ", finished: " + finishedEvent);
            // validate that this is continuation
            if (sessionModel.inProgressEvent.id != finishedEvent.id) {
                // The finished event must be the one in progress; any other id throws instead of
                // changing the model.
                throw new RuntimeException("finishedEvent: " + finishedEvent + ", inProgressEvent: " + sessionModel
                        .inProgressEvent + ", newEvent: " + newInProgressEvent);
            }
            // If the in-progress copy had child events but the finished copy arrived without any,
            // those children are carried over so they are kept.
            if (sessionModel.inProgressEvent.hasChildEvents() && sessionModel.inProgressEvent.id == finishedEvent.id &&
                    !finishedEvent.hasChildEvents()) {
                finishedEvent.childEvents.addAll(sessionModel.inProgressEvent.childEvents);
            }
            // The finished event joins the list before the new event replaces it as the
            // in-progress one.
            sessionModel.addEvent(finishedEvent);
            sessionModel.inProgressEvent = newInProgressEvent;
            // update lists
            if (finishedEvent.hasChildEvents()) {
                // These children now sit under the finished event, so they are taken out of the
                // top-level list; listeners then get a newest-first copy from reversedEvents.
                final ArrayList<GeneralActivityLogEventModel> orphans = finishedEvent.childEvents;
                for (GeneralActivityLogEventModel o : orphans) {
                    sessionModel.eventModels.remove(o);
                }
            }
            // fire events
            listeners.notifyListeners(listener -> listener.onEventFinished(reversedEvents(), finishedEvent, newInProgressEvent));

        } else if (newEvent != null && updatedEvent != null && newEvent.type.isStateEvent()
                && updatedEvent.type.isStateEvent()) {
            // UPDATE EVENT
            ActivityLogInMonitoringSessionModel sessionModel = this.sessionModel;
            // A non-finishing state update is only allowed from a SLEEPING event in progress to a
            // new AWAKE event; any other pair throws IllegalStateException.
            Preconditions.checkState(newEvent.type == ActivityLogEventType.AWAKE
                    && sessionModel.inProgressEvent.type == ActivityLogEventType.SLEEPING);
            // The new event replaces the in-progress one without adding anything to the list.
            sessionModel.inProgressEvent = newEvent;

            listeners.dispatch(new ParentStationCallbackDispatcher(11, newEvent));
        } else if (newEvent != null && newEvent.type.isMediaEvent()) {
            // CREATE EVENT
            ActivityLogInMonitoringSessionModel sessionModel = this.sessionModel;
            // A new media event is appended to the session list and announced through
            // ActivityLogListNotifier.
            sessionModel.addEvent(newEvent);
            listeners.dispatch(new ActivityLogListNotifier(InMonitoringActivityLogFunctionality.this,
                    newEvent, 0));

        } else if (deletedEvent != null && deletedEvent.type.isMediaEvent()) {
            // media viewing event deleted
            ActivityLogInMonitoringSessionModel sessionModel = this.sessionModel;
            // A deleted media event leaves the top-level list and then its parent's children,
            // whether the parent is in the list or is the in-progress event.
            sessionModel.eventModels.remove(deletedEvent);
            final Long parentId = deletedEvent.parentId;
            if (parentId != null) {
                // remove from parent
                GeneralActivityLogEventModel parentEvent = null;
                for (GeneralActivityLogEventModel e : sessionModel.eventModels) {
                    // The parent is matched by id and the first match is used.
                    if (e.id == parentId) {
                        parentEvent = e;
                        break;
                    }
                }
                if (parentEvent != null) {
                    parentEvent.childEvents.remove(deletedEvent);
                }
                // remove from in progress
                if (sessionModel.inProgressEvent.id == parentId) {
                    sessionModel.inProgressEvent.childEvents.remove(deletedEvent);
                }
            }
            listeners.dispatch(new ActivityLogListNotifier(InMonitoringActivityLogFunctionality
                    .this, deletedEvent, 1));
        } else {
            // Reached when a message has neither a state-event pair nor a media create or delete,
            // e.g. an update event on its own.
            logger.warning("Unsupported/ignored AL event update (toCreate: " + newEvent + ", toUpdate: " + updatedEvent);
        }
    }

    /**
     * A reversed copy of the listed events, newest first, made when a listener is called; the
     * session's own list keeps its order. Null when no log is loaded.
     */
    ArrayList<GeneralActivityLogEventModel> reversedEvents() {
        if (sessionModel == null) return null;
        ArrayList<GeneralActivityLogEventModel> events = new ArrayList<>(sessionModel.eventModels);
        Collections.reverse(events);
        return events;
    }

    @Override
    public final void release() {
        loaded = false;
        listeners.release();
        errorCallbacks.release();
        // Stops update messages reaching this object; the provider is then replaced by the empty
        // value, so later requests find no provider present.
        communicationProvider.get().getEventBus().unregister(this);
        communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }


    /**
     * Callbacks for log changes; onEventFinished receives the newest-first copy built by
     * reversedEvents, not the session's own list.
     */
    public static interface Listener {

        @ObjectiveCName("onEventCreatedWithEvent:")
        void onEventCreated(@Nonnull GeneralActivityLogEventModel newEvent);

        @ObjectiveCName("onEventFinishedWithCurrentEvents:finishedEvent:availableEvents:")
        void onEventFinished(@Nonnull ArrayList<GeneralActivityLogEventModel> addedEvents,
                             @Nonnull GeneralActivityLogEventModel finishedEvent,
                             @Nonnull GeneralActivityLogEventModel availableEvent);

        @ObjectiveCName("onEventUpdatedWithEvents:old:updated:")
        void onEventUpdated(@Nonnull ArrayList<GeneralActivityLogEventModel> addedEvents,
                            @Nonnull GeneralActivityLogEventModel oldEvent,
                            @Nonnull GeneralActivityLogEventModel updatedEvent);

        @ObjectiveCName("onEventDeletedWithCurrentEvents:event:")
        void onEventDeleted(@Nonnull ArrayList<GeneralActivityLogEventModel> addedEvents,
                            @Nonnull GeneralActivityLogEventModel deletedEvent);
    }

}
