/*
 * Lets the user request a password reset for the entered username and reports the outcome in
 * dialogs. Tapping send swaps the button for a spinner and posts a PasswordReset with the
 * application locale on an IO thread; the answer is handled on the main thread. Outcomes are
 * sorted by exception type. Both the back button and the success dialog return to LoginActivity,
 * and pending requests live in one CompositeDisposable that onDestroy clears.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welsaza.android.fernfahrer.autohof.authentication.PasswordReset;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.NoSuchElementException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class ForgottenPasswordActivity extends BaseActivity {

    /**
     * Holds the in-flight reset request so onDestroy can cancel it; while the screen is only
     * stopped, the request still ends in its dialog.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotten_password);

        AutohofeApplication application = (AutohofeApplication) getApplication();

        ImageView btnGoBack = findViewById(R.id.goBackButton);
        btnGoBack.setOnClickListener(view -> {
            goBack();
        });
        enlargeClickArea(btnGoBack);

        ImageView btnSponsor = findViewById(R.id.sponsor);
        btnSponsor.setOnClickListener(view -> goToSponsorUrl());

        EditText etUsername = findViewById(R.id.et_username);

        ProgressBar pb = findViewById(R.id.pb_loading);
        pb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorDarkBlue), PorterDuff.Mode.SRC_IN);

        Button btnSend = findViewById(R.id.btn_submit);
        btnSend.setOnClickListener(v -> {
            // Hiding the button while the request runs stops repeated taps from sending more
            // resets.
            btnSend.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);

            mCompositeDisposable.add(AutohofeRestClient.getRxServiceWithGsonConverterFactory(this)
                    .sendPasswordReset(new PasswordReset(etUsername.getText().toString()),
                            application.getLocale())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            s -> {},
                            throwable -> {
                                // There are three outcomes. An HttpException passes the server's
                                // error body to showResponseErrors; a NoSuchElementException
                                // counts as success and shows the sent confirmation; anything else
                                // shows a generic error. The next-value callback above is empty,
                                // so the confirmation is reached only this way.
                                if (throwable instanceof HttpException) {
                                    ResponseBody body = ((HttpException) throwable).response().errorBody();
                                    showResponseErrors(body);
                                } else if (throwable instanceof NoSuchElementException) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setMessage(R.string.forgotten_password_email_sent);
                                    // The dialog cannot be cancelled, so the only way out is OK,
                                    // which also goes back to the login screen.
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> {
                                        dialog.dismiss();
                                        goBack();
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setMessage(R.string.general_caption_error);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> dialog.dismiss());
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }

                                // Every branch here restores the send button so the user can try
                                // again.
                                btnSend.setVisibility(View.VISIBLE);
                                pb.setVisibility(View.GONE);
                            }
                    ));

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeDisposable.clear();
    }

    /**
     * Opens a new LoginActivity and then finishes this one, so back from login does not return
     * here.
     */
    private void goBack() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
