/*
 * Prefills the username field from the shared RegisterUser, so the value survives moving back and
 * forth between steps. Validation sends a separate RegisterUser holding only the username. Success
 * arrives as a NoSuchElementException in the error callback rather than as a value, and only then
 * is the name copied into the shared object. HTTP errors show the server's messages and any other
 * failure shows a generic dialog. Back saves the typed text into the shared object and opens the
 * email screen.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.app.AlertDialog;
import android.content.Intent;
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

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Third registration step: checks the username with the server before moving on to the password
 * screen.
 */
public class RegistrationUsernameActivity extends BaseActivity {

    /**
     * Holds the pending validation request so onDestroy can drop its callbacks.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private EditText mUsername;
    private AutohofeApplication mApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_username);

        ImageView iv = findViewById(R.id.goBackButton);
        iv.setOnClickListener(view -> goBack());
        enlargeClickArea(iv);

        mUsername = findViewById(R.id.et_username);

        mApplication = (AutohofeApplication) getApplication();
        // Ensures the shared object exists before it is read for prefilling here and written by
        // goBack and the success path.
        if (mApplication.mRegisterUser == null) {
            mApplication.mRegisterUser = new RegisterUser();
        }
        // Restores the name when returning from the password screen or when coming back to this
        // step.
        if (mApplication.mRegisterUser.username != null) {
            mUsername.setText(mApplication.mRegisterUser.username);
        }

        final ProgressBar loadingBar = findViewById(R.id.pb_loading);
        loadingBar.getIndeterminateDrawable()
                  .setColorFilter(getResources().getColor(R.color.colorWhite), android.graphics.PorterDuff.Mode.SRC_IN);

        FloatingActionButton fab = findViewById(R.id.fab_next);
        fab.setOnClickListener(view -> {
            // Disabled while validation runs so repeated taps don't fire parallel requests; the
            // error callback re-enables it at its end.
            fab.setEnabled(false);

            // A throwaway RegisterUser holding just the name is sent, so the shared object stays
            // untouched until the name passes validation.
            RegisterUser registerUser = new RegisterUser();
            registerUser.username = mUsername.getText().toString();

            // An empty response (NoSuchElementException) means the username is valid
            mCompositeDisposable.add(AutohofeRestClient.getRxServiceWithGsonConverterFactory(this)
                                                       .sendValidation(registerUser, mApplication.getLocale())
                                                       .subscribeOn(Schedulers.io())
                                                       .observeOn(AndroidSchedulers.mainThread())
                                                       .subscribe(
                                                               response -> {
                                                               },
                                                               throwable -> {
                                                                   // An HTTP error status passes its error body to
                                                                   // showResponseErrors for display.
                                                                   if (throwable instanceof HttpException) {
                                                                       Response<?> response = ((HttpException) throwable).response();
                                                                       showResponseErrors(response.errorBody());
                                                                   } else if (throwable instanceof NoSuchElementException) {
                                                                       // Only after a successful check is the name copied
                                                                       // into the shared RegisterUser. The password screen
                                                                       // then replaces this one, and its goBack returns
                                                                       // here.
                                                                       mApplication.mRegisterUser.username = registerUser.username;
                                                                       startActivity(new Intent(this, RegistrationPasswordActivity.class));
                                                                       finish();
                                                                   } else {
                                                                       // Any other failure, such as a lost connection, gets
                                                                       // a generic dialog that only its OK button can
                                                                       // close.
                                                                       AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                                                       builder.setMessage(R.string.general_caption_error);
                                                                       builder.setCancelable(false);
                                                                       builder.setPositiveButton(R.string.dialog_button_ok,
                                                                               (dialogInterface, i) -> dialogInterface.dismiss());
                                                                       AlertDialog alert = builder.create();
                                                                       alert.show();
                                                                   }

                                                                   // Also runs after the success branch, where the
                                                                   // activity is already finishing.
                                                                   fab.setEnabled(true);
                                                               }));
        });

        // Sponsor click
        ImageView bannerBottom = findViewById(R.id.sponsor);
        bannerBottom.setOnClickListener(view -> goToSponsorUrl());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing drops a pending validation's callbacks, so they cannot start screens or show
        // dialogs after this activity is destroyed.
        mCompositeDisposable.clear();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // Stores the typed name even though it was never validated, so this field is prefilled on
        // return. It then starts the email step and finishes this one.
        if (mApplication.mRegisterUser == null) {
            mApplication.mRegisterUser = new RegisterUser();
        }
        mApplication.mRegisterUser.username = mUsername.getText().toString();
        startActivity(new Intent(this, RegistrationEmailActivity.class));
        finish();
    }
}
