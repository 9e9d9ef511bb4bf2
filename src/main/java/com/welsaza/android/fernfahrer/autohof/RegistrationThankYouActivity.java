/*
 * Final registration screen that, on its button or on back, opens the screen named by the
 * application's mNextActivityAfterLogin and finishes itself. MapsActivity is used when no name is
 * stored or the name does not resolve to a class.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

public class RegistrationThankYouActivity extends BaseActivity {

    private AutohofeApplication mApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_thank_you);
        mApplication = (AutohofeApplication) getApplication();

        // Sponsor click
        ImageView bannerBottom = findViewById(R.id.sponsor);
        bannerBottom.setOnClickListener(view -> goToSponsorUrl());

        Button button = findViewById(R.id.btn_lets_go);
        button.setOnClickListener(view -> {
            // Disabling the button first keeps a quick second tap from starting the next screen
            // twice.
            button.setEnabled(false);
            goToNextActivity();
        });
    }

    @Override
    public void onBackPressed() {
        goToNextActivity();
    }

    private void goToNextActivity() {
        Intent intent;
        Class activityClass = null;
        try {
            if (mApplication.mNextActivityAfterLogin != null) {
                // The stored value must be a fully qualified class name; an unknown name throws
                // and falls back to the map.
                activityClass = Class.forName(mApplication.mNextActivityAfterLogin);
                intent = new Intent(this, activityClass);
            } else {
                intent = new Intent(this, MapsActivity.class);
            }
        } catch (ClassNotFoundException e) {
            intent = new Intent(this, MapsActivity.class);
        }
        // Cleared on every path so the stored target is used only once.
        mApplication.mNextActivityAfterLogin = null;

        // DetailsActivity is not started again from here
        if (activityClass != DetailsActivity.class) {
            startActivity(intent);
        }

        finish();
    }
}
