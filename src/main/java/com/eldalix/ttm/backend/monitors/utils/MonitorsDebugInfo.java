package com.eldalix.ttm.backend.monitors.utils;

import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.utils.DebugInfo;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Criterion;

/**
 * What the debug console shows: the debug state of network, XMPP and station sessions
 * (DebugInfo's report) and the connection log (the stored app logs), which it can also clear.
 */
public class MonitorsDebugInfo extends DebugInfo {

    /** The app's database, through which the console deletes the connection log. */
    public final DbHelper dbHelper = new DbHelper();

    public static String getDebugState() {
        return new MonitorsDebugInfo().getDebugInfo();
    }

    public String getConnectionLog() {
        return formatAppLogs();
    }

    public static class DbHelper {
        public final DaoSession daoSession = new DaoSession();
    }

    public static class DaoSession {
        /** Deletes the rows of the model's table that match; a null criterion deletes them all. */
        public int delete(Class<? extends TableModel> modelClass, Criterion where) {
            return CommonDatabase.getDatabase().deleteWhere(modelClass, where);
        }
    }
}
