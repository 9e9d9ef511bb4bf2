/*
 * Stand-in for the date range picker library's RadialPickerLayout (the library is not served
 * here): the frame holding the stand-in TimePickerDialog's Android TimePicker; it is handed to
 * OnTimeSetListener.onTimeSet.
 */
package com.borax12.materialdaterangepicker.time;

import android.content.Context;
import android.widget.FrameLayout;

public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context) {
        super(context);
    }
}
