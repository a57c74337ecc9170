/*
 * Runs the app's XMPP connection work and its foreground state as a started (never bound) service.
 * Its companion holds process-wide state: the worker looper, handlers, wake lock, connection and
 * the running and foreground flags. Other code talks to it only through the companion's request
 * functions, which send intents. Foreground start and stop intents are handled at once in
 * onStartCommand. Connect and disconnect intents are queued onto a dedicated HandlerThread and
 * handled in order by ServiceHandler. onCreate must run before any intent is handled, and
 * onDestroy undoes its setup.
 */
package com.eldalix.android.ttmonitor.platform.service

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.eldalix.android.ttmonitor.platform.platform_classes.camera.AfterCrashNotifier
import com.eldalix.android.ttmonitor.platform.platform_classes.CrashlyticsHelper
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Singletons
import com.eldalix.android.ttmonitor.platform.platform_classes.xmpp.AndroidXmppConnection
import com.eldalix.android.ttmonitor.platform.platform_classes.xmpp.XmppConnection
import com.eldalix.android.ttmonitor.service.MonitorService
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession

/**
 * Background service that handles the XMPP connection and foregrounding of the app.
 */
abstract class BaseMonitorService : Service() {

    /**
     * Called just before startForeground for each START_FOREGROUND intent.
     */
    abstract fun onStartForeground()
    /**
     * Called on each STOP_FOREGROUND intent and again at the start of onDestroy.
     */
    abstract fun onStopService()
    /**
     * Called once per START_FOREGROUND inside the try block, so an exception it throws is recorded
     * and foregroundActive stays false.
     */
    abstract fun createNotification() : Notification

    /**
     * Id of the worker HandlerThread, set in onCreate and checked by ServiceHandler on every
     * message.
     */
    var threadId: Long = 0
    /**
     * Set only by onTaskRemoved and never cleared here.
     */
    var taskRemoved = false

    final override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        CrashlyticsLogger.log("BaseMonitorService onCreate()")

