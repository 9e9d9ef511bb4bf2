/*
 * Opens a POI's details through AppRun.openDetails, which taps the marker at the given coordinates
 * and then the name on its sheet, and reads the screen's views. The text helper returns a
 * TextView's text only while it is visible, so null stands for a value the screen hides. Further
 * tests drive the image slider, the rating dialog, the favourite toggle and the contact links. For
 * the links, handler activities are registered in Robolectric's package manager so that the
 * implicit intents resolve. Rating and favourite changes are checked by reopening the details, or
 * by waiting until the label and icon change.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welsaza.android.fernfahrer.autohof.dialogs.RatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The details screen of a POI, opened from its marker's bottom sheet on the map. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * The application supplies the resource strings that assertions compare with, the package
     * manager that handles changes, and the record of started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // A GONE or INVISIBLE view gives null, so assertEquals(null, ...) checks that a value is
        // hidden rather than empty.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static String loginPrompt() {
        // Reads the message view of the most recent dialog, which is the sign-in prompt that
        // signed-out taps show.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void showsEverySectionOfThePoi() {
        // The POI at 53.005, 9.875 has two images, and so two dots, and two ratings that show as
        // "(2)" with an overall 4.0. It has four rating categories, the last being Service, and 9
        // feature rows.
        DetailsActivity d = AppRun.openDetails(AppRun.startToMap(), 53.005, 9.875);
        View v = d.getWindow().getDecorView();
        assertEquals("Autohof Soltau-Ost", text(v, R.id.tv_name));
        assertEquals("Truck stop", text(v, R.id.tv_category));
        assertTrue(text(v, R.id.tv_opening_hours).startsWith("Monday: 00:00 - 24:00\nTuesday: 00:00 - 24:00"));
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.ll_dots)).getChildCount());
        assertEquals("(2)", text(v, R.id.tv_overall_rating));
        assertEquals(4.0f, ((RatingBar) d.findViewById(R.id.sr_overall_rating)).getRating(), 0.01);
        ViewGroup ratings = d.findViewById(R.id.ll_ratings);
        assertEquals(4, ratings.getChildCount());
        assertEquals("Service", text(ratings.getChildAt(3), R.id.tv_description));
        assertEquals(4.0f, ((RatingBar) ratings.getChildAt(3).findViewById(R.id.sr_rating)).getRating(), 0.01);
        // Tapping cl_rating expands el_rating to show the ratings list.
        d.findViewById(R.id.cl_rating).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.el_rating).getVisibility());
        assertEquals("Soltau-Ost Autohof GmbH", text(v, R.id.tv_contact_details_company));
        assertEquals("A 7 Exit 44 Soltau-Ost", text(v, R.id.tv_contact_details_motorway));
        assertEquals("Hans-Böckler-Straße 6\n29614 Soltau", text(v, R.id.tv_contact_details_address));
        assertEquals("info@autohof-soltau.example", text(v, R.id.tv_contact_details_email));
        assertEquals("+49519198760", text(v, R.id.tv_contact_details_phone));
        assertEquals("https://autohof-soltau.example", text(v, R.id.tv_contact_details_website));
        assertEquals("Truck wash and workshop next door.", text(v, R.id.tv_contact_details_description));
        ViewGroup features = d.findViewById(R.id.ll_features);
        assertEquals(9, features.getChildCount());
        assertEquals("Diesel", text(features.getChildAt(2), R.id.tv_features));
        // Row 2 joins the price and currency as "1.469 EUR", row 4 shows a quantity, and row 0 is
        // a choice feature whose value view is hidden.
        assertEquals("1.469 EUR", text(features.getChildAt(2), R.id.tv_value));
        assertEquals("150", text(features.getChildAt(4), R.id.tv_value));
        assertEquals(null, text(features.getChildAt(0), R.id.tv_value));
    }

    @Test
    public void showsClosedDaysAndThePlaceholderImage() {
        // The POI at 52.865, 9.72 closes on Sunday and has no ratings, so the no-rating text shows
        // and the dots are hidden.
        DetailsActivity d = AppRun.openDetails(AppRun.startToMap(), 52.865, 9.72);
        View v = d.getWindow().getDecorView();
        assertTrue(text(v, R.id.tv_opening_hours).endsWith("Saturday: 06:00 - 22:00\nSunday: closed"));
        // Showers is "no" there and left out
        assertEquals("Restaurant", text(((ViewGroup) d.findViewById(R.id.ll_features)).getChildAt(0), R.id.tv_features));
        assertEquals("No ratings yet.", text(v, R.id.tv_no_rating));
        assertEquals(View.GONE, d.findViewById(R.id.ll_dots).getVisibility());
        ((ViewPager) d.findViewById(R.id.viewPager)).getChildAt(0).performClick();
        // Tapping its only page starts the full-size screen with a one-entry list holding the
        // placeholder asset path.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Collections.singletonList("file:///android_asset/poi_placeholder.jpg"), intent.getStringArrayListExtra(Constants.EXTRA_LIST));
    }

    @Test
    public void slideOpensTheFullSizeImages() {
        // Clicking the second slide must open the full-size list of two images scrolled to
        // position 1.
        DetailsActivity d = AppRun.openDetails(AppRun.startToMap(), 53.005, 9.875);
        ViewPager pager = d.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // the second slide: pages are laid out at their index times the pager's width
            if (pager.getChildAt(i).getLeft() == pager.getWidth()) {
                pager.getChildAt(i).performClick();
            }
        }
        ImagesFullSizeActivity images = Host.next(ImagesFullSizeActivity.class);
        RecyclerView rv = images.findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(1, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void slideStopsWithItsScreen() {
        // pager belongs to the activity before recreate. After five seconds of main-looper time
        // its page must be unchanged, so the old screen's slide timer no longer moves it.
        DetailsActivity d = AppRun.openDetails(AppRun.startToMap(), 53.005, 9.875);
        ViewPager pager = d.findViewById(R.id.viewPager);
        d.recreate();
        int page = pager.getCurrentItem();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(page, pager.getCurrentItem());
    }

    private static RatingDialog openRating(DetailsActivity d) {
        d.findViewById(R.id.iv_new_rating_icon).performClick();
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        // The dialog's rows arrive later, and it is ready once all four rating categories are laid
        // out.
        Host.waitFor(() -> ((RecyclerView) dialog.findViewById(R.id.rv)).getChildCount() == 4);
        return dialog;
    }

    private static RatingBar bar(RatingDialog dialog, int row) {
        // getChildAt counts laid-out children, which match the adapter positions here because all
        // four rows are on screen.
        return ((RecyclerView) dialog.findViewById(R.id.rv)).getChildAt(row).findViewById(R.id.sr_rating);
    }

    @Test
    public void ratingIsSentWhenEveryCategoryIsRated() {
        MapsActivity maps = AppRun.startToMap();
        DetailsActivity d = AppRun.openDetails(maps, 53.005, 9.875);
        RatingDialog dialog = openRating(d);
        assertEquals("Cleanliness", text(((RecyclerView) dialog.findViewById(R.id.rv)).getChildAt(0), R.id.tv_description));
        // The rows start at 0, and with only three rated the send shows the no-rating toast and
        // sends nothing.
        for (int row = 0; row < 3; row++) {
            assertEquals(0f, bar(dialog, row).getRating(), 0);
            bar(dialog, row).setRating(1);
        }
        dialog.findViewById(R.id.btn_send).performClick();
        assertEquals(app.getString(R.string.poi_details_save_rating_toast_no_rating), ShadowToast.getTextOfLatestToast());
        bar(dialog, 3).setRating(1);
        dialog.findViewById(R.id.btn_send).performClick();
        Host.waitFor(() -> app.getString(R.string.poi_details_save_rating_toast).equals(ShadowToast.getTextOfLatestToast()));
        d.finish();
        d = AppRun.openDetails(maps, 53.005, 9.875);
        // With all four set to 1, the new rating is 1; with the two earlier ratings averaging 4,
        // that gives (4 + 4 + 1) / 3 = 3.0 over a count of 3. The reopened dialog shows the user's
        // earlier 1.
        assertEquals("(3)", text(d.getWindow().getDecorView(), R.id.tv_overall_rating));
        assertEquals(3.0f, ((RatingBar) d.findViewById(R.id.sr_overall_rating)).getRating(), 0.01);
        assertEquals(1f, bar(openRating(d), 3).getRating(), 0);
    }

    /** Lets Picasso's batched delivery through, then compares the image view's bitmap. */
    private static boolean shows(ImageView view, int drawable) {
        // Idles the main looper for 250 ms so that Picasso's batched results reach the view, then
        // compares pixels with the decoded resource.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(view.getResources(), drawable));
    }

    @Test
    public void favouriteNeedsSignInThenAddsAndRemoves() {
        // The POI at 53.462, 9.945 starts as not a favourite. Signed out, a tap shows the prompt;
        // after signing in, each tap flips the label and the icon.
        DetailsActivity d = AppRun.openDetails(AppRun.startToMap(), 53.462, 9.945);
        TextView label = d.findViewById(R.id.tv_add_to_favourites);
        ImageView icon = d.findViewById(R.id.iv_favourite_icon);
        assertTrue(shows(icon, R.drawable.ic_favourite_empty));
        d.findViewById(R.id.cl_favourites).performClick();
        assertEquals(app.getString(R.string.login_to_add_to_favourites), loginPrompt());
        AppRun.signInAsDriverFromLoginPrompt();
        d.findViewById(R.id.cl_favourites).performClick();
        Host.waitFor(() -> label.getText().toString().equals(app.getString(R.string.poi_details_remove_from_favourites)));
        Host.waitFor(() -> shows(icon, R.drawable.ic_favourite_full));
        d.findViewById(R.id.cl_favourites).performClick();
        Host.waitFor(() -> label.getText().toString().equals(app.getString(R.string.poi_details_add_to_favourites)));
        Host.waitFor(() -> shows(icon, R.drawable.ic_favourite_empty));
    }

    /** The device has an app for these intents. */
    private void handles(String action, String scheme) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Registers an activity named after the scheme with a filter for the action, DEFAULT
        // category and scheme, so that a matching implicit intent resolves on the Robolectric
        // device.
        ComponentName handler = new ComponentName("other.app", "other.app." + scheme);
        pm.addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(handler, filter);
    }

    private Intent started(DetailsActivity d, int id) {
        d.findViewById(id).performClick();
        // This returns null if the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void linksOpenNavigationDialerBrowserAndMail() {
        handles(Intent.ACTION_VIEW, "http");
        handles(Intent.ACTION_VIEW, "https");
        handles(Intent.ACTION_DIAL, "tel");
        handles(Intent.ACTION_SENDTO, "mailto");
        DetailsActivity d = AppRun.openDetails(AppRun.startToMap(), 53.005, 9.875);
        // The route link puts the POI's own coordinates 53.005,9.875 into the maps URL as daddr.
        assertEquals("http://maps.google.com/maps?&daddr=53.005,9.875", started(d, R.id.cl_route).getDataString());
        // cl_contact expands the contact section first, so that the phone, website and email views
        // can be clicked.
        d.findViewById(R.id.cl_contact).performClick();
        Intent dial = started(d, R.id.tv_contact_details_phone);
        assertEquals(Intent.ACTION_DIAL + " tel:+49519198760", dial.getAction() + " " + dial.getDataString());
        assertEquals("https://autohof-soltau.example", started(d, R.id.tv_contact_details_website).getDataString());
        assertEquals("mailto:info@autohof-soltau.example", started(d, R.id.tv_contact_details_email).getDataString());
        // The feedback mail is a SENDTO intent whose text carries the POI's name after a numbered
        // prefix.
        Intent mail = started(d, R.id.cl_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("#5 - Autohof Soltau-Ost", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
