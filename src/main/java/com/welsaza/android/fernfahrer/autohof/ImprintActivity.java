/*
 * Shows the bundled imprint page from the app's assets in a WebView, with a back button that just
 * finishes the screen.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

public class ImprintActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impressum);

        ImageView btnGoBack = findViewById(R.id.goBackButton);
        btnGoBack.setOnClickListener(view -> {
            finish();
        });
        enlargeClickArea(btnGoBack);

        WebView mWebView = findViewById(R.id.wv);
        // The android_asset path reads the page from the packaged assets, so no network access is
        // needed.
        mWebView.loadUrl("file:///android_asset/impressum.html");
    }
}
