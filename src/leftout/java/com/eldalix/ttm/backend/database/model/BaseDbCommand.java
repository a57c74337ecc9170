/*
 * Maps rows of the "commands" table to a model whose nine typed column properties are built once
 * in the static block and shared by every instance. The block builds each property against a
 * TableModelName derived from table. It then fills the columns array that table was constructed
 * with and hands rowId to table, so table and columns must exist before the block runs, which
 * their field initializers guarantee. setColor and setIcon pass an enum constant's name() to t,
 * and getColor and getIcon rebuild the constant from the text j returns, using valueOf.
 */
package com.eldalix.ttm.backend.database.model;

import android.os.Parcelable;

import com.eldalix.ttm.backend.app.tasks.commands.CommandColor;
import com.eldalix.ttm.backend.app.tasks.commands.CommandIcon;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

public class BaseDbCommand extends AndroidTableModel {

    public static final Property.LongProperty rowId;
    public static final Property.LongProperty audioDuration;
    public static final Property.EnumProperty<CommandColor> color;
    public static final Property.EnumProperty<CommandIcon> icon;
    public static final Property.StringProperty audioFileName;
    public static final Property.StringProperty name;
    public static final Property.StringProperty serverId;
    public static final Property.StringProperty parseAudioFileJson;
    public static final Property.IntegerProperty commandOrder;

    /**
     * Sized for exactly nine properties. Adding a column means raising this count and assigning
     * the new slot in the static block, or that assignment throws ArrayIndexOutOfBoundsException.
     */
    public static final Property<?>[] columns = new Property<?>[9];
    /**
     * Constructed while columns still holds only nulls; the static block fills the slots
     * afterward.
     */
    public static final Table table = new Table(BaseDbCommand.class, columns, "commands", null, null);

    public static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<BaseDbCommand> CREATOR;

    static {
        // Needs table already constructed, since its second argument comes from table, which is
        // why table has a field initializer above the block.
        TableModelName tableModelName = new TableModelName(BaseDbCommand.class, table.h());

        rowId = new Property.LongProperty(tableModelName, "rowid");
        serverId = new Property.StringProperty(tableModelName, "serverId");
        // name and commandOrder are the only properties given a third argument, and they are also
        // the only two with entries in defaultValues below.
        name = new Property.StringProperty(tableModelName, "name", "DEFAULT NULL");
        color = new Property.EnumProperty<CommandColor>(tableModelName, "color");
        icon = new Property.EnumProperty<CommandIcon>(tableModelName, "icon");
        audioFileName = new Property.StringProperty(tableModelName, "audioFileName");
        audioDuration = new Property.LongProperty(tableModelName, "audioDuration");
        parseAudioFileJson = new Property.StringProperty(tableModelName, "parseAudioFileJson");
        commandOrder = new Property.IntegerProperty(tableModelName, "commandOrder", "DEFAULT 0");

        // Defaults: name is NULL, commandOrder is 0
        defaultValues = new ContentValuesStorage();
        ((ContentValuesStorage)defaultValues).c.putNull(name.h());
        Integer zero = 0;
        ((ContentValuesStorage)defaultValues).c.put(commandOrder.h(), zero);

        // Parcelable requires a public static final field named CREATOR; ModelCreator is built for
        // BaseDbCommand to fill that role.
        CREATOR = new ModelCreator<BaseDbCommand>(BaseDbCommand.class);

        // All nine slots must be set here; any slot left unassigned stays null in the array passed
        // to table.
        columns[0] = rowId;
        columns[1] = serverId;
        columns[2] = name;
        columns[3] = color;
        columns[4] = icon;
        columns[5] = audioFileName;
        columns[6] = audioDuration;
        columns[7] = parseAudioFileJson;
        columns[8] = commandOrder;

        // Runs after every slot is set, so table receives rowId only once the column list is
        // complete.
        table.o(rowId);
    }

    @Override
    public ValuesStorage l() {
        // Every instance returns the same static storage, so changing its contents changes the
        // defaults of every BaseDbCommand.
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
        return (BaseDbCommand) super.f_4();
    }

    @Override
    public TableModel w(long l) {
        super.w(l);
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Makes the same superclass f_4 call as the f_4 override above; the cast throws
        // ClassCastException if that result is not a BaseDbCommand.
        return (BaseDbCommand) super.f_4();
    }

    public CommandIcon getIcon() {
        String iconString = j(icon);
        // A null from j yields null. Any text that is not the exact name of a CommandIcon constant
        // makes valueOf throw IllegalArgumentException, so renaming a constant breaks reading rows
        // written under the old name.
        return iconString == null ? null : CommandIcon.valueOf(iconString);
    }

    public String getName() {
        return j(name);
    }

    public String getServerId() {
        return j(serverId);
    }

    public BaseDbCommand setColor(CommandColor colorEnum) {
        // Passes the constant's name() text, the same string getColor later feeds to valueOf; a
        // null enum passes null.
        String color = colorEnum == null ? null : colorEnum.name();
        t(BaseDbCommand.color, color);
        return this;
    }

    public BaseDbCommand setIcon(CommandIcon iconEnum) {
        String icon = iconEnum == null ? null : iconEnum.name();
        t(BaseDbCommand.icon, icon);
        return this;
    }

    public String getAudioFileName() {
        return j(audioFileName);
    }

    public Long getAudioDuration() {
        return j(audioDuration);
    }

    public CommandColor getColor() {
        String colorString = j(color);
        // Same round trip as getIcon: null gives null, and text that names no CommandColor
        // constant makes valueOf throw IllegalArgumentException.
        return colorString == null ? null : CommandColor.valueOf(colorString);
    }

    public Integer getCommandOrder() {
        return j(commandOrder);
    }
}
