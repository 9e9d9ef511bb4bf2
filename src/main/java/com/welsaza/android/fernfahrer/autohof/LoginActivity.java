/*
 * Sends the typed username and password to the REST service with the app locale. On success it
 * parses the raw response body into LoginSuccessful, stores it in the background and moves on. The
 * next screen is the class named in application.mNextActivityAfterLogin when that is set,
 * otherwise MapsActivity, and the stored name is cleared after use. While a request runs, the
 * login button is replaced by a progress bar; this is undone on a JSON parse error or a request
 * error. All Rx subscriptions sit in one CompositeDisposable.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.jakewharton.rxbinding3.view.RxView;
import com.welsaza.android.fernfahrer.autohof.authentication.LoginSuccessful;
import com.welsaza.android.fernfahrer.autohof.authentication.SendLogin;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;
import com.welsaza.android.fernfahrer.autohof.utils.SharedPreferencesUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends BaseActivity{

    /**
     * Created in the constructor and cleared in onDestroy, so the forgotten-password link and a
     * login in flight outlive a stop of the screen.
     */
    private CompositeDisposable mCompositeDisposable;

    public LoginActivity() {
        super();
        mCompositeDisposable = new CompositeDisposable();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final AutohofeApplication application = (AutohofeApplication) getApplication();
        // Used only to read the success body in the login handler below.
        Gson gson = new GsonBuilder().serializeNulls().create();

        //Go back button
        final ImageView goBackButton = findViewById(R.id.goBackButton);
        // Going back opens the login-or-register screen and finishes this one, so this screen does
        // not stay on the back stack.
        goBackButton.setOnClickListener(view -> {
            Intent intent = new Intent(LoginActivity.this, LoginOrRegisterActivity.class);
            startActivity(intent);
            finish();
        });
        enlargeClickArea(goBackButton);

        final EditText etUsername = findViewById(R.id.et_username);
        final EditText etPassword = findViewById(R.id.et_password);
        final ProgressBar progressBar = findViewById(R.id.pb_loading);

        progressBar.getIndeterminateDrawable().setColorFilter(
                this.getResources().getColor(R.color.colorDarkBlue),
                android.graphics.PorterDuff.Mode.SRC_IN);


        View goToForgottenPassword = findViewById(R.id.tv_password);
        // throttleFirst lets one click through and drops further clicks for
        // Constants.CLICK_WINDOW_DURATION_1000 ms, so a double tap opens one screen. This screen
        // stays open underneath it.
        mCompositeDisposable.add(RxView.clicks(goToForgottenPassword)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe((click) -> {
                    Intent intent = new Intent(LoginActivity.this, ForgottenPasswordActivity.class);
                    startActivity(intent);
                }));

        // Set up the submit button click handler
        final Button btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(view -> {
            // Hiding the button while the request runs keeps a second login from being sent.
            btnLogin.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Both fields are sent as typed, with no trimming and no empty check.
            SendLogin sendLogin = new SendLogin(etUsername.getText().toString(), etPassword.getText().toString());

            // The request runs on an IO thread, and its result is delivered on the main thread,
            // where the views are touched.
            mCompositeDisposable.add(AutohofeRestClient.getRxServiceWithGsonConverterFactory(LoginActivity.this)
                    .sendLogin(sendLogin, application.getLocale())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((loginResponse) -> {
                        try {
                            // The body is read as a string and parsed. Malformed JSON lands in the
                            // catch below, which restores the button and keeps the user on this
                            // screen.
                            LoginSuccessful loginSuccessful = gson.fromJson(loginResponse.string(), LoginSuccessful.class);
                            SharedPreferencesUtil.saveSuccessfulLoginResponseAsync(LoginActivity.this, loginSuccessful);
                            Intent intent;
                            Class intentClass = null;
                            if (application.mNextActivityAfterLogin != null) {
                                // The stored value is a class name loaded by reflection.
                                // intentClass stays null on the default MapsActivity path.
                                intentClass = Class.forName(application.mNextActivityAfterLogin);
                                intent = new Intent(LoginActivity.this, intentClass);
                            } else {
                                intent = new Intent(LoginActivity.this, MapsActivity.class);
                            }
                            // With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task,
                            // the activities above it are closed so it is not stacked twice.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            // Cleared before leaving, so a later login falls back to MapsActivity
                            // unless a new target is set.
                            application.mNextActivityAfterLogin = null;
                            // For DetailsActivity no new screen is started: finishing returns to
                            // whatever activity lies below this one.
                            if (intentClass != DetailsActivity.class) {
                                startActivity(intent);
                            }
                            finish();
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            btnLogin.setVisibility(View.VISIBLE);
                        }
                    }, (error) -> {
                        // An HttpException means the server answered with an error status, so its
                        // error body is shown. Any other failure gets a generic dialog.
                        if(error instanceof HttpException){
                            showResponseErrors(((HttpException) error).response().errorBody());
                        }
                        else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setMessage(R.string.general_caption_error);
                            // Not cancelable, so only the OK button closes it.
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    R.string.dialog_button_ok,
                                    (dialog, id) -> {
                                        dialog.dismiss();
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                        // Runs after both kinds of error, so the user can try again.
                        progressBar.setVisibility(View.GONE);
                        btnLogin.setVisibility(View.VISIBLE);
                    }));
        });

        ImageView sponsorImg = findViewById(R.id.sponsor);
        sponsorImg.setOnClickListener(v -> goToSponsorUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing in onDestroy also drops a login still in flight once the screen is gone.
        mCompositeDisposable.clear();
    }
}
