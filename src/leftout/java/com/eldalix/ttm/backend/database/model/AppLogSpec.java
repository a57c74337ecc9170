/*
 * Declares a SquiDB table model for the "app_log" table with six columns: the rowid plus time,
 * component name, component id, a severity integer and a message. The static block creates the
 * Table with a six-slot property array whose slots are still empty, builds each Property against
 * that table's model name, and then fills the slots in column order. Of the column properties,
 * only the row id is kept as a field; the other five exist only as entries in that array. All
 * instances share one default-values storage, and the ModelCreator serves as the Parcelable
 * creator.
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

public class AppLogSpec extends AndroidTableModel {

    public static final Property.LongProperty rowId;
    public static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<AppLogSpec> CREATOR;

    static {
        // Six slots, one per column; the index each property is stored at below fixes its column
        // position.
        Property<?>[] properties = new Property[6];
        Table table = new Table(AppLogSpec.class, properties, "app_log", null, null);
        TableModelName tableModelName = new TableModelName(AppLogSpec.class, table.h());

        rowId = new Property.LongProperty(tableModelName, "rowid");
        Property.LongProperty time = new Property.LongProperty(tableModelName, "time");
        Property.StringProperty componentName = new Property.StringProperty(tableModelName, "componentName");
        Property.StringProperty componentId = new Property.StringProperty(tableModelName, "componentId");
        Property.IntegerProperty severity = new Property.IntegerProperty(tableModelName, "severelity");
        Property.StringProperty message = new Property.StringProperty(tableModelName, "message");

        // Nothing is ever put into this storage, so no column of this model has a default value.
        defaultValues = new ContentValuesStorage();
        CREATOR = new ModelCreator<>(AppLogSpec.class);

        // Filled only after the Table has been given the array, so the Table sees the properties
        // through the same array object.
        properties[0] = rowId;
        properties[1] = time;
        properties[2] = componentName;
        properties[3] = componentId;
        properties[4] = severity;
        properties[5] = message;
        table.o(rowId);
    }

    @Override
    public ValuesStorage l() {
        return defaultValues;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (AppLogSpec) super.f_4();
    }

    @Override
    public AbstractModel f_4() {
        return (AppLogSpec) super.f_4();
    }

    @Override
    public long u() {
        return super.u();
    }

    @Override
    public Property.LongProperty v() {
        return rowId;
    }

    @Override
    public TableModel w(long id) {
        super.w(id);
        return this;
    }

}
