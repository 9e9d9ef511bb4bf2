/*
 * Collects and confirms the password for the registration that the earlier screens build up in the
 * application-wide RegisterUser, then sends that object to the server and reacts to the outcome.
 * The register button is shown only while the terms checkbox is ticked. While a request runs, the
 * button is swapped for the loading bar, and each outcome either leaves the screen or restores the
 * button. On success the response is parsed into RegisterSuccessful and stored through
 * SharedPreferencesUtil, the shared RegisterUser is cleared, and the thank-you screen replaces
 * this one. Back navigation explicitly starts the username screen rather than popping the stack.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.welsaza.android.fernfahrer.autohof.authentication.RegisterSuccessful;
import com.welsaza.android.fernfahrer.autohof.authentication.RegisterUser;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;
import com.welsaza.android.fernfahrer.autohof.utils.SharedPreferencesUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Fourth step of registration: collects the password, sends the whole RegisterUser built up by the
 * earlier screens, and on success moves on to the thank-you screen.
 */
public class RegistrationPasswordActivity extends BaseActivity {

    /**
     * Holds the registration request's subscription so onDestroy can drop its callbacks.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * The password and its confirmation are compared as plain strings, so two empty fields count
     * as matching.
     */
    private EditText mPassword, mPassword2;
    private Button mRegistrationButton;
    /**
     * Application object whose mRegisterUser carries the registration data shared across the
     * registration screens.
     */
    private AutohofeApplication mApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_password);
        mApplication = (AutohofeApplication) getApplication();
        // serializeNulls only affects how Gson writes JSON; this instance is used just to parse
        // the success response body.
        Gson gson = new GsonBuilder().serializeNulls().create();

        ImageView iv = findViewById(R.id.goBackButton);
        iv.setOnClickListener(view -> goBack());
        enlargeClickArea(iv);

        mPassword = findViewById(R.id.et_password);
        mPassword2 = findViewById(R.id.et_password2);

        // Turns the privacy-policy and terms words inside the consent sentence into clickable
        // links.
        setPpAndTac();

        // The register button is only shown while the terms are accepted
        CheckBox checkBox = findViewById(R.id.cb_pp_and_tac);
        // The lambda reads the field mRegistrationButton when the box changes, by which point
        // onCreate has assigned it further below.
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                mRegistrationButton.setVisibility(View.VISIBLE);
            } else {
                mRegistrationButton.setVisibility(View.INVISIBLE);
            }
        });

        final ProgressBar loadingBar = findViewById(R.id.pb_loading);
        // SRC_IN keeps the spinner's shape and replaces its colour with the dark blue.
        loadingBar.getIndeterminateDrawable()
                  .setColorFilter(getResources().getColor(R.color.colorDarkBlue), android.graphics.PorterDuff.Mode.SRC_IN);

        mRegistrationButton = findViewById(R.id.btn_registration);
        mRegistrationButton.setOnClickListener(view -> {
            // On a mismatch only a dialog is shown and nothing is sent.
            if (mPassword.getText().toString().equals(mPassword2.getText().toString())) {
                // Passwords are identical
                mRegistrationButton.setVisibility(View.INVISIBLE);
                // Hiding the button while the request runs keeps taps from starting a second
                // registration.
                loadingBar.setVisibility(View.VISIBLE);

                // If no earlier screen left a RegisterUser, a fresh one is created, so the request
                // then carries only the password set below.
                if (mApplication.mRegisterUser == null) {
                    mApplication.mRegisterUser = new RegisterUser();
                }

                // Only the password is added here; the username and other fields come from the
                // earlier steps.
                mApplication.mRegisterUser.password = mPassword.getText().toString();

                // The network call runs on the io scheduler and both callbacks run on the main
                // thread, so they can change views directly.
                mCompositeDisposable.add(AutohofeRestClient.getRxServiceWithGsonConverterFactory(this)
                                                           .sendRegistration(mApplication.mRegisterUser, mApplication.getLocale())
                                                           .subscribeOn(Schedulers.io())
                                                           .observeOn(AndroidSchedulers.mainThread())
                                                           .subscribe(
                                                                   response -> {
                                                                       try {
                                                                           // The raw body is read as a string and parsed by
                                                                           // hand; string() consumes the body, so it can be
                                                                           // read only once.
                                                                           RegisterSuccessful rs = gson.fromJson(response.string(), RegisterSuccessful.class);
                                                                           // Both saves are asynchronous, so this callback does
                                                                           // not wait for them before leaving the screen.
                                                                           SharedPreferencesUtil.saveSuccessfulLoginResponseAsync(this, rs);
                                                                           SharedPreferencesUtil.saveUserDataAsync(this, rs.userData);
                                                                           // Clearing the shared data keeps a later
                                                                           // registration from reusing this password and the
                                                                           // other fields.
                                                                           mApplication.mRegisterUser = null;
                                                                           startActivity(new Intent(this, RegistrationThankYouActivity.class));
                                                                           // Finishing removes this form, so back from the
                                                                           // thank-you screen does not return to it.
                                                                           finish();
                                                                       } catch (JsonSyntaxException | IOException e) {
                                                                           // A malformed or unreadable body leaves the user
                                                                           // here with the button back and the loading bar
                                                                           // gone, so they can retry.
                                                                           e.printStackTrace();
                                                                           mRegistrationButton.setVisibility(View.VISIBLE);
                                                                           loadingBar.setVisibility(View.GONE);
                                                                       }
                                                                   },
                                                                   throwable -> {
                                                                       // An HTTP error status passes its error body to
                                                                       // showResponseErrors; any other failure, such as a
                                                                       // lost connection, gets the generic error dialog.
                                                                       if (throwable instanceof HttpException) {
                                                                           Response<?> response = ((HttpException) throwable).response();
                                                                           showResponseErrors(response.errorBody());
                                                                       } else {
                                                                           AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                                                           builder.setMessage(R.string.general_caption_error);
                                                                           builder.setCancelable(false);
                                                                           builder.setPositiveButton(R.string.dialog_button_ok,
                                                                                   (dialogInterface, i) -> dialogInterface.dismiss());
                                                                           AlertDialog alert = builder.create();
                                                                           alert.show();
                                                                       }

                                                                       // Runs after both branches, so the button returns
                                                                       // for another attempt whatever the failure was.
                                                                       mRegistrationButton.setVisibility(View.VISIBLE);
                                                                       loadingBar.setVisibility(View.GONE);
                                                                   }));
            } else {
                // The dialog is not cancelable, so only its OK button closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.my_account_passwords_do_not_match);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.dialog_button_ok, (dialogInterface, i) -> dialogInterface.dismiss());
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Sponsor click
        ImageView bannerBottom = findViewById(R.id.sponsor);
        // Sponsor banner taps go to the shared BaseActivity handler.
        bannerBottom.setOnClickListener(view -> goToSponsorUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing in onDestroy drops the pending request's callbacks once the screen is gone;
        // while it is only stopped, a registration still moves on or restores the button.
        mCompositeDisposable.clear();
    }

    @Override
    public void onBackPressed() {
        // Back is routed to goBack because the username screen finished itself when it opened this
        // one, so it is not below on the stack.
        goBack();
    }

    private void setPpAndTac() {
        TextView tv = findViewById(R.id.tv_tac);
        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.registration_tac_and_pp));
        String pp = getString(R.string.registration_pp);
        String tac = getString(R.string.registration_tac);

        int ppStartIndex = sb.toString().indexOf(pp);
        int ppEndIndex = pp.length() + ppStartIndex;
        // lastIndexOf picks the final occurrence, so if the terms word also appears earlier in the
        // sentence, the link lands on its last use.
        int tacStartIndex = sb.toString().lastIndexOf(tac);
        int tacEndIndex = tac.length() + tacStartIndex;

        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/datenschutz/"));
                // Opens the privacy page in whatever app handles web links.
                startActivity(i);
            }
        }, ppStartIndex, ppEndIndex, 0);

        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/agb/"));
                // Opens the terms page in whatever app handles web links.
                startActivity(i);
            }
        }, tacStartIndex, tacEndIndex, 0);

        // Without LinkMovementMethod the spans render but taps never reach their onClick.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(sb, TextView.BufferType.SPANNABLE);
    }

    private void goBack() {
        // Starts the username step explicitly and finishes this one. That screen prefills itself
        // from the shared RegisterUser, so the entered username is still shown.
        startActivity(new Intent(this, RegistrationUsernameActivity.class));
        finish();
    }
}
