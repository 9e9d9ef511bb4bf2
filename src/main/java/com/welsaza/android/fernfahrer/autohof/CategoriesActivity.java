/*
 * Category filter screen. It takes the selected category ids from the launching Intent, marks the
 * matching categories and their children in the repository data, and shows the data in an
 * expandable list whose adapter then holds the selection. The back arrow and system back both
 * return the adapter's selected ids under the same extra key with result code 1. A clear-all
 * button empties the selection after confirmation, and a sponsor image opens the banner link.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.welsaza.android.fernfahrer.autohof.activities.ui.CategoriesExpandableListAdapter;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoriesActivity extends BaseActivity {

    private ArrayList<Integer> mPreselectedIds;
    private AutohofeApplication application;
    private CategoriesExpandableListAdapter elvAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        application = (AutohofeApplication) getApplication();

        mPreselectedIds = getIntent().getIntegerArrayListExtra("CATEGORY IDS");

        setUpCategoriesAdapter();
        setUpButtons();
    }

    private void setUpButtons() {
        ImageView clearAll = findViewById(R.id.categories_clear_all);
        clearAll.setOnClickListener(view -> handleClearAllClick());

        ImageView goBackButton = findViewById(R.id.goBackButton);
        goBackButton.setOnClickListener(view -> handleGoBack());
        enlargeClickArea(goBackButton);

        ImageView sponsor = findViewById(R.id.sponsor);
        sponsor.setOnClickListener(view -> goToSponsorUrl());
    }

    private void handleGoBack() {
        Intent intent = new Intent();
        intent.putIntegerArrayListExtra("CATEGORY IDS", elvAdapter.getSelectedItems());
        // Code 1 is returned on every exit, whether or not the selection changed.
        setResult(Constants.RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        handleGoBack();
    }

    private void handleClearAllClick() {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(R.string.dialog_filter_warning_text)
                .setPositiveButton(R.string.dialog_filter_button_confirm, (dialog, which) -> {
                    elvAdapter.handleClearAllClick();
                })
                .setNegativeButton(R.string.dialog_filter_button_cancel, (dialog, which) -> dialog.cancel())
                .show();
    }

    private void setUpCategoriesAdapter() {
        ExpandableListView categories = findViewById(R.id.lvAttribute);
        List<PointOfInterestCategory> data = application.getRepository().getCategories();
        // A flat list of each top-level category followed by its children, used only for matching
        // ids; the adapter still receives the nested data.
        List<PointOfInterestCategory> items = new ArrayList<>();
        for (PointOfInterestCategory category : data) {
            // Every flag is reset first, so selection comes only from the incoming ids.
            category.setSelected(false);
            items.add(category);
            if (category.getChildren() != null && category.getChildren().size() > 0) {
                for (PointOfInterestCategory child : category.getChildren()) {
                    items.add(child);
                    child.setSelected(false);
                }
            }
        }

        if (mPreselectedIds != null) {
            if (mPreselectedIds.size() > 0) {
                for (PointOfInterestCategory category : items) {
                    for (Integer id : mPreselectedIds) {
                        // A match on a parent also selects all its children; a match on a child
                        // selects only that child. Example: ids [2], where category 2 has children
                        // 5 and 6, select 2, 5 and 6. This loop only ever sets flags to true.
                        if (id == category.getId()) {
                            category.setSelected(true);
                            if (category.getChildren() != null) {
                                for (PointOfInterestCategory child : category.getChildren()) {
                                    child.setSelected(true);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        // The adapter gets the nested list, but it holds the same objects flagged above, so it
        // sees the selection.
        elvAdapter = new CategoriesExpandableListAdapter(CategoriesActivity.this, data, false);
        categories.setAdapter(elvAdapter);
    }

}
