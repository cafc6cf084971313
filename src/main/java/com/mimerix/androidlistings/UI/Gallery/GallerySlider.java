/*
 * Shows one resort's gallery as full-size pictures, one page at a time, opened at the index the
 * grid passed in. onCreate reads the resort, mode and index from the intent and reuses the grid
 * layout. It hides that layout's loading view because the data is read straight from
 * Galleries.galleryData instead of being requested. updateRecyclerView filters out floor plans,
 * attaches a horizontal layout manager, a page snap helper and a slider adapter, and onCreate then
 * scrolls to the index. Each tap on a page toggles fullscreen, tracked in the fullscreen flag.
 */
package com.mimerix.androidlistings.UI.Gallery;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.mimerix.androidlistings.Objects.GalleryItem;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Constant;
import com.mimerix.androidlistings.Utilities.Galleries;
import com.mimerix.androidlistings.Utilities.MyApp;

import java.util.ArrayList;

/**
 * Implements the grid adapter's listener type because GallerySliderAdapter takes that type; here a
 * tap toggles fullscreen instead of opening a page.
 */
public class GallerySlider extends AppCompatActivity implements GalleryGridAdapter.ClickListener {
    private GallerySliderAdapter galleryAdapter;

    // Fullscreen
    private boolean fullscreen = false;

    // Views
    private Toolbar toolbar;

    //Resort Information
    private String resortId;
    public RecyclerView mRecyclerView;
    public GalleryItem[] galleryItems;
    private int mode = Constant.MODE_RESALE;
    /**
     * Position in the filtered gallery to show first; 0 if the intent carries none.
     */
    private int galleryIndex = 0;

    // --------------------------------------------------------------------------------------------------
    // - Lifecycle Methods --------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery_grid);

        // Bring in things from our intent
        Intent intent = getIntent();
        String resortName = intent.getStringExtra("resort_name");
        resortId = intent.getStringExtra("resort_id");
        mode = intent.getIntExtra("mode", Constant.MODE_RESALE);
        galleryIndex = intent.getIntExtra("gallery_index", 0);
        mRecyclerView = findViewById(R.id.recyclerView);

        // Hide the loading view
        LinearLayout loadingView = findViewById(R.id.loadingView);
        // No broadcast receiver is set up here, so nothing else in this activity hides the loading
        // view.
        loadingView.setVisibility(View.GONE);

        // Init Toolbar
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(resortName);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            // Lock the screen to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (mode == Constant.MODE_RESALE) {
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorResaleBackground));
        } else {
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorRentalBackground));
        }

        // Must run before scrolling, since scrollToPosition needs the layout manager and adapter
        // in place to reach galleryIndex.
        updateRecyclerView();

        mRecyclerView.scrollToPosition(galleryIndex);
    }

    // --------------------------------------------------------------------------------------------------
    // - View Builders Methods  ----------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------------

    // Drops floor plans from the gallery
    private GalleryItem[] filterGalleryItems(GalleryItem[] galleryItems) {
        if (galleryItems == null) {
            return null;
        }

        ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();

        for (int i = 0; i < galleryItems.length; i++) {
            // Must match the filter in GalleryGrid, since galleryIndex counts positions after
            // filtering.
            if (!galleryItems[i].tags.contains("floor-plan")) {
                items.add(galleryItems[i]);
            }
        }

        return items.toArray(new GalleryItem[items.size()]);
    }

    private void updateRecyclerView() {
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        // Add snap helper to snap page to page
        SnapHelper snapHelper = new PagerSnapHelper();

        Galleries galleries = Galleries.getInstance(MyApp.getContext());
        galleryItems = galleries.galleryData.get(resortId);
        galleryItems     = filterGalleryItems(galleryItems);

        // If galleryData has no entry for resortId, the pager stays empty and the later scroll has
        // no effect.
        if ( galleryItems != null) {
            galleryAdapter = new GallerySliderAdapter( galleryItems, mode, this, this);
            mRecyclerView.setLayoutManager(layoutManager);

            // Attach the snap helper
            snapHelper.attachToRecyclerView(mRecyclerView);
            mRecyclerView.setAdapter(galleryAdapter);
        }
    }

    // --------------------------------------------------------------------------------------------------
    // - Button Methods   ----------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------------

    // Toggles fullscreen on each tap
    @Override
    public void onGalleryItemClicked(int position) {
        // The toggle ignores position; each tap flips between the two states, with the fullscreen
        // flag recording which one is showing.
        if (fullscreen) {
            toolbar.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Restores the same mode color that onCreate applied.
            if (mode == Constant.MODE_RESALE) {
                mRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorResaleBackground));
            } else {
                mRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorRentalBackground));
            }
            fullscreen = false;
        } else {
            toolbar.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Black background while fullscreen, whatever the mode.
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorBlack));
            fullscreen = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        //respond to menu item selection
        if (id == android.R.id.home) {
            // Up just finishes this activity; other menu items return false and are left
            // unhandled.
            this.finish();
            return true;
        }
        return false;
    }
}
