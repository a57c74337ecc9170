package com.eldalix.android.ttmonitor

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.hardware.camera2.CameraManager
import com.eldalix.android.ttmonitor.activity.BaseConnectedFragmentActivity
import com.eldalix.android.ttmonitor.core.AndroidDefaultDecoder
import com.eldalix.android.ttmonitor.core.AndroidDefaultEncoder
import com.eldalix.android.ttmonitor.core.AndroidDiscoveryManager
import com.eldalix.android.ttmonitor.core.AndroidPairingRequestReceiver
import com.eldalix.android.ttmonitor.core.AndroidLocalPushNotificationImpl
import com.eldalix.android.ttmonitor.core.logging.AndroidLoggingHandler
import com.eldalix.android.ttmonitor.core.AudioFileNameProvider
import com.eldalix.android.ttmonitor.core.AndroidPlatformThreading
import com.eldalix.android.ttmonitor.core.TimeLocalizationProvider
import com.eldalix.android.ttmonitor.core.exceptions.AppLevelExceptionHandler
import com.eldalix.android.ttmonitor.core.video.AndroidVideoRecorder
import com.eldalix.android.ttmonitor.manager.SettingsManager
import com.eldalix.android.ttmonitor.notification.MyNotificationManager
import com.eldalix.android.ttmonitor.platform.platform_classes.AndroidBuildInformation
import com.eldalix.android.ttmonitor.platform.platform_classes.AndroidHardwareDevice
import com.eldalix.android.ttmonitor.platform.platform_classes.FireBaseRemoteConfigProvider
import com.eldalix.android.ttmonitor.platform.platform_classes.backgroundmode.AndroidSystemBackgroundTask
import com.android.tappytaps.faq.library.main.FaqArticleReader
import com.android.tappytaps.faq.library.main.model.Topic
import com.eldalix.android.ttmonitor.platform.platform_classes.audio.AndroidSpeexPreprocessor
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Singletons
import com.eldalix.android.ttmonitor.platform.platform_classes.network.OkHttpSingleton
import com.eldalix.android.ttmonitor.platform.platform_classes.motiondetection.AndroidCameraMotionDetector
import com.eldalix.android.ttmonitor.platform.platform_classes.webrtc.WebRtcConnection
import com.eldalix.android.ttmonitor.platform.platform_classes.video.AndroidVideoFrameEncoder
import com.eldalix.android.ttmonitor.platform.platform_classes.network.NetworkStatusMonitor
import com.eldalix.ttm.backend.common.app.CommonApp
import com.eldalix.ttm.backend.common.core.UserDefaults
import com.eldalix.ttm.backend.common.core.db.CommonDatabase
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseConfiguration
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseSingleton
import com.eldalix.ttm.backend.monitors.app.MonitorsApp
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration
import com.eldalix.android.ttmonitor.platform.service.BaseMonitorService
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.common.tasks.applifestyle.ServiceManagerListener
import com.eldalix.android.ttmonitor.platform.platform_classes.AndroidAppFocusImpl
import com.eldalix.android.ttmonitor.platform.platform_classes.AndroidAudioManager
import com.eldalix.android.ttmonitor.platform.platform_classes.AndroidKeyChain
import com.eldalix.android.ttmonitor.platform.platform_classes.FirebaseAnalyticsLogger
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.platform.platform_classes.core.CoreOpenHelperCreator
import com.eldalix.android.ttmonitor.platform.platform_classes.file.AndroidFileSystem
import com.eldalix.android.ttmonitor.platform.platform_classes.motiondetection.AndroidDeviceTiltDetector
import com.eldalix.android.ttmonitor.platform.platform_classes.AndroidDeviceVibrator
import com.eldalix.android.ttmonitor.platform.platform_classes.network.AndroidDownloadTask
import com.eldalix.android.ttmonitor.platform.platform_classes.network.AndroidWebSockets
import com.eldalix.android.ttmonitor.platform.platform_classes.network.HttpImplementation
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.common.CommonPlatformClasses
import com.eldalix.ttm.backend.common.core.db.OpenHelperCreator
import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import com.eldalix.ttm.backend.common.tasks.pairing.AutoPairingDevice
import com.eldalix.ttm.backend.common.tasks.pairing.AutoPairingDevicesDiscoverer
import com.eldalix.ttm.backend.common.tasks.pairing.PairingDevice
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestReceiver
import com.eldalix.ttm.backend.monitors.MonitorsPlatformClasses
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import java.util.Locale
import crash.AppCrashHandler

/**
 * The application. At start it hands the backend the platform's implementations of its hooks
 * (main-thread queue, database open helper, keychain, app focus, HTTP, web sockets, downloads,
 * files, analytics, tilt sensor, audio, battery, Opus codecs, the `Core` values) and starts Firebase
 * from the app's own options (`res/values/firebase.xml`).
 */
class MyApp : Application() {

