/*
 * Maps rows of the "night_light_image" table, which has only a rowid and a filePath text column,
 * to a model class. The static block builds both properties from a TableModelName taken from
 * table, puts them into the two-slot columns array, and passes rowId to table; no defaults are
 * set.
 */
package com.eldalix.ttm.backend.database.model;

import android.os.Parcelable;

import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

public class BaseDbNightLightImage extends AndroidTableModel {

    public static final Property.LongProperty rowId;
    public static final Property.StringProperty filePath;

    /**
     * Two slots, one per property; table is constructed with this array before the static block
     * fills the slots.
     */
    public static final Property<?>[] columns = new Property<?>[2];
    public static final Table table = new Table(BaseDbNightLightImage.class, columns, "night_light_image",
            null, null);

    static {
        TableModelName tableModelName = new TableModelName(BaseDbNightLightImage.class, table.h());

        rowId = new Property.LongProperty(tableModelName, "rowid");
        filePath = new Property.StringProperty(tableModelName, "filePath");

        defaultValues = new ContentValuesStorage();

        CREATOR = new ModelCreator<BaseDbNightLightImage>(BaseDbNightLightImage.class);

        columns[0] = rowId;
        columns[1] = filePath;

        // Comes last, so table gets rowId only after both slots are set.
        table.o(rowId);
    }

    public static final ValuesStorage defaultValues;
    /**
     * The Parcelable convention needs this exact name and these modifiers.
     */
    public static final Parcelable.Creator<BaseDbNightLightImage> CREATOR;

    @Override
    public ValuesStorage l() {
        return defaultValues;
    }

    @Override
    public Property.LongProperty v() {
        return rowId;
    }

    @Override
    public long u() {
        return super.u();
    }

    @Override
    public AbstractModel f_4() {
        return (BaseDbNightLightImage) super.f_4();
    }

    @Override
    public TableModel w(long l) {
        super.w(l);
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Makes the same superclass call as f_4; the cast throws ClassCastException if that result
        // is not a BaseDbNightLightImage.
        return (BaseDbNightLightImage) super.f_4();
    }

}
