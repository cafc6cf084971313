/*
 * Shows the listings that match one saved search, picked by mode and list index from the extras
 * sent by the saved-searches screen. onCreate looks up the filter in the shared Listings instance
 * and fetches its listings. It then stamps the search as viewed, locally and in Firebase, and
 * shows the results in a single favorites section. A tap opens the detail screen, and the row it
 * returns is redrawn. The favorite button adds or removes the listing in the resale or rental
 * favorites, chosen by mode. Closing through finish reports RESULT_OK, which makes the caller
 * rebuild its list of searches.
 */
package com.mimerix.androidlistings.UI.ListingsSection.SavedSearchResults;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.FavoriteButton;
import com.mimerix.androidlistings.Objects.RentalFilterObject;
import com.mimerix.androidlistings.Objects.RentalListing;
import com.mimerix.androidlistings.Objects.ResaleFilterObject;
import com.mimerix.androidlistings.Objects.ResaleListing;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.UI.FavoritesSection.FavoritesRentalSection;
import com.mimerix.androidlistings.UI.FavoritesSection.FavoritesResaleSection;
import com.mimerix.androidlistings.UI.ListingsSection.ListingsDetails.ListingDetailActivity;
import com.mimerix.androidlistings.Utilities.Constant;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

/**
 * Takes the listener role for both kinds of favorites section, though onCreate adds only the one
 * that matches mode.
 */
public class SavedSearchResultActivity extends AppCompatActivity implements FavoritesResaleSection.ClickListener, FavoritesRentalSection.ClickListener {

    private SectionedRecyclerViewAdapter sectionedAdapter;
    private RecyclerView mRecyclerView;
    private Toolbar toolbar;

    /**
     * Set once from the intent; it picks the search list, colours, title and favorites store for
     * the whole screen.
     */
    private int mode;
    /**
     * Used both for startActivityForResult and for matching the reply in onActivityResult.
     */
    private int REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_saved_search_results);

        Intent intent = getIntent();
        // Missing extras fall back to resale mode and the first saved search; the index must exist
        // in the chosen search list or get throws.
        mode = intent.getIntExtra("mode", Constant.MODE_RESALE);
        int index = intent.getIntExtra("filter_index", 0);

        Context mAppContext = MyApp.getContext();

        RecyclerView.LayoutManager mLayoutManager =
                new LinearLayoutManager(mAppContext);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(mLayoutManager);

        String title;

        sectionedAdapter = new SectionedRecyclerViewAdapter();

        Listings listings = Listings.getInstance(mAppContext);

        if (mode == Constant.MODE_RESALE) {
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorResaleBackground));

            ResaleFilterObject filterObject = listings.resaleSearches.get(index);
            // Passes null as the date, while the saved-search list passes the search's updated
            // time when it counts results for its badge.
            List<ResaleListing> resale = listings.resaleListingsByFilter(filterObject, null);

            // Runs after the query and moves the search's updated time to now, so the badge on the
            // saved-search list is computed from this visit once that list is rebuilt.
            updateFirebaseResaleTimestamp(filterObject);

            // The section gets this activity as its listener, so clicks come back through the
            // ClickListener methods below.
            sectionedAdapter.addSection(new FavoritesResaleSection(resale, true, this));
            mRecyclerView.setAdapter(sectionedAdapter);

            title = "My Resale Results";
        } else {
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorRentalBackground));

            RentalFilterObject filterObject = listings.rentalSearches.get(index);
            List<RentalListing> rental = listings.rentalListingsByFilter(filterObject, null);

            updateFirebaseRentalTimestamp(filterObject);

            sectionedAdapter.addSection(new FavoritesRentalSection(rental, true, this));
            mRecyclerView.setAdapter(sectionedAdapter);

            title = "My Rental Results";
        }

        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The detail screen returns the row it was opened with (0 if absent), and only
                // that item is rebound from current data rather than the whole list.
                int row = data.getIntExtra("selected_row", 0);
                sectionedAdapter.notifyItemChanged(row);
            }
        }
    }

    /**
     * The local updated value comes from the device clock, while Firebase gets
     * ServerValue.TIMESTAMP, which the server fills in with its own time, so the two can differ
     * slightly. The write goes to users/<uid>/resaleFilters/<firebaseId>/updated.
     */
    private void updateFirebaseResaleTimestamp(ResaleFilterObject object) {
        // save the search's last viewed time to Firebase
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final FirebaseUser user = mAuth.getCurrentUser();

        // When nobody is signed in, neither the local copy nor Firebase is updated.
        if (user == null) {return;}

        object.updated = System.currentTimeMillis();

        myRef.child("users").child(user.getUid()).child("resaleFilters")
                .child(object.firebaseId).child("updated").setValue(ServerValue.TIMESTAMP);
    }

    /**
     * Rental counterpart of the resale method, writing under rentalFilters; with no signed-in user
     * it returns before touching the local time.
     */
    private void updateFirebaseRentalTimestamp(RentalFilterObject object) {
        // save the search's last viewed time to Firebase
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final FirebaseUser user = mAuth.getCurrentUser();

        if (user == null) {return;}

        object.updated = System.currentTimeMillis();

        myRef.child("users").child(user.getUid()).child("rentalFilters")
                .child(object.firebaseId).child("updated").setValue(ServerValue.TIMESTAMP);
    }

    @Override
    public void onItemRootViewClicked(int row, @NonNull String listingId) {
        // The listener hands over the row first, while showDetails takes the id first.
        showDetails(listingId, row);
    }

    @Override
    public void onItemRootViewLongPress(@NonNull String listingId, int row) {

    }

    @Override
    public void onFavoriteClicked(FavoriteButton button,
                                  @NonNull String listingId) {

        Listings listings = Listings.getInstance(MyApp.getContext());

        // The button's current state sets the direction: unselected adds the favorite and selects
        // it, selected removes it and deselects it.
        if (!button.isSelected()) {
            if (mode == Constant.MODE_RESALE) {listings.addResaleFavorite(listingId);}
            else {listings.addRentalFavorite(listingId);}
            button.setSelected(true, true);
        } else {
            if (mode == Constant.MODE_RESALE) {
                listings.removeResaleFavorite(listingId);
            } else {
                listings.removeRentalFavorite(listingId);
            }

            button.setSelected(false, true);
        }
    }

    @Override
    public void onItemSwiped(@NonNull String listingId, int row) {

    }

    private void showDetails(@NonNull String listingId, int selectedRow) {
        Intent intent = new Intent(MyApp.getContext(), ListingDetailActivity.class);
        intent.putExtra("listing_id", listingId);
        intent.putExtra("mode", mode);
        intent.putExtra("selected_row", selectedRow);
        // The row travels in the extras so the detail screen can send it back as selected_row for
        // onActivityResult.
        startActivityForResult(intent, REQUEST_CODE);

        overridePendingTransition(R.anim.view_enter, R.anim.view_exit);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        this.finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            this.finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            return true;
        }

        return false;
    }

    /**
     * Every exit that calls finish, including back and Up, sets RESULT_OK with an empty intent;
     * the caller checks only the code.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
