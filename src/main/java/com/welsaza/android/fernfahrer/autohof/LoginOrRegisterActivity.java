/*
 * Entry screen that offers login or registration, with a back button that returns to the map. The
 * login and registration clicks are throttled Rx streams held in a CompositeDisposable that is
 * cleared in onDestroy. Each click opens its screen and finishes this one. Registration first puts
 * a new, empty RegisterUser on the application for the sign-up steps to fill.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding3.view.RxView;
import com.welsaza.android.fernfahrer.autohof.authentication.RegisterUser;

import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public class LoginOrRegisterActivity extends BaseActivity {

    private CompositeDisposable mCompositeDisposable;

    public LoginOrRegisterActivity() {
        super();
        mCompositeDisposable = new CompositeDisposable();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_register);

        //Go back button
        final ImageView goBackButton = findViewById(R.id.goBackButton);
        // Back opens MapsActivity explicitly and finishes this screen, instead of relying on the
        // back stack.
        goBackButton.setOnClickListener(view -> {
            Intent intent = new Intent(this, MapsActivity.class);
            startActivity(intent);
            finish();
        });
        enlargeClickArea(goBackButton);


        final TextView tvAdditionalInfo = findViewById(R.id.tv_additional_info);
        String firstPartOfString = getString(R.string.login_additional_1);
        String secondPartOfString = getString(R.string.login_additional_2);

        // The " ABC " placeholder is replaced by the image
        SpannableString str = new SpannableString(firstPartOfString + " ABC " + secondPartOfString);
        Drawable drawable = getResources().getDrawable( R.drawable.euro_id );
        // An ImageSpan draws its drawable inside the drawable's bounds, so the bounds are set to
        // its natural size here.
        drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );

        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        // The span covers only the three placeholder letters. With a first part of length 5, "ABC"
        // sits at indices 6 to 8 and the end index 9 is exclusive, so both surrounding spaces
        // remain as text.
        str.setSpan( imageSpan, firstPartOfString.length()+1, firstPartOfString.length()+4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        tvAdditionalInfo.setText(str);


        Button loginBtn = findViewById(R.id.login_btn);
        // Only one click per window goes through, so a double tap does not open two login screens.
        mCompositeDisposable.add(RxView.clicks(loginBtn)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe((click) -> {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }));

        Button registrationBtn = findViewById(R.id.registration_btn);
        // Each click replaces the application's RegisterUser with a new one, so a registration
        // starts without data left over from an earlier attempt.
        mCompositeDisposable.add(RxView.clicks(registrationBtn)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe((click) -> {
                    ((AutohofeApplication) getApplication()).mRegisterUser = new RegisterUser();
                    Intent intent = new Intent(this, RegistrationNameActivity.class);
                    startActivity(intent);
                    finish();
                }));

        ImageView sponsorImg = findViewById(R.id.sponsor);
        sponsorImg.setOnClickListener(v -> goToSponsorUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeDisposable.clear();
    }
}
