/*
 * Maps the avatars table to a SquiDB model. A static block creates eleven column properties bound
 * to the table's name. A later block files them into PROPERTIES in column order, gives deleted a
 * default of false and registers rowId as the row identifier. Getters and setters wrap the base
 * class get(...) and set(...), with getSex and setSex converting between Sex and the text the
 * column holds. setId writes the row id. The table and avatarCustomization are also exposed as
 * table and columnAddedInVersion17.
 */
package com.eldalix.ttm.backend.monitors.database.model;

import android.os.Parcelable;

import com.eldalix.ttm.backend.monitors.types.Sex;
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
 * Represents a local Avatar
 */
@SuppressWarnings("all")
public class BaseDbAvatar extends AndroidTableModel {

    //<editor-fold defaultstate="collapsed" desc="Reflection fields">
    public static final Property<?>[] PROPERTIES = new Property<?>[11];

    /**
     * The Table receives PROPERTIES while all eleven slots are still null; the second static block
     * fills them.
     */
    public static final Table TABLE = new Table(BaseDbAvatar.class, PROPERTIES, "avatars", null);

    public static final LongProperty rowId;

    public static final StringProperty serverId;

    public static final StringProperty name;

    public static final StringProperty profileImageName;

    public static final StringProperty parseProfileImageFileJson;

    public static final LongProperty birthDate;

    public static final EnumProperty<Sex> sex;

    public static final StringProperty moreDataJson;

    public static final BooleanProperty deleted;

    public static final StringProperty avatarCustomization;

    public static final StringProperty previewMode;

    static {
        TableModelName tableModelName = new TableModelName(BaseDbAvatar.class, TABLE.getName());
        // "rowid" is SQLite's built-in row identifier, and getRowIdProperty() returns this property.
        rowId = new LongProperty(tableModelName, "rowid"); //$NON-NLS-1$
        serverId = new StringProperty(tableModelName, "serverId");
        name = new StringProperty(tableModelName, "name");
        profileImageName = new StringProperty(tableModelName, "profileImageName");
        parseProfileImageFileJson = new StringProperty(tableModelName, "parseProfileImageFileJson");
        birthDate = new LongProperty(tableModelName, "birthDate");
        // The sex column holds the Sex constant's name as text, not an ordinal.
        sex = new EnumProperty<>(tableModelName, "sex");
        moreDataJson = new StringProperty(tableModelName, "moreDataJson");
        // deleted is the only column with a schema default and the only one given a value in
        // contentValues.
        deleted = new BooleanProperty(tableModelName, "deleted", "DEFAULT 0");
        avatarCustomization = new StringProperty(tableModelName, "avatarCustomization");
        previewMode = new StringProperty(tableModelName, "previewMode");
        // Throwaway instance created while the class initializes
        new BaseDbAvatar();
    }

    public static final Parcelable.Creator<BaseDbAvatar> CREATOR = new ModelCreator<>(BaseDbAvatar.class);
    //</editor-fold>

    public BaseDbAvatar() {
        super();
    }

    public static final ContentValuesStorage contentValues;

    static {
        // Slots 0 to 10 follow declaration order and must match the array length of 11.
        PROPERTIES[0] = rowId;
        PROPERTIES[1] = serverId;
        PROPERTIES[2] = name;
        PROPERTIES[3] = profileImageName;
        PROPERTIES[4] = parseProfileImageFileJson;
        PROPERTIES[5] = birthDate;
        PROPERTIES[6] = sex;
        PROPERTIES[7] = moreDataJson;
        PROPERTIES[8] = deleted;
        PROPERTIES[9] = avatarCustomization;
        PROPERTIES[10] = previewMode;

        contentValues = new ContentValuesStorage();
        // false matches the column's DEFAULT 0; no other column is listed, so a new avatar has no
        // preset value for them.
        contentValues.put(deleted.getName(), false);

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
        return (BaseDbAvatar) super.clone();
    }

    public final Long getBirthDate() {
        // Returns a boxed Long; callers unboxing it must handle null.
        return get(birthDate);
    }

    public final String getName() {
        return get(name);
    }

    public final String getProfileImageName() {
        return get(profileImageName);
    }

    public final String getServerId() {
        return get(serverId);
    }

    public final Sex getSex() {
        String value = get(sex);
        // Null stays null; any other string must name a Sex constant, or valueOf throws
        // IllegalArgumentException.
        return value == null ? null : Sex.valueOf(value);
    }

    public final void setId(long id) {
        // This makes the same super.setRowId call as the setRowId(long) override, under a public name.
        super.setRowId(id);
    }

    public final void setSex(Sex newSex) {
        // A null Sex is stored as null, otherwise the constant's name(), the form getSex reads
        // back.
        String value = newSex == null ? null : newSex.name();
        set(sex, value);
    }

    /** The table under the name the database's schema and upgrade steps use. */
    public static final Table table = TABLE;

    /** The column the upgrade from version 16 to 17 adds. */
    public static final StringProperty columnAddedInVersion17 = avatarCustomization;
}
