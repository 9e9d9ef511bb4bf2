/*
 * Stand-in for the date range picker library's TimePickerDialog (the library is not served here):
 * a DialogFragment showing an AlertDialog with Android's TimePicker. OK first takes the start time,
 * the picker then moves to the end time and the title from "From" to "To"; OK again dismisses the
 * dialog and hands both times to the listener. Cancel drops both.
 */
package com.borax12.materialdaterangepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd);
    }

    private OnTimeSetListener callback;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;
    private int hourOfDayEnd;
    private int minuteEnd;
    private boolean startChosen;
    private RadialPickerLayout layout;
    private TimePicker picker;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
                                               boolean is24HourMode, int hourOfDayEnd, int minuteEnd) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        dialog.hourOfDayEnd = hourOfDayEnd;
        dialog.minuteEnd = minuteEnd;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        picker = new TimePicker(getActivity());
        picker.setIs24HourView(is24HourMode);
        picker.setCurrentHour(hourOfDay);
        picker.setCurrentMinute(minute);
        layout = new RadialPickerLayout(getActivity());
        layout.addView(picker);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title(false))
                .setView(layout)
                // Replaced in onStart, so that the first OK does not close the dialog.
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!startChosen) {
                startChosen = true;
                hourOfDay = picker.getCurrentHour();
                minute = picker.getCurrentMinute();
                picker.setCurrentHour(hourOfDayEnd);
                picker.setCurrentMinute(minuteEnd);
                dialog.setTitle(title(true));
            } else {
                dismiss();
                callback.onTimeSet(layout, hourOfDay, minute, picker.getCurrentHour(), picker.getCurrentMinute());
            }
        });
    }

    private static String title(boolean end) {
        boolean german = "de".equals(Locale.getDefault().getLanguage());
        if (end) {
            return german ? "Bis" : "To";
        }
        return german ? "Von" : "From";
    }
}
