/*
 * Registration step after the name step: the user enters an email address, which the server
 * validates before the flow moves on to choosing a username. Data travels between the steps in the
 * RegisterUser held by the application object; this screen reads its email to fill in the field
 * and writes it back both when validation passes and when the user goes back. Going back starts
 * the name step explicitly rather than returning through the back stack.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welsaza.android.fernfahrer.autohof.authentication.RegisterUser;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.NoSuchElementException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class RegistrationEmailActivity extends BaseActivity {
    private EditText mEmail;

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private AutohofeApplication mApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_email);

        ImageView goBackButton = findViewById(R.id.goBackButton);
        goBackButton.setOnClickListener(v -> goBack());
        enlargeClickArea(goBackButton);

        mEmail = findViewById(R.id.et_email_address);

        ProgressBar progressBar = findViewById(R.id.pb_loading);
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);

        mApplication = (AutohofeApplication) getApplication();
        // Makes sure the shared RegisterUser exists, because the validation branch below and
        // goBack both write into it.
        if (mApplication.mRegisterUser == null) {
            mApplication.mRegisterUser = new RegisterUser();
        }

        if (mApplication.mRegisterUser.email != null) {
            mEmail.setText(mApplication.mRegisterUser.email);
        }

        FloatingActionButton nextButton = findViewById(R.id.fab_next);
        nextButton.setOnClickListener(v -> {
            // Disabling the button keeps a second request from starting while one is pending; the
            // error callback enables it again.
            nextButton.setEnabled(false);
            // A fresh RegisterUser holding only the email is sent for validation; the shared one
            // gets the email only once validation passes.
            RegisterUser registerUser = new RegisterUser();
            registerUser.email = mEmail.getText().toString();

            mCompositeDisposable.add(AutohofeRestClient.getRxServiceWithGsonConverterFactory(this).sendValidation(registerUser, mApplication.getLocale())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                            },
                            // onError
                            error -> {
                                // An HTTP error status passes the response's error body to
                                // showResponseErrors.
                                if (error instanceof HttpException) {
                                    ResponseBody responseBody = ((HttpException) error).response().errorBody();
                                    showResponseErrors(responseBody);
                                } else if (error instanceof NoSuchElementException) {
                                    mApplication.mRegisterUser.email = registerUser.email;
                                    startActivity(new Intent(RegistrationEmailActivity.this, RegistrationUsernameActivity.class));
                                    finish();
                                } else {
                                    // Any other failure shows a generic message that can only be
                                    // closed with OK.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationEmailActivity.this);
                                    builder.setMessage(R.string.general_caption_error);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(
                                            R.string.dialog_button_ok,
                                            (dialog, id) -> dialog.dismiss());
                                    builder.create().show();
                                }
                                nextButton.setEnabled(true);
                            }));
        });

        ImageView sponsor = findViewById(R.id.sponsor);
        sponsor.setOnClickListener(v -> goToSponsorUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the pending validation request when the screen is destroyed, so its result is
        // dropped; while the screen is only stopped, the result still moves on or shows the error.
        mCompositeDisposable.clear();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // keep the entered email when going back to the previous step
        if (mApplication.mRegisterUser == null) {
            mApplication.mRegisterUser = new RegisterUser();
        }
        mApplication.mRegisterUser.email = mEmail.getText().toString();

        // The name step is started as a new screen and this one is finished, so back navigation
        // follows the registration order instead of the back stack.
        startActivity(new Intent(RegistrationEmailActivity.this, RegistrationNameActivity.class));
        finish();
    }

}
