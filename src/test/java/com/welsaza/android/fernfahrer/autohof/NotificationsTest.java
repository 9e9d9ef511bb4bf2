/*
 * Checks the notifications list and its details screen, both reached from the map's drawer through
 * openList. The list's three stored notifications are read from the laid-out rows. The details
 * screen is then paged by button clicks and by synthetic touch events built in tap and swipe, with
 * the repository's read flags checked after each page change. The touch helpers send MotionEvents
 * through dispatchTouchEvent, so the views' own touch handling runs.
 */
package com.welsaza.android.fernfahrer.autohof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** The drawer opens the stored notifications, newest first; the banner opens its page and a row its details. */
    @Test
    public void listShowsNewestFirstAndOpensTheTappedOne() {
        NotificationsActivity screen = openList();
        ListView list = screen.findViewById(R.id.notifications_list);
        // Rows are checked by position, so the titles' order is the newest-first order the screen
        // uses.
        assertEquals(3, list.getChildCount());
        assertEquals("Rate your stops", text(list.getChildAt(0), R.id.textNotificationTitle));
        assertEquals("Winter on the roads", text(list.getChildAt(1), R.id.textNotificationTitle));
        assertEquals("New truck stops on the A 7", text(list.getChildAt(2), R.id.textNotificationTitle));

        // The banner image starts a view intent, read here from the activity's shadow.
        screen.findViewById(R.id.iv_koegel).performClick();
        assertEquals("https://trailers.example/", shadowOf(screen).getNextStartedActivity().getDataString());

        // Tapping the second row opens the details on that notification rather than on the first.
        list.getChildAt(1).performClick();
        NotificationsDetailsActivity details = Host.next(NotificationsDetailsActivity.class);
        View page = details.getWindow().getDecorView();
        assertEquals("Winter on the roads", text(page, R.id.notificationDetailsTitle));
    }

    /** Details show title, lead, linked text and image; buttons and swipes page through, marking each one read. */
    @Test
    public void detailsPageByButtonsAndSwipesAndMarkRead() {
        NotificationsActivity screen = openList();
        ((ListView) screen.findViewById(R.id.notifications_list)).getChildAt(0).performClick();
        NotificationsDetailsActivity details = Host.next(NotificationsDetailsActivity.class);
        AutohofeApplication application = (AutohofeApplication) details.getApplication();
        View page = details.getWindow().getDecorView();

        assertEquals("Rate your stops", text(page, R.id.notificationDetailsTitle));
        assertEquals("Your ratings help other drivers.", text(page, R.id.notificationDetailsLead));
        TextView text = details.findViewById(R.id.notificationDetailsText);
        // links[0] requires the body text to carry at least one URLSpan.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://news.example/ratings", links[0].getURL());
        ImageView image = details.findViewById(R.id.notificationDetailsImage);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The image loads asynchronously, so the wait ends once a drawable has been set.
        Host.waitFor(() -> image.getDrawable() != null);
        // Showing a notification marks it read at once. The next one, id 2, stays unread until the
        // screen pages to it.
        assertTrue(application.getRepository().getNotification(3L).isRead());
        assertFalse(application.getRepository().getNotification(2L).isRead());
        // On the newest notification there is no earlier page, so the left button is disabled.
        assertFalse(details.findViewById(R.id.notificationDetailsButtonLeft).isEnabled());

        details.findViewById(R.id.notificationDetailsButtonRight).performClick();
        assertEquals("Winter on the roads", text(page, R.id.notificationDetailsTitle));
        assertTrue(application.getRepository().getNotification(2L).isRead());
        // A swipe with the finger moving right, from x 50 to 350, pages to the older notification
        // like the right button. Reaching the oldest disables the right button, and the reverse
        // swipe on the title goes back.
        swipe(text, 50, 350);
        assertEquals("New truck stops on the A 7", text(page, R.id.notificationDetailsTitle));
        assertTrue(application.getRepository().getNotification(1L).isRead());
        assertFalse(details.findViewById(R.id.notificationDetailsButtonRight).isEnabled());
        swipe(details.findViewById(R.id.notificationDetailsTitle), 350, 50);
        assertEquals("Winter on the roads", text(page, R.id.notificationDetailsTitle));
        details.findViewById(R.id.notificationDetailsButtonLeft).performClick();
        assertEquals("Rate your stops", text(page, R.id.notificationDetailsTitle));
        // The swipe watchers leave the link its tap.
        tap(text, text.getText().toString().indexOf("https"));
        assertEquals("https://news.example/ratings", shadowOf(details).getNextStartedActivity().getDataString());
    }

    private static NotificationsActivity openList() {
        MapsActivity maps = AppRun.startToMap();
        ((NavigationView) maps.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_notifications, 0);
        return Host.next(NotificationsActivity.class);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A tap on the character at offset, through the view's touch handling. */
    private static void tap(TextView view, int offset) {
        // x is the character's horizontal layout position plus one pixel, so the touch lands
        // inside that character; y is the middle of its line. Both are shifted by the total
        // padding, since layout coordinates leave it out.
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 1;
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot 50 ms apart make a tap, so the view's touch handling
        // treats it as a click on that character.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A quick horizontal finger move across the view. */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // A down, a move to the midpoint and an up within 80 ms, all at y 20, give a short, quick
        // horizontal stroke across the view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, 20, 0));
    }
}
