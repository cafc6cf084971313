/*
 * Shows the saved favorites as a list with two tabs, position 0 for resale and any other position
 * for rental. The selected tab, restored from saved state or defaulting to 0, goes through
 * setSelectedTabIndex, which recolors the screen and calls updateRecyclerView to build a
 * one-section adapter from the Listings singleton and attach a new swipe-to-delete helper. Taps,
 * long presses and swipes come back from the section as ClickListener calls: a tap opens the
 * detail screen for a result, and a long press asks for confirmation before deleting. A
 * favorites-updated local broadcast, or an OK result from the detail screen, rebuilds the list.
 */
package com.mimerix.androidlistings.UI.FavoritesSection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.MainActivity;
import com.mimerix.androidlistings.Objects.FavoriteButton;
import com.mimerix.androidlistings.Objects.RentalListing;
import com.mimerix.androidlistings.Objects.ResaleListing;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.UI.ListingsSection.ListingsDetails.ListingDetailActivity;
import com.mimerix.androidlistings.Utilities.Constant;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.SwipeToDeleteCallback;
import com.mimerix.androidlistings.Utilities.WebServices.CustomReceiver;
import com.google.android.material.tabs.TabLayout;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

/**
 * Serves as the listener for both section types, although only one section exists at a time, and
 * it is always at adapter section index 0.
 */
