package com.eldalix.ttm.backend.common.scheduler;

import com.eldalix.ttm.backend.common.database.model.DbSchedulerTask;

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
    /** The row of the stored task (0 until it is saved). */
    public long rowId = 0;

    public SchedulerTask(EnumSet<Day> days, int fromHour, int fromMinute, int toHour, int toMinute) {
        this.days = days;
        this.fromHour = fromHour;
        this.fromMinute = fromMinute;
        this.toHour = toHour;
        this.toMinute = toMinute;
    }

    /** The task a stored row describes; its days are stored as names separated by commas. */
    public static SchedulerTask fromDb(DbSchedulerTask row) {
        EnumSet<Day> days = EnumSet.noneOf(Day.class);
        String stored = row.get(DbSchedulerTask.DAYS);
        if (stored != null) {
            for (String name : stored.split(",")) {
                if (!name.isEmpty()) {
                    days.add(Day.valueOf(name));
                }
            }
        }
        SchedulerTask task = new SchedulerTask(days, row.get(DbSchedulerTask.FROM_HOUR), row.get(DbSchedulerTask.FROM_MINUTE),
                row.get(DbSchedulerTask.TO_HOUR), row.get(DbSchedulerTask.TO_MINUTE));
        task.rowId = row.getRowId();
        return task;
    }

    public DbSchedulerTask toDb() {
        DbSchedulerTask row = new DbSchedulerTask();
        if (rowId != 0) {
            row.setRowId(rowId);
        }
        StringBuilder names = new StringBuilder();
        for (Day day : days) {
            names.append(names.length() == 0 ? "" : ",").append(day.name());
        }
        row.set(DbSchedulerTask.CODE, "monitoring");
        row.set(DbSchedulerTask.DAYS, names.toString());
        row.set(DbSchedulerTask.FROM_HOUR, fromHour);
        row.set(DbSchedulerTask.FROM_MINUTE, fromMinute);
        row.set(DbSchedulerTask.TO_HOUR, toHour);
        row.set(DbSchedulerTask.TO_MINUTE, toMinute);
        return row;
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

    /** How long a window lasts: 20:00 to 6:00 is 10 hours; equal times are a whole day. */
    public final long durationMillis() {
        int minutes = ((toHour * 60 + toMinute) - (fromHour * 60 + fromMinute) + 24 * 60) % (24 * 60);
        return (minutes == 0 ? 24 * 60 : minutes) * 60_000L;
    }

    /** The start of the window that runs at [now], or null when none does. */
    @Nullable
    public final Long runningSince(long now) {
        Long start = nextTime(fromHour, fromMinute, now - 8 * 24 * 3_600_000L);
        Long running = null;
        while (start != null && start <= now) {
            if (now < start + durationMillis()) {
                running = start;
            }
            start = nextTime(fromHour, fromMinute, start);
        }
        return running;
    }

    /** When monitoring of this task stops: the end of the running window, else of the next one. */
    @Nullable
    public Long getStopTime() {
        Long running = runningSince(System.currentTimeMillis());
        Long start = running != null ? running : getStartTime();
        return start == null ? null : start + durationMillis();
    }

    /** The next window starts later (none runs now). */
    public boolean isStartScheduledForLater() {
        return runningSince(System.currentTimeMillis()) == null && getStartTime() != null;
    }

    /** The task has a window on some day, so its monitoring can start now. */
    public boolean isStartScheduledForNow() {
        return getStartTime() != null;
    }

    /** Starts this task's monitoring now, ahead of its window. */
    public void startNow() {
        Scheduler.getInstance().onTaskStart(this);
    }
}
