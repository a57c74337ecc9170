/*
 * Tracks the activity log of a monitoring session for one station and passes each change to weakly
 * held listeners. requestActivityLog fetches a full snapshot by RPC, as a start or a refresh, then
 * replaces session and sets the expected update number. processActivityLogUpdate is called for
 * each ActivityLogUpdateMessage from the provider's event bus and applies one incremental change,
 * but only while update numbers arrive in sequence. A gap in the sequence triggers a refresh
 * instead of applying the change. release drops the listeners and detaches from the bus and the
 * provider.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.ActivityLogEventModelFactory;
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.ActivityLogInMonitoringSessionModel;
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.GeneralActivityLogEventModel;
import com.eldalix.ttm.backend.app.types.ActivityLogEventType;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.OptionalValue;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import java.util.ArrayList;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Keeps the in-monitoring activity log session in sync with the update
 * messages and notifies listeners about the changes.
 */
public class InMonitoringActivityLogFunctionality implements ManualRelease {

    /**
     * Called from processActivityLogUpdate through listeners; each list argument comes from
     * getEvents at the time of the call.
     */
    public interface Listener {
        @ObjectiveCName("onEventsUpdated:andNewEvent:andOldEvent:")
        void onEventsUpdated(@Nonnull ArrayList<GeneralActivityLogEventModel> activityLogEvents, @Nonnull GeneralActivityLogEventModel oldEvent, @Nonnull GeneralActivityLogEventModel newEvent);
        @ObjectiveCName("onEventsChanged:andChanged:andNew:")
        void onEventsChanged(@Nonnull ArrayList<GeneralActivityLogEventModel> activityLogEvents, @Nonnull GeneralActivityLogEventModel event, @Nonnull GeneralActivityLogEventModel changedEvents);
        @ObjectiveCName("onEventRemoved:andDeleted:")
        void onEventRemoved(@Nonnull ArrayList<GeneralActivityLogEventModel> activityLogEvents, @Nonnull GeneralActivityLogEventModel event);
        @ObjectiveCName("onEventReceived:")
        void onEventReceived(@Nonnull GeneralActivityLogEventModel event);
    }

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(InMonitoringActivityLogFunctionality.class, logLevel.level);

    /**
     * Replaced by OptionalValue.EMPTY in release; requestActivityLog sends only through ifPresent.
     */
    public OptionalValue<CommunicationProvider> communicationProvider;

    public final long stationId;

    /**
     * Becomes true only at the end of a successful snapshot response, and false again in release.
     */
    public boolean ready = false;
    /**
     * The update number the next incremental message must carry; it is set from each snapshot and
     * advanced by one for each accepted message.
     */
    public int updateNumber;

    public final WeakMainThreadListener<Listener> listeners = new WeakMainThreadListener<>();
    public final WeakMainThreadListener<ErrorCallback> errorListeners = new WeakMainThreadListener<>();

    /**
     * Null until the first snapshot arrives; while it is null, incremental updates are ignored and
     * getEvents returns null.
     */
    public ActivityLogInMonitoringSessionModel session;

    public InMonitoringActivityLogFunctionality(CommunicationProvider communicationProvider, long stationId) {
        this.communicationProvider = new OptionalValue<>(communicationProvider);
        this.stationId = stationId;
        // Hands this object to the provider's event bus through b; release passes it to c on the
        // same bus.
        this.communicationProvider.get().getEventBus().b(this);
    }

    @Nullable
    public ArrayList<GeneralActivityLogEventModel> getEvents() {
        return session == null ? null : session.getEventModelsReversed();
    }

    /**
     * isStart picks a StartActivityLogRpcRequest, otherwise a RefreshActivityLogRpcRequest;
     * callback may be null, as it is for refreshes caused by a sequence gap.
     */
    public final void requestActivityLog(final ErrorCallback callback, boolean isStart) {
        AbstractRpcRequest request;
        if (isStart) {
            request = new RpcRequests.StartActivityLogRpcRequest();
        }
        else {
            request = new RpcRequests.RefreshActivityLogRpcRequest();
        }
        request.setCallback(new IRpcRequestCallback() {
            @Override
            public void onSuccess(AbstractRpcResponse response)
            {
                RpcResponses.ActivitityLogRpcResponse resp = (RpcResponses.ActivitityLogRpcResponse) response;
                // The whole session is rebuilt from the snapshot, which discards changes applied
                // from earlier update messages.
                session = new ActivityLogInMonitoringSessionModel(resp.getSession(), resp.getInProgressEvent());
                listeners.notifyListeners(listener -> {
                }, false);
                // The callback runs before updateNumber and ready are set, so on a first load it
                // still sees ready as false.
                if (callback != null) callback.onError(null);
                // Resynchronizes the sequence: for example, if the snapshot gives 12, the next
                // accepted update message must carry 12.
                updateNumber = resp.getNextUpdateNumber();
                ready = true;
            }

            @Override
            public void onFailure(RpcException e)
            {
                // On failure, session, updateNumber and ready keep their previous values.
                if (callback != null) callback.onError(e);
            }
        });
        communicationProvider.ifPresent(provider -> provider.sendRpcMessage(request));
    }

