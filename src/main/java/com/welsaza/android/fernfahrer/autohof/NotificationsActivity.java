/*
 * Lists the notifications stored in the app repository and opens NotificationsDetailsActivity for
 * a chosen one. It logs analytics events when the screen opens, when the banner is shown and when
 * the ad image is tapped. The adapter is rebuilt in onResume rather than onCreate, so changes
 * saved on the details screen, such as read flags, appear when the user returns.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welsaza.android.fernfahrer.autohof.activities.ui.NotificationsListAdapter;
import com.welsaza.android.fernfahrer.autohof.entity.Notification;

import java.util.List;

public class NotificationsActivity extends BaseActivity {

    private AutohofeApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        application = (AutohofeApplication) getApplication();

        ImageView backButton = findViewById(R.id.goBackButton);
        backButton.setOnClickListener(v -> finish());
        enlargeClickArea(backButton);

        // log event impression_banner
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs a banner impression with no parameters each time the screen is created, not on
        // every resume.
        mFirebaseAnalytics.logEvent("impression_banner", null);

        ImageView koegel = findViewById(R.id.iv_koegel);
        // Opens the ad link through the BaseActivity helper and logs a tap_ad event with the
        // bundle built in Constants.
        koegel.setOnClickListener(v -> {
            goToKoegelUrl();
            FirebaseAnalytics.getInstance(this).logEvent("tap_ad", Constants.getKoegelBundle());
        });

        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("notifications_open", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpNotificationsAdapter();
    }

    /**
     * Creates a fresh adapter from the repository's current list on every resume, replacing any
     * earlier one.
     */
    private void setUpNotificationsAdapter() {
        ListView notificationsList = this.findViewById(R.id.notifications_list);
        List<Notification> notifications = application.getRepository().getNotifications();
        NotificationsListAdapter adapter = new NotificationsListAdapter(this, notifications);
        notificationsList.setAdapter(adapter);
    }

    /**
     * Passes only the id, under the key notificationId, which NotificationsDetailsActivity reads
     * in readNotification to choose its starting position.
     */
    public void goToDetails(Notification notification) {
        Intent intent = new Intent(NotificationsActivity.this, NotificationsDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("notificationId", notification.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
