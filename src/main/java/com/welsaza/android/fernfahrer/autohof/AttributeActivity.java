/*
 * Lets the user pick point-of-interest attributes as a filter and hands the chosen ids back to the
 * screen that opened it. onCreate reads the incoming id list from the launching Intent and marks
 * the matching repository attributes as selected. It then binds them to an AttributesListAdapter,
 * which owns the selection from then on. Both exits, the back arrow and the system back key, go
 * through handleGoBack, which returns the adapter's current selection under the same extra key
 * with result code 1.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.welsaza.android.fernfahrer.autohof.activities.ui.AttributesListAdapter;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestAttribute;

import java.util.ArrayList;
import java.util.List;

public class AttributeActivity extends BaseActivity {

    private ArrayList<Integer> mPreselectedIds;
    private AutohofeApplication application;
    private ListView lvAttributes;
    private AttributesListAdapter lvAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attribute);
        application = (AutohofeApplication) getApplication();

        // May be null when the caller passes no ids; setUpAttributesAdapter then leaves every
        // attribute unselected.
        mPreselectedIds = getIntent().getIntegerArrayListExtra("ATTRIBUTE IDS");

        setUpAttributesAdapter();
        setUpButtons();
    }

    private void setUpButtons() {
        ImageView clearAll = findViewById(R.id.attributes_clear_all);
        clearAll.setOnClickListener(this::handleClearAllClick);

        ImageView goBackButton = findViewById(R.id.goBackButton);
        goBackButton.setOnClickListener(this::handleGoBack);
        enlargeClickArea(goBackButton);
    }

    private void handleClearAllClick(View view) {
        // Clearing happens only after the user confirms; cancelling leaves the adapter's selection
        // untouched.
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(R.string.dialog_filter_warning_text)
                .setPositiveButton(R.string.dialog_filter_button_confirm, (dialog, which) -> {
                    lvAdapter.handleClearAllClick();
                })
                .setNegativeButton(R.string.dialog_filter_button_cancel, (dialog, which) -> {
                    dialog.cancel();
                })
                .show();
    }

    private void setUpAttributesAdapter() {

        lvAttributes = findViewById(R.id.lvAttribute);

        List<PointOfInterestAttribute> data = application.getRepository().getAttributes();
        for (PointOfInterestAttribute a : data) {
            // Every flag is reset first, so the selection depends only on the incoming ids and not
            // on flags the returned objects already hold. Example: ids [3, 7] select exactly
            // attributes 3 and 7.
            a.setSelected(false);
            if (mPreselectedIds != null) {
                if (mPreselectedIds.size() > 0) {
                    for (Integer id : mPreselectedIds) {
                        if (a.getId() == id) {
                            a.setSelected(true);
                            break;
                        }
                    }
                }
            }
        }

        lvAdapter = new AttributesListAdapter(this, data, false);
        lvAttributes.setAdapter(lvAdapter);
    }

    @Override
    public void onBackPressed() {
        // Routing through handleGoBack makes the system back key return the selection too, instead
        // of finishing without a result.
        handleGoBack(null);
    }

    private void handleGoBack(View view) {
        ArrayList<Integer> selectedItems = lvAdapter.getSelected();
        Intent intent = new Intent();
        intent.putIntegerArrayListExtra("ATTRIBUTE IDS", selectedItems);
        // The caller always receives code 1 here, even when the selection was not changed.
        setResult(Constants.RESULT_OK, intent);
        finish();
    }

}