        @Subscribe
        public void processActivityLogUpdate(Messages.ActivityLogUpdateMessage message) {

            if (logLevel.isVerbose()) logger.fine("AL update " + message.toString());

            // Updates that arrive before the first snapshot are dropped without touching
            // updateNumber.
            if(session == null) return;

            // Example: with updateNumber 5, a message numbered 5 is applied and the counter
            // becomes 6; a message numbered 7 leaves it at 5 and requests a refresh.
            if (message.getUpdateNumber() == this.updateNumber) {
                this.updateNumber++;
            } else {
                logger.warning("Activity log not up to date, refresh! (wants "+ updateNumber +", got " + message.getUpdateNumber());
                // The message is discarded, and each further out-of-sequence message requests
                // another refresh until a snapshot response resets updateNumber.
                requestActivityLog(null, false);
                return;
            }

            PbComm.ActivityLogEvent createProtoEvent = message.getEventToCreate();
            PbComm.ActivityLogEvent updateProtoEvent = message.getEventToUpdate();
            PbComm.ActivityLogEvent deleteProtoEvent = message.getEventToDelete();

            // Each of the three parts may be absent; only those present are turned into models.
            GeneralActivityLogEventModel createEvent = createProtoEvent == null ? null : ActivityLogEventModelFactory.create(createProtoEvent);
            GeneralActivityLogEventModel updateEvent = updateProtoEvent == null ? null : ActivityLogEventModelFactory.create(updateProtoEvent);
            GeneralActivityLogEventModel deleteEvent = deleteProtoEvent == null ? null : ActivityLogEventModelFactory.create(deleteProtoEvent);

            // A sleep-state create paired with a sleep-state update means the in-progress phase
            // ended and a new one began.
            if (createEvent != null && updateEvent != null && createEvent.type.isSleepState() && updateEvent.type.isSleepState()) {
                // should keep updatee?
                if (session.shouldKeep(updateEvent.type, updateEvent.duration)) {
                    Preconditions.p(createEvent.type.isSleepState() && updateEvent.type.isSleepState());
                    // the updated event must be the one currently in progress
                    Preconditions.p(updateEvent.id == session.inProgressEvent.id);
                    // The finished phase is stored as a logged event and the created one replaces
                    // it as the in-progress event; listeners receive the finished event before the
                    // new one.
                    session.addEventModel(updateEvent);
                    session.inProgressEvent = createEvent;
                    listeners.notifyListeners(listener -> listener.onEventsUpdated(getEvents(), updateEvent, createEvent), false);
                }
                else {
                    Preconditions.p(createEvent.type == ActivityLogEventType.AWAKE && session.inProgressEvent.type == ActivityLogEventType.SLEEPING);
                    // When shouldKeep rejects the finished phase, it is not added to the events;
                    // only the in-progress event is replaced, and listeners get onEventReceived.
                    session.inProgressEvent = createEvent;
                    listeners.notifyListeners(listener -> listener.onEventReceived(createEvent), false);
                }
            }
            else if (createEvent != null && createEvent.type.isManual()) {
                // Manual entries go straight into the event list; the in-progress event is
                // unchanged and is passed to onEventsChanged.
                session.addEventModel(createEvent);
                listeners.notifyListeners(listener -> listener.onEventsChanged(getEvents(), createEvent, session.inProgressEvent), false);
            }
            else if (deleteEvent != null && deleteEvent.type.isManual()) {
                // The model here is freshly built from the message, so whether an entry is removed
                // depends on how session.events matches it against stored models.
                session.events.remove(deleteEvent);
                listeners.notifyListeners(listener -> listener.onEventRemoved(getEvents(), deleteEvent), false);
            }
            else {
                // Reached for update-only messages and for creates that are neither manual nor
                // sleep states; updateNumber has already advanced, so the message is consumed
                // without a refresh.
                logger.warning("Unsupported/ignored AL event update (toCreate: " + createEvent + ", toUpdate: " + updateEvent);
            }
        }

    @Override
    public void release()
    {
        // The order matters: ready is cleared and the listeners are dropped, then this object is
        // passed to c while the provider can still be reached through get(), and only then is the
        // field emptied.
        ready = false;
        listeners.release();
        errorListeners.release();
        communicationProvider.get().getEventBus().c(this);
        communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }
}
