/*
 * Shows one resort's gallery as a grid of thumbnails, then opens the pager view at a tapped item.
 * onCreate reads the resort name, id and mode from the launching intent, registers a local
 * broadcast receiver and asks the shared Galleries instance for that resort's gallery. When a
 * broadcast arrives whose status extra marks the gallery as loaded, the items are read from
 * Galleries.galleryData and floor plans are dropped. A grid adapter is then attached and the
 * loading view hidden. The receiver stays registered until onDestroy, and a tap passes the
 * position in the filtered array on to GallerySlider.
 */
package com.mimerix.androidlistings.UI.Gallery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.GalleryItem;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Constant;
import com.mimerix.androidlistings.Utilities.Galleries;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.WebServices.CustomReceiver;

import java.util.ArrayList;

/**
 * Acts as the grid adapter's click listener, so each tapped thumbnail reports its adapter position
 * back to onGalleryItemClicked.
 */
public class GalleryGrid extends AppCompatActivity implements GalleryGridAdapter.ClickListener {
    private GalleryGridAdapter galleryAdapter;

    // Views
    private Toolbar toolbar;
    private LinearLayout loadingView;

    //Resort Information
    private String resortId;
    private String resortName;
    public RecyclerView mRecyclerView;
    /**
     * Gallery for resortId after floor plans are removed; null until updateRecyclerView runs, and
     * it stays null if galleryData has no entry for the resort.
     */
    private GalleryItem[] galleryItems;
    /**
     * Picks the background color and is passed on to the slider; any value other than
     * Constant.MODE_RESALE gets the rental color.
     */
    private int mode = Constant.MODE_RESALE;

    // Custom UI reloader
    private CustomReceiver myReceiver = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no status extra is ignored; any status other than the loaded one,
            // including an unknown value, is handled as a failure.
            if (intent.getStringExtra("com.mimerix.androidlistings.STATUS") != null) {
                if (intent.getStringExtra("com.mimerix.androidlistings.STATUS").equals("com.mimerix.androidlistings.GALLERY_LOADED")) {
                    galleryItemsLoaded();
                } else {
                    galleryItemsFailed();
                }
            }
        }
    };

    // --------------------------------------------------------------------------------------------------
    // - Lifecycle Methods --------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery_grid);

        // Bring in things from our intent
        Intent intent = getIntent();
        resortName = intent.getStringExtra("resort_name");
        resortId = intent.getStringExtra("resort_id");
        mode = intent.getIntExtra("mode", Constant.MODE_RESALE);
        mRecyclerView = findViewById(R.id.recyclerView);

        // Init Toolbar
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(resortName);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Loading view, hidden once the gallery is loaded
        loadingView = findViewById(R.id.loadingView);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            // Lock the screen to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (mode == Constant.MODE_RESALE) {
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorResaleBackground));
        } else {
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorRentalBackground));
        }

        // Only broadcasts with this action reach myReceiver; it is registered before the gallery
        // request so a reply sent during the request finds the receiver in place.
        IntentFilter filter = new IntentFilter("com.mimerix.androidlistings.BROADCAST_GALLERY");
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(myReceiver, filter);

        // No result comes back from this call here; the grid is built only when the receiver sees
        // the loaded status.
        Galleries.getInstance(MyApp.getContext()).getGalleryByResortId(resortId);
    }

    // --------------------------------------------------------------------------------------------------
    // - View Builders Methods  ----------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------------

    // GALLERY VIEW INTERACTION METHODS
    private void galleryItemsFailed () {
        Log.d("App", "Gallery Error");
    }

    private void galleryItemsLoaded () {
        updateRecyclerView();

        // Hidden only after the adapter step and only on success; galleryItemsFailed leaves it
        // showing.
        loadingView.setVisibility(View.GONE);
    }

    // Drops floor plans from the gallery
    private GalleryItem[] filterGalleryItems(GalleryItem[] galleryItems) {
        // Null means the resort has no gallery entry; returning null lets updateRecyclerView skip
        // building an adapter.
        if (galleryItems == null) {
            return null;
        }

        ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();

        // Keeps order: for five items where the second and fourth are tagged floor-plan, the
        // result holds items one, three and five at indices 0, 1 and 2. GallerySlider filters the
        // same way, so grid positions match slider positions.
        for (int i = 0; i < galleryItems.length; i++) {
            if (!galleryItems[i].tags.contains("floor-plan")) {
                items.add(galleryItems[i]);
            }
        }

        return items.toArray(new GalleryItem[items.size()]);
    }

    private void updateRecyclerView() {
        Galleries galleries = Galleries.getInstance(MyApp.getContext());
        galleryItems = galleries.galleryData.get(resortId);
        galleryItems     = filterGalleryItems(galleryItems);

        // Column count: the gallery_columns dimension divided by the screen density
        float columnsInPixels = getResources().getDimension(R.dimen.gallery_columns);
        // getDimension returns pixels already scaled by density, so dividing by density gives back
        // the number written in the resource: 3dp at density 2.0 is 6.0 pixels, and 6.0 / 2.0
        // gives 3 columns; the cast drops any fraction.
        int columns = (int) (columnsInPixels / getResources().getDisplayMetrics().density);

        // With no gallery, no adapter or layout manager is set, so the grid stays empty.
        if ( galleryItems != null) {
            galleryAdapter = new GalleryGridAdapter( galleryItems, Constant.MODE_RESALE,this, this);
            mRecyclerView.setLayoutManager(new GridLayoutManager(MyApp.getContext(), columns));
            mRecyclerView.setAdapter(galleryAdapter);
        }
    }

    // --------------------------------------------------------------------------------------------------
    // - Button Methods   ----------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        //respond to menu item selection
        if (id == android.R.id.home) {
            this.finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();  // Always call the superclass
        // Matches the registration in onCreate on the same app context; without it the receiver
        // would outlive the activity and keep getting broadcasts.
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(myReceiver);
    }

    @Override
    public void onGalleryItemClicked(int position) {
        Intent intent = new Intent(MyApp.getContext(), GallerySlider.class);
        intent.putExtra("resort_id", resortId);
        intent.putExtra("resort_name", resortName);
        // Index into the filtered array; the slider applies the same floor-plan filter, so the
        // index points at the same picture there.
        intent.putExtra("gallery_index", position);
        intent.putExtra("mode", mode);

        startActivity(intent);
    }

}
