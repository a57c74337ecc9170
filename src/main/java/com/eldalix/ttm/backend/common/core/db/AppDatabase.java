/*
 * Adds to SquidDatabase a helper that runs a query and returns its rows as a list of newly built
 * model objects.
 */
package com.eldalix.ttm.backend.common.core.db;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AppDatabase extends SquidDatabase {

    /**
     * Builds one model per cursor row from the cursor's model class, so that class needs an
     * accessible no-argument constructor; a row that fails to build is skipped (reflection
     * failures print a stack trace) and the loop moves on.
     */
    public <TYPE extends AbstractModel> ArrayList<TYPE> queryModels(@Nullable Class<TYPE> type, @Nonnull Query query) {
        SquidCursor<TYPE> cursor = query(type, query);
        ArrayList<TYPE> modelList = new ArrayList<TYPE>();
        while (cursor.moveToNext()) {
            try {
                TYPE model = cursor.getModelClass().newInstance();
                model.readPropertiesFromCursor(cursor);
                modelList.add(model);
            } catch (ConcurrentModificationException ignore) {
                // The row is skipped and iteration continues
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        // The cursor is closed after the last row; a query matching nothing yields an empty list,
        // never null.
        cursor.close();
        return modelList;
    }
}
