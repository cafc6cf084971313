/*
 * Lists the saved searches for one mode, resale or rental, and lets the user open them, delete
 * them and set a notification frequency. The searches live in the shared Listings instance.
 * updateRecyclerView wraps them in one section with a swipe-to-delete helper and runs again
 * whenever the results screen returns RESULT_OK. A tap opens SavedSearchResultActivity with the
 * search's list index. A long press asks for confirmation and a swipe does not, and both end in
 * deleteSearchAtRow, which removes the search from Firebase and then from the local list. The
 * options menu reads and writes the mode's notification frequency, kept both in memory and in
 * Firebase.
 */
package com.mimerix.androidlistings.UI.ListingsSection.SavedSearches;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.RentalFilterObject;
import com.mimerix.androidlistings.Objects.ResaleFilterObject;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.UI.ListingsSection.SavedSearchResults.SavedSearchResultActivity;
import com.mimerix.androidlistings.Utilities.Constant;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.SwipeToDeleteCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

/**
 * Implements the listeners of both section types, though only the one matching mode is ever
 * created.
 */
public class SavedSearchesActivity extends AppCompatActivity implements SavedSearchesResaleSection.ClickListener, SavedSearchesRentalSection.ClickListener {

    private SectionedRecyclerViewAdapter sectionedAdapter;
    private RecyclerView mRecyclerView;
    private Toolbar toolbar;
    /**
     * Kept so each rebuild can detach the previous helper before attaching a new one.
     */
    private ItemTouchHelper itemTouchHelper;

