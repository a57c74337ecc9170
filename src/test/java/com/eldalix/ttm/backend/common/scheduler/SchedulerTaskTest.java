package com.eldalix.ttm.backend.common.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.EnumSet;
import org.junit.Test;

/** The week windows of scheduled monitoring: when a schedule starts next and which window runs now. */
public class SchedulerTaskTest {

    private static long at(int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void anOvernightWindowRunsFromItsDayIntoTheNextMorning() {
        // Mondays 20:00 to 6:00; 3 June 2024 is a Monday.
        SchedulerTask task = new SchedulerTask(EnumSet.of(SchedulerTask.Day.MONDAY), 20, 0, 6, 0);
        assertEquals(10 * 3_600_000L, task.durationMillis());
        assertEquals(Long.valueOf(at(6, 3, 20, 0)), task.nextTime(20, 0, at(6, 3, 19, 0)));
        // From the start itself the next start is a week later.
        assertEquals(Long.valueOf(at(6, 10, 20, 0)), task.nextTime(20, 0, at(6, 3, 20, 0)));

        assertNull(task.runningSince(at(6, 3, 19, 59)));
        assertEquals(Long.valueOf(at(6, 3, 20, 0)), task.runningSince(at(6, 4, 5, 59)));
        assertNull(task.runningSince(at(6, 4, 6, 0)));
        // Tuesday evening is no day of the schedule.
        assertNull(task.runningSince(at(6, 4, 20, 30)));
    }

    @Test
    public void aScheduleWithoutDaysNeverStarts() {
        SchedulerTask task = new SchedulerTask(EnumSet.noneOf(SchedulerTask.Day.class), 8, 0, 8, 0);
        // Equal times are a whole day.
        assertEquals(24 * 3_600_000L, task.durationMillis());
        assertNull(task.nextTime(8, 0, at(6, 3, 7, 0)));
        assertNull(task.runningSince(at(6, 3, 9, 0)));
    }
}
