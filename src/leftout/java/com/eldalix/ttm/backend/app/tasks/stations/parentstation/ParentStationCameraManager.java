/*
 * Keeps the parent side's view of which camera the baby station uses and of its flashlight. State
 * arrives as CameraAndFlashlightState messages on the provider's message bus, which the
 * constructor subscribes to. Each message updates selectedId and the flashlight and is passed on
 * to the registered listeners. changeCamera sends a change request whose reply goes through the
 * same handler before the caller's callback gets a boolean. release undoes the subscription and
 * empties the provider, after which changeCamera sends nothing.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.app.tasks.stations.camera.StationCameraManager;
import com.eldalix.ttm.backend.app.utils.Throttler;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.core.callbacks.BoolCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.utils.OptionalValue;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import notifiers.ListenerNotifier;

import pb.PbComm;

/**
 * Provider for actual information about selected camera and camera flashlight
 */
public class ParentStationCameraManager extends StationCameraManager implements ManualRelease{

    public final ParentStationVideoFlashlight flashlight;
    /**
     * Emptied by release; each later use goes through ifPresent and does nothing.
     */
    public OptionalValue<CommunicationProvider> communicationProvider;
    /**
     * Built with 200; in this class only its delayed task is touched, in release.
     */
    final public Throttler throttler = new Throttler(200);
    final public WeakMainThreadListener<ParentStationCameraManagerListener> listeners = new WeakMainThreadListener<>();

    public ParentStationCameraManager(CommunicationProvider communicationProvider, ParentStationVideoFlashlightListener flashlightListener) {
        this.communicationProvider = new OptionalValue<>(communicationProvider);
        // Registers this object so the @Subscribe handler below receives camera and flashlight
        // messages; release unregisters it.
        communicationProvider.getMessageBus().subscribe(this);


        flashlight = new ParentStationVideoFlashlight(communicationProvider);
        // while listeners are being notified, the new listener is kept as pending
        SafeListener flashlightListeners = flashlight.listeners;
        if (flashlightListeners.notifying) {
            flashlightListeners.pendingListener = flashlightListener;
        } else {
            flashlightListeners.listener = flashlightListener;
        }
    }

    /**
     * Event generated on any change from BabyStation about selected camera
     *
     * @param info current information about selected camera and flashlight state
     */
    @Subscribe
    public void handleCameraAndFlashlightState(Messages.CameraAndFlashlightState info) {
        // selectedId is updated first, so anything notified below that reads it gets the new id.
        selectedId = info.getCameraId();
        flashlight.handleState(info.getPb());
        listeners.dispatch(new ListenerNotifier(info), false);
    }

    @Nonnull
    public ParentStationVideoFlashlightState getFlashlightState() {
        // Returns a new state object on each call, filled from the flashlight's fields at that
        // moment.
        return new ParentStationVideoFlashlightState(flashlight.pending, flashlight.available, flashlight.enabled, flashlight.adjustable, flashlight.intensity);
    }

    @Override
    public void release() {
        // Unsubscribes from the provider's bus before emptying the reference; doing these in the
        // other order would leave this object subscribed with no way to reach the provider.
        communicationProvider.ifPresent(provider -> provider.getMessageBus().unsubscribe(this));
        communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
        flashlight.release();
        throttler.delayedTask.release();
        listeners.release();
    }

    /**
     * Request BabyStation to change the used camera
     *
     * @param id       id of camera, may be null
     * @param callback resuting boolean callback which returns result of operation
     */
    public final void changeCamera(@Nullable String id, @Nonnull BoolCallback callback) {
        RpcRequests.ChangeCameraRpcRequest request;
        // A null id uses the no-argument request, which carries no camera id.
        if (id != null) {
            request = new RpcRequests.ChangeCameraRpcRequest(id);
        } else {
            request = new RpcRequests.ChangeCameraRpcRequest();
        }
        request.setCallback(new IRpcRequestCallback() {
            @Override
            public void onResponse(AbstractRpcResponse response) {
                RpcResponses.ChangeCameraRpcResponse changeCameraRpcResponse = (RpcResponses.ChangeCameraRpcResponse) response;
                // The reply's state goes through the same handler as pushed messages, so the
                // flashlight and listeners update before the callback is told the result.
                handleCameraAndFlashlightState(changeCameraRpcResponse.getCameraAndFlashlightState());
                selectedId = changeCameraRpcResponse.getCameraAndFlashlightState().getCameraId();
                // True only for a SUCCESS result; the state from the reply is applied either way.
                callback.onResult(changeCameraRpcResponse.getResult() == PbComm.Result.SUCCESS);
            }

            @Override
            public void onError(RpcException exception) {
                // An RPC error gives false and leaves the camera state untouched.
                callback.onResult(false);
            }
        });

        // After release the provider is empty, so no request is sent and the callback is never
        // called.
        communicationProvider.ifPresent(provider -> provider.sendRequest(request));
    }
}
