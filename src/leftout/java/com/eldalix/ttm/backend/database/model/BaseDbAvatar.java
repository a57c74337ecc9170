/*
 * SquiDB model for the "avatars" table with nine columns: row id, server id, name, profile image
 * name, a profile-image JSON string, birth date, sex, extra JSON data and a deleted flag. The
 * static block wires the properties into the shared array in column order and gives only deleted a
 * default value: false, matching its SQL DEFAULT 0. Besides the getters, it has setRowId and
 * setSex, which return this for chaining. getSex and setSex convert between the Sex enum and the
 * constant name stored in the sex column.
 */
package com.eldalix.ttm.backend.database.model;

import android.os.Parcelable;

import com.eldalix.ttm.backend.app.types.Sex;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

public class BaseDbAvatar extends AndroidTableModel {

    /**
     * Nine slots filled by index in the static block; the index order is the column order.
     */
    public static final Property<?>[] properties = new Property[9];
    public static final Table table = new Table(BaseDbAvatar.class, properties, "avatars", null, null);

    public static final Property.LongProperty rowId;
    public static final Property.StringProperty serverId;
    public static final Property.StringProperty name;
    public static final Property.StringProperty profileImageName;
    public static final Property.StringProperty parseProfileImageFileJson;
    public static final Property.LongProperty birthDate;
    /**
     * Holds a Sex constant's name as text, written by setSex and read back by getSex.
     */
    public static final Property.EnumProperty<Sex> sex;
    public static final Property.StringProperty moreDataJson;
    public static final Property.BooleanProperty deleted;

    /**
     * Holds only one entry, deleted set to false; every other column has no default here.
     */
    public static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<BaseDbAvatar> CREATOR;

    static {
        TableModelName tableModelName = new TableModelName(BaseDbAvatar.class, table.h());
        rowId = new Property.LongProperty(tableModelName, "rowid");
        serverId = new Property.StringProperty(tableModelName, "serverId");
        name = new Property.StringProperty(tableModelName, "name");
        profileImageName = new Property.StringProperty(tableModelName, "profileImageName");
        parseProfileImageFileJson = new Property.StringProperty(tableModelName, "parseProfileImageFileJson");
        birthDate = new Property.LongProperty(tableModelName, "birthDate");
        sex = new Property.EnumProperty<>(tableModelName, "sex");
        moreDataJson = new Property.StringProperty(tableModelName, "moreDataJson");
        deleted = new Property.BooleanProperty(tableModelName, "deleted", "DEFAULT 0");
        defaultValues = new ContentValuesStorage();
        CREATOR = new ModelCreator<>(BaseDbAvatar.class);

        properties[0] = rowId;
        properties[1] = serverId;
        properties[2] = name;
        properties[3] = profileImageName;
        properties[4] = parseProfileImageFileJson;
        properties[5] = birthDate;
        properties[6] = sex;
        properties[7] = moreDataJson;
        properties[8] = deleted;

        ((ContentValuesStorage) defaultValues).c.put(deleted.h(), false);
        table.o(rowId);
    }

    /**
     * A null stored name gives null; a name that matches no Sex constant makes valueOf throw
     * IllegalArgumentException.
     */
    public Sex getSex(){
        String sexName = j(sex);
        return sexName == null ? null : Sex.valueOf(sexName);
    }

    /**
     * Same delegation as w below, but typed as BaseDbAvatar, so a chained call keeps the subclass
     * type.
     */
    public BaseDbAvatar setRowId(long id){
        super.w(id);
        return this;
    }

    /**
     * Stores the constant's name, so a constant named MALE would be written as the string "MALE";
     * a null argument writes null, which getSex maps back to null.
     */
    public BaseDbAvatar setSex(Sex s){
        String personTypeName = s == null ? null : s.name();
        t(sex, personTypeName);
        return this ;
    }

    @Override
    public ValuesStorage l() {
        return defaultValues;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (BaseDbAvatar) super.f_4();
    }

    @Override
    public AbstractModel f_4() {
        return (BaseDbAvatar) super.f_4();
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

    public Long getBirthDate() {
        return j(birthDate);
    }

    public String getName() {
        return j(name);
    }

    public String getParseProfileImageFileJson() {
        return j(parseProfileImageFileJson);
    }

    public String getServerId() {
        return j(serverId);
    }

    public String getProfileImageName() {
        return j(profileImageName);
    }
}
