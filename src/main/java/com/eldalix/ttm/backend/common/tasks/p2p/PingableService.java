package com.eldalix.ttm.backend.common.tasks.p2p;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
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

/**
 * Sends ping RPCs through the provider, answers incoming pings, and tracks round-trip time and the
 * time of the last pong. The ping timer sends a ping every 1.5 s (FAST) or 8 s (SLOW); the timeout
 * timer checks every second whether the last pong (or the start) is older than 5 s (FAST) or 20 s
 * (SLOW), and sends at once a ping that {@link #forcePing} asks for. release() must be called to
 * stop both timers.
 */
public class PingableService
        implements ManualRelease, DebugStateReporter
{
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger( PingableService.class,logLevel.level );

    public static final long FAST_EXPIRY_MILLIS = 5000L;
    public static final long SLOW_EXPIRY_MILLIS = 20000L;

    public long lastPongTimeMillis;
    public float latency;

    /**
     * When the pinging started; expiry counts from here until the first pong.
     */
    public long startTime;

    /**
     * Asks for a ping at the next check, without waiting for the ping interval.
     */
    public final AtomicBoolean forcePing = new AtomicBoolean( false );

    /**
     * sendPendingRequest() acts only while this is true and clears it in the same step, so each
     * set of the flag gives at most one send.
     */
    public final AtomicBoolean sendPending = new AtomicBoolean( false );
    /**
     * stopPinging() stops the timers only when this flips from true to false, so repeated calls do
     * nothing.
     */
    public final AtomicBoolean running = new AtomicBoolean( false );

    public final SmartTimer pingTimer = new SmartTimer( "timer.ping.send" );
    public final SmartTimer timeoutTimer = new SmartTimer( "timer.ping.check" );
    public PingMode pingMode = PingMode.SLOW;
    public PingState pingState = PingState.OK;

    /**
     * Guards lastPongTimeMillis and the expiry and recovery changes of pingState; roundTripMillis is
     * written outside it.
     */
    public final Object lock = new Object();

    public OptionalValue<CommunicationProvider> provider;

    public AtomicBoolean notifyOnPong = new AtomicBoolean( false );

    public final MulticastListener<PingListener> listeners = new MulticastListener<>();


    public PingableService(CommunicationProvider provider) {
        this.provider = new OptionalValue<CommunicationProvider>( provider );
        // Pings from the remote side arrive on the provider's bus and are answered here.
        provider.getEventBus().register( this );

        // The check timer is scheduled here, before any ping is sent.
        timeoutTimer.schedule(this::checkPong, 1000, true, false );
    }

    /**
     * Sends a ping that was asked for, and reports the pong as expired once it is overdue.
     */
    public final void checkPong() {
        if( forcePing.getAndSet( false ) ) {
            sendPing();
        }
        long lastSign;
        PingMode mode = pingMode;
        long expiry = (mode == PingMode.FAST) ? FAST_EXPIRY_MILLIS : SLOW_EXPIRY_MILLIS;
        boolean expired = false;
        synchronized (lock)
        {
            lastSign = Math.max( lastPongTimeMillis, startTime );
            if( pingState == PingState.OK && new Date().getTime() - lastSign > expiry ) {
                pingState = (mode == PingMode.FAST) ? PingState.EXPIRED_FAST : PingState.EXPIRED_SLOW;
                expired = true;
            }
        }
        if( expired ) {
            listeners.dispatch( listener -> listener.onPingExpired( mode ) );
        }
    }

    @Subscribe
    private void pingRequestReceived(CommonRpcRequests.PingRpcRequest request) {
        if( logLevel.isVerbose() ) {
            logger.fine(new StringBuilder("Received ping... ")
                    .append(pingMode).toString());
        }

        request.response(new CommonRpcResponses.PingRpcResponse() );
    }

    /**
     * The next pong dispatches PING_RECOVERED once; later pongs do not repeat it until this is
     * called again.
     */
    public void requestStateNotification() {
        this.notifyOnPong.set(true);
    }

    /**
     * Sets the ping interval for the mode; the caller starts {@link #pingTimer}. The timeout timer
     * runs from the first schedule on.
     */
    public final void schedule(PingMode mode) {
        // A running timer is stopped first so two send schedules never overlap. The interval is
        // 1500 ms in FAST mode and 8000 ms otherwise.
        if (this.pingTimer.isRunning())
            this.pingTimer.stop();
        this.pingTimer.schedule(this::sendPing, (mode == PingMode.FAST) ? 1500L : 8000L, true, true );
        if (!this.timeoutTimer.isRunning())
            this.timeoutTimer.start();
    }

    /**
     * Starts both timers over; the ping timer sends at once.
     */
    public final void restartTimers() {
        this.timeoutTimer.stopIfRunning();
        schedule(pingMode);
        this.pingTimer.start();
    }

    public final void sendPing() {
        if ( logLevel.isVerbose() ) {
            logger.fine( new StringBuilder( "PING" )
                    .append( pingMode ).toString() );
        }
        // Taken before the request is built so the round trip covers the whole RPC.
        final long sentAtMillis = new Date().getTime();
        CommonRpcRequests.PingRpcRequest request = new CommonRpcRequests.PingRpcRequest();
        request.setCallback( new IRpcRequestCallback<CommonRpcResponses.PingRpcResponse>() {
            @Override
            public void onResponse(CommonRpcResponses.PingRpcResponse pingResponse) {
                if( logLevel.isVerbose() ) {
                    logger.fine( "PONG" );
                }

                // For example, sent at 1000 and answered at 1230 gives 230.0.
                latency = (float)(new Date().getTime() - sentAtMillis);

                PingMode mode = pingMode;
                boolean recovered = false;
                synchronized (lock)
                {
                    lastPongTimeMillis = new Date().getTime();
                    // After an expiry, the recovery notification goes out before the result
                    // notification, and the state returns to OK.
                    if (pingState == PingState.EXPIRED_FAST || pingState == PingState.EXPIRED_SLOW)
                    {
                        pingState = PingState.OK;
                        recovered = true;
                    }
                }
                if (recovered)
                {
                    listeners.dispatch( listener -> listener.onPingBackOk( mode ) );
                }

                float current = latency;
                listeners.dispatch( listener -> listener.onPingRoundtrip( mode, current ) );

                // compareAndSet clears the request, so a single request gives a single dispatch.
                if( notifyOnPong.compareAndSet( true, false ) ) {
                    listeners.dispatch( PingListener::onPingRecovered );
                }
            }

            @Override
            public void onError(RpcException exception) {
                // A failed ping leaves pingState and lastPongTimeMillis unchanged.
                logger.fine( "Ping failed: " + exception );
            }

        } );

        // Once release() has emptied the provider, the request is never sent.
        provider.ifPresent( communicationProvider -> communicationProvider.sendRpcRequest( request ) );
    }

    public void setPingMode(final PingMode mode) {
        if( logLevel.isVerbose() ) {
            logger.fine(   "Ping mode: " + mode );
        }

        // Setting the current mode again keeps the running timer's phase. A new mode reschedules
        // only after pinging has started.
        if( mode != pingMode ) {
            pingMode = mode;

            if( running.get() ) {
                schedule( mode );
                pingTimer.start();
            }
        }
    }

    public void sendPendingRequest() {
        if( sendPending.compareAndSet( true, false ) ) {
            provider.ifPresent( communicationProvider -> sendPing() );
        }
    }

    public void stopPinging() {
        if( running.compareAndSet( true, false ) )
        {
            timeoutTimer.stopIfRunning();
            pingTimer.stopIfRunning();
        }
    }

    @Override
    public void release() {
        // Timers stop before anything is torn down, so no task fires mid-release. The pending
        // request is flushed while the provider is still set. The provider is emptied last, which
        // turns later ifPresent calls into no-ops.
        stopPinging();
        sendPendingRequest();
        provider.ifPresent( communicationProvider -> communicationProvider.getEventBus().unregister( this ) );

        timeoutTimer.release();
        pingTimer.release();

        this.listeners.release();
        provider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }

    public interface PingListener
    {
        void onPingRoundtrip(PingMode pingMode, float timeMillis);
        void onPingExpired(PingMode pingMode);
        void onPingRecovered();
        void onPingBackOk(PingMode pingMode);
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
