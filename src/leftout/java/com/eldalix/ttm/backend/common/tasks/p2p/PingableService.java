package com.eldalix.ttm.backend.common.tasks.p2p;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.core.utils.DebugStateReporter;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import ping.PingNotification;
import ping.PingTask;
import ping.SendPendingRequestAction;

import events.CloudAccountEvents;

import receiver.ReceiverEvent;

import handlers.AwakeSleepingHandler;

import text.StringBuilderFactory;

/**
 * Sends ping RPCs through the provider, answers incoming pings, and tracks round-trip time and the
 * time of the last pong. release() must be called to stop both timers.
 */
public class PingableService
        implements ManualRelease, DebugStateReporter
{
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger( PingableService.class,logLevel.level );

    public long lastPongTimeMillis;
    public float roundTripMillis;

    /**
     * sendPendingRequest() acts only while this is true and clears it in the same step, so each
     * set of the flag gives at most one send.
     */
    public final AtomicBoolean sendPending = new AtomicBoolean( false );
    /**
     * stopPinging() stops the timers only when this flips from true to false, so repeated calls do
     * nothing.
     */
    public final AtomicBoolean started = new AtomicBoolean( false );

    public final SmartTimer sendTimer = new SmartTimer( "timer.ping.send" );
    public final SmartTimer checkTimer = new SmartTimer( "timer.ping.check" );
    public PingMode pingMode = PingMode.SLOW;
    public PingState pingState = PingState.OK;

    /**
     * Guards writes to lastPongTimeMillis; roundTripMillis and pingState are written outside it.
     */
    public final Object lock = new Object();

    public OptionalValue<CommunicationProvider> provider;

    public AtomicBoolean notifyOnPong = new AtomicBoolean( false );

    public final MulticastListener<PingListener> listeners = new MulticastListener<>();


    public PingableService(CommunicationProvider provider) {
        this.provider = new OptionalValue<CommunicationProvider>( provider );

        // The check timer is scheduled here, before any ping is sent.
        checkTimer.schedule(new PingTask(this, 1), 1000, true, false );
    }

    @Subscribe
    private void pingRequestReceived(RpcRequests.PingRpcRequest request) {
        if( logLevel.isVerbose() ) {
            logger.fine(StringBuilderFactory.create("Received ping... ")
                    .append(pingMode).toString());
        }

        request.response(new RpcResponses.PingRpcResponse() );
    }

    /**
     * The next pong dispatches PING_RECOVERED once; later pongs do not repeat it until this is
     * called again.
     */
    public void requestStateNotification() {
        this.notifyOnPong.set(true);
    }

    public final void schedulePing(PingMode mode) {
        // A running timer is stopped first so two send schedules never overlap. The interval is
        // 1500 ms in FAST mode and 8000 ms otherwise.
        if (this.sendTimer.isRunning())
            this.sendTimer.stop();
        this.sendTimer.schedule(new PingTask(this, 0), (mode == PingMode.FAST) ? 1500L : 8000L, true, true );
        this.sendTimer.start();
    }

    public final void sendPing() {
        if ( logLevel.isVerbose() ) {
            logger.fine( StringBuilderFactory.create( "PING" )
                    .append( pingMode ).toString() );
        }
        // Taken before the request is built so the round trip covers the whole RPC.
        final long sentAtMillis = new Date().getTime();
        RpcRequests.PingRpcRequest request = new RpcRequests.PingRpcRequest();
        request.setCallback( new IRpcRequestCallback() {
            @Override
            public void onSuccess(AbstractRpcResponse result) {
                RpcResponses.PingRpcResponse pingResponse = (RpcResponses.PingRpcResponse)result;

                if( logLevel.isVerbose() ) {
                    logger.fine( "PONG" );
                }

                // For example, sent at 1000 and answered at 1230 gives 230.0.
                roundTripMillis = (float)(new Date().getTime() - sentAtMillis);

                synchronized (lock)
                {
                    lastPongTimeMillis = new Date().getTime();
                }
                // After an expiry, the recovery notification goes out before the result
                // notification, and the state returns to OK.
                if (pingState == PingState.EXPIRED_FAST || pingState == PingState.EXPIRED_SLOW)
                {
                    listeners.dispatch( new PingNotification( this, 0 ) );
                    pingState = PingState.OK;
                }

                listeners.dispatch( new PingNotification( this, 1 ) );

                // compareAndSet clears the request, so a single request gives a single dispatch.
                if( notifyOnPong.compareAndSet( true, false ) ) {
                    listeners.dispatch( CloudAccountEvents.PING_RECOVERED );
                }
            }

            @Override
            public void onFailure(RpcException exception) {
                // A failed ping leaves pingState and lastPongTimeMillis unchanged.
                provider.ifPresent( ReceiverEvent.PING_FAILED );
            }

        } );

        // Once release() has emptied the provider, the request is never sent.
        provider.ifPresent( new AwakeSleepingHandler( request ) );
    }

    public void setPingMode(final PingMode mode) {
        if( logLevel.isVerbose() ) {
            logger.fine(   "Ping mode: " + mode );
        }

        // Setting the current mode again keeps the running timer's phase. A new mode reschedules
        // only after pinging has started.
        if( mode != pingMode ) {
            pingMode = mode;

            if( started.get() ) {
                schedulePing(mode );
            }
        }
    }

    public void sendPendingRequest() {
        if( sendPending.compareAndSet( true, false ) ) {
            provider.ifPresent( new SendPendingRequestAction( this, 0 ) );
        }
    }

    public void stopPinging() {
        if( started.compareAndSet( true, false ) )
        {
            checkTimer.stop();
            sendTimer.stop();
        }
    }

    @Override
    public void release() {
        // Timers stop before anything is torn down, so no task fires mid-release. The pending
        // request is flushed while the provider is still set. The provider is emptied last, which
        // turns later ifPresent calls into no-ops.
        stopPinging();
        sendPendingRequest();

        checkTimer.release();
        sendTimer.release();

        this.listeners.release();
        provider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }

    public interface PingListener
    {
        void onModeChanged(PingMode pingMode);
        void onPingResult(PingMode pingMode, float timeMillis);
        void onPingExpired(PingMode pingMode);
        void onPingRecovered();
    }

    /**
     * An EXPIRED value is reset to OK by the first successful pong.
     */
    public enum PingState
    {
        OK,
        EXPIRED_FAST,
        EXPIRED_SLOW
    }

    public enum PingMode
    {
        FAST,
        SLOW
    }
}