    /** The devices nearby that the wizard can pair with (found by [discoverer]). */
    val nearbyDevices: List<AutoPairingDevice>
        get() = discoverer().devices

    /**
     * The help screens' articles: those of the FAQ server (setting ttm.faqServerUrl) sorted into
     * the help topics by their keywords; asked for when the help is first opened.
     */
    private val faqReader: FaqArticleReader by lazy {
        FaqArticleReader(
            this,
            listOf("account", "pairing", "troubleshooting", "other").map { Topic(it, listOf(it)) },
            CommonConfiguration.setting("faqProductCode", "ttmonitor"),
            CommonConfiguration.setting("faqServerUrl", "http://127.0.0.1:1337/faq/"),
            CommonConfiguration.setting("faqApiKey", ""),
            OkHttpSingleton.client
        )
    }

    companion object {
        lateinit var instance: MyApp

        val faqArticleReader: FaqArticleReader
            get() = instance.faqReader
        lateinit var appContext: Context
        lateinit var context: Context

        @JvmStatic
        @JvmName("instanceOf")
        fun getInstance(): MyApp = instance

        @JvmStatic
        fun instance(): MyApp = instance

        @JvmStatic
        @JvmName("appContextOf")
        fun getAppContext(): Context = appContext

        @JvmStatic
        fun appContext(): Context = appContext

        @JvmStatic
        @JvmName("contextOf")
        fun getContext(): Context = context

        /** The version name of the installed package. */
        val versionName: String
            get() = AndroidUtils.getAppVersionName(appContext) ?: ""

        /** The locale the app's resources are shown in. */
        val appLocale: Locale
            get() = appContext.resources.configuration.locales[0]

        @JvmStatic
        @JvmName("appLocaleOf")
        fun getAppLocale(): Locale = appLocale

        @JvmStatic
        fun getLocale(): Locale = appLocale

        /** The app's settings, created once per start (it records the launch). */
        lateinit var settings: SettingsManager

        /** Finds nearby devices to pair with (the wizard starts and stops its discovery). */
        private val discoverer: AutoPairingDevicesDiscoverer by lazy { AutoPairingDevicesDiscoverer() }

        @JvmStatic
        fun discoverer(): AutoPairingDevicesDiscoverer = discoverer

        @JvmStatic
        @JvmName("settingsOf")
        fun getSettings(): SettingsManager = settings

        @JvmStatic
        fun settingsManager(): SettingsManager = settings

        /** The app's settings under the name the monitor service writes its flags through. */
        @JvmStatic
        fun getPreferences(): SettingsManager = settings

        /** The app's notifications (foreground monitoring notice, offline notices). */
        val myNotificationManager: MyNotificationManager by lazy { MyNotificationManager() }

        @JvmStatic
        @JvmName("myNotificationManagerOf")
        fun getMyNotificationManager(): MyNotificationManager = myNotificationManager

        @JvmStatic
        fun myNotificationManager(): MyNotificationManager = myNotificationManager

        @JvmStatic
        fun getNotificationHelper(): MyNotificationManager = myNotificationManager

        private val babyStationController = BabyStationController()

        @JvmStatic
        fun babyStationController(): BabyStationController = babyStationController

        private val talkFeedback by lazy { com.eldalix.android.ttmonitor.helpers.TalkFeedback(appContext) }

        /** The feedback when the parent station's push to talk starts. */
        @JvmStatic
        fun talkFeedback(): com.eldalix.android.ttmonitor.helpers.TalkFeedback = talkFeedback
    }

    /**
     * The Android side of a running baby station: while it runs, the app's services are started,
     * so the monitor service holds the foreground (the background task manager hears of it); the
     * station announces itself to the family's devices as a baby station (its sender presence).
     */
    class BabyStationController {
        fun start() {
            Stations.BabyStation.getBabyStation().sendPresence()
            AppSession.getInstance().serviceManagerListeners.notifyListeners(ServiceManagerListener::onServicesStarted)
        }

        fun stop() {
            AppSession.getInstance().serviceManagerListeners.notifyListeners(ServiceManagerListener::onServicesStopped)
        }
    }

