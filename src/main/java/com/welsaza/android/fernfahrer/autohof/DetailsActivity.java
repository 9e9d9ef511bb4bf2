/*
 * Shows the full details of one point of interest loaded by id from the REST service: an
 * auto-rotating image slider, category, opening hours, ratings, route, contact data and features,
 * plus actions for editing, favouriting and sending feedback. onCreate prepares the collapsing
 * toolbar and a progress spinner, then readPoiId starts a single network request. Only when it
 * succeeds does displayDetails reveal the details layout and call one setUp method per section;
 * each method fills its views or hides them when the data is missing. Network and click
 * subscriptions live in two CompositeDisposables, and the slider runs on a main-thread Handler.
 * onDestroy clears both containers and removes the slider callbacks, while onStop dismisses any
 * open rating dialog.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.jakewharton.rxbinding3.view.RxView;
import com.welsaza.android.fernfahrer.autohof.activities.ui.ImagePagerAdapter;
import com.welsaza.android.fernfahrer.autohof.authentication.UserData;
import com.welsaza.android.fernfahrer.autohof.dialogs.RatingDialog;
import com.welsaza.android.fernfahrer.autohof.entity.PoiAttribute;
import com.welsaza.android.fernfahrer.autohof.entity.PoiUserRating;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterest;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestCategory;
import com.welsaza.android.fernfahrer.autohof.entity.Rating;
import com.welsaza.android.fernfahrer.autohof.entity.RatingCategory;
import com.welsaza.android.fernfahrer.autohof.entity.StoreAndDeleteFavourite;
import com.welsaza.android.fernfahrer.autohof.entity.new_poi.OpeningHours;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;
import com.welsaza.android.fernfahrer.autohof.utils.SharedPreferencesUtil;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Activity for a single POI. The section views all come from the layout, and the details layout is
 * made visible only after the POI arrives.
 */
public class DetailsActivity extends BaseActivity {

    /**
     * Number of slider images, set only when the POI has at least one image. Both the dot listener
     * and the rotation runnable use it as their upper bound.
     */
    private int mImagesCount;
    private ViewPager mViewPager;
    /**
     * One dot view per image, with each index matching its ViewPager page. The dots are created
     * even for a single image, but in that case none are added to the layout.
     */
    private ImageView[] mDots;
    /**
     * Kept as fields because the app-bar offset listener swaps the collapsed title and the
     * navigation icon on them long after setup.
     */
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private Toolbar mToolbar;
    private ProgressBar mProgressBar;

    /**
     * Holds the POI load and the favourite add/remove requests, so onDestroy can dispose them and
     * no result reaches the views of a destroyed activity.
     */
    private final CompositeDisposable mCompositeDisposableNetworking = new CompositeDisposable();
    /**
     * Holds the throttled click stream of the rating button, kept apart from the network requests.
     */
    private final CompositeDisposable mCompositeDisposableRxView = new CompositeDisposable();
    /**
     * Application object that supplies the locale and UUID for requests and carries the shared
     * fields used to hand data to the edit and login screens.
     */
    private AutohofeApplication mApplication;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The rating dialog that is currently open, or null. It is replaced on each rating-button
     * click and dismissed and cleared in onStop.
     */
    private RatingDialog mRatingDialog;

    /**
     * Runs the image slider's rotation; Handler() binds to the looper of the creating thread, here
     * the main thread, so the runnable can touch the ViewPager. Its callbacks are removed in
     * onDestroy.
     */
    private final Handler mSliderHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // Obtain the application context to retrieve application attributes
        mApplication = (AutohofeApplication) getApplication();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mCollapsingToolbarLayout = findViewById(R.id.ctl);
        // A single space is the same value the offset listener uses while the bar is expanded. It
        // keeps the large title blank over the images, so the name appears only once the bar is
        // fully collapsed.
        mCollapsingToolbarLayout.setTitle(" ");

        mToolbar = findViewById(R.id.toolbar);
        // The offset listener later swaps between this icon and ic_back_dark as the bar collapses
        // and expands.
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        // Must run before getSupportActionBar below, which returns the action bar wrapping this
        // toolbar.
        setSupportActionBar(mToolbar);

