/*
 * Maps the commands table to a SquiDB model with nine column properties, a Table and a shared
 * default storage. The first static block creates the properties against the table's name. The
 * second stores them in PROPERTIES in column order, gives name a NULL default and sequence a 0
 * default, and registers rowId. color and icon hold enum names as text: getColor and getIcon turn
 * them back into CommandColor and CommandIcon, and setColor writes the name. The table and the
 * property array are also exposed as table and properties.
 */
package com.eldalix.ttm.backend.monitors.database.model;

import android.os.Parcelable;

import com.eldalix.ttm.backend.monitors.tasks.commands.CommandColor;
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandIcon;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Property.EnumProperty;
import com.yahoo.squidb.sql.Property.IntegerProperty;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

/**
 * Represents a local Command
 */
@SuppressWarnings("all")
public class BaseDbCommand extends AndroidTableModel {

    //<editor-fold defaultstate="collapsed" desc="Reflection fields">
    public static final Property<?>[] PROPERTIES = new Property<?>[9];

    /**
     * The Table receives PROPERTIES while all nine slots are still null; the second static block
     * fills them.
     */
    public static final Table TABLE = new Table(BaseDbCommand.class, PROPERTIES, "commands", null);

    public static final LongProperty rowId;

    public static final StringProperty serverId;

    public static final StringProperty name;

    public static final EnumProperty<CommandColor> color;

    public static final EnumProperty<CommandIcon> icon;

    public static final StringProperty audioFileName;

    public static final LongProperty audioDuration;

    public static final StringProperty parseAudioFileJson;

    public static final IntegerProperty sequence;

    static {
        TableModelName tableModelName = new TableModelName(BaseDbCommand.class, TABLE.getName());
        rowId = new LongProperty(tableModelName, "rowid"); //$NON-NLS-1$
        serverId = new StringProperty(tableModelName, "serverId");
        name = new StringProperty(tableModelName, "name", "DEFAULT NULL");
        // color and icon hold the enum constant's name as text, with no check that it is a valid
        // constant when set directly.
        color = new EnumProperty<>(tableModelName, "color");
        icon = new EnumProperty<>(tableModelName, "icon");
        audioFileName = new StringProperty(tableModelName, "audioFileName");
        audioDuration = new LongProperty(tableModelName, "audioDuration");
        parseAudioFileJson = new StringProperty(tableModelName, "parseAudioFileJson");
        // The column keeps its first name, "commandOrder".
        sequence = new IntegerProperty(tableModelName, "commandOrder", "DEFAULT 0");
        // Throwaway instance created while the class initializes
        new BaseDbCommand();
    }

    public static final Parcelable.Creator<BaseDbCommand> CREATOR = new ModelCreator<>(BaseDbCommand.class);
    //</editor-fold>

    public BaseDbCommand() {
        super();
    }

    public static final ContentValuesStorage contentValues;

    static {
        // Slots 0 to 8 follow declaration order and must match the array length of 9.
        PROPERTIES[0] = rowId;
        PROPERTIES[1] = serverId;
        PROPERTIES[2] = name;
        PROPERTIES[3] = color;
        PROPERTIES[4] = icon;
        PROPERTIES[5] = audioFileName;
        PROPERTIES[6] = audioDuration;
        PROPERTIES[7] = parseAudioFileJson;
        PROPERTIES[8] = sequence;

        contentValues = new ContentValuesStorage();
        contentValues.putNull(name.getName());
        // sequence is paired with 0 and name goes through putNull(...). No other column is listed.
        contentValues.put(sequence.getName(), 0);

        TABLE.setRowIdProperty(rowId);
    }

    public final String getAudioFileName() {
        return get(audioFileName);
    }

    @Override
    public final ContentValuesStorage getDefaultValues() {
        // Returns the one static storage shared by every command, so a change to it changes all of
        // their defaults.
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
        return (BaseDbCommand) super.clone();
    }

    public final CommandColor getColor() {
        String value = get(color);
        // Null gives null; any other stored string must name a CommandColor constant, or valueOf
        // throws IllegalArgumentException.
        return value == null ? null : CommandColor.valueOf(value);
    }

    public final CommandIcon getIcon() {
        String value = get(icon);
        // Same conversion as getColor, against CommandIcon.
        return value == null ? null : CommandIcon.valueOf(value);
    }

    public final void setColor(CommandColor newColor) {
        // A null color is stored as null; otherwise name() is stored, which getColor reads back
        // through valueOf.
        String value = newColor == null ? null : newColor.name();
        set(color, value);
    }

    public final void setId(long id) {
        // This makes the same super.setRowId call as the setRowId(long) override.
        super.setRowId(id);
    }

    /** The table under the name the database's schema and upgrade steps use. */
    public static final Table table = TABLE;
    /**
     * properties is the same array object as PROPERTIES, so a change through either shows through
     * both.
     */
    public static final Property<?>[] properties = PROPERTIES;
}
