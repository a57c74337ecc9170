/*
 * Maps rows of the "lullabies" table to a model whose nine column properties are built once in the
 * static block and shared by all instances. The block derives a TableModelName from table, creates
 * each property with it, fills the columns array table was built with, and passes rowId to table.
 * No column gets a default, so defaultValues stays empty. getSource rebuilds a LullabySource from
 * stored text with valueOf, and setRowId offers a chainable alternative to w that is typed as
 * BaseDbLullaby.
 */
package com.eldalix.ttm.backend.database.model;

import android.os.Parcelable;

import com.eldalix.ttm.backend.app.tasks.lullabies.LullabySource;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

public class BaseDbLullaby extends AndroidTableModel {

    public static final Property.LongProperty rowId;
    public static final Property.EnumProperty<LullabySource> source;
    public static final Property.LongProperty duration;
    public static final Property.BooleanProperty looped;
    public static final Property.StringProperty audioParseFileJson;
    public static final Property.StringProperty audioParseFileName;
    public static final Property.StringProperty libraryIdentifier;
    public static final Property.StringProperty name;
    public static final Property.StringProperty serverId;

    /**
     * Holds exactly nine properties; a new column needs this size raised and a slot assigned in
     * the static block.
     */
    public static final Property<?>[] columns = new Property<?>[9];
    public static final Table table = new Table(BaseDbLullaby.class, columns, "lullabies", null, null);

    static {
        // Depends on table being constructed first, which its field initializer above ensures.
        TableModelName tableModelName = new TableModelName(BaseDbLullaby.class, table.h());

        rowId = new Property.LongProperty(tableModelName, "rowid");
        serverId = new Property.StringProperty(tableModelName, "serverId");
        source = new Property.EnumProperty<LullabySource>(tableModelName, "source");
        libraryIdentifier = new Property.StringProperty(tableModelName, "libraryIdentifier");
        name = new Property.StringProperty(tableModelName, "name");
        duration = new Property.LongProperty(tableModelName, "duration");
        looped = new Property.BooleanProperty(tableModelName, "looped");
        audioParseFileJson = new Property.StringProperty(tableModelName, "audioParseFileJson");
        audioParseFileName = new Property.StringProperty(tableModelName, "audioParseFileName");

        // Assigned here even though it is declared below the block, which Java allows for a simple
        // assignment. No value is put, so no column default is supplied.
        defaultValues = new ContentValuesStorage();

        // Parcelable looks for a public static final field named CREATOR; ModelCreator is built
        // for BaseDbLullaby to fill it.
        CREATOR = new ModelCreator<BaseDbLullaby>(BaseDbLullaby.class);

        columns[0] = rowId;
        columns[1] = serverId;
        columns[2] = source;
        columns[3] = libraryIdentifier;
        columns[4] = name;
        columns[5] = duration;
        columns[6] = looped;
        columns[7] = audioParseFileJson;
        columns[8] = audioParseFileName;

        // Placed after the column slots are filled, so table receives rowId with its column list
        // complete.
        table.o(rowId);
    }

    public static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<BaseDbLullaby> CREATOR;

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
        return (BaseDbLullaby) super.f_4();
    }

    @Override
    public TableModel w(long l) {
        super.w(l);
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Goes through the superclass f_4 like the override above; the cast throws
        // ClassCastException if the result is not a BaseDbLullaby.
        return (BaseDbLullaby) super.f_4();
    }

    public LullabySource getSource() {
        String sourceStr = j(source);
        // Returns null when j gives null; text that names no LullabySource constant makes valueOf
        // throw IllegalArgumentException.
        return sourceStr == null ? null : LullabySource.valueOf(sourceStr);
    }

    public Long getDuration() {
        return j(duration);
    }

    public String getLibraryIdentifier() {
        return j(libraryIdentifier);
    }

    public String getServerId() {
        return j(serverId);
    }

    /**
     * Returns BaseDbLullaby rather than TableModel, so callers can chain this class's own methods
     * without casting.
     */
    public BaseDbLullaby setRowId(long rowid) {
        super.w(rowid);
        return this;
    }

}
