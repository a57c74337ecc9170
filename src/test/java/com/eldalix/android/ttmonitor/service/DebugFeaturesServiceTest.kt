package com.eldalix.android.ttmonitor.service

import android.app.Application
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.eldalix.ttm.backend.common.core.UserDefaults
import com.eldalix.ttm.backend.common.core.db.CommonDatabase
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectionSensitivity
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetector
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorInterruption
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorState
import com.google.common.collect.ImmutableList
import com.yahoo.squidb.android.SQLiteDatabaseAdapter
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** The debug overlay service follows the debug settings and shows the motion detector's state. */
@RunWith(RobolectricTestRunner::class)
class DebugFeaturesServiceTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var defaults: UserDefaults

    @Before
    fun setUp() {
        // the settings' table in a database of its own (the app's database comes with the monitors)
        if (CommonDatabase.instance == null) {
            CommonDatabase.instance = object : CommonDatabase() {
                override fun upgradeDatabase(db: SQLiteDatabaseAdapter, oldVersion: Int) {}
                override fun initializeDatabase() {}
            }
        }
        // the service keeps the settings it found first
        defaults = DebugFeaturesService.debugSettings.userDefaults
    }

    @After
    fun tearDown() {
        defaults.setBoolean("memoryInfoEnabled", false)
        defaults.setBoolean("motionDetectionInfoEnabled", false)
        DebugFeaturesService.started = false
        DebugFeaturesService.overlayView = null
    }

    @Test
    fun settingsStartTheOverlayOnlyWithPermissionAndAFeatureOn() {
        defaults.setBoolean("motionDetectionInfoEnabled", true)
        ShadowSettings.setCanDrawOverlays(false)
        DebugFeaturesService.applyDebugSettings()
        assertNull(shadowOf(app).nextStartedService)

        ShadowSettings.setCanDrawOverlays(true)
        DebugFeaturesService.applyDebugSettings()
        val started = shadowOf(app).nextStartedService
        assertEquals(DebugFeaturesService::class.java.name, started.component!!.className)

        // once running, switching the features off stops it
        DebugFeaturesService.started = true
        defaults.setBoolean("motionDetectionInfoEnabled", false)
        DebugFeaturesService.applyDebugSettings()
        assertEquals(DebugFeaturesService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun overlayShowsMotionStateAndHidesWhenEmpty() {
        defaults.setBoolean("motionDetectionInfoEnabled", true)
        val controller = Robolectric.buildService(DebugFeaturesService::class.java, Intent()).create()
        assertTrue(DebugFeaturesService.started)
        val overlay = DebugFeaturesService.overlayView!!
        assertEquals(View.GONE, overlay.visibility)

        DebugFeaturesService.updateMotionText(CameraMotionDetectorState(
            CameraMotionDetectionSensitivity.HIGH, CameraMotionDetector.MotionState.MOTION_DETECTED,
            ImmutableList.of(CameraMotionDetectorInterruption.LYING_DEVICE, CameraMotionDetectorInterruption.FLASHLIGHT_ACTIVE)))
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals("Motion detection: HIGH, state: MOTION_DETECTED\nInterruptions: Device is lying, Flashlight is active",
            overlay.text.toString())

        controller.destroy()
        assertFalse(DebugFeaturesService.started)
        assertNull(DebugFeaturesService.overlayView)
        assertEquals("", DebugFeaturesService.motionText)
    }
}
