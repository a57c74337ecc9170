package com.eldalix.ttm.backend.monitors.screenshots;

import java.util.Calendar;

public class ScreenshotsData {

	/**
	 * Local date shifted by daysOffset days, with the given time; e.g. hour 7, minute 5 ends
	 * "T07:05:00.0000000".
	 */
	public static String formatTimestamp(int daysOffset, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.DATE, daysOffset);

		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based.
		int month = calendar.get(Calendar.MONTH) + 1;
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		return year  + "-" + String.format("%02d", month) + "-"
				+ String.format("%02d", dayOfMonth) + "T" + String.format("%02d", hour)
				+ ":" + String.format("%02d", minute)
				+ ":00"
				+ ".0000000" ;
	}
}