    /** The user accepted a pairing request: the pairing is under way until it ends. */
    fun onPairingAccepted(device: PairingDevice?) {
        BaseConnectedFragmentActivity.pairingInProgress = true
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = applicationContext
        context = applicationContext

        setUpCore()
        // A device's runtime always has a default uncaught-exception handler (it ends the app's
        // process); a plain JVM (the Robolectric runs) has none, and Crashlytics, which passes
        // crashes on to it, would otherwise end the whole JVM itself. Report them as the JVM does.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                System.err.print("Exception in thread \"" + thread.name + "\" ")
                e.printStackTrace()
            }
        }
        // Firebase first (on a device its provider starts it before the app): the crash log the
        // platform classes hold is Firebase's.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseOptions.fromResource(this)?.let { FirebaseApp.initializeApp(this, it) }
        }
        // A crash goes to AppCrashHandler (it counts it and records the device state), which hands it
        // on to the handler found here (Crashlytics' over the runtime's); once per process.
        if (Thread.getDefaultUncaughtExceptionHandler() !is AppCrashHandler) {
            AppLevelExceptionHandler.androidUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(AppCrashHandler())
        }
        // The backend's crash log (its session reports the XMPP user to it) is the platform's Crashlytics,
        // the one AppCrashHandler reports through.
        CrashlyticsLogger.backend = Singletons.crashlytics
        // Its reports of the device's state carry the app's state too.
        CrashlyticsLogger.backend.setOutbound(CrashlyticsLogger.outbound)
        CrashlyticsLogger.enabled = true
        // The backend logs through java.util.logging; its records go to logcat, tagged with the class.
        java.util.logging.Logger.getLogger("").apply { handlers.forEach { removeHandler(it) }; addHandler(AndroidLoggingHandler()) }
        settings = SettingsManager()
        PlatformThreading.instance = AndroidPlatformThreading()
        OpenHelperCreator.instance = CoreOpenHelperCreator()
        CommonPlatformClasses.instance = MonitorsPlatformClasses().apply {
            keychain = AndroidKeyChain()
            fileNameProviderClass = AudioFileNameProvider::class.java
            appFocusPlatformClass = AndroidAppFocusImpl::class.java
            httpClientClass = HttpImplementation::class.java
            webSocketsClientClass = AndroidWebSockets::class.java
            downloadTaskClass = AndroidDownloadTask::class.java
            fileSystemClass = AndroidFileSystem::class.java
            analyticsEventLoggerClass = FirebaseAnalyticsLogger::class.java
            deviceTiltDetectorClass = AndroidDeviceTiltDetector::class.java
            deviceVibratorClass = AndroidDeviceVibrator::class.java
            audioManagerPlatformInbound = AndroidAudioManager()
            batteryPlatformInbound = Singletons.battery
            encoderClass = AndroidDefaultEncoder::class.java
            decoderClass = AndroidDefaultDecoder::class.java
            speexPreprocessorClass = AndroidSpeexPreprocessor::class.java
            discoveryManagerClass = AndroidDiscoveryManager::class.java
            buildInformationClass = AndroidBuildInformation::class.java
            hardwareDevice = AndroidHardwareDevice()
            motionDetectorClass = AndroidCameraMotionDetector::class.java
            webRtcPlatformClass = WebRtcConnection::class.java
            videoEncoderClass = AndroidVideoFrameEncoder::class.java
            videoRecorderClass = AndroidVideoRecorder::class.java
            remoteConfigProviderClass = FireBaseRemoteConfigProvider::class.java
            systemBackgroundTaskRequestClass = AndroidSystemBackgroundTask::class.java
            inMonitoringLocalPushNotificationsClass = AndroidLocalPushNotificationImpl::class.java
            networkStatusMonitor = NetworkStatusMonitor()
            // One Smack adapter carries the connection, its roster and the envelopes; the monitor
            // service runs the connection it is asked for.
            xmppConnectionPlatform = Singletons.xmppConnection
            rosterPlatform = Singletons.xmppConnection.roster
            communicationPlugin = Singletons.xmppConnection
        }
        // The app's settings (servers, discovery key, features) the backend reads.
        CommonConfiguration.instance = MonitorsConfiguration()
        // The backend's app: the program's database and the user defaults, once the platform
        // classes it reads are set.
        CommonDatabase.instance = MonitorsDatabase()
        CommonApp.instance = MonitorsApp(CommonDatabase.instance, UserDefaults.getInstance())
        // The cloud backend (Parse-style REST API): settings ttm.parseServerUrl,
        // ttm.parseApplicationId and ttm.parseClientKey, by default a server on this machine.
        ParseSingleton.getInstance().configuration = ParseConfiguration(
            CommonConfiguration.setting("parseApplicationId", "ttmonitor"),
            CommonConfiguration.setting("parseServerUrl", "http://127.0.0.1:1337/parse"),
            CommonConfiguration.setting("parseClientKey", ""),
            null
        )
        // The receiver of other devices' pairing requests; its listener turns them into the
        // events the screens show.
        MonitorsApp.getInstance().pairingRequestReceiver = PairingRequestReceiver().apply {
            pairingListeners.setListener(AndroidPairingRequestReceiver())
        }
    }

    private fun setUpCore() {
        val debuggable = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        Core.appContext = applicationContext
        TimeFormatter.localizationProviderClass = TimeLocalizationProvider::class.java
        Core.buildInFileResources = HashMap()
        Core.app = Core.App(packageName)
        Core.buildConfig = Core.BuildConfig(debuggable, debuggable)
        Core.device = Core.Device { AndroidUtils.isTablet() }
        Core.extra = Core.Extra { BaseMonitorService.updateForeground(it) }
        Core.camera = Core.Camera {
            (getSystemService(Context.CAMERA_SERVICE) as CameraManager).cameraIdList.size
        }
    }
}
