package com.eldalix.ttm.backend.common.scheduler;

import java.util.Calendar;
import java.util.EnumSet;

import javax.annotation.Nullable;

/**
 * One weekly monitoring window of the scheduled monitoring: the week days it runs on and the time
 * of day it starts and stops (a stop before the start ends on the next day).
 */
public class SchedulerTask {

    public enum Day {
        SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
    }

    public final EnumSet<Day> days;
    public final int fromHour;
    public final int fromMinute;
    public final int toHour;
    public final int toMinute;

    public SchedulerTask(EnumSet<Day> days, int fromHour, int fromMinute, int toHour, int toMinute) {
        this.days = days;
        this.fromHour = fromHour;
        this.fromMinute = fromMinute;
        this.toHour = toHour;
        this.toMinute = toMinute;
    }

    /**
     * The next time (ms since the epoch) this task starts monitoring, or null when it runs on no
     * day.
     */
    @Nullable
    public Long getStartTime() {
        return nextTime(fromHour, fromMinute, System.currentTimeMillis());
    }

    @Nullable
    public final Long nextTime(int hour, int minute, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Today counts only while the time is still ahead; a week ahead the same day comes again.
        for (int i = 0; i <= 7; i++) {
            Day day = Day.values()[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            if (days.contains(day) && calendar.getTimeInMillis() > now) {
                return calendar.getTimeInMillis();
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return null;
    }
}
