package com.eldalix.android.ttmonitor.notification

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Notification ids and the foreground notification's change detection and avatar previews. */
@RunWith(RobolectricTestRunner::class)
class NotificationIdsTest {

    @Test
    fun idsStartAboveTheReservedRangeAndSkipSummaryIds() {
        val ids = NotificationIdHelper()
        val first = ids.nextNotificationId("pairing_reminder")
        assertEquals(Int.MIN_VALUE + 10000, first)

        val summary = ids.getSummaryId("baby@example")
        assertEquals(first + 1, summary)
        assertEquals(summary, ids.getSummaryId("baby@example"))
        // the summary's id is never handed out to a single notification
        assertEquals(summary + 1, ids.nextNotificationId(null))
    }

    @Test
    fun foregroundStateChangesOnTypeKeysOrValues() {
        val awake = mapOf<String, Any?>("isAwake" to true, "avatar" to null)
        assertTrue(ForegroundNotificationStateHolder.hasChanged(ForegroundNotificationType.PARENT_STATION_ONLINE, awake))
        ForegroundNotificationStateHolder.updateState(ForegroundNotificationType.PARENT_STATION_ONLINE, awake)
        assertFalse(ForegroundNotificationStateHolder.hasChanged(ForegroundNotificationType.PARENT_STATION_ONLINE, HashMap(awake)))

        assertTrue(ForegroundNotificationStateHolder.hasChanged(ForegroundNotificationType.BABY_STATION, awake))
        assertTrue(ForegroundNotificationStateHolder.hasChanged(ForegroundNotificationType.PARENT_STATION_ONLINE, mapOf("isAwake" to false, "avatar" to null)))
        // a key missing is a change, even where the other key holds null
        assertTrue(ForegroundNotificationStateHolder.hasChanged(ForegroundNotificationType.PARENT_STATION_ONLINE, mapOf("isAwake" to true, "isMoving" to null)))
    }

    @Test
    fun theBabysAvatarPreviewIsRendered() {
        val preview = NotificationAvatarPreviewHolder.renderPreview(NotificationAvatarPreviewHolder.idleDrawable,
            com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance.defaultForSex(null))
        assertEquals(NotificationAvatarPreviewHolder.imageSize, preview.height)
    }
}
