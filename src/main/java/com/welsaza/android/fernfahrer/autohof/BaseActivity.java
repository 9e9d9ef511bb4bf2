/*
 * Base for the app's screens. It wires two locale helpers into the activity lifecycle, treats the
 * toolbar home item as back, and offers helpers for subclasses: enlarging a button's touch target,
 * opening banner links, switching language and showing server validation errors. attachBaseContext
 * wraps the context through the locale delegate before onCreate runs. onCreate then caches the
 * application, the analytics instance and a Gson that serialises nulls. updateLocale,
 * goToSponsorUrl and showResponseErrors rely on these, so they work only after super.onCreate has
 * run.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.welsaza.android.fernfahrer.autohof.authentication.AuthenticationErrors;
import com.zeugmasolutions.localehelper.LocaleHelperActivityDelegateImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

public abstract class BaseActivity extends LocalizationActivity {
    private static final String TAG = "BaseActivity";
    protected boolean resetLocale;
    private AutohofeApplication application;
    /**
     * Created during field initialisation, so it exists when attachBaseContext runs before
     * onCreate.
     */
    private LocaleHelperActivityDelegateImpl localeDelegate = new LocaleHelperActivityDelegateImpl();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(localeDelegate.attachBaseContext(newBase));
        Log.d(TAG, "attachBaseContext");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (AutohofeApplication) getApplication();
        Log.d(TAG, "onCreate");
        // The delegate is also told about resume and pause in onResume and onPause below.
        localeDelegate.onCreate(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mGson = new GsonBuilder().serializeNulls().create();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        localeDelegate.onResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        localeDelegate.onPaused();
    }

    /**
     * Steps in order: notifications are cleared and a reload is started through the application,
     * the resetLocale flag is dropped, then the new locale is passed to both the delegate and
     * LocalizationActivity.setLanguage.
     */
    public void updateLocale(Locale locale) {
        application.clearNotifications();
        resetLocale = false;
        localeDelegate.setLocale(this, locale);
        setLanguage(locale);
    }

    public void enlargeClickArea(View goBackButton) {
        final View parent = (View) goBackButton.getParent();

        // Posting defers the measurement until the parent has been laid out, when the button's hit
        // rectangle has real bounds.
        parent.post(() -> {
            Rect delegateArea = new Rect();
            goBackButton.getHitRect(delegateArea);

            // Grows the hit box by 100 pixels on each side. Example: a 48 by 48 pixel button at
            // (10,10) gets the rectangle from (-90,-90) to (158,158).
            delegateArea.top -= 100;
            delegateArea.left -= 100;
            delegateArea.bottom += 100;
            delegateArea.right += 100;

            // A view holds only one TouchDelegate, so calling this for a second child of the same
            // parent replaces the first.
            parent.setTouchDelegate(new TouchDelegate(delegateArea, goBackButton));
        });
    }


    private FirebaseAnalytics mFirebaseAnalytics;

    void goToSponsorUrl() {
        // Only this banner tap is logged to analytics; the link helper below opens its page
        // without logging.
        mFirebaseAnalytics.logEvent("tap_banner", null);

        Intent bannerIntent = new Intent(Intent.ACTION_VIEW);
        bannerIntent.setData(Uri.parse("https://jobs.example"));
        startActivity(bannerIntent);
    }

    void goToKoegelUrl() {
        Intent bannerIntent = new Intent(Intent.ACTION_VIEW);
        bannerIntent.setData(Uri.parse("https://trailers.example/"));
        startActivity(bannerIntent);
    }

    private Gson mGson;

    @SuppressWarnings("ConstantConditions")
    void showResponseErrors(ResponseBody errorBody) {
        if (errorBody != null) {
            try {
                // string() consumes the body, so it can be read only once.
                String jsonError = errorBody.string();
                // An empty body, or the literal null, parses to null.
                AuthenticationErrors errors = mGson.fromJson(jsonError, AuthenticationErrors.class);
                if (errors != null && errors.errors != null) {
                    StringBuilder errorMessage = new StringBuilder();
                    ArrayList<String> messageList = new ArrayList<>();
                    if (errors.errors != null) {
                        if (errors.errors.username != null) {
                            messageList.addAll(errors.errors.username);
                        }
                        if (errors.errors.password != null) {
                            messageList.addAll(errors.errors.password);
                        }
                        if (errors.errors.login != null) {
                            messageList.addAll(errors.errors.login);
                        }
                        if (errors.errors.firstName != null) {
                            messageList.addAll(errors.errors.firstName);
                        }
                        if (errors.errors.lastName != null) {
                            messageList.addAll(errors.errors.lastName);
                        }
                        if (errors.errors.email != null) {
                            messageList.addAll(errors.errors.email);
                        }
                        if (errors.errors.phoneNumber != null) {
                            messageList.addAll(errors.errors.phoneNumber);
                        }
                        if (errors.errors.currentPassword != null) {
                            messageList.addAll(errors.errors.currentPassword);
                        }
                        if (errors.errors.newPassword != null) {
                            messageList.addAll(errors.errors.newPassword);
                        }
                    }

                    for (String msg : messageList) {
                        errorMessage.append(msg);
                        errorMessage.append("\n");
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(errorMessage);
                    // Not cancelable, so only the OK button dismisses it.
                    builder.setCancelable(false);

                    builder.setPositiveButton(R.string.dialog_button_ok,
                            (dialog, id) -> dialog.dismiss());

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } catch (JsonSyntaxException | IOException e) {
                e.printStackTrace();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.general_caption_error);
                builder.setCancelable(false);

                builder.setPositiveButton(R.string.dialog_button_ok,
                        (dialog, i) -> dialog.dismiss());

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
}
