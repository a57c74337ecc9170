package com.eldalix.ttm.backend.common.tasks.stations.receiver;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadMulticastListener;
import com.eldalix.ttm.backend.common.tasks.stations.sender.LowLightMode;
import com.eldalix.ttm.backend.common.tasks.stations.sender.ReceiverCameraManagerListener;
import com.eldalix.ttm.backend.common.tasks.stations.sender.StationCameraManager;
import com.eldalix.ttm.backend.common.utils.Throttler;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

public class ReceiverStationCameraManager extends StationCameraManager implements ManualRelease {
	/**
	 * Released together with the manager in release().
	 */
	public final Throttler throttler = new Throttler(200L);
	public final MainThreadMulticastListener<ReceiverCameraManagerListener> cameraListeners = new MainThreadMulticastListener<>();

	@Nonnull
	public OptionalValue<CommunicationProvider> provider;

	@Nonnull
	public final ReceiverStationVideoFlashlight flashlight;

	public boolean lowLightDetected = false;
	@Nonnull
	public LowLightMode lowLightMode = LowLightMode.AUTO;

	/**
	 * Creates camera manager with given communication provider.
	 *
	 * @param provider Provider for communication with sender.
	 * @param firstListener Listener added to the flashlight.
	 */
	public ReceiverStationCameraManager(@Nonnull CommunicationProvider provider, @Nonnull final FlashlightListener firstListener) {
		this.provider = new OptionalValue<>(provider);
		// Hands this object to the provider's event bus, where handleCameraAndFlashlightState is
		// marked @Subscribe.
		provider.getEventBus().register(this);

		//Initialize flashlight
		flashlight = new ReceiverStationVideoFlashlight(provider);

		// The first listener is attached as soon as the flashlight exists.
		flashlight.listener.add(firstListener);
	}

	//==============================================================================================
	//Incoming messages from Sender
	//==============================================================================================


	/**
	 * Called during handling of the {@link CommonMessages.CameraAndFlashlightState}.
	 *
	 * @param msg {@link CommonMessages.CameraAndFlashlightState} object.
	 */
	@Subscribe
	public void handleCameraAndFlashlightState(CommonMessages.CameraAndFlashlightState msg) {
		// Camera part

		selectedId = msg.getCameraId();
		// Camera fields are written before the first notification, so listeners read the new
		// values.
		lowLightDetected = msg.isLowLightDetected();
		lowLightMode = msg.getLowLightMode();

		cameraListeners.notifyListeners(listener -> listener.handleCameraAndFlasheState(msg));

		// Flashlight part

		PbComm.CameraAndFlashlightState pb = msg.getPb();

		// The flashlight is updated before the second notification. Every message therefore
		// notifies listeners twice, first for the camera and then for the flashlight.
		flashlight.updateState(pb);

		cameraListeners.notifyListeners(listener -> listener.handleFlashlightState(msg));
	}
	//==============================================================================================


	//==============================================================================================
	//Public actions
	//==============================================================================================

	/**
	 * Changes camera to defined id.
	 *
	 * @param id String of the desired camera to set.
	 * @param callback Callback from the sender. It invokes with boolean value of true if action was successful.
	 */
	public final void changeCamera(@Nullable String id, @Nonnull final BoolCallback callback) {
		AbstractRpcRequest<PbComm.ChangeCameraRpcRequest, CommonRpcResponses.CameraCommandRpcResponse> request;
		// A null id sends the request without a camera id.
		if (id != null) {
			request = new CommonRpcRequests.ChangeCameraRpcRequest(id);
		} else {
			request = new CommonRpcRequests.ChangeCameraRpcRequest();
		}

		request.setCallback(new IRpcRequestCallback() {
			@Override
			public void onResponse(final AbstractRpcResponse rpcResponse) {
				CommonRpcResponses.CameraCommandRpcResponse response = (CommonRpcResponses.CameraCommandRpcResponse) rpcResponse;
				CommonMessages.CameraAndFlashlightState msg = response.getCameraAndFlashlightState();
				// The returned state is applied even when the result is not SUCCESS, and always
				// before the callback runs.
				handleCameraAndFlashlightState(msg);

				boolean isSuccessful = response.getResult() == PbComm.Result.SUCCESS;
				callback.onResult(isSuccessful);
			}

			@Override
			public void onError(final RpcException ex) {
				// An RPC failure reports false and leaves the camera state untouched.
				callback.onResult(false);
			}
		});

		// Sent through ProviderAction kind 2. After release the provider is EMPTY.
		provider.ifPresent(new ProviderAction(2, request));
	}

	/**
	 * Asks the sender to light its flashlight at this intensity (0 to 1), while it is on.
	 *
	 * @param intensity The flashlight's brightness.
	 */
	public final void setLightIntensity(float intensity) {
		if (flashlight.isEnabled()) {
			flashlight.commandSender.send(new VideoFlashlightCommand(new CommonMessages.SetVideoFlashlightMessage(true, intensity), 2));
			flashlight.lastLevel = intensity;
		}
	}

	/**
	 * Sets given {@link LowLightMode}.
	 *
	 * @param mode Desired {@link LowLightMode}
	 */
	public final void setLowLightMode(@Nonnull final LowLightMode mode) {
		// No result callback is given for this request.
		final OptionalValue callback = OptionalValue.EMPTY;
		// Result codes 0, 1 and 2 below mean success, rejection and RPC failure. They go to an
		// EMPTY value.
		AbstractRpcRequest<PbComm.SetLowLightModeRPCRequest, CommonRpcResponses.CameraCommandRpcResponse> request = new CommonRpcRequests.SetLowLightModeRpcRequest(mode);

		request.setCallback(new IRpcRequestCallback() {
			@Override
			public void onResponse(final AbstractRpcResponse rpcResponse) {
				CommonRpcResponses.CameraCommandRpcResponse response = (CommonRpcResponses.CameraCommandRpcResponse) rpcResponse;
				// Unlike changeCamera, the returned state is applied only on SUCCESS.
				if (response.getResult() == PbComm.Result.SUCCESS) {
					handleCameraAndFlashlightState(response.getCameraAndFlashlightState());
					callback.ifPresent(new LowLightModeResultAction(0));
				} else {
					callback.ifPresent(new LowLightModeResultAction(1));
				}
			}

			@Override
			public void onError(final RpcException ex) {
				callback.ifPresent(new LowLightModeResultAction(2));
			}
		});

		provider.ifPresent(new ProviderAction(1, request));
	}
	//==============================================================================================

	@Override
	public final void release() {
		// ProviderAction kind 3 must run while the provider is still set, before the next line
		// clears it.
		provider.ifPresent(new ProviderAction(3, this));
		provider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
		// The flashlight, throttler and listeners belong to this manager and are released with it.
		// the flashlight's one listener is the first listener this manager attached
		flashlight.listener.listeners.clear();
		flashlight.release();
		throttler.release();
		cameraListeners.release();
	}
}
