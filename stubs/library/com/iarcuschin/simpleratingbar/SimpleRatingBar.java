/*
 * Stand-in for SimpleRatingBar (the library is not served here): Android's RatingBar, which does
 * the drawing, rating and listener, plus the setIndicator the app calls.
 */
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class SimpleRatingBar extends RatingBar {

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** true shows the rating only; false lets the user change it. */
    public void setIndicator(boolean indicator) {
        setIsIndicator(indicator);
    }
}
