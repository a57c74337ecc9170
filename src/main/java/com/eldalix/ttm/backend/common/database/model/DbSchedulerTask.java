package com.eldalix.ttm.backend.common.database.model;

import com.yahoo.squidb.sql.Property;

/**
 * A stored week schedule of the scheduled monitoring: the columns of BaseDbSchedulerTask by name
 * ("category" is the task's code, "daysValue" its week days).
 */
public class DbSchedulerTask extends BaseDbSchedulerTask {

    public static final Property.StringProperty CODE = (Property.StringProperty) column("category");
    public static final Property.StringProperty DAYS = (Property.StringProperty) column("daysValue");
    public static final Property.IntegerProperty FROM_HOUR = (Property.IntegerProperty) column("fromHour");
    public static final Property.IntegerProperty FROM_MINUTE = (Property.IntegerProperty) column("fromMinute");
    public static final Property.IntegerProperty TO_HOUR = (Property.IntegerProperty) column("toHour");
    public static final Property.IntegerProperty TO_MINUTE = (Property.IntegerProperty) column("toMinute");

    private static Property<?> column(String name) {
        for (Property<?> property : table.getProperties()) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        throw new IllegalArgumentException(name);
    }
}
