/*
 * Shows one notification at a time from the repository's list and lets the user step through it
 * with arrow buttons or swipes. listCursor is the shared position: readNotification loads the list
 * and sets the cursor from the id in the intent, and swipeLeft and swipeRight move it by one
 * within bounds. displayDetails renders the item at the cursor, marks it read, stores it and
 * refreshes the arrows. setUpButtons must run before readNotification, because displayDetails ends
 * in updateButtonsState, which uses the button fields.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welsaza.android.fernfahrer.autohof.activities.ui.OnSwipeTouchListener;
import com.welsaza.android.fernfahrer.autohof.entity.Notification;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that shows all notifications details
 */
public class NotificationsDetailsActivity extends BaseActivity {

    private AutohofeApplication application;
    private ImageButton left, right;
    private ImageView notificationDetailsImage;
    private TextView notificationDetailsTitle, notificationDetailsLead, notificationDetailsText;
    /**
     * Starts as an empty list so size checks work before readNotification replaces it with the
     * repository's list.
     */
    private List<Notification> notifications = new ArrayList<>();
    /**
     * Index of the item on screen; the swipe methods keep it between 0 and size minus one, and it
     * stays 0 for an empty list.
     */
    private int listCursor = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_details);

        application = (AutohofeApplication) getApplication();

        ImageView backButton = findViewById(R.id.goBackButton);
        backButton.setOnClickListener(v -> finish());
        enlargeClickArea(backButton);

        notificationDetailsImage = findViewById(R.id.notificationDetailsImage);
        notificationDetailsTitle = findViewById(R.id.notificationDetailsTitle);
        notificationDetailsLead = findViewById(R.id.notificationDetailsLead);
        notificationDetailsText = findViewById(R.id.notificationDetailsText);
        // Must come after the findViewById calls above, since it attaches touch listeners to those
        // fields.
        setUpOnSwipeListener();
        setUpButtons();

        // log event impression_banner
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("impression_banner", null);

        ImageView koegel = findViewById(R.id.iv_koegel);
        koegel.setOnClickListener(v -> {
            goToKoegelUrl();
            FirebaseAnalytics.getInstance(this).logEvent("tap_ad", Constants.getKoegelBundle());
        });

        // Runs after setUpButtons so the arrow fields are set when displayDetails updates them.
        readNotification();

        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("notification_detail_open", null);
    }

    private void setUpButtons() {
        left = findViewById(R.id.notificationDetailsButtonLeft);
        left.setOnClickListener(v -> swipeLeft());
        enlargeClickArea(left);
        right = findViewById(R.id.notificationDetailsButtonRight);
        right.setOnClickListener(v -> swipeRight());
        enlargeClickArea(right);
    }

    /**
     * Advances to the next item only if one exists. With 3 items a cursor of 2 stays 2 and nothing
     * is redrawn; with 0 items size minus one is -1, so nothing happens.
     */
    private void swipeRight() {
        if (listCursor < notifications.size() - 1) {
            ++listCursor;
            displayDetails();
        }
    }

    /**
     * Steps back one item, doing nothing at index 0.
     */
    private void swipeLeft() {
        if (listCursor > 0) {
            --listCursor;
            displayDetails();
        }
    }

    /**
     * The same pair of handlers goes on the container, the text scroll view and each content view,
     * so a swipe starting over any of them moves the cursor; a right swipe advances and a left
     * swipe goes back.
     */
    private void setUpOnSwipeListener() {
        findViewById(R.id.notification_details_container).setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                NotificationsDetailsActivity.this.swipeRight();
            }

            @Override
            public void onSwipeLeft() {
                NotificationsDetailsActivity.this.swipeLeft();
            }
        });
        findViewById(R.id.sv_detailsText).setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                NotificationsDetailsActivity.this.swipeRight();
            }

            @Override
            public void onSwipeLeft() {
                NotificationsDetailsActivity.this.swipeLeft();
            }
        });

        notificationDetailsImage.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                NotificationsDetailsActivity.this.swipeRight();
            }

            @Override
            public void onSwipeLeft() {
                NotificationsDetailsActivity.this.swipeLeft();
            }
        });

        notificationDetailsTitle.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                NotificationsDetailsActivity.this.swipeRight();
            }

            @Override
            public void onSwipeLeft() {
                NotificationsDetailsActivity.this.swipeLeft();
            }
        });

        notificationDetailsLead.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                NotificationsDetailsActivity.this.swipeRight();
            }

            @Override
            public void onSwipeLeft() {
                NotificationsDetailsActivity.this.swipeLeft();
            }
        });

        notificationDetailsText.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                NotificationsDetailsActivity.this.swipeRight();
            }

            @Override
            public void onSwipeLeft() {
                NotificationsDetailsActivity.this.swipeLeft();
            }
        });
    }

    private void readNotification() {
        // Without extras the id stays 0, so unless some notification has id 0 the cursor falls
        // back to the first item.
        Long notificationId = 0L;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            notificationId = extras.getLong("notificationId");
        }
        notifications = application.getRepository().getNotifications();
        displayDetails(notifications, notificationId);
    }

    /**
     * The list parameter is the one just stored in the field; it is only used to locate the cursor
     * before rendering.
     */
    private void displayDetails(List<Notification> notifications, Long notificationId) {
        findListCursorById(notifications, notificationId);
        displayDetails();
    }

    private void displayDetails() {
        // The bounds check lets an empty list skip rendering while the arrows are still refreshed
        // below.
        if (listCursor < notifications.size()) {
            Notification notification = notifications.get(listCursor);
            if (notification != null) {
                notificationDetailsTitle.setText(notification.getTitle());
                notificationDetailsLead.setText(notification.getLead());
                notificationDetailsText.setText(notification.getText());
                notificationDetailsText.setLinkTextColor(Color.parseColor("#2f6699"));
                // Linkify.ALL makes web addresses, email addresses and phone numbers in the text
                // clickable, in the link colour set on the line above.
                Linkify.addLinks(notificationDetailsText, Linkify.ALL);
                // A null or empty image URL hides the image view, so the previous item's picture
                // does not remain on screen.
                if (notification.getImage() != null && !notification.getImage().isEmpty()) {
                    notificationDetailsImage.setVisibility(View.VISIBLE);
                    Picasso.get().load(notification.getImage()).into(notificationDetailsImage);
                } else {
                    notificationDetailsImage.setVisibility(View.GONE);
                }
                // Every display marks the item read and writes it back to the repository,
                // including items the user only swipes past.
                notification.setRead(true);
                application.getRepository().storeNotification(notification);
            }
        }
        updateButtonsState();
    }

    /**
     * Linear search comparing ids as primitive longs; the first match sets the cursor, and if none
     * matches it resets to 0.
     */
    private void findListCursorById(List<Notification> notifications, Long notificationId) {
        for (int i = 0; i < notifications.size(); i++) {
            if (notifications.get(i).getId() == notificationId.longValue()) {
                listCursor = i;
                return;
            }
        }
        listCursor = 0;
    }

    /**
     * Each arrow is enabled with its _1 drawable only when a move that way is possible, otherwise
     * disabled with its _2 drawable. For 3 items, cursor 0 disables left and enables right, cursor
     * 1 enables both, and cursor 2 enables left and disables right; with no items both are
     * disabled.
     */
    private void updateButtonsState() {
        if (listCursor == 0) {
            left.setEnabled(false);
            left.setImageResource(R.drawable.arrow_left_2);
        }
        if (listCursor > 0) {
            left.setEnabled(true);
            left.setImageResource(R.drawable.arrow_left_1);
        }
        if (notifications.size() == 0 || (listCursor >= notifications.size() - 1)) {
            right.setEnabled(false);
            right.setImageResource(R.drawable.arrow_right_2);
        }
        if (notifications.size() > 0 && listCursor < notifications.size() - 1) {
            right.setEnabled(true);
            right.setImageResource(R.drawable.arrow_right_1);
        }
    }
}