    private int mode;
    /**
     * The same Listings singleton the methods below fetch again; deletions change its search lists
     * in place.
     */
    private Listings listings = Listings.getInstance(MyApp.getContext());
    private int REQUEST_CODE = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_saved_searches);

        Intent intent = getIntent();
        // A missing mode falls back to resale; the title, background, menu and search list all
        // follow from it.
        mode = intent.getIntExtra("mode", Constant.MODE_RESALE);

        Context context = MyApp.getContext();

        RecyclerView.LayoutManager mLayoutManager =
                new LinearLayoutManager(context);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(mLayoutManager);

        String title;

        if (mode == Constant.MODE_RESALE) {title = context.getResources().getString(R.string.title_my_resale_searches);}
        else {title = context.getResources().getString(R.string.title_my_rental_searches);}

        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateRecyclerView();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Rebuilds the whole adapter so every badge is bound again, including the search
                // whose updated time the results screen just moved to now.
                updateRecyclerView();
            }
        }
    }

    /**
     * Makes a fresh adapter on each call instead of updating the old one. The old helper is
     * detached first; otherwise it would stay attached next to the new one and both would react to
     * swipes.
     */
    private void updateRecyclerView() {

        Listings listings = Listings.getInstance(MyApp.getContext());
        sectionedAdapter = new SectionedRecyclerViewAdapter();

        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }

        if (mode == Constant.MODE_RESALE) {
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorResaleBackground));

            SavedSearchesResaleSection searchesSection = new SavedSearchesResaleSection(listings.resaleSearches,this);
            sectionedAdapter.addSection(searchesSection);
            // The callback gets the adapter, the section and the mode; swipes come back through
            // onItemSwiped.
            SwipeToDeleteCallback callback = new SwipeToDeleteCallback(sectionedAdapter, searchesSection, Constant.MODE_RESALE);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(mRecyclerView);

            mRecyclerView.setAdapter(sectionedAdapter);
        } else {
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorRentalBackground));

            // The rental section keeps this same list reference, so it reads the very list that
            // Listings holds.
            SavedSearchesRentalSection searchesSection = new SavedSearchesRentalSection(listings.rentalSearches, this);
            sectionedAdapter.addSection(searchesSection);
            SwipeToDeleteCallback callback = new SwipeToDeleteCallback(sectionedAdapter, searchesSection, Constant.MODE_RENTAL);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(mRecyclerView);

            mRecyclerView.setAdapter(sectionedAdapter);
        }
    }

    @Override
    public void onItemRootViewClicked(int row) {
        Intent intent = new Intent(this, SavedSearchResultActivity.class);
        intent.putExtra("mode", mode);
        // The section has already taken one off the row for the header, so it is a direct index
        // into the search list: the first search sits at adapter position 1 and is sent as 0.
        intent.putExtra("filter_index", row);
        startActivityForResult(intent, REQUEST_CODE);

        overridePendingTransition(R.anim.view_enter, R.anim.view_exit);
    }

    @Override
    public void onItemRootViewLongPress(int row) {
        // A long press reports the raw adapter position; deleteSearchAtRow subtracts the header
        // itself.
        showDeleteFilterRequest(row);
    }

    @Override
    public void onItemSwiped(int row) {
        // A swipe deletes at once, with no confirmation dialog.
        deleteSearchAtRow(row);
    }

    /**
     * Takes an adapter position with the header at 0, so the list index is row - 1: row 3 removes
     * search index 2 and notifies removal at 3. The search object is read for Firebase before the
     * local remove, because removing first would shift the next search into that index. The
     * section gets the list again before the adapter hears of the removal, so the count it reports
     * already matches.
     */
    private void deleteSearchAtRow(int row) {
        if (mode == Constant.MODE_RESALE) {
            removeResaleFilterFromFirebase(listings.resaleSearches.get(row - 1));
            listings.resaleSearches.remove(row - 1);

            // Section 0 is the only section updateRecyclerView adds.
            SavedSearchesResaleSection section = (SavedSearchesResaleSection) sectionedAdapter.getSection(0);
            section.updateListings(listings.resaleSearches);
        } else {
            removeRentalFilterFromFirebase(listings.rentalSearches.get(row - 1));
            listings.rentalSearches.remove(row - 1);

            SavedSearchesRentalSection section = (SavedSearchesRentalSection) sectionedAdapter.getSection(0);
            section.updateListings(listings.rentalSearches);
        }
        sectionedAdapter.notifyItemRemoved(row);
    }

    /**
     * Deletes users/<uid>/resaleFilters/<firebaseId>; with nobody signed in, only the local list
     * loses the search, because the caller removes it anyway.
     */
    private void removeResaleFilterFromFirebase(ResaleFilterObject resaleFilterObject) {

        //Remove filter from Firebase
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final FirebaseUser user = mAuth.getCurrentUser();

        if (user == null) {return;}

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference databaseRef = database.getReference();

        DatabaseReference refChild = databaseRef.child("users").child(user.getUid());
        refChild.child("resaleFilters").child(resaleFilterObject.firebaseId).removeValue();
    }

    /**
     * Rental counterpart of the resale method, deleting under rentalFilters.
     */
    private void removeRentalFilterFromFirebase(RentalFilterObject rentalFilterObject) {

        //Remove filter from Firebase
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final FirebaseUser user = mAuth.getCurrentUser();

        if (user == null) {return;}

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference databaseRef = database.getReference();

        DatabaseReference refChild = databaseRef.child("users").child(user.getUid());
        refChild.child("rentalFilters").child(rentalFilterObject.firebaseId).removeValue();
    }

    /**
     * selectedRow is final so the anonymous OK listener can capture it; only OK deletes, and
     * Cancel just closes the dialog.
     */
    private void showDeleteFilterRequest(final int selectedRow) {
        final SavedSearchesActivity activity = this;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Delete Search?");
        builder.setMessage("Are you sure you want to delete this search?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteSearchAtRow(selectedRow);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        this.finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // Each mode has its own menu resource, and both must contain the three notification item
        // ids looked up below or findItem returns null.
        if (mode == Constant.MODE_RESALE) {inflater.inflate(R.menu.action_menu_notification_options_resale, menu);}
        else {inflater.inflate(R.menu.action_menu_notification_options_rental, menu);}

        // Checks the item that matches the stored frequency; any value other than 0, 1 or 2 leaves
        // none checked.
        switch (notificationFrequency()) {
            case 0:
                menu.findItem(R.id.notification_off).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.notification_daily).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.notification_weekly).setChecked(true);
                break;
        }

        return true;
    }

    private int notificationFrequency() {
        Listings listings = Listings.getInstance(MyApp.getContext());

        if (mode == Constant.MODE_RESALE) {
            return listings.resaleNotificationFrequency;
        } else {
            return listings.rentalNotificationFrequency;
        }
    }

    /**
     * The in-memory frequency changes before the sign-in check, so it holds for this session even
     * when nothing is written. The Firebase write goes to users/<uid>/resaleNoteFreq or
     * users/<uid>/rentalNoteFreq.
     */
    private void setNotificationFrequency(int frequency) {
        // frequency 0: off, 1: daily, 2: weekly
        String rootChild;

        if (mode == Constant.MODE_RESALE) {
            rootChild = "resaleNoteFreq";
            listings.resaleNotificationFrequency = frequency;
        } else {
            rootChild = "rentalNoteFreq";
            listings.rentalNotificationFrequency = frequency;
        }

        // save new alert frequency to Firebase
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user == null) {return;}

        myRef.child("users").child(user.getUid()).child(rootChild).setValue(frequency);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each notification item flips its own check mark, stores its frequency whatever the new
        // mark is, and returns false. Up finishes with the slide-back animation and consumes the
        // event, and other items go to the superclass.
        switch (item.getItemId()) {
            case R.id.notification_off:

                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }

                setNotificationFrequency(0);

                return false;
            case R.id.notification_daily:

                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }

                setNotificationFrequency(1);

                return false;
            case R.id.notification_weekly:

                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }

                setNotificationFrequency(2);

                return false;
            case android.R.id.home:
                this.finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
