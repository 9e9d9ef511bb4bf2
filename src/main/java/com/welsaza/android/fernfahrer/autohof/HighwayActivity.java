/*
 * Lets the user choose motorways from the repository list, with the IDs passed in under
 * HIGHWAY_IDS already ticked. HighwayListAdapter keeps the selection. Both the on-screen and
 * system back return its selected IDs under the same key with Constants.RESULT_OK, so leaving
 * always counts as a result, even with nothing selected. Clear-all asks for confirmation first.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.welsaza.android.fernfahrer.autohof.activities.ui.HighwayListAdapter;
import com.welsaza.android.fernfahrer.autohof.entity.Motorway;

import java.util.ArrayList;
import java.util.List;

public class HighwayActivity extends BaseActivity {

    private AutohofeApplication mApplication;
    /**
     * Holds the motorway IDs the caller passed in as preselected; it is null when the extra is
     * absent.
     */
    private ArrayList<Integer> mPreselectedIds;
    private HighwayListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highway);

        mPreselectedIds = getIntent().getIntegerArrayListExtra(Constants.HIGHWAY_IDS);
        mApplication = (AutohofeApplication) getApplication();

        setUpAdapter();
        setUpButtons();
    }

    @Override
    public void onBackPressed() {
        handleGoBack();
    }

    private void setUpButtons() {
        ImageView clearAll = findViewById(R.id.iv_clear_all);
        clearAll.setOnClickListener(view -> handleClearAllClick());

        ImageView btnGoBack = findViewById(R.id.goBackButton);
        btnGoBack.setOnClickListener(view -> {
            handleGoBack();
        });
        enlargeClickArea(btnGoBack);

        ImageView btnSponsor = findViewById(R.id.sponsor);
        btnSponsor.setOnClickListener(view -> goToSponsorUrl());
    }

    private void handleClearAllClick() {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(R.string.dialog_filter_warning_text)
                .setPositiveButton(R.string.dialog_filter_button_confirm, (dialog, which) -> {
                    mAdapter.handleClearAllClick();
                })
                .setNegativeButton(R.string.dialog_filter_button_cancel, (dialog, which) -> dialog.cancel()).show();
    }

    private void setUpAdapter() {
        List<Motorway> items = mApplication.getRepository().getMotorways();

        // Every motorway is reset before marking, so a selection left on these objects does not
        // carry over. With passed IDs [3, 7] and motorways 1, 3 and 5, only motorway 3 ends up
        // selected; a null or empty list leaves all unselected.
        for (Motorway motorway : items){
            motorway.setSelected(false);
            if (mPreselectedIds != null && mPreselectedIds.size() > 0) {
                for (Integer i : mPreselectedIds) {
                    // intValue unboxes the Integer, so the IDs are compared as numbers, not by
                    // object identity.
                    if (i.intValue() == motorway.getId()){
                        motorway.setSelected(true);
                        break;
                    }
                }
            }
        }

        mAdapter = new HighwayListAdapter(this, items);

        ListView listView = findViewById(R.id.list);
        listView.setAdapter(mAdapter);
    }

    private void handleGoBack() {
        // Reads the adapter's selection at the moment of leaving, so both clear-all and single
        // taps are included.
        ArrayList<Integer> ids = mAdapter.getSelected();

        Intent intent = new Intent();
        intent.putIntegerArrayListExtra(Constants.HIGHWAY_IDS, ids);
        setResult(Constants.RESULT_OK, intent);
        finish();
    }
}
