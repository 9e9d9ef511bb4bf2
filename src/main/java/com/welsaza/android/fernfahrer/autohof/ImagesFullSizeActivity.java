/*
 * Shows a horizontally scrolling, full-size gallery of the image strings passed under EXTRA_LIST.
 * It opens at the index given by EXTRA_POSITION, or at 0 if that extra is absent.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.welsaza.android.fernfahrer.autohof.activities.ui.ImagesFullSizeAdapter;

import java.util.ArrayList;

public class ImagesFullSizeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_full_size);

        ImageView btnGoBack = findViewById(R.id.goBackButton);
        btnGoBack.setOnClickListener(view -> {
            // Calls the superclass back handling directly, which closes the gallery.
            super.onBackPressed();
        });
        enlargeClickArea(btnGoBack);

        int startPosition = getIntent().getIntExtra(Constants.EXTRA_POSITION, 0);
        ArrayList<String> dataset = getIntent().getStringArrayListExtra(Constants.EXTRA_LIST);

        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setFocusable(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ImagesFullSizeAdapter adapter = new ImagesFullSizeAdapter(dataset);
        recyclerView.setAdapter(adapter);
        // Jumps straight to the start image, without animation, before the snap helper is
        // attached.
        recyclerView.scrollToPosition(startPosition);

        // LinearSnapHelper settles each scroll on the item nearest the centre, so one image at a
        // time ends up centred.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }
}