public class FavoritesFragment extends Fragment implements FavoritesResaleSection.ClickListener, FavoritesRentalSection.ClickListener {
    private RecyclerView mRecyclerView;
    private SectionedRecyclerViewAdapter sectionedAdapter;
    private int REQUEST_CODE = 0;
    private TabLayout tabBar;
    /**
     * Kept across rebuilds so the previous helper can be detached before a new one is attached; it
     * is null until the first rebuild.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * Rebuilds only when the status extra equals the favorites-updated value, and ignores other
     * statuses sent on the same action. The null check runs first so that a broadcast without the
     * extra is skipped instead of throwing.
     */
    private CustomReceiver myReceiver = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent.getStringExtra("com.mimerix.androidlistings.STATUS") != null) && intent.getStringExtra("com.mimerix.androidlistings.STATUS").equals("com.mimerix.androidlistings.FAVORITES_UPDATED")) {
                updateRecyclerView();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        ((MainActivity) getActivity()).setActionBarTitle("Favorites");
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = view.findViewById(R.id.recyclerView);

        mRecyclerView.setLayoutManager(linearLayoutManager);

        tabBar = view.findViewById(R.id.tabBar);
        // Every tab change goes through setSelectedTabIndex, including one made by select() inside
        // that method, so a change made in code also reaches this listener. Reselecting the
        // current tab does nothing.
        tabBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setSelectedTabIndex(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so tabBar and getView() are already set. With index 0 and
        // tab 0 already selected, select() is skipped but the list is still built. Restoring index
        // 1 makes select() call back into setSelectedTabIndex, so the list is built twice.
        if (savedInstanceState == null) {
            setSelectedTabIndex(0);
        } else {
            setSelectedTabIndex(savedInstanceState.getInt("tabIndex"));
        }

        // Initialize the custom intent filter
        IntentFilter filter = new IntentFilter("com.mimerix.androidlistings.BROADCAST_LISTINGS");
        // Register for fragment
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(myReceiver, filter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onActivityCreated, which runs again for each new view.
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(myReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for REQUEST_CODE rebuilds the list, which brings in favorite changes
        // made on the detail screen. The code expects data to be non-null here.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            int selectedIndex = data.getIntExtra("selected_row", 0);
            updateRecyclerView();
        }
    }

    /**
     * Creates a new adapter on every call instead of updating the old one, and reads the current
     * favorites for the selected tab. The old helper is detached first so that a swipe is not
     * handled by two callbacks tied to different adapters.
     */
    private void updateRecyclerView() {
        Listings listings = Listings.getInstance(MyApp.getContext());

        sectionedAdapter = new SectionedRecyclerViewAdapter();

        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }

        if (tabBar.getSelectedTabPosition() == 0) {

            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorResaleBackground));

            List<ResaleListing> resaleFavorites = listings.resaleFavoriteListings();
            // Passing false hides the favorite button in every row, so rows are removed only by
            // swipe or long press.
            FavoritesResaleSection favoritesResaleSection = new FavoritesResaleSection(resaleFavorites, false, this);
            sectionedAdapter.addSection(favoritesResaleSection);
            mRecyclerView.setAdapter(sectionedAdapter);

            // Add swipe-to-delete
            itemTouchHelper = new ItemTouchHelper(new SwipeToDeleteCallback(sectionedAdapter, favoritesResaleSection, Constant.MODE_RESALE));
            itemTouchHelper.attachToRecyclerView(mRecyclerView);

        } else {

            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorRentalBackground));

            List<RentalListing> rentalFavorites = listings.rentalFavoriteListings();
            FavoritesRentalSection favoritesRentalSection = new FavoritesRentalSection(rentalFavorites, false, this);
            sectionedAdapter.addSection(favoritesRentalSection);
            mRecyclerView.setAdapter(sectionedAdapter);

            // Add swipe-to-delete
            itemTouchHelper = new ItemTouchHelper(new SwipeToDeleteCallback(sectionedAdapter, favoritesRentalSection, Constant.MODE_RENTAL));
            itemTouchHelper.attachToRecyclerView(mRecyclerView);

        }

    }

    @Override
    public void onFavoriteClicked(FavoriteButton favoriteButton, String listingID) {
    }

    @Override
    public void onItemRootViewClicked(int selectedRow, String listingID) {
        showDetails(listingID, selectedRow);
    }

    @Override
    public void onItemSwiped(String listingID, int position) {
        deleteFavorite(listingID, position);
    }

    @Override
    public void onItemRootViewLongPress(String listingID, int position) {
        showDeleteFavoriteRequest(listingID, position);
   }

    /**
     * Removes the favorite from storage and gives the section the re-read list before notifying,
     * so the section's count already matches when the adapter animates the removal. selectedRow is
     * an adapter position that counts the header, so the first favorite is at 1.
     */
    private void deleteFavorite(String listingId, int selectedRow) {
    	Listings listings = Listings.getInstance(MyApp.getContext());
        // The section is read back from index 0 and cast according to the tab, which matches the
        // single section that updateRecyclerView added for that tab.
        if (tabBar.getSelectedTabPosition() == 0) {
    	    listings.removeResaleFavorite(listingId);
            FavoritesResaleSection favoritesResaleSection = (FavoritesResaleSection) sectionedAdapter.getSection(0);
            favoritesResaleSection.updateListings(listings.resaleFavoriteListings());
        } else {
            listings.removeRentalFavorite(listingId);
            FavoritesRentalSection favoritesRentalSection = (FavoritesRentalSection) sectionedAdapter.getSection(0);
            favoritesRentalSection.updateListings(listings.rentalFavoriteListings());
        }
        sectionedAdapter.notifyItemRemoved(selectedRow);
    }

    /**
     * mode carries the tab position, and selected_row carries the adapter position. The result
     * returns to onActivityResult under REQUEST_CODE.
     */
    private void showDetails(String listingId, int selectedRow) {

        Intent intent = new Intent(MyApp.getContext(), ListingDetailActivity.class);
        intent.putExtra("listing_id", listingId);
        intent.putExtra("mode", tabBar.getSelectedTabPosition());
        intent.putExtra("selected_row", selectedRow);
        startActivityForResult(intent, REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.view_enter, R.anim.view_exit);
    }

    /**
     * Deletion happens only through OK; Cancel just closes the dialog and leaves the list
     * unchanged.
     */
    private void showDeleteFavoriteRequest(final String listingId, final int selectedRow) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Delete Search?");
        dialog.setMessage("Are you sure you want to delete this favorite?");

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteFavorite(listingId, selectedRow);
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * selectedIndex must be a valid tab index, because getTabAt returns null for any other value.
     * The colors follow the position that is selected after the select() call, and the list is
     * then rebuilt.
     */
    private void setSelectedTabIndex(int selectedIndex) {
        if (tabBar.getSelectedTabPosition() != selectedIndex) {
            tabBar.getTabAt(selectedIndex).select();
        }

        if (tabBar.getSelectedTabPosition() == 0) {
            tabBar.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorResaleHighlight));
            getView().setBackgroundColor(getResources().getColor(R.color.colorResaleBackground));
        } else {
            tabBar.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorRentalHighlight));
            getView().setBackgroundColor(getResources().getColor(R.color.colorRentalBackground));
        }
        updateRecyclerView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tabBar is null if state is saved before onCreateView has run. No index is written then,
        // and the restore's getInt falls back to 0, the resale tab.
        if (tabBar != null) {
            outState.putInt("tabIndex", tabBar.getSelectedTabPosition());
        }
    }
}
