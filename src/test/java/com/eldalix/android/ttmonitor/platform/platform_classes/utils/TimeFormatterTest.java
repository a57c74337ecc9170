package com.eldalix.android.ttmonitor.platform.platform_classes.utils;

import static org.junit.Assert.assertEquals;

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Durations as the activity log and monitoring screens show them: seconds below a minute, whole
 * minutes above, elapsed clock times, and "ago" texts from a minute on.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {

    public static class English implements TimeFormatter.LocalizationProvider {
        @Override public String getLanguage() { return "en"; }
        @Override public String getTodayText() { return "today"; }
        @Override public String getYesterdayText() { return "yesterday"; }
        @Override public String getNowText() { return "now"; }
        @Override public String getSubMinuteText() { return "just now"; }
        @Override public String formatAgo(String time) { return time + " ago"; }
        @Override public String getMinutesAgo(int minutes) { return minutes + " min ago"; }
        @Override public String getHoursAgo(int hours) { return hours + " h ago"; }
        @Override public String getDaysAgo(int days) { return days + " d ago"; }
        @Override public String getWeeksAgo(int weeks) { return weeks + " w ago"; }
    }

    private TimeFormatter formatter;
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        Core.setAppContext(RuntimeEnvironment.getApplication());
        TimeFormatter.Companion.setLocalizationProviderClass(English.class);
        formatter = TimeFormatter.Companion.create();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void durationsAreTruncatedToSecondsBelowAMinuteAndToMinutesAbove() {
        assertEquals("45 seconds", formatter.formatDuration(45_900, false));
        assertEquals("1 hour, 30 minutes", formatter.formatDuration(90 * 60_000 + 59_000, false));
        assertEquals("2:34:58", TimeFormatter.formatElapsedMillis(formatter, 9_298_400));
        assertEquals("0:01", TimeFormatter.formatElapsedMillis(formatter, 200));
    }

    @Test
    public void sinceIsTheSubMinuteTextUnderAMinuteAndAnAgoTextAfter() {
        long now = System.currentTimeMillis();
        assertEquals("just now", formatter.formatSince(now - 59_000, "just now"));
        assertEquals(formatter.formatMinuteDuration(5 * 60_000, true) + " ago", formatter.formatSince(now - 5 * 60_000 - 500, "just now"));
    }
}
