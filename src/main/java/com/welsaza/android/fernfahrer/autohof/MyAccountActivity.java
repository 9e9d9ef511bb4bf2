/*
 * Account screen with two separate forms, filled at start from the stored user data. The profile
 * form sends first name, last name and phone to the server and merges the returned values into the
 * stored copy. The password form sends a new password once both entries match. Each form hides its
 * own button behind its own progress bar while its request runs. Server error bodies go through
 * showResponseErrors, and other failures get a generic dialog. A successful save shows a dialog
 * whose OK button closes the screen.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jakewharton.rxbinding3.view.RxView;
import com.welsaza.android.fernfahrer.autohof.authentication.UpdatePassword;
import com.welsaza.android.fernfahrer.autohof.authentication.UserData;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;
import com.welsaza.android.fernfahrer.autohof.utils.SharedPreferencesUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

public class MyAccountActivity extends BaseActivity {

    /**
     * Holds the throttled back clicks and both kinds of save request, and is cleared in onDestroy.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * In-memory copy of the stored user data. The profile save updates it and writes it back.
     */
    private UserData mUserData;
    private AutohofeApplication mApplication;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mPhoneNumber;
    private EditText mNewPassword;
    private EditText mNewPasswordRepeat;
    private Button mSaveUserData;
    private Button mSavePassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (AutohofeApplication) getApplication();
        setContentView(R.layout.activity_my_account);

        final ImageView goBackButton = findViewById(R.id.goBackButton);
        mFirstName = findViewById(R.id.et_first_name);
        mLastName = findViewById(R.id.et_last_name);
        TextView mUsername = findViewById(R.id.tv_username);
        TextView mEmail = findViewById(R.id.tv_email);
        mPhoneNumber = findViewById(R.id.et_phone);
        mSaveUserData = findViewById(R.id.btn_save_user_data);
        mNewPassword = findViewById(R.id.et_new_password);
        mNewPasswordRepeat = findViewById(R.id.et_new_password_repeat);
        mSavePassword = findViewById(R.id.btn_save_password);

        final ProgressBar accountProgressBar = findViewById(R.id.pb_my_account);

        accountProgressBar.getIndeterminateDrawable().setColorFilter(
                this.getResources().getColor(R.color.colorDarkBlue),
                android.graphics.PorterDuff.Mode.SRC_IN);

        final ProgressBar passwordProgressBar = findViewById(R.id.pb_change_password);

        passwordProgressBar.getIndeterminateDrawable().setColorFilter(
                this.getResources().getColor(R.color.colorDarkBlue),
                android.graphics.PorterDuff.Mode.SRC_IN);

        // May be null when nothing is saved; the fields then stay empty and a later successful
        // save stores the user data the server returns.
        mUserData = SharedPreferencesUtil.getUserData(this);

        goBackButton.setOnClickListener((clickedView) -> {
            finish();
        });

        // Clicks within Constants.CLICK_WINDOW_DURATION_1000 ms of the first one are dropped, so
        // one tap finishes the screen only once.
        mCompositeDisposable.add(RxView.clicks(goBackButton)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe((clickedView) -> {
                    finish();
                }));

        enlargeClickArea(goBackButton);

        // Each field is filled only when its value is present, so a missing value leaves the
        // layout's own text.
        if (mUserData != null) {
            if (mUserData.firstName != null){
                mFirstName.setText(mUserData.firstName);
            }
            if (mUserData.lastName != null){
                mLastName.setText(mUserData.lastName);
            }
            // Username and email are shown in plain TextViews and are not part of the save
            // request.
            if (mUserData.username != null){
                mUsername.setText(mUserData.username);
            }
            if (mUserData.email != null){
                mEmail.setText(mUserData.email);
            }
            if (mUserData.phoneNumber != null){
                mPhoneNumber.setText(mUserData.phoneNumber);
            }
        }

        View.OnClickListener saveUserData = clickedView -> {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // while the progress bar shows.
            mSaveUserData.setVisibility(View.INVISIBLE);
            accountProgressBar.setVisibility(View.VISIBLE);
            UserData userData = new UserData();
            // An empty field is sent as null. Only the empty string counts as empty, so a field of
            // spaces is sent as typed. Example: first name "" and last name "Doe" send null and
            // "Doe".
            userData.firstName = mFirstName.getText().toString().equalsIgnoreCase("") ? null : mFirstName.getText().toString();
            userData.lastName = mLastName.getText().toString().equalsIgnoreCase("") ? null : mLastName.getText().toString();
            userData.phoneNumber = mPhoneNumber.getText().toString().equalsIgnoreCase("") ? null : mPhoneNumber.getText().toString();

            mCompositeDisposable.add(AutohofeRestClient.getRxServiceWithGsonConverterFactory(MyAccountActivity.this)
                    .updateUserData(userData, mApplication.getLocale())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((data) -> {
                        // When nothing was stored, the server's object becomes the stored copy,
                        // and the three assignments below copy it onto itself. Otherwise only
                        // these three fields change, and the rest of the stored data is kept.
                        if (mUserData == null) {
                            mUserData = data;
                        }
                        mUserData.firstName = data.firstName;
                        mUserData.lastName = data.lastName;
                        mUserData.phoneNumber = data.phoneNumber;
                        // Written in the background. The save button stays hidden because the
                        // success dialog's only button closes the screen.
                        SharedPreferencesUtil.saveUserDataAsync(MyAccountActivity.this, mUserData);
                        showSuccessAlertDialog();
                        accountProgressBar.setVisibility(View.INVISIBLE);
                    }, (error) -> {
                        // An HTTP error status shows the server's error body. Other failures get a
                        // non-cancelable generic dialog.
                        if(error instanceof HttpException){
                            showResponseErrors(((HttpException) error).response().errorBody());
                        }
                        else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountActivity.this);
                            builder.setMessage(R.string.general_caption_error);
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    R.string.dialog_button_ok,
                                    (dialog, id) -> {
                                        dialog.dismiss();
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        // Both error paths restore the button so the user can retry.
                        mSaveUserData.setVisibility(View.VISIBLE);
                        accountProgressBar.setVisibility(View.INVISIBLE);
                    }));
        };

        mSaveUserData.setOnClickListener(saveUserData);

        View.OnClickListener savePassword = clickedView -> {
            // The comparison is exact, so two empty fields also count as a match and an empty
            // password is sent.
            if (mNewPassword.getText().toString().equals(mNewPasswordRepeat.getText().toString())) {
                mSavePassword.setVisibility(View.INVISIBLE);
                passwordProgressBar.setVisibility(View.VISIBLE);
                UpdatePassword updatePassword = new UpdatePassword(mNewPassword.getText().toString());

                mCompositeDisposable.add(AutohofeRestClient.getRxServiceWithGsonConverterFactory(MyAccountActivity.this)
                        .updatePassword(updatePassword, mApplication.getLocale())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            response -> {}, (error) -> {
                            // The success consumer does nothing, so all feedback comes from this
                            // error handler. A NoSuchElementException is reported as a successful
                            // save.
                            if(error instanceof HttpException){
                                showResponseErrors(((HttpException) error).response().errorBody());
                            } else if (error instanceof NoSuchElementException){
                                // An empty response is treated as success
                                showSuccessAlertDialog();
                                passwordProgressBar.setVisibility(View.INVISIBLE);
                            }  else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountActivity.this);
                                builder.setMessage(R.string.general_caption_error);
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        R.string.dialog_button_ok,
                                        (dialog, id) -> {
                                            dialog.dismiss();
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }

                            // Reached after every branch, including the success one, so the button
                            // comes back and the progress bar hides.
                            mSavePassword.setVisibility(View.VISIBLE);
                            passwordProgressBar.setVisibility(View.INVISIBLE);
                        }));
            } else {
                // On a mismatch no request is sent, and both fields keep what was typed.
                AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountActivity.this);
                builder.setMessage(R.string.my_account_passwords_do_not_match);
                builder.setCancelable(false);
                builder.setPositiveButton(
                        R.string.dialog_button_ok,
                        (dialog, id) -> {
                            dialog.dismiss();
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        };

        mSavePassword.setOnClickListener(savePassword);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeDisposable.clear();
    }

    /**
     * Shared by both forms. The dialog cannot be cancelled, and its OK button dismisses it and
     * finishes the screen.
     */
    private void showSuccessAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountActivity.this);
        builder.setMessage(R.string.my_account_saved_message);
        builder.setCancelable(false);
        builder.setPositiveButton(
                R.string.dialog_button_ok,
                (dialog, id) -> {
                    dialog.dismiss();
                    finish();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
