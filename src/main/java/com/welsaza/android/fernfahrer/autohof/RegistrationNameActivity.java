/*
 * Registration step that collects the first and last name into the RegisterUser shared through the
 * application object, and fills in the fields again when the user comes back to this step. Next
 * stores both texts exactly as typed, including empty ones, and starts the email step. Back leads
 * to LoginOrRegisterActivity without storing them.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jakewharton.rxbinding3.view.RxView;
import com.welsaza.android.fernfahrer.autohof.authentication.RegisterUser;

import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public class RegistrationNameActivity extends BaseActivity {
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_name);

        ImageView goBackButton = findViewById(R.id.goBackButton);
        goBackButton.setOnClickListener(v -> goBack());
        enlargeClickArea(goBackButton);

        final EditText firstName = findViewById(R.id.et_first_name);
        final EditText lastName = findViewById(R.id.et_last_name);

        AutohofeApplication application = (AutohofeApplication) getApplication();
        // The RegisterUser is created and stored on the application when absent, so the click
        // handler below can write into application.mRegisterUser.
        RegisterUser registerUser = application.mRegisterUser;
        if (registerUser == null) {
            registerUser = new RegisterUser();
            application.mRegisterUser = registerUser;
        }

        // make sure EditText fields are filled with data if the user is traveling back
        if (registerUser.firstName != null) {
            firstName.setText(registerUser.firstName);
        }
        if (registerUser.lastName != null) {
            lastName.setText(registerUser.lastName);
        }

        FloatingActionButton next = findViewById(R.id.fab_next);
        // Taps within Constants.CLICK_WINDOW_DURATION_1000 milliseconds of the first are dropped,
        // so only one email screen is started.
        mCompositeDisposable.add(RxView.clicks(next)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(click -> {
                    application.mRegisterUser.firstName = firstName.getText().toString();
                    application.mRegisterUser.lastName = lastName.getText().toString();

                    startActivity(new Intent(RegistrationNameActivity.this, RegistrationEmailActivity.class));
                    finish();
                }));

        ImageView sponsor = findViewById(R.id.sponsor);
        sponsor.setOnClickListener(v -> goToSponsorUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeDisposable.clear();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // Names typed on this screen are not saved on the way back; only Next stores them.
        startActivity(new Intent(RegistrationNameActivity.this, LoginOrRegisterActivity.class));
        finish();
    }
}