        val ifilter = IntentFilter()
        ifilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        ifilter.addAction(Intent.ACTION_POWER_CONNECTED)
        ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED)


        // Registered on the application context and unregistered in onDestroy, so the two calls
        // must stay paired. Clearing lastStatus afterwards drops any reading kept from an earlier
        // service instance.
        Core.appContext.registerReceiver(Singletons.battery, ifilter)
        Singletons.battery.lastStatus = null

        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running with the screen off. It is only created here;
        // CONNECT acquires it and releaseWakeLock frees it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CommonConfiguration.getInstance().appName + " WakeLock")

        val thread = HandlerThread("MonitorService")
        thread.start()

        // Get the HandlerThread's Looper and use it for our Handler
        serviceLooper = thread.looper
        // serviceHandler and handler share one looper, so connect, disconnect and delayed notifier
        // tasks all run one at a time on the same thread.
        serviceHandler = ServiceHandler(serviceLooper as Looper)
        threadId = thread.id
        handler = Handler((serviceLooper as Looper))


        // Gates updateForeground and requestDisconnect, which do nothing until this is true.
        running = true
    }

    inner class ServiceHandler(looper: Looper) : Handler(looper) {
        val service get() = this@BaseMonitorService

        override fun handleMessage(msg: Message) {
            // Guards the rule that connection state is only touched on the worker thread.
            if (Thread.currentThread().id != threadId) {
                throw IllegalThreadStateException()
            }

            // The Intent placed here by onStartCommand's default branch.
            val intent = msg.obj as Intent

            val action = intent.action

            var time = System.currentTimeMillis()

            if (action == "action.XMPP.CONNECT") {

                // The connection is created only once and kept across repeated CONNECT intents
                // until a DISCONNECT or onDestroy clears it.
                if (xmppConnection == null) {
                    xmppConnection = XmppConnection()
                    Singletons.xmppConnection.registerNewXmpp(xmppConnection as XmppConnection)
                }

                // Locks the same monitor as onDestroy and releaseWakeLock, so acquiring cannot
                // interleave with releasing and nulling the lock. The isHeld check stops repeated
                // CONNECTs from stacking acquisitions on the reference-counted lock.
                synchronized(this@BaseMonitorService) {
                    if (wakeLock != null && !wakeLock!!.isHeld) {
                        wakeLock!!.acquire()
                        if (toneEnabled) {
                            Handler(Looper.getMainLooper()).post(AfterCrashNotifier(2, this@BaseMonitorService))
                            ToneGenerator(AudioManager.STREAM_MUSIC, 100).startTone(ToneGenerator.TONE_PROP_PROMPT)
                        }
                    }
                }

                // Throws if the extra is missing, because the cast target is non-null;
                // requestConnect always sets it.
                val loginCredential = intent.getSerializableExtra("credential") as AndroidXmppConnection.LoginCredential

                xmppConnection?.credential = loginCredential
                xmppConnection?.changeState(2)



            } else if (action == "action.XMPP.DISCONNECT") {

                // A DISCONNECT with no live connection is ignored.
                if (xmppConnection == null) {
                    return
                } else {
                    xmppConnection?.changeState(4)
                    // Unhooks the outbound links from the registered connection before dropping
                    // both references, so the next CONNECT builds a new XmppConnection.
                    val androidXmpp = Singletons.xmppConnection
                    androidXmpp.connection?.let { registered ->
                        registered.communicationOutbound = null
                        registered.xmppOutbound = null
                    }
                    androidXmpp.connection = null
                    xmppConnection = null
                    // Runs on the worker looper after 10 seconds.
                    handler.postDelayed(AfterCrashNotifier(3, this@BaseMonitorService), 10000L)
                }
            }
            time = System.currentTimeMillis() - time

        }
    }

    final override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With START_STICKY the system can restart the service with a null intent, which is simply
        // kept running.
        if (intent == null) {
            return Service.START_STICKY
        }

        when (intent.action) {
            "action.START_FOREGROUND" -> {
                onStartForeground()
                try {
                    // Notification id 1 is the same id that STOP_FOREGROUND cancels.
                    startForeground(1, createNotification())
                    foregroundActive = true
                } catch (exc: Exception) {
                    CrashlyticsHelper.recordException(exc)
                    exc.message
                }

            }
            "action.STOP_FOREGROUND" -> {
                onStopService()
                stopForeground(true)

                val notManager = Core.appContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notManager.cancel(1)
                foregroundActive = false
            }
            else -> serviceHandler?.let {
                val msg = it.obtainMessage()
                msg.arg1 = startId
                msg.obj = intent
                it.sendMessage(msg)
            } ?: run {
                intent.action
            }
        }


        return Service.START_STICKY
    }

    override fun onDestroy() {
        CrashlyticsLogger.log("BaseMonitorService onDestroy() start")

        // Clearing running first turns updateForeground and requestDisconnect into no-ops while
        // teardown proceeds.
        onStopService()
        running = false
        foregroundActive = false

        synchronized(this) {
            // releaseWakeLock takes this same monitor again, which Java's reentrant locks allow.
            // It needs wakeLock to still be non-null here.
            releaseWakeLock()
            wakeLock = null
        }

        // Drops queued connect and disconnect work. quit() then discards every message still
        // pending on the looper, including delayed tasks posted through handler, and ends the
        // thread.
        serviceHandler!!.removeCallbacksAndMessages(null)
        serviceLooper!!.quit()
        serviceHandler = null

        Core.appContext.unregisterReceiver(Singletons.battery)

        AppSession.getInstance().disconnect()

        // Repeats the DISCONNECT teardown for a connection that is still live; a
        // NullPointerException raised during it is swallowed so the rest of destruction finishes.
        xmppConnection?.let {
            try {
                it.changeState(4)
                val androidXmpp = Singletons.xmppConnection
                androidXmpp.connection?.let { registered ->
                    registered.communicationOutbound = null
                    registered.xmppOutbound = null
                }
                androidXmpp.connection = null

                System.gc()
                System.runFinalization()
            } catch (e: NullPointerException) {
                // ignored
            }

            xmppConnection = null
        }




        super.onDestroy()

        wakeLock = null

        CrashlyticsLogger.log("BaseMonitorService onDestroy() finished")
    }

    /**
     * Releases the wake lock if it is held.
     */
    fun releaseWakeLock() {
        // Requires wakeLock to be non-null, or the !! throws. The isHeld check makes a second call
        // harmless.
        synchronized(this) {
            if (wakeLock!!.isHeld) {
                wakeLock!!.release()
                if (toneEnabled) {
                    Handler(Looper.getMainLooper()).post(AfterCrashNotifier(1, this))
                    val toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, 100)
                    toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2)
                }

            }

        }
    }

    /**
     * Called when the app was removed from recents.
     */
    final override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        CrashlyticsLogger.log("MonitorService onTaskRemoved()")

        // Lifecycle callbacks run on the main thread, so Handler() here posts the notifier to the
        // main looper after 5 seconds.
        taskRemoved = true
        if (Core.appConfig.isDebug) {
            Toast.makeText(applicationContext, "Service closed via onTaskRemoved", Toast.LENGTH_LONG).show()
        }
        Handler().postDelayed(AfterCrashNotifier(0, this), 5000L)
    }

    companion object {
        const val messageWhat = 0

        /**
         * Volatile so that writes made in onCreate and onDestroy are seen by threads that read
         * these fields later.
         */
        @Volatile
        var serviceLooper: Looper? = null

        @Volatile
        var serviceHandler: BaseMonitorService.ServiceHandler? = null
        /**
         * Guarded by the service instance's monitor in every synchronized block here. It is null
         * before onCreate and after onDestroy.
         */
        var wakeLock: PowerManager.WakeLock? = null

        var running = false
        val isRunning get() = running
        var foregroundActive = false

        /**
         * Reading this before the first onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var handler : Handler

        /**
         * Written on the worker thread and in onDestroy. It is shared with requestDisconnect,
         * which reads it from any caller thread.
         */
        var xmppConnection: XmppConnection? = null
        val toneEnabled = false

        /**
         * Targets MonitorService explicitly. Starting goes through startForegroundService and the
         * resulting failures are logged; stopping uses a plain startService.
         */
        fun updateForeground(setForeground: Boolean) {
            if (!running) return
            val msg = Intent(Core.appContext, MonitorService::class.java)
            msg.setPackage(Core.appContext.packageName)
            if (setForeground) {
                msg.action = "action.START_FOREGROUND"
                try {
                    ContextCompat.startForegroundService(Core.appContext, msg)
                } catch (ex: Exception) {
                    CrashlyticsLogger.log(ex.localizedMessage)
                    CrashlyticsLogger.logException(ex)
                }

            } else {
                msg.action = "action.STOP_FOREGROUND"
                Core.appContext.startService(msg)
            }
        }

        /**
         * Sends a fresh copy of the credential as the extra, so later changes to the caller's
         * object do not reach the queued intent. An IllegalStateException from startService, such
         * as when background starts are refused, is logged instead of thrown.
         */
        fun requestConnect(credential: AndroidXmppConnection.LoginCredential) {
            val monService = Intent("action.XMPP.CONNECT")
            monService.putExtra("credential", AndroidXmppConnection.LoginCredential(credential.port, credential.jid, credential.connectionType, credential.password, credential.host))
            monService.setPackage(Core.appContext.packageName)
            try {
                Core.appContext.startService(monService)
            } catch (e: IllegalStateException) {
                CrashlyticsLogger.logException(e)
            }

        }

        /**
         * Sends DISCONNECT only when the service is running and the current connection reports
         * itself connected; otherwise nothing is sent.
         */
        fun requestDisconnect() {

            if (running) {
                xmppConnection?.let {
                    if (it.isConnected()) {
                        val monService = Intent("action.XMPP.DISCONNECT")
                        monService.setPackage(Core.appContext.packageName)
                        try {
                            Core.appContext.startService(monService)
                        } catch (e: IllegalStateException) {
                            CrashlyticsHelper.recordException(e)
                        }

                        xmppConnection.toString()
                    }
                }




            }

        }

    }


}
