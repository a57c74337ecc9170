/*
 * Gives SquiDB an Android SQLite open helper built from Core.appContext, so that context must be
 * assigned before any database is opened.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.core

import com.eldalix.ttm.backend.common.core.db.OpenHelperCreator
import com.yahoo.squidb.android.AndroidOpenHelper
import com.yahoo.squidb.data.SquidDatabase

class CoreOpenHelperCreator : OpenHelperCreator() {
    override fun createOpenHelper(
        databaseName: String,
        delegate: SquidDatabase.OpenHelperDelegate,
        version: Int
    ) = AndroidOpenHelper(Core.appContext, databaseName, delegate, version)
}
