package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the spinner date picker library's dialog (see {@link DatePicker}): the date, with
 * OK telling the listener.
 */
public class DatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    DatePickerDialog(Context context, int theme, OnDateSetListener callback, int[] date, int[] min, int[] max, boolean showTitle) {
        super(context, theme);
        DatePicker picker = new DatePicker(context);
        picker.updateDate(date[0], date[1], date[2]);
        picker.setMinDate(millis(min));
        picker.setMaxDate(millis(max));
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            if (callback != null) {
                callback.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> { });
    }

    private static long millis(int[] date) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(date[0], date[1], date[2]);
        return calendar.getTimeInMillis();
    }
}
