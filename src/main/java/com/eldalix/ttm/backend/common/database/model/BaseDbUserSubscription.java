/*
 * Maps rows of the "user_subscription" table, holding a platform, a type and an expiration date,
 * to a model class. table and columns are public field initializers, so they exist before the
 * static block uses them. The block derives a TableModelName from table, builds the four
 * properties, fills the array and registers rowId. columnAddedInVersion20 is the same object as
 * type, and like any read of a blank final it must stay after the static block that assigns type,
 * or the class does not compile.
 */
package com.eldalix.ttm.backend.common.database.model;

import android.os.Parcelable;

import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

public class BaseDbUserSubscription extends AndroidTableModel {

    public static final Property.LongProperty rowId;
    public static final Property.LongProperty expirationDate;
    public static final Property.StringProperty platform;
    public static final Property.StringProperty type;

    /**
     * Four slots, one per property; table is built with this array while every slot is still null.
     */
    public static final Property<?>[] columns = new Property<?>[4];
    public static final Table table = new Table(BaseDbUserSubscription.class, columns, "user_subscription",
            null, null);

    static {
        // Relies on table, which its field initializer has already set.
        TableModelName tableModelName = new TableModelName(BaseDbUserSubscription.class, table.getName());

        rowId = new Property.LongProperty(tableModelName, "rowid");
        platform = new Property.StringProperty(tableModelName, "platform");
        type = new Property.StringProperty(tableModelName, "type");
        expirationDate = new Property.LongProperty(tableModelName, "expirationDate");

        // Empty, so no column here has a default.
        defaultValues = new ContentValuesStorage();

        CREATOR = new ModelCreator<BaseDbUserSubscription>(BaseDbUserSubscription.class);

        columns[0] = rowId;
        columns[1] = platform;
        columns[2] = type;
        columns[3] = expirationDate;

        table.setRowIdProperty(rowId);
    }

    public static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<BaseDbUserSubscription> CREATOR;

    @Override
    public ValuesStorage getDefaultValues() {
        return defaultValues;
    }

    @Override
    public Property.LongProperty getRowIdProperty() {
        return rowId;
    }

    @Override
    public long getRowId() {
        return super.getRowId();
    }

    @Override
    public TableModel setRowId(long l) {
        super.setRowId(l);
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Passes on CloneNotSupportedException; the cast throws ClassCastException if the result
        // is not a BaseDbUserSubscription.
        return (BaseDbUserSubscription) super.clone();
    }

    public Long getExpirationDate() {
        // Returned as a boxed Long, so unboxing it into a long throws NullPointerException
        // whenever get yields null.
        return get(expirationDate);
    }

    /** The column the upgrade from version 19 to 20 adds. */
    public static final Property.StringProperty columnAddedInVersion20 = type;
}
