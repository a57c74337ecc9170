package com.eldalix.android.ttmonitor.notification

class NotificationIdHelper {

    private val summaryIdsMap = HashMap<String, Int>()
    private val idsByTag = HashMap<String, ArrayList<Int>>()
    /**
     * Starting at MAX_VALUE makes the first id wrap to Int.MIN_VALUE + 10000, which is
     * -2147473648.
     */
    var lastId = Int.MAX_VALUE
    private var idFloor = Int.MIN_VALUE + 9999

    fun nextNotificationId(tag: String?): Int {
        lastId = nextAvailableId(lastId)

        tag?.also {
            if (!idsByTag.containsKey(it)) {
                idsByTag[it] = ArrayList()
            }
            idsByTag[it]?.add(lastId)
        }

        return lastId
    }

    private fun nextAvailableId(currentId: Int, rangeStart: Int = Int.MIN_VALUE + 10000, rangeEnd: Int = Int.MAX_VALUE): Int {
        // Wraps to rangeStart instead of overflowing past rangeEnd.
        val newId = if (currentId == rangeEnd) rangeStart else currentId + 1
        // id 1 is used by the foreground notification
        val isIdInUse = summaryIdsMap.containsValue(newId) || newId == 1

        // Recurses once for each skipped id; only summary ids and id 1 are skipped.
        return if (isIdInUse) {
            return nextAvailableId(newId, rangeStart, rangeEnd)
        } else {
            newId
        }
    }

    fun getSummaryId(baseId: String): Int {
        // A baseId keeps the same summary id while it stays in the map.
        summaryIdsMap[baseId]?.also { return it }

        // lastId is not advanced here; the next notification id skips this value because it is now
        // in summaryIdsMap.
        val id = nextAvailableId(lastId)
        summaryIdsMap[baseId] = id

        // Caps the map at 1000 entries by removing whichever entry the HashMap yields first.
        if (summaryIdsMap.size > 1000) {
            val entry = summaryIdsMap.entries.first()
            summaryIdsMap.remove(entry.key)
        }

        return id
    }


    private val idsByKey = HashMap<String?, Int>()

    /** The id of the notifications under this key (a monitoring id, or null): the same while the helper lives. */
    fun getNotificationId(key: String?): Int = idsByKey.getOrPut(key) { nextNotificationId(key) }

    fun getSummaryNotificationId(baseId: String): Int = getSummaryId(baseId)

    /** The id after currentId in the range, skipping summary ids and the foreground id. */
    fun nextId(currentId: Int, rangeStart: Int, rangeEnd: Int): Int = nextAvailableId(currentId, rangeStart, rangeEnd)

    companion object {
        const val DEFAULT_ID = 0
    }

}
