package com.tsongkha.spinnerdatepicker;

import android.content.Context;

/**
 * Stand-in for the spinner date picker library's builder (see {@link DatePicker}): the members the
 * app calls. Months are zero-based, as Calendar's.
 */
public class SpinnerDatePickerDialogBuilder {
    private Context context;
    private int theme;
    private DatePickerDialog.OnDateSetListener callback;
    private boolean showTitle = true;
    private int[] date = {1970, 0, 1};
    private int[] min = {1900, 0, 1};
    private int[] max = {2100, 11, 31};

    public SpinnerDatePickerDialogBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SpinnerDatePickerDialogBuilder callback(DatePickerDialog.OnDateSetListener callback) {
        this.callback = callback;
        return this;
    }

    public SpinnerDatePickerDialogBuilder spinnerTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public SpinnerDatePickerDialogBuilder defaultDate(int year, int month, int day) {
        date = new int[]{year, month, day};
        return this;
    }

    public SpinnerDatePickerDialogBuilder minDate(int year, int month, int day) {
        min = new int[]{year, month, day};
        return this;
    }

    public SpinnerDatePickerDialogBuilder maxDate(int year, int month, int day) {
        max = new int[]{year, month, day};
        return this;
    }

    public SpinnerDatePickerDialogBuilder showTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    public DatePickerDialog build() {
        return new DatePickerDialog(context, theme, callback, date, min, max, showTitle);
    }
}
