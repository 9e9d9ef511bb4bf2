/*
 * Shows the point-of-interest categories from the application repository in an expandable list
 * where the user picks filters. It also offers a confirmed clear-all, a back button and a sponsor
 * link. The list adapter owns the selection state; this screen only hands it the categories and
 * forwards clear-all to it. Leaving returns an empty Intent, and the result code depends on
 * whether setHideBottomSheet was called first.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.welsaza.android.fernfahrer.autohof.activities.ui.CategoriesExpandableListAdapter;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestCategory;

import java.util.List;

public class FilterActivity extends BaseActivity {

    private AutohofeApplication application;

    private CategoriesExpandableListAdapter elvAdapter;

    /**
     * Set only by setHideBottomSheet and never reset, this switches the back result from
     * RESULT_CANCELED to RESULT_OK.
     */
    private boolean mHideBottomSheet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        application = (AutohofeApplication) getApplication();

        setUpCategoriesAdapter();

        setUpButtons();
    }

    @Override
    public void onBackPressed() {
        if (mHideBottomSheet) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    private void setUpButtons() {
        ImageView clearAll = findViewById(R.id.categories_clear_all);
        clearAll.setOnClickListener(view -> onCategoriesClearAll());

        ImageView btnGoBack = findViewById(R.id.goBackButton);
        btnGoBack.setOnClickListener(view -> {
            onBackPressed();
        });
        enlargeClickArea(btnGoBack);

        ImageView btnSponsor = findViewById(R.id.sponsor);
        btnSponsor.setOnClickListener(view -> goToSponsorUrl());
    }

    private void onCategoriesClearAll() {
        // Clearing only happens after the user confirms the dialog; cancelling leaves the
        // adapter's selection untouched.
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(R.string.dialog_filter_warning_text)
                .setPositiveButton(R.string.dialog_filter_button_confirm, (dialog, which) -> {
                    elvAdapter.handleClearAllClick();
                })
                .setNegativeButton(R.string.dialog_filter_button_cancel, (dialog, which) -> dialog.cancel()).show();
    }

    private void setUpCategoriesAdapter() {
        ExpandableListView listView = findViewById(R.id.lvAttribute);
        // The adapter is created once and kept in a field so the clear-all confirmation can reach
        // it later.
        List<PointOfInterestCategory> categories = application.getRepository().getCategories();
        elvAdapter = new CategoriesExpandableListAdapter(this, categories, true);
        listView.setAdapter(elvAdapter);
    }

    public void setHideBottomSheet() {
        mHideBottomSheet = true;
    }
}
