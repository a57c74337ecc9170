package com.eldalix.ttm.backend.common;

import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorPlatformInbound;
import com.eldalix.ttm.backend.common.audio.AudioInputEncodingBuffer;
import com.eldalix.ttm.backend.common.audio.AudioManagerPlatformInbound;
import com.eldalix.ttm.backend.common.audio.AudioOutputDecoder;
import com.eldalix.ttm.backend.common.audio.speexdsp.SpeexPreprocessorPlatfomImplementation;
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationPluginInbound;
import com.eldalix.ttm.backend.common.comm.discovery.DiscoveryManager;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.files.IFileSystem;
import com.eldalix.ttm.backend.common.core.keychain.IKeychain;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskPlatformInbound;
import com.eldalix.ttm.backend.common.core.network.http.IHttpClient;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.network.websockets.WebSocketsPlatformInbound;
import com.eldalix.ttm.backend.common.core.system.DeviceTiltDetectorPlatformInbound;
import com.eldalix.ttm.backend.common.core.system.DeviceVibratorPlatformInbound;
import com.eldalix.ttm.backend.common.core.system.SystemBackgroundTaskRequest;
import com.eldalix.ttm.backend.common.helpers.RemoteConfigProvider;
import com.eldalix.ttm.backend.common.platform.AbstractHardwareDevice;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnectionPlatformInbound;
import com.eldalix.ttm.backend.common.tasks.xmpp.RosterPlatformInbound;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryPlatformInbound;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcPlatformInbound;
import com.eldalix.ttm.backend.common.video.VideoEncoder;
import com.eldalix.ttm.backend.common.video.VideoRecorderPlatformInbound;

/**
 * The platform's implementations of the backend's platform hooks. The app fills in one instance
 * at start; the backend creates per-use objects from the classes given here.
 */
public class CommonPlatformClasses {

    public static CommonPlatformClasses instance;

    public static CommonPlatformClasses getInstance() {
        return instance;
    }

    public IKeychain keychain;

    public IKeychain getKeychain() {
        return keychain;
    }

    // App session: focus and XMPP platform parts
    public Class<? extends AppFocus.AppFocusPlatformInbound> appFocusPlatformClass;
    public AbstractNetworkStatusMonitor networkStatusMonitor;
    public XmppConnectionPlatformInbound xmppConnectionPlatform;
    public RosterPlatformInbound rosterPlatform;

    /** The platform side of the default (XMPP) communication plugin. */
    public CommunicationPluginInbound communicationPlugin;

    public Class<? extends IHttpClient> httpClientClass;
    public Class<? extends WebSocketsPlatformInbound> webSocketsClientClass;
    public Class<? extends IFileSystem> fileSystemClass;
    public Class<? extends AnalyticsEventLogger.PlatformInbound> analyticsEventLoggerClass;
    public Class<? extends SystemBackgroundTaskRequest.SystemBackgroundTaskRequestPlatformInbound> systemBackgroundTaskRequestClass;
    public Class<? extends DeviceTiltDetectorPlatformInbound> deviceTiltDetectorClass;
    public Class<? extends DeviceVibratorPlatformInbound> deviceVibratorClass;

    public AudioManagerPlatformInbound audioManagerPlatformInbound;
    public Class<? extends SpeexPreprocessorPlatfomImplementation> speexPreprocessorClass;
    public Class<? extends AudioInputEncodingBuffer.Encoder> encoderClass;
    public Class<? extends AudioOutputDecoder.Decoder> decoderClass;

    /**
     * A new Opus encoder of the platform for each audio input.
     */
    public AudioInputEncodingBuffer.Encoder createEncoder() {
        try {
            return encoderClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A new Opus decoder of the platform for each audio output.
     */
    public AudioOutputDecoder.Decoder createDecoder() {
        try {
            return decoderClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Network downloads, and the device the app runs on as reported to the Parse installation
    public Class<? extends DownloadTaskPlatformInbound> downloadTaskClass;
    public AbstractHardwareDevice hardwareDevice;

    public Class<? extends WebRtcPlatformInbound> webRtcPlatformClass;

    /**
     * A new platform peer connection for each direct channel.
     */
    public WebRtcPlatformInbound getWebRtcPlatform() {
        try {
            return webRtcPlatformClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public BatteryPlatformInbound batteryPlatformInbound;

    public Class<? extends VideoEncoder.FrameEncoder> videoEncoderClass;
    public Class<? extends VideoRecorderPlatformInbound> videoRecorderClass;
    public Class<? extends CameraMotionDetectorPlatformInbound> motionDetectorClass;

    /** The platform's remote-config provider, created once by CommonApp.getRemoteConfig(). */
    public Class<? extends RemoteConfigProvider> remoteConfigProviderClass;
    public Class<? extends DiscoveryManager> discoveryManagerClass;

    /**
     * A new platform discovery manager (DNS-SD advertising and browsing) for each user.
     */
    public DiscoveryManager createDiscoveryManager() {
        try {
            return discoveryManagerClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
