/*
 * Draws a count badge: a TextView with a filled circle and an outline ring painted behind its
 * text. The long constructor attaches the view as the action view of a NavigationView menu item,
 * then sets its text, padding, ring width and colours. On each pass, draw() makes the view square
 * on its larger side and paints the circles before the text.
 */
package com.welsaza.android.fernfahrer.autohof.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.navigation.NavigationView;

public class DrawerBadge extends AppCompatTextView {

    /**
     * Ring width in pixels, set through setStrokeWidth. It stays 0 unless that method is called,
     * and then the fill circle covers the outline completely.
     */
    private float strokeWidth;
    /**
     * Black outline and red fill are the defaults for the three short constructors.
     */
    int strokeColor = Color.parseColor("#000000");
    int solidColor = Color.parseColor("#FF0000");

    public DrawerBadge(Context context) {
        super(context);
    }

    public DrawerBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * All three colour strings go through Color.parseColor, which throws IllegalArgumentException
     * for unknown formats. res must be an item id in the navigation menu, or findItem returns
     * null.
     */
    public DrawerBadge(final Context context, final NavigationView navigation, final int res,
                       final String count, String letterColor,
                       String strokeColor, String solidColor) {
        super(context);

        MenuItemCompat.setActionView(navigation.getMenu().findItem(res), this);
        // The view read back here is the one just set, so the styling below applies to this
        // instance.
        DrawerBadge badge = (DrawerBadge) MenuItemCompat.getActionView(navigation.getMenu().findItem(res));

        badge.setGravity(Gravity.CENTER);
        badge.setTypeface(null, Typeface.BOLD);
        badge.setTextColor(Color.parseColor(letterColor));
        badge.setText(count);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        badgeParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        int padding = 3;
        badge.setLayoutParams(badgeParams);
        badge.setPadding(padding,padding,padding,padding);
        // 1 dp becomes 2 px on a screen with density 2.0.
        badge.setStrokeWidth(1);
        badge.setStrokeColor(strokeColor);
        badge.setSolidColor(solidColor);
        badge.requestLayout();

    }

    @Override
    public void draw(Canvas canvas) {
        Paint fill = new Paint();
        fill.setColor(solidColor);
        fill.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint stroke = new Paint();
        stroke.setColor(strokeColor);
        stroke.setFlags(Paint.ANTI_ALIAS_FLAG);

        int h = this.getHeight();
        int w = this.getWidth();

        // The larger side becomes the diameter. For a 40x24 view, the diameter is 40 and the
        // radius 20. The setHeight and setWidth calls then make the view square on a later layout.
        int diameter = (h > w) ? h : w;
        int radius = diameter / 2;

        this.setHeight(diameter);
        this.setWidth(diameter);

        // The outline circle is drawn first, then the fill circle inset by strokeWidth, which
        // leaves a ring that wide. With radius 20 and a 2 px stroke, the fill radius is 18.
        canvas.drawCircle(radius, radius, radius, stroke);
        canvas.drawCircle(radius, radius, radius - strokeWidth, fill);


        // The text is drawn last, so it appears on top of both circles.
        super.draw(canvas);
    }

    public void setStrokeWidth(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        strokeWidth = density * dp;
    }

    public void setStrokeColor(String color) {
        strokeColor = Color.parseColor(color);
    }

    public void setSolidColor(String color) {
        solidColor = Color.parseColor(color);
    }
}
