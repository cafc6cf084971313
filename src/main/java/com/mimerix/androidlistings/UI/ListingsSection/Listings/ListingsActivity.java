/*
 * Shows one resort's listings, either resale or rental according to the "mode" extra, as a single
 * section under a header image in a RecyclerView. Listings are fetched from the Listings singleton
 * using the resort name and the current filter for that mode. The section reports row, favorite
 * and header-image clicks back through its ClickListener. Row clicks open the detail screen for a
 * result, and the returned row is redrawn. Favorite clicks update the Listings favorites store and
 * the button. Header-image clicks open the resort's gallery.
 */
package com.mimerix.androidlistings.UI.ListingsSection.Listings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.FavoriteButton;
import com.mimerix.androidlistings.Objects.RentalListing;
import com.mimerix.androidlistings.Objects.ResaleListing;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.UI.Gallery.GalleryGrid;
import com.mimerix.androidlistings.UI.ListingsSection.ListingsDetails.ListingDetailActivity;
import com.mimerix.androidlistings.Utilities.Constant;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

public class ListingsActivity extends AppCompatActivity implements ListingsResaleSection.ClickListener, ListingsRentalSection.ClickListener {


    // member variables
    private String resortName;

    private RecyclerView mRecyclerView;

    private SectionedRecyclerViewAdapter sectionedAdapter;

    private Toolbar toolbar; // Declaring the Toolbar Object

    /**
     * The same code is passed to startActivityForResult in showDetails and checked in
     * onActivityResult, so both must stay in step.
     */
    private int REQUEST_CODE = 0; // Used to request selected row number

    /**
     * Read once in onCreate; it chooses the section type, the background colour, which favorites
     * list is changed, and it is forwarded to the detail and gallery screens.
     */
    private int mode; // 0 is resale; 1 is rental

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //-------- lock portrait if specified ---------
        if( getResources().getBoolean(R.bool.portrait_only) ) {
            // Orientation is locked before setContentView, only when the portrait_only resource
            // for the current configuration is true.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_listings);
        Intent myIntent = getIntent(); // gets the previously created intent

        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Used for the toolbar title, for the listing lookup and for the gallery extra; a missing
        // extra gives null here.
        resortName = myIntent.getStringExtra("resort_name");
        getSupportActionBar().setTitle(resortName);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // With no "mode" extra the screen falls back to resale.
        mode = myIntent.getIntExtra("mode", Constant.MODE_RESALE);

        // Initialize LinearLayoutManager
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(MyApp.getContext());

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(layoutManager);

        //Initialize sectioned adapter
        Listings listObj = Listings.getInstance(MyApp.getContext());
        sectionedAdapter = new SectionedRecyclerViewAdapter();

        if (mode == Constant.MODE_RESALE) {
            //Resale
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorResaleBackground));
            // The list is narrowed by the shared filter object kept on Listings, so the same
            // filter chosen elsewhere applies here too.
            List<ResaleListing> listings = listObj.resalesByResortName(resortName, listObj.currentResaleFilterObject);
            // The empty title is what the section hands back as sectionTitle on row clicks; this
            // activity does not use it.
            sectionedAdapter.addSection(new ListingsResaleSection("", listings, this));
        }
        else {
            // Rental
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorRentalBackground));
            List<RentalListing> rentals = listObj.rentalsByResortName(resortName, listObj.currentRentalFilterObject);
            sectionedAdapter.addSection(new  ListingsRentalSection("", rentals, this));
        }

        // Apply the adapter here
        mRecyclerView.setAdapter(sectionedAdapter);

    }//end onCreate

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the detail screen started in showDetails are handled; other request
        // codes are ignored.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The row is the adapter position sent out as "selected_row", so it already counts
                // the header at position 0; with no extra it falls back to 0, which redraws the
                // header instead of a listing.
                int rownumber = data.getIntExtra("selected_row", 0); // defaults to 0
                // Redrawing the row rebinds it, and the bind reads the favorite state from
                // Listings again.
                sectionedAdapter.notifyItemChanged(rownumber);
            }
        }
    }

    // MARK: ClickListener methods

    public void onItemRootViewClicked(final String sectionTitle,  int position, String listingId) {
        // position is the holder's adapter position, not an index into the section's list, and it
        // is stored only so the detail screen can send it back.
        showDetails(listingId, position);
    }

    /**
     * Toggles by the button's current state: if it is not selected the listing is added to the
     * favorites for the current mode, otherwise it is removed, and the button is then set to the
     * opposite state.
     */
    public void onFavoriteClicked(FavoriteButton favoriteButton, String listingId) {
        Listings listings = Listings.getInstance(MyApp.getContext());

        if (!favoriteButton.isSelected()) {
            if (mode == Constant.MODE_RESALE) {
                // Resale
                listings.addResaleFavorite(listingId);

            }
            else {
                // Rental
                listings.addRentalFavorite(listingId);
            }

            // Passes true as the second argument, where binding a row passes false.
            favoriteButton.setSelected(true, true);

        } else {

            if (mode == Constant.MODE_RESALE) {
                // Resale
                listings.removeResaleFavorite(listingId);

            }
            else {
                // Rental
                listings.removeRentalFavorite(listingId);
            }
            favoriteButton.setSelected(false, true);
        }

    }

    public void onResortImageClicked(String resort_id) {
        //Show gallery grid
        Intent intent = new Intent(this, GalleryGrid.class);
        // The gallery gets the same resort name and mode as this screen plus the id from the
        // header's first listing.
        intent.putExtra("resort_name", resortName);
        intent.putExtra("mode", mode);
        intent.putExtra("resort_id", resort_id);
        startActivity(intent);
        this.overridePendingTransition(R.anim.view_enter, R.anim.view_exit);

    }


    private void showDetails(String listingId, int rowNumber) {
        Intent intent = new Intent(this, ListingDetailActivity.class);
        intent.putExtra("listing_id", listingId);
        intent.putExtra("mode", mode);
        intent.putExtra("selected_row", rowNumber);

        // Started for a result so onActivityResult can redraw the row that was opened.
        startActivityForResult(intent, REQUEST_CODE);
        this.overridePendingTransition(R.anim.view_enter, R.anim.view_exit);

    }

    // perform action when the system back button is pressed
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the activity is finished and the custom exit
        // transition below is applied.
        finish(); // goes to parent activity
        overridePendingTransition( R.anim.left_to_right, R.anim.right_to_left );
    }

    // MARK: Overflow menu methods for back button

    //action when the back button in the menu bar is pressed
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar up arrow is handled here; returning false for other items leaves them
        // to default handling.
        if (item.getItemId() == android.R.id.home) {
            finish(); //kills activity and returns to segue spot in parent activity
            overridePendingTransition( R.anim.left_to_right, R.anim.right_to_left );
            return true;
        }
        return false;
    }



}
