/*
 * Maps the lullabies table to a SquiDB model. The first static block creates nine column
 * properties bound to the table's name. The second files them into PROPERTIES in column order and
 * registers rowId as the row identifier. No column declares a schema default, and the shared
 * default storage is left empty. Getters read duration, serverId and source through get(...), with
 * source stored as an enum name and turned back into a LullabySource, and setId writes the row id.
 */
package com.eldalix.ttm.backend.monitors.database.model;

import android.os.Parcelable;

import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabySource;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Property.BooleanProperty;
import com.yahoo.squidb.sql.Property.EnumProperty;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

/**
 * Represents a local Lullaby
 */
@SuppressWarnings("all")
public class BaseDbLullaby extends AndroidTableModel {

    //<editor-fold defaultstate="collapsed" desc="Reflection fields">
    public static final Property<?>[] PROPERTIES = new Property<?>[9];

    /**
     * The Table receives PROPERTIES while all nine slots are still null; the second static block
     * fills them.
     */
    public static final Table TABLE = new Table(BaseDbLullaby.class, PROPERTIES, "lullabies", null);

    public static final LongProperty rowId;

    public static final StringProperty serverId;

    public static final EnumProperty<LullabySource> source;

    public static final StringProperty libraryIdentifier;

    public static final StringProperty name;

    public static final LongProperty duration;

    public static final BooleanProperty looped;

    public static final StringProperty audioParseFileJson;

    public static final StringProperty audioParseFileName;

    static {
        TableModelName tableModelName = new TableModelName(BaseDbLullaby.class, TABLE.getName());
        rowId = new LongProperty(tableModelName, "rowid"); //$NON-NLS-1$
        serverId = new StringProperty(tableModelName, "serverId");
        // source holds the LullabySource constant's name as text rather than an ordinal.
        source = new EnumProperty<>(tableModelName, "source");
        libraryIdentifier = new StringProperty(tableModelName, "libraryIdentifier");
        name = new StringProperty(tableModelName, "name");
        duration = new LongProperty(tableModelName, "duration");
        // No constructor here passes a constraint string, so no column has a schema default.
        looped = new BooleanProperty(tableModelName, "looped");
        audioParseFileJson = new StringProperty(tableModelName, "audioParseFileJson");
        audioParseFileName = new StringProperty(tableModelName, "audioParseFileName");
        // Throwaway instance created while the class initializes
        new BaseDbLullaby();
    }

    public static final Parcelable.Creator<BaseDbLullaby> CREATOR = new ModelCreator<>(BaseDbLullaby.class);
    //</editor-fold>

    public BaseDbLullaby() {
        super();
    }

    public static final ContentValuesStorage contentValues;

    static {
        // Slots 0 to 8 follow declaration order and must match the array length of 9.
        PROPERTIES[0] = rowId;
        PROPERTIES[1] = serverId;
        PROPERTIES[2] = source;
        PROPERTIES[3] = libraryIdentifier;
        PROPERTIES[4] = name;
        PROPERTIES[5] = duration;
        PROPERTIES[6] = looped;
        PROPERTIES[7] = audioParseFileJson;
        PROPERTIES[8] = audioParseFileName;

        // Left empty, so a new lullaby has no preset value for any column.
        contentValues = new ContentValuesStorage();

        TABLE.setRowIdProperty(rowId);
    }

    @Override
    public final ContentValuesStorage getDefaultValues() {
        // Returns the static storage shared by every lullaby.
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
        return (BaseDbLullaby) super.clone();
    }

    public final Long getDuration() {
        // Returns a boxed Long; callers unboxing it must handle null.
        return get(duration);
    }

    public final String getServerId() {
        return get(serverId);
    }

    public final LullabySource getSource() {
        String value = get(source);
        // Null gives null; any other string must name a LullabySource constant, or valueOf throws
        // IllegalArgumentException.
        return value == null ? null : LullabySource.valueOf(value);
    }

    public final void setId(long id) {
        // This makes the same super.setRowId call as the setRowId(long) override.
        super.setRowId(id);
    }

    /** The table under the name the database's schema and upgrade steps use. */
    public static final Table table = TABLE;
}
