package com.eldalix.ttm.backend.monitors.database.model;

import android.os.Parcelable;

import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

/**
 * Represents a local NightLightImage
 */
@SuppressWarnings("all")
public class BaseDbNightLightImage extends AndroidTableModel {

    //<editor-fold defaultstate="collapsed" desc="Reflection fields">
    public static final Property<?>[] PROPERTIES = new Property<?>[2];

    /**
     * There are two slots, set only in the second static block after TABLE already holds the
     * array.
     */
    public static final Table TABLE = new Table(BaseDbNightLightImage.class, PROPERTIES, "night_light_image", null);

    public static final LongProperty rowId;

    public static final StringProperty filePath;

    static {
        TableModelName tableModelName = new TableModelName(BaseDbNightLightImage.class, TABLE.getName());
        // "rowid" is SQLite's built-in row identifier, and getRowIdProperty() returns this property.
        rowId = new LongProperty(tableModelName, "rowid"); //$NON-NLS-1$
        filePath = new StringProperty(tableModelName, "filePath");
        // Throwaway instance created while the class initializes
        new BaseDbNightLightImage();
    }

    /**
     * The throwaway instance above runs first, while CREATOR and contentValues are still null.
     */
    public static final Parcelable.Creator<BaseDbNightLightImage> CREATOR = new ModelCreator<>(BaseDbNightLightImage.class);
    //</editor-fold>

    public BaseDbNightLightImage() {
        super();
    }

    public static final ContentValuesStorage contentValues;

    static {
        PROPERTIES[0] = rowId;
        PROPERTIES[1] = filePath;

        // This is left without entries; filePath has no default listed.
        contentValues = new ContentValuesStorage();

        TABLE.setRowIdProperty(rowId);
    }

    @Override
    public final ContentValuesStorage getDefaultValues() {
        return contentValues;
    }
    @Override
    public final long getRowId() {
        return super.getRowId();
    }

    @Override
    public final TableModel setRowId(long item) {
        return super.setRowId(item);
    }

    @Override
    public final LongProperty getRowIdProperty() {
        return rowId;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Models are Cloneable, so CloneNotSupportedException is never thrown from here.
        return (BaseDbNightLightImage) super.clone();
    }

    /** The table under the name the database's schema and upgrade steps use. */
    public static final Table table = TABLE;
}
