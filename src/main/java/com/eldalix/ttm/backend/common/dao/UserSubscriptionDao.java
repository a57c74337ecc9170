package com.eldalix.ttm.backend.common.dao;

import com.eldalix.ttm.backend.common.database.model.BaseDbUserSubscription;
import com.eldalix.ttm.backend.common.database.model.DbUserSubscription;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;

import javax.annotation.Nullable;

/**
 * Data access object for DbUserSubscription model.
 */

public class UserSubscriptionDao extends AbstractDao {

    /**
     * Get subscription data of user.
     *
     * @return DbUserSubscription or null.
     */
    @Nullable
    public DbUserSubscription getUserSubscription() {
        // Only the first returned row is used; any further rows are ignored.
        ArrayList<DbUserSubscription> array =
                this.database.queryModels(DbUserSubscription.class, new Query(BaseDbUserSubscription.columns).limit(1));

        // An empty result gives null, matching the @Nullable contract.
        if (array.isEmpty()) {
            return null;
        }

        return array.get(0);
    }
}