        // getSupportActionBar may return null; in that case the up arrow simply stays off.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mProgressBar = findViewById(R.id.pb);
        // Tints the indeterminate spinner drawable with the dark blue colour. SRC_IN keeps the
        // drawable's shape and replaces only its colour.
        mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorDarkBlue), PorterDuff.Mode.SRC_IN);

        // Starts the asynchronous load. Nothing else on the screen is filled until displayDetails
        // runs with the result.
        readPoiId();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dismissing here keeps the dialog window from outliving the visible activity. Setting the
        // field to null means the next button click builds a fresh dialog.
        if (mRatingDialog != null) {
            mRatingDialog.dismiss();
            mRatingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes every contained subscription but leaves the containers usable. This cuts
        // off pending network callbacks and the rating-button click stream.
        mCompositeDisposableNetworking.clear();
        mCompositeDisposableRxView.clear();
        // A null token removes every pending runnable and message, which stops the self-reposting
        // slider runnable.
        mSliderHandler.removeCallbacksAndMessages(null);
    }

    // Get the ID of the point of interest from the starting intent
    private void readPoiId() {
        Bundle extras = getIntent().getExtras();

        // Stays null when the intent carries no extras and is passed to getPoi unchanged. When
        // extras exist but lack the key, Bundle.getLong returns 0.
        Long poiId = null;

        if (extras != null) {
            poiId = extras.getLong("poi id");
        }

        // The request runs on the IO scheduler and its single result is delivered on the main
        // thread, so displayDetails and the error lambda can touch views directly. The disposable
        // is tracked so onDestroy can dispose it.
        mCompositeDisposableNetworking.add(
                AutohofeRestClient.getRxServiceWithGsonConverterFactory(this)
                        .getPoi(mApplication.getLocale(), poiId, mApplication.getUUID())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::displayDetails, // onSuccess
                                throwable -> {
                                    // On any failure the spinner is hidden and a short toast is
                                    // shown. The details layout stays hidden and the request is
                                    // not retried.
                                    mProgressBar.setVisibility(View.GONE);
                                    Toast.makeText(DetailsActivity.this, "failure .", Toast.LENGTH_SHORT).show();
                                }));
    }

    /**
     * Called on the main thread with the loaded POI. It hides the spinner, wires the collapse
     * behaviour, reveals the details layout and fills every section in turn. Each setUp method
     * finds its own views and either fills them or hides them.
     */
    private void displayDetails(PointOfInterest pointOfInterest) {

        // Hide progress bar
        mProgressBar.setVisibility(View.GONE);

        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        // The listener receives a vertical offset running from 0 when fully expanded down to minus
        // the total scroll range when fully collapsed.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            // -1 marks the scroll range as not yet known. The first callback reads it from the
            // measured layout and caches it for every later callback.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The bar is fully collapsed when the offset equals minus the range. For example,
                // a range of 400 and an offset of -400 sum to 0, so the POI name and the dark back
                // icon are shown.
                if (scrollRange + verticalOffset == 0) {
                    mCollapsingToolbarLayout.setTitle(pointOfInterest.getName());
                    mToolbar.setNavigationIcon(R.drawable.ic_back_dark);
                    isShow = true;
                } else if(isShow) {
                    mCollapsingToolbarLayout.setTitle(" ");
                    mToolbar.setNavigationIcon(R.drawable.ic_back);
                    isShow = false;
                }
            }
        });

        // Display the details of the point of interest
        ConstraintLayout constraintLayout = findViewById(R.id.cl_details);
        // Made visible only here, after the POI has loaded, so half-filled sections are never
        // shown.
        constraintLayout.setVisibility(View.VISIBLE);

        // Setup view pager
        setUpViewPager(pointOfInterest);

        // Display sections
        ((TextView) findViewById(R.id.tv_name)).setText(pointOfInterest.getName());
        setUpCategory(pointOfInterest);
        setUpOpeningHours(pointOfInterest);
        setUpRatings(pointOfInterest);
        setUpRoute(pointOfInterest);
        setUpContact(pointOfInterest);
        setUpFeatures(pointOfInterest);
        setUpEditPoi(pointOfInterest);
        setUpFavourites(pointOfInterest);
        setUpFeedback(pointOfInterest);
    }

    private void setUpViewPager(PointOfInterest pointOfInterest) {
        // Setup view pager
        mViewPager = findViewById(R.id.viewPager);
        // The adapter is set even when the image list is null or empty. Only the dots and the
        // rotation depend on there being images.
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this, pointOfInterest.getImages());
        mViewPager.setAdapter(imagePagerAdapter);

        final LinearLayout dotsLayout = findViewById(R.id.ll_dots);

        // If there is a list of images, create one dot per image
        if ((pointOfInterest.getImages() != null) && pointOfInterest.getImages().size() > 0) {

            mImagesCount = pointOfInterest.getImages().size();
            mDots = new ImageView[mImagesCount];

            for (int i = 0; i < mImagesCount; i++) {

                mDots[i] = new ImageView(this);
                mDots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // These margins are raw pixels, not dp, so the gap between dots depends on screen
                // density.
                params.setMargins(8, 0, 8, 0);

                // Dots are only shown if there is more than one image
                if (mImagesCount > 1) {
                    dotsLayout.addView(mDots[i], params);
                }
            }

            // Page 0 is shown first, so its dot starts active. The size check above guarantees the
            // array has at least one element here.
            mDots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Every dot is reset to inactive, then the selected page's dot is marked.
                    // position indexes mDots directly, so this relies on the pager having exactly
                    // as many pages as there are images.
                    for (int i = 0; i < mImagesCount; i++)
                        mDots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));

                    mDots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // To enable slider rotation
            rotateSlider();

        } else {
            // Hide component  if there are no images/dots to display
            dotsLayout.setVisibility(View.GONE);
        }
    }

    // Advances the slider every 5 seconds, wrapping around to the first image
    private void rotateSlider() {
        // A single image needs no rotation, so in that case no runnable is posted at all.
        if (mImagesCount > 1) {

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The current item is read on every tick, so after a manual swipe the rotation
                    // continues from the page the user chose. With 3 images the pages go 0, 1, 2
                    // and then back to 0. Each setCurrentItem fires onPageSelected, which updates
                    // the dots.
                    if (mViewPager.getCurrentItem() < (mImagesCount-1)) {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    } else {
                        mViewPager.setCurrentItem(0);
                    }

                    // Re-posts itself with no stop condition until onDestroy removes it from the
                    // handler.
                    mSliderHandler.postDelayed(this, Constants.IMAGE_ROTATION_DELAY_MS);
                }
            };

            // This removes nothing, because the runnable was just created and never posted. The
            // first advance happens after 5 seconds, so the first image is shown for as long as
            // the others.
            mSliderHandler.removeCallbacks(runnable);
            mSliderHandler.postDelayed(runnable, Constants.IMAGE_ROTATION_DELAY_MS);
        }
    }

    private void setUpCategory(PointOfInterest pointOfInterest) {
        TextView textView = findViewById(R.id.tv_category);

        // A missing or empty category name hides the label instead of leaving a blank line.
        if (pointOfInterest.getCategoryName() != null && !pointOfInterest.getCategoryName().equals("")) {
            textView.setText(pointOfInterest.getCategoryName());
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one line for each day that has a value, from Monday to Sunday, in the form "Day:
     * hours" with localized day names.
     */
    private void setUpOpeningHours(PointOfInterest pointOfInterest) {
        TextView textViewTitle = findViewById(R.id.tv_opening_hours_title);
        TextView textViewHours = findViewById(R.id.tv_opening_hours);
        OpeningHours openingHours = pointOfInterest.getOpeningHours();
        StringBuilder stringBuilder = new StringBuilder();

        // With no opening-hours object, both the title and the text are hidden. With an object
        // whose days are all null, the title stays visible above an empty text.
        if (openingHours == null) {
            textViewTitle.setVisibility(View.GONE);
            textViewHours.setVisibility(View.GONE);
        } else {
            if (openingHours.getMonday() != null) {
                stringBuilder.append(getString(R.string.poi_details_opening_hours_monday));
                stringBuilder.append(": ");

                // The literal "closed", in any letter case, is replaced by the localized closed
                // string. Any other value, such as "06:00-22:00", is shown exactly as sent.
                if (openingHours.getMonday().equalsIgnoreCase("closed")) {
                    stringBuilder.append(getString(R.string.poi_details_opening_hours_closed));
                } else {
                    stringBuilder.append(openingHours.getMonday());
                }
            }

            if (openingHours.getTuesday() != null) {
                // A newline is added only before a non-first entry, so no blank leading line
                // appears when earlier days are missing. For example, if only Tuesday and Friday
                // are set, the result is two lines starting with Tuesday.
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("\n");
                }

                stringBuilder.append(getString(R.string.poi_details_opening_hours_tuesday));
                stringBuilder.append(": ");

                if (openingHours.getTuesday().equalsIgnoreCase("closed")) {
                    stringBuilder.append(getString(R.string.poi_details_opening_hours_closed));
                } else {
                    stringBuilder.append(openingHours.getTuesday());
                }
            }

            // Wednesday through Sunday repeat the Tuesday pattern with their own getter and day
            // name.
            if (openingHours.getWednesday() != null) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("\n");
                }

                stringBuilder.append(getString(R.string.poi_details_opening_hours_wednesday));
                stringBuilder.append(": ");

                if (openingHours.getWednesday().equalsIgnoreCase("closed")) {
                    stringBuilder.append(getString(R.string.poi_details_opening_hours_closed));
                } else {
                    stringBuilder.append(openingHours.getWednesday());
                }
            }

            if (openingHours.getThursday() != null) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("\n");
                }

                stringBuilder.append(getString(R.string.poi_details_opening_hours_thursday));
                stringBuilder.append(": ");

                if (openingHours.getThursday().equalsIgnoreCase("closed")) {
                    stringBuilder.append(getString(R.string.poi_details_opening_hours_closed));
                } else {
                    stringBuilder.append(openingHours.getThursday());
                }
            }

            if (openingHours.getFriday() != null) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("\n");
                }

                stringBuilder.append(getString(R.string.poi_details_opening_hours_friday));
                stringBuilder.append(": ");

                if (openingHours.getFriday().equalsIgnoreCase("closed")) {
                    stringBuilder.append(getString(R.string.poi_details_opening_hours_closed));
                } else {
                    stringBuilder.append(openingHours.getFriday());
                }
            }

            if (openingHours.getSaturday() != null) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("\n");
                }

                stringBuilder.append(getString(R.string.poi_details_opening_hours_saturday));
                stringBuilder.append(": ");

                if (openingHours.getSaturday().equalsIgnoreCase("closed")) {
                    stringBuilder.append(getString(R.string.poi_details_opening_hours_closed));
                } else {
                    stringBuilder.append(openingHours.getSaturday());
                }
            }

            if (openingHours.getSunday() != null) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("\n");
                }

                stringBuilder.append(getString(R.string.poi_details_opening_hours_sunday));
                stringBuilder.append(": ");

                if (openingHours.getSunday().equalsIgnoreCase("closed")) {
                    stringBuilder.append(getString(R.string.poi_details_opening_hours_closed));
                } else {
                    stringBuilder.append(openingHours.getSunday());
                }
            }

            // setText accepts the StringBuilder directly as a CharSequence.
            textViewHours.setText(stringBuilder);
        }

    }

    /**
     * Fills the ratings section from two sources. The POI's categories define which rating rows a
     * user can submit, while getRatings holds the aggregated scores that are displayed.
     */
    private void setUpRatings(PointOfInterest pointOfInterest) {
        Rating ratings = pointOfInterest.getRatings();
        List<PointOfInterestCategory> poiCategories = pointOfInterest.getCategories();

        View view = findViewById(R.id.v_rating);
        ConstraintLayout constraintLayout = findViewById(R.id.cl_rating);
        SimpleRatingBar ratingBar = findViewById(R.id.sr_overall_rating);
        ImageView imageView = findViewById(R.id.iv_rating_arrow);
        ExpandableLayout expandableLayout = findViewById(R.id.el_rating);
        LinearLayout linearLayout = findViewById(R.id.ll_ratings);
        TextView overallTextView = findViewById(R.id.tv_overall_rating);
        TextView textView = findViewById(R.id.tv_no_rating);
        ImageButton infoImageButton = findViewById(R.id.iv_new_rating_icon);

        // Collects one row per rating category across all POI categories, each starting at 0.
        // Whether a category listed under two POI categories collapses into one entry depends on
        // how PoiUserRating defines equality.
        HashSet<PoiUserRating> ratingHashSet = new HashSet<>();

        // Create rows with the POI rating-categories
        if ((poiCategories != null) && (poiCategories.size() > 0)) {
            for (PointOfInterestCategory category : poiCategories) {
                List<RatingCategory> ratingCategories = category.getRatingCategories();

                if ((ratingCategories != null) && (ratingCategories.size() > 0)) {
                    for (RatingCategory ratingCategory : ratingCategories) {
                        PoiUserRating poiUserRating = new PoiUserRating(
                                ratingCategory.getId(),
                                0F,
                                ratingCategory.getName());

                        // Add the new rating row.
                        ratingHashSet.add(poiUserRating);
                    }
                }
            }
        }

        // Add loaded PoiUserRating values
        if ((pointOfInterest.getCurrentRating() != null) && (ratingHashSet.size() > 0)) {
            // Overlays the user's existing ratings. For each loaded rating, the first row with the
            // same category id takes its value and the inner loop stops. Loaded ratings whose
            // category has no row are ignored.
            for (PoiUserRating loadedRating : pointOfInterest.getCurrentRating()) {
                for (PoiUserRating poiUserRating : ratingHashSet) {
                    if (poiUserRating.getRatingCategoryId() == loadedRating.getRatingCategoryId()) {
                        poiUserRating.setValue(loadedRating.getValue());
                        break;
                    }
                }
            }
        }

        // Handle info image button for getting user ratings
        if (ratingHashSet.size() > 0) {
            // throttleFirst passes the first click and drops further clicks inside the window, so
            // a double tap opens only one dialog.
            mCompositeDisposableRxView.add(RxView.clicks(infoImageButton)
                    .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                    .subscribe(unit -> {
                        mRatingDialog =  new RatingDialog(DetailsActivity.this);
                        // The new ArrayList holds the same PoiUserRating objects that are in the
                        // set.
                        mRatingDialog.addPoiUserRatings(mApplication, new ArrayList<>(ratingHashSet), pointOfInterest.getId());
                        mRatingDialog.show();
                        // The window is resized after show, then widened to full screen width. A
                        // null window is skipped.
                        Window window = mRatingDialog.getWindow();
                        if (window != null) {
                            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }));
        } else {
            // Hide button for setting user ratings
            infoImageButton.setVisibility(View.GONE);
        }

        if (ratings != null) {
            // Shows the rating count in brackets next to the stars; for example, 12 ratings gives
            // "(12)".
            overallTextView.setText(new StringBuilder()
                    .append("(")
                    .append(ratings.getCount())
                    .append(")"));

            ratingBar.setRating((float) ratings.getTotal());

            if (ratings.getCategories() != null && ratings.getCategories().size() > 0) {

                // Inflates one row per rated category showing its stars and name. Because the
                // parent is null, layout attributes on the row's root are not applied and the
                // LinearLayout's default parameters are used instead.
                for (RatingCategory ratingCategory : ratings.getCategories()) {
                    LayoutInflater layoutInflater = LayoutInflater.from(this);
                    View v = layoutInflater.inflate(R.layout.item_rating, null, false);

                    SimpleRatingBar simpleRatingBar = v.findViewById(R.id.sr_rating);
                    TextView textViewRating = v.findViewById(R.id.tv_description);

                    simpleRatingBar.setRating(ratingCategory.getRating());
                    textViewRating.setText(ratingCategory.getName());

                    linearLayout.addView(v);
                }

                // The header becomes expandable only when there are category rows to reveal.
                // isExpanded is read before toggle, so the arrow turns to 90 degrees when opening
                // and back to 0 when closing.
                constraintLayout.setOnClickListener(v -> {
                    if (expandableLayout.isExpanded()) {
                        imageView.setRotation(0);
                    } else {
                        imageView.setRotation(90);
                    }
                    expandableLayout.toggle();
                });
            }
        } else {
            // No ratings yet: show the "no rating" hint if the POI can be rated
            if (ratingHashSet.size() > 0) {
                // The POI can be rated but has no ratings yet, so the stars and count are swapped
                // for the no-rating hint.
                ratingBar.setVisibility(View.GONE);
                overallTextView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            } else {
                // Hide UI elements
                view.setVisibility(View.GONE);
                // With nothing rated and nothing to rate, the whole section and its divider are
                // hidden.
                constraintLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tapping the route row opens an external map app with the POI as the destination. If the POI
     * has no location, the tap does nothing.
     */
    private void setUpRoute(PointOfInterest pointOfInterest) {
        ConstraintLayout constraintLayout = findViewById(R.id.cl_route);

        constraintLayout.setOnClickListener(view -> {
            if (pointOfInterest.getLocation() != null) {
                // Log an analytics event
                mFirebaseAnalytics.logEvent("start_navigation", null);

                // Builds a maps URL with the destination set to "lat,lon"; for example, 52.1 and
                // 8.6 give daddr=52.1,8.6. The analytics event is logged before it is known
                // whether any app can open the URL.
                Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?&daddr=" + pointOfInterest.getLocation().getLat() + "," + pointOfInterest.getLocation().getLon());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                mapIntent.setData(gmmIntentUri);
                // resolveActivity returns null when no installed app handles the intent. Calling
                // startActivity then would throw ActivityNotFoundException, so the tap is ignored
                // instead.
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        });
    }

    /**
     * Wires the expandable contact block and fills each field, hiding every line whose value is
     * missing or blank.
     */
    private void setUpContact(PointOfInterest pointOfInterest) {
        ConstraintLayout constraintLayout = findViewById(R.id.cl_contact);
        ExpandableLayout expandableLayout = findViewById(R.id.el_contact);
        ImageView imageView = findViewById(R.id.iv_contact_arrow);

        constraintLayout.setOnClickListener(view -> {
            // Follows the same toggle rule as the other sections: the arrow's rotation is chosen
            // from the state before toggle runs.
            if (expandableLayout.isExpanded()) {
                imageView.setRotation(0);
            } else {
                imageView.setRotation(90);
            }
            expandableLayout.toggle();
        });

        TextView tvCompany = findViewById(R.id.tv_contact_details_company);
        TextView tvMotorwayFrom = findViewById(R.id.tv_contact_details_motorway);
        TextView tvAddress = findViewById(R.id.tv_contact_details_address);
        TextView tvEmail = findViewById(R.id.tv_contact_details_email);
        TextView tvPhone = findViewById(R.id.tv_contact_details_phone);
        TextView tvHomepage = findViewById(R.id.tv_contact_details_website);
        TextView tvDescription = findViewById(R.id.tv_contact_details_description);

        // Set up company
        if (pointOfInterest.getCompany() != null && !pointOfInterest.getCompany().equals("")) {
            tvCompany.setText(pointOfInterest.getCompany());
        } else {
            tvCompany.setVisibility(View.GONE);
        }

        // Set up motorway and motorway exit
        if (pointOfInterest.getMotorway() != null && !pointOfInterest.getMotorway().equals("")) {

            StringBuilder stringBuilder = new StringBuilder(pointOfInterest.getMotorway());

            // The exit is appended only when present. For example, motorway "A7" with exit 45
            // gives "A7", the localized exit word, then 45.
            if (pointOfInterest.getMotorwayExit() != null) {
                stringBuilder.append(" ")
                        .append(getString(R.string.poi_details_exit))
                        .append(" ")
                        .append(pointOfInterest.getMotorwayExit());
            }

            tvMotorwayFrom.setText(stringBuilder);

        } else {
            tvMotorwayFrom.setVisibility(View.GONE);
        }

        // Set up address
        if (pointOfInterest.getAddress() != null && pointOfInterest.getZip() != null && pointOfInterest.getCity() != null) {

            tvAddress.setText(new StringBuilder()
                    .append(pointOfInterest.getAddress())
                    .append("\n")
                    .append(pointOfInterest.getZip())
                    .append(" ")
                    .append(pointOfInterest.getCity()));
        } else {
            tvAddress.setVisibility(View.GONE);
        }

        // Set up email
        if (pointOfInterest.getEmail() != null && !pointOfInterest.getEmail().equals("")) {

            // Underline text view text
            SpannableString emailContent = new SpannableString(pointOfInterest.getEmail());
            // The span runs from 0 to the full length, so the whole address is underlined to mark
            // it as tappable.
            emailContent.setSpan(new UnderlineSpan(), 0, emailContent.length(), 0);

            tvEmail.setText(emailContent);
            tvEmail.setOnClickListener(v -> {
                // ACTION_SENDTO with a mailto URI limits handling to mail apps. The address is
                // concatenated as it is, without URI encoding.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + pointOfInterest.getEmail()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            });
        } else {
            tvEmail.setVisibility(View.GONE);
        }

        // Set up phone
        if (pointOfInterest.getPhone() != null && !pointOfInterest.getPhone().equals("")) {

            // Underline text view text
            SpannableString phoneContent = new SpannableString(pointOfInterest.getPhone());
            phoneContent.setSpan(new UnderlineSpan(), 0, phoneContent.length(), 0);

            tvPhone.setText(phoneContent);
            tvPhone.setOnClickListener(v -> {
                Intent i = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call, so no call permission is needed.
                i.setData(Uri.parse("tel:" + pointOfInterest.getPhone()));
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                }
            });
        } else {
            tvPhone.setVisibility(View.GONE);
        }

        // Set up website
        if (pointOfInterest.getWebsite() != null && !pointOfInterest.getWebsite().equals("")) {

            // Underline text
            SpannableString spannableString =  new SpannableString(pointOfInterest.getWebsite());
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);

            tvHomepage.setText(spannableString);
            tvHomepage.setOnClickListener(v -> {
                // The website is parsed exactly as stored, so its scheme comes from the data. If
                // no app resolves the resulting URI, the tap does nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(pointOfInterest.getWebsite()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            });
        } else {
            tvHomepage.setVisibility(View.GONE);
        }

        // Set up description
        if (pointOfInterest.getDescription() != null && !pointOfInterest.getDescription().equals("")) {
            tvDescription.setText(pointOfInterest.getDescription());
        } else {
            tvDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the POI's features in an expandable block, skipping those marked "no". If none remain,
     * the block and its divider are hidden.
     */
    private void setUpFeatures(PointOfInterest pointOfInterest) {
        View view = findViewById(R.id.v_features);
        ConstraintLayout constraintLayout = findViewById(R.id.cl_features);
        ExpandableLayout expandableLayout = findViewById(R.id.el_features);
        LinearLayout linearLayout = findViewById(R.id.ll_features);
        ImageView imageView = findViewById(R.id.iv_features_arrow);

        List<PoiAttribute> pointOfInterestAttributes = new ArrayList<>();

        // Add only attributes within the location where the value is not 'no'
        if (pointOfInterest.getAttributes() != null) {
            for (PoiAttribute attribute : pointOfInterest.getAttributes()) {
                // Attributes whose selected value is "no", in any letter case, are dropped and
                // only logged. All others are shown, including those whose selected value is null.
                if ("no".equalsIgnoreCase(attribute.getValue().getSelected())) {
                    Log.d("XXX", "excluded:" + attribute.getText());
                } else {
                    pointOfInterestAttributes.add(attribute);
                }
            }
        }

        // Set up UI elements
        if (pointOfInterestAttributes.size() > 0) {
            // The click handler is attached only when there is at least one feature row to expand.
            constraintLayout.setOnClickListener(v -> {
                if (expandableLayout.isExpanded()) {
                    imageView.setRotation(0);
                } else {
                    imageView.setRotation(90);
                }
                expandableLayout.toggle();
            });

            // Fill list with data
            for (PoiAttribute pointOfInterestAttribute : pointOfInterestAttributes) {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // As with the rating rows, a null parent means the row's root layout attributes
                // are not applied.
                View v = layoutInflater.inflate(R.layout.item_features, null, false);

                // Set image
                if (pointOfInterestAttribute.getIcon() != null) {
                    ImageView imageViewFeaturesIcon = v.findViewById(R.id.iv_features_icon);
                    // Picasso loads the icon asynchronously into the row's image view. A row
                    // without an icon keeps whatever the layout defines.
                    Picasso.get().load(pointOfInterestAttribute.getIcon()).into(imageViewFeaturesIcon);
                }

                // Set text
                if (pointOfInterestAttribute.getText() != null) {
                    TextView textViewFeature = v.findViewById(R.id.tv_features);
                    textViewFeature.setText(pointOfInterestAttribute.getText());
                }

                // Set value, the layout is only displayed if an attribute value is set.
                if ("Price".equals(pointOfInterestAttribute.getType())
                        || "Quantity".equals(pointOfInterestAttribute.getType())) {
                    // Only Price and Quantity attributes show a value; for example, price "2.50"
                    // with currency "EUR" shows "2.50 EUR". A Price without a currency, or a
                    // Quantity without an amount, leaves the value view as the layout defines it.
                    TextView textViewValue = v.findViewById(R.id.tv_value);
                    PoiAttribute.PoiAttributeValue value = pointOfInterestAttribute.getValue();
                    if ("Price".equals(pointOfInterestAttribute.getType()) && (value.getPrice() != null) && (value.getCurrency() != null)) {
                        textViewValue.setText(new StringBuilder(value.getPrice()).append(" ").append(value.getCurrency()));
                        textViewValue.setVisibility(View.VISIBLE);
                    } else if ("Quantity".equals(pointOfInterestAttribute.getType()) && value.getQuantity() != null) {
                        textViewValue.setText(value.getQuantity());
                        textViewValue.setVisibility(View.VISIBLE);
                    }
                }

                linearLayout.addView(v);
            }

        } else {

            // if features empty, hide UI elements
            constraintLayout.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the edit screen for signed-in users and otherwise offers to go to the login screen.
     */
    private void setUpEditPoi(PointOfInterest pointOfInterest) {
        ConstraintLayout constraintLayout = findViewById(R.id.cl_edit_poi);

        constraintLayout.setOnClickListener(v -> {
            // Sign-in state is checked at click time rather than at setup, so logging in later
            // takes effect without reloading this screen.
            if (SharedPreferencesUtil.isSignedInSuccessfully(this)) {

                // Get user data from the shared preferences
                UserData userData = SharedPreferencesUtil.getUserData(this);

                // Log an analytics event
                Bundle bundle = new Bundle();

                // The username is added to the analytics bundle only when it is known; the POI id
                // is always sent, as a string.
                if ((userData != null) && (userData.username != null))  {
                    bundle.putString("username", userData.username);
                }
                bundle.putString("poi_id", String.valueOf(pointOfInterest.getId()));

                mFirebaseAnalytics.logEvent("change_poi_initiated", bundle);

                // The POI object is handed to AddPoiActivity through a field on the application
                // object rather than as an intent extra.
                mApplication.mEditPointOfInterest = pointOfInterest;
                Intent intent = new Intent(DetailsActivity.this, AddPoiActivity.class);
                startActivity(intent);
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(DetailsActivity.this);
                dialog.setMessage(R.string.login_to_edit_poi);
                dialog.setPositiveButton(R.string.login_dialog_confirm, (dialog1, which) -> {
                    dialog1.dismiss();
                    // Records this screen as the one to return to after login, then starts the
                    // login screen.
                    mApplication.mNextActivityAfterLogin = DetailsActivity.class.getName();
                    startActivity(new Intent(DetailsActivity.this, LoginOrRegisterActivity.class));
                });
                dialog.setNegativeButton(R.string.login_dialog_cancel, (dialog12, which) -> dialog12.dismiss());
                dialog.create().show();
            }
        });
    }

    /**
     * Shows and toggles the favourite state. The favourite flag on the POI object decides whether
     * a tap sends an add or a remove request.
     */
    private void setUpFavourites(PointOfInterest pointOfInterest) {
        ConstraintLayout constraintLayout = findViewById(R.id.cl_favourites);
        ImageView imageViewFavourite = findViewById(R.id.iv_favourite_icon);

        TextView textViewFavourite = findViewById(R.id.tv_add_to_favourites);

        // Change UI for favourite POIs
        if (pointOfInterest.isFavourite()) {
            // Only the favourite case changes the views here; otherwise the layout's default icon
            // and text stay in place.
            Picasso.get().load(R.drawable.ic_favourite_full).into(imageViewFavourite);
            textViewFavourite.setText(R.string.poi_details_remove_from_favourites);
        }

        constraintLayout.setOnClickListener(v -> {
            if (SharedPreferencesUtil.isSignedInSuccessfully(this)) {
                StoreAndDeleteFavourite storeAndDeleteFavourite = new StoreAndDeleteFavourite(pointOfInterest.getId());

                // The flag changes only inside the response handler, so this choice reflects the
                // last confirmed state.
                if (pointOfInterest.isFavourite()) {
                    // The request is tracked with the other network calls so onDestroy can dispose
                    // it. The success callback is empty, and the views are updated in the error
                    // handler.
                    mCompositeDisposableNetworking.add(
                            AutohofeRestClient.getRxServiceWithGsonConverterFactory(this)
                                    .removePoiFromFavourites(storeAndDeleteFavourite, mApplication.getLocale())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            (body) -> {
                                            }, // onSuccess
                                            (throwable) -> {
                                                // NoSuchElementException signals that the request succeeded
                                                if (throwable instanceof NoSuchElementException) {

                                                    // The icon, text, flag and analytics event are
                                                    // updated together, so the next tap sends the
                                                    // opposite request. Any other error type leaves
                                                    // everything unchanged and shows no message.
                                                    Picasso.get().load(R.drawable.ic_favourite_empty).into(imageViewFavourite);
                                                    textViewFavourite.setText(R.string.poi_details_add_to_favourites);
                                                    pointOfInterest.setFavourite(false);

                                                    // Log an analytics event
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("poi_id", String.valueOf(pointOfInterest.getId()));
                                                    mFirebaseAnalytics.logEvent("poi_unfavorited", bundle);
                                                }
                                            })); // onError
                } else {
                    // Mirrors the removal branch: same request shape, but with the opposite icon,
                    // text, flag value and analytics event.
                    mCompositeDisposableNetworking.add(
                            AutohofeRestClient.getRxServiceWithGsonConverterFactory(this)
                                    .addPoiToFavourites(storeAndDeleteFavourite, mApplication.getLocale())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            (body) -> {
                                            }, // onSuccess
                                            (throwable) -> {
                                                // NoSuchElementException signals that the request succeeded
                                                if (throwable instanceof NoSuchElementException) {

                                                    Picasso.get().load(R.drawable.ic_favourite_full).into(imageViewFavourite);
                                                    textViewFavourite.setText(R.string.poi_details_remove_from_favourites);
                                                    pointOfInterest.setFavourite(true);

                                                    // Log an analytics event
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("poi_id", String.valueOf(pointOfInterest.getId()));
                                                    mFirebaseAnalytics.logEvent("poi_favorited", bundle);
                                                }
                                            })); // onError
                }
            } else {
                // Shows the same login prompt as the edit action, with its own message, and the
                // same return-after-login setup.
                AlertDialog.Builder dialog = new AlertDialog.Builder(DetailsActivity.this);
                dialog.setMessage(R.string.login_to_add_to_favourites);
                dialog.setPositiveButton(R.string.login_dialog_confirm, (dialog1, which) -> {
                    dialog1.dismiss();
                    mApplication.mNextActivityAfterLogin = DetailsActivity.class.getName();
                    startActivity(new Intent(DetailsActivity.this, LoginOrRegisterActivity.class));
                });
                dialog.setNegativeButton(R.string.login_dialog_cancel, (dialog12, which) -> dialog12.dismiss());
                dialog.create().show();
            }
        });
    }

    private void setUpFeedback(PointOfInterest pointOfInterest) {
        ConstraintLayout constraintLayout = findViewById(R.id.cl_feedback);

        // Tapping the feedback row starts a feedback mail about this POI.
        constraintLayout.setOnClickListener(view -> sendEmail(pointOfInterest));
    }

    private void sendEmail(PointOfInterest pointOfInterest) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // The URI is a bare "mailto:", which still limits handling to mail apps; the recipient is
        // supplied through EXTRA_EMAIL instead.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Fernfahrer Truck Stops - Feedback");
        String[] emailAddress = {"app@feedback.example"};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
        // The body identifies the POI by id and name; for example, id 42 named "Stop" gives "#42 -
        // Stop".
        emailIntent.putExtra(Intent.EXTRA_TEXT, "#" + pointOfInterest.getId() + " - " + pointOfInterest.getName());
        // Without an app that handles mailto, the tap does nothing instead of throwing.
        if (emailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

}
