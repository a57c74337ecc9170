/*
 * Advertises this device on local discovery so nearby devices can find it for pairing. The
 * constructor registers three listeners: one on XMPP connection state, one on cloud account
 * updates and one on app focus. startBroadcasting makes a fresh random security code, builds the
 * record with buildDiscoveryService and registers it. stopBroadcasting unregisters the record and
 * clears the code. The broadcasting flag lets both methods be called repeatedly without repeating
 * work. buildDiscoveryService reads securityCode, so the code has to be set before a record is
 * built.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnectionStateListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnectionWatchDog;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.common.comm.discovery.DiscoveryManager;
import com.eldalix.ttm.backend.common.comm.discovery.DiscoveryManagerService;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.UUIDUtils;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class AutoPairingBroadcaster {

    public static final LogLevel logLevel = LogLevel.info;
    /**
     * The logger is named after AutoPairingDevicesDiscoverer, so this class's messages appear
     * under that name.
     */
    public static final Logger logger = TMLog.getLogger(AutoPairingDevicesDiscoverer.class, logLevel.level);

    public DiscoveryManager discoveryManager;
    public AppSession appSession;
    /**
     * The random code placed in the advertised record; it is null whenever the broadcaster is not
     * broadcasting.
     */
    public String securityCode = null;

    /**
     * True from a startBroadcasting until the next stopBroadcasting; both methods check it before
     * doing any work.
     */
    public boolean broadcasting = false;
    public boolean started = false;

    public AutoPairingBroadcaster() {
        // Each broadcaster gets its own discovery manager from the platform factory.
        discoveryManager = CommonPlatformClasses.getInstance().createDiscoveryManager();
        appSession = AppSession.getInstance();

        appSession.xmppClient.xmppConnection.stateListeners.addListener(new XmppConnectionStateListener() {
            @Override
            public void onConnectionError(XmppConnection.XmppConnectionError error) {
                stopBroadcasting();
            }

            @Override
            public void onConnectionStateChanged(@Nonnull XmppConnection.XmppConnectionState oldState, @Nonnull XmppConnection.XmppConnectionState newState) {
                if (logLevel.isVerbose()) {
                    logger.fine("Connection state changed " + newState);
                }

                // broadcast only while connected and the xmpp client is ready
                XmppConnectionWatchDog watchDog = appSession.xmppClient.xmppConnection.watchDog;
                // Both watchdog conditions must hold. A CONNECTED state with the watchdog disabled
                // or in error still stops broadcasting.
                if (newState == XmppConnection.XmppConnectionState.CONNECTED && watchDog.enabled && !watchDog.inError) {
                    startBroadcasting();
                } else {
                    stopBroadcasting();
                }
            }
        });

        // Re-publishes the advertised record when the cloud account changes, such as a new family
        // name. Nothing to update when not broadcasting; the security code is kept, because
        // buildDiscoveryService reads the current field.
        CloudAccount.listeners.addListener(() -> {
            if (broadcasting) {
                DiscoveryManagerService discoveryManagerService = buildDiscoveryService();
                if (DiscoveryManager.logLevel.isVerbose()) {
                    DiscoveryManager.logger.fine("Update broadcasting..." + discoveryManagerService);
                }

                if (discoveryManager.useServices.booleanValue()) {
                    discoveryManager.currentService = discoveryManagerService;
                    discoveryManager.updateService(discoveryManagerService);
                }
            }
        });

        // Broadcasting stops in the background and resumes in the foreground.
        AppFocus.getInstance().addFocusStateListener(new AutoPairingFocusListener(this));
    }

    /**
     * Puts the device name, the optional family name, the XMPP username as id and the current
     * security code into the record's parameters. The service name is empty, and the username is
     * passed as the third constructor argument. When there is no current account, familyName is
     * left out rather than stored as null.
     */
    public final DiscoveryManagerService buildDiscoveryService() {

        CloudAccount cloudAccount = CloudAccount.getCurrentAccount();
        String cloudCodeDeviceName = CommonApp.getInstance().getHardwareDevice().getDeviceName();
        String familyName = cloudAccount == null ? null : cloudAccount.getFamilyName();
        String cloudCodeUsername = XmppLoginManager.getInstance().getUsername();
        String serviceType = MonitorsConfiguration.getInstance().serviceType;
        String cloudCodeSecurityCode = securityCode;

        HashMap<String, String> params = new HashMap<>();
        params.put("name", cloudCodeDeviceName);
        if (familyName != null) {
            params.put("familyName", familyName);
        }
        params.put("id", cloudCodeUsername);
        // Before startBroadcasting has run, securityCode is null, so the code entry would be null
        // here.
        params.put("code", cloudCodeSecurityCode);
        return new DiscoveryManagerService("", serviceType, cloudCodeUsername, params);
    }

    public final void startBroadcasting() {
        if (broadcasting) {
            return;
        }
        // A new code is made on each start, so a code seen during an earlier broadcast no longer
        // matches.
        securityCode = UUIDUtils.randomUuid();
        DiscoveryManagerService discoveryManagerService = buildDiscoveryService();
        if (DiscoveryManager.logLevel.isVerbose()) {
            DiscoveryManager.logger.fine("Start broadcasting..." + discoveryManagerService);
        }
        // useServices is set before registering, so later cloud account updates pass the
        // cloud-account listener's check and republish.
        discoveryManager.currentService = discoveryManagerService;
        discoveryManager.useServices = Boolean.TRUE;
        discoveryManager.registerService(discoveryManagerService);
        broadcasting = true;
    }

    public final void stopBroadcasting() {

        if (logLevel.isVerbose()) {
            logger.fine("Start broadcasting myself!");
        }

        if (broadcasting) {
            if (DiscoveryManager.logLevel.isVerbose()) {
                DiscoveryManager.logger.fine("Stop broadcasting...");
            }
            // The record is unregistered before the code is cleared, so nothing stays advertised
            // with a code the broadcaster no longer holds.
            discoveryManager.unregisterService();
            discoveryManager.useServices = Boolean.FALSE;
            securityCode = null;
            broadcasting = false;
        }
    }
}
