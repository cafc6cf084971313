/*
 * Shows the root listings screen, a two-tab list of resale and rental resorts drawn from the
 * shared Listings singleton. The first tab (index 0) is resale and any other index is rental, and
 * that index decides the colours, the adapter sections, the options menu, the filter screen and
 * the extras passed to other screens. A local broadcast receiver drives updates: a listings-loaded
 * status rebuilds the list and ends pull-to-refresh, and a signed-in status reads the user's saved
 * searches, favorites and notification frequencies from Firebase into Listings. Every change of
 * tab, filter or data goes through updateRecyclerView, which builds a new sectioned adapter and
 * invalidates the options menu so the filter badge is redrawn.
 */
package com.mimerix.androidlistings.UI.ListingsSection.ListingsRoot;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimerix.androidlistings.MainActivity;
import com.mimerix.androidlistings.Objects.Favorite;
import com.mimerix.androidlistings.Objects.RentalFilterObject;
import com.mimerix.androidlistings.Objects.RentalListing;
import com.mimerix.androidlistings.Objects.ResaleFilterObject;
import com.mimerix.androidlistings.Objects.ResaleListing;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.UI.ListingsSection.Filters.FilterRentalActivity;
import com.mimerix.androidlistings.UI.ListingsSection.Filters.FilterResaleActivity;
import com.mimerix.androidlistings.UI.ListingsSection.Listings.ListingsActivity;
import com.mimerix.androidlistings.UI.ListingsSection.SavedSearches.SavedSearchesActivity;
import com.mimerix.androidlistings.Utilities.Constant;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.WebServices.CustomReceiver;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the one click handler for all four section types it places in the adapter. Each handler
 * reads the current tab position to decide whether resale or rental state applies.
 */
public class ListingsRootFragment extends Fragment implements ListingsRootResortResaleSection.ClickListener, ListingsRootResortRentalSection.ClickListener, ListingsRootSearchSection.ClickListener, RentalRequestSection.ClickListener {

    private RecyclerView mRecyclerView;
    /**
     * Replaced with a new instance on every rebuild rather than updated in place.
     */
    private SectionedRecyclerViewAdapter sectionedAdapter;
    private TabLayout tabBar;
    /**
     * Badge inside the filter menu item's action view; stays null until onCreateOptionsMenu has
     * run, which setupBadge checks.
     */
    private TextView filterCountTextView;
    /**
     * Filter count for the current tab, cached by updateRecyclerView so setupBadge can read it
     * when the menu is rebuilt.
     */
    private int filterItemCount;
    private SwipeRefreshLayout pullToRefresh;

    /**
     * Receives only the listings action registered in onActivityCreated. The status extra picks
     * the work to do.
     */
    private CustomReceiver myReceiver = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a status extra are ignored, so the status string is never null
            // below.
            if(intent.getStringExtra("com.mimerix.androidlistings.STATUS") != null) {
                String status = intent.getStringExtra("com.mimerix.androidlistings.STATUS");
                if (status.equals("com.mimerix.androidlistings.LISTINGS_LOADED")) {
                    listingsRefreshed();
                    Log.d("App","Listings Loaded");
                } else if (status.equals("com.mimerix.androidlistings.SIGNED_IN")){
                    observeMySearches();
                } else {
                    Log.d("App","Network Error");
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listings, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(layoutManager);
        ((MainActivity)getActivity()).setActionBarTitle("Timeshare Market Listings");

        pullToRefresh = view.findViewById(R.id.pullToRefresh);
        // Only starts the reload; the spinner is stopped in listingsRefreshed, once the
        // listings-loaded broadcast arrives.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Listings.getInstance(MyApp.getContext()).refreshListings();
            }
        });

        tabBar = view.findViewById(R.id.tabBar);
        // Only a new selection changes the screen. Reselecting the same tab does nothing.
        tabBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setSelectedTabIndex(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        // Needed for onCreateOptionsMenu to be called for this fragment, which puts the filter
        // action and its badge in the action bar.
        this.setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so tabBar and getView() exist here; setSelectedTabIndex depends
        // on both.
        super.onActivityCreated(savedInstanceState);

        // restore the saved tab selection, or start on the first tab
        if (savedInstanceState == null) {
            setSelectedTabIndex(0);
        } else {
            setSelectedTabIndex(savedInstanceState.getInt("tabIndex"));
        }

        IntentFilter filter = new IntentFilter("com.mimerix.androidlistings.BROADCAST_LISTINGS");
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(myReceiver, filter);
        updateRecyclerView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onActivityCreated, which runs again for each new view.
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(myReceiver);
    }

    /**
     * Selecting a tab fires the listener set in onCreateView, which calls this method again with
     * the same index. The nested call finds the tab already selected, skips the select, and
     * applies colours and rebuilds, so the nesting stops after one level. The index must be a
     * valid tab position, since getTabAt is dereferenced without a check.
     */
    public void setSelectedTabIndex(int toIndex) {
        if (tabBar.getSelectedTabPosition() != toIndex) {
            tabBar.getTabAt(toIndex).select();
        }
        // Reads the actual selection instead of toIndex, so the colours match the tab that ended
        // up selected.
        if (tabBar.getSelectedTabPosition() == 0) {
            tabBar.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorResaleHighlight));
            getView().setBackgroundColor(getResources().getColor(R.color.colorResaleBackground));
        }else{
            tabBar.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorRentalHighlight));
            getView().setBackgroundColor(getResources().getColor(R.color.colorRentalBackground));
        }
        updateRecyclerView();
    }

    /**
     * Reads the user's node at most once per Listings instance: after a full read sets
     * savedSearchesLoaded, a later sign-in broadcast only rebuilds the list.
     */
    private void observeMySearches(){
        final Listings listings = Listings.getInstance(MyApp.getContext());
        if(!listings.savedSearchesLoaded) {
            Log.d("App","STATUS SIGNED IN - Observe one time");
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            FirebaseUser cur_user = FirebaseAuth.getInstance().getCurrentUser();
            ValueEventListener dataListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each of the four child nodes replaces its list in Listings only when it
                    // holds data; a missing node leaves whatever list Listings already had.
                    DataSnapshot resaleFiltersDataSnapshot = dataSnapshot.child("resaleFilters");
                    DataSnapshot rentalFiltersDataSnapshot = dataSnapshot.child("rentalFilters");
                    DataSnapshot resaleFavoritesDataSnapshot = dataSnapshot.child("resaleFavorites");
                    DataSnapshot rentalFavoritesDataSnapshot = dataSnapshot.child("rentalFavorites");
                    if(resaleFiltersDataSnapshot.getValue() != null){
                        updateResaleSearches(resaleFiltersDataSnapshot);
                    }
                    if(rentalFiltersDataSnapshot.getValue() != null) {
                        updateRentalSearches(rentalFiltersDataSnapshot);
                    }
                    if(resaleFavoritesDataSnapshot.getValue() != null) {
                        updateResaleFavorites(resaleFavoritesDataSnapshot);
                    }
                    if(rentalFavoritesDataSnapshot.getValue() != null) {
                        updateRentalFavorites(rentalFavoritesDataSnapshot);
                    }
                    // Both notification frequency nodes must exist and hold whole numbers, which
                    // Firebase returns as Long. If either is missing, this returns before
                    // savedSearchesLoaded is set, so a later SIGNED_IN broadcast tries the read
                    // again.
                    if (dataSnapshot.child("resaleNoteFreq").getValue() == null || dataSnapshot.child("rentalNoteFreq").getValue() == null) {
                        return;
                    }
                    // The filter and favorite lists above are already stored in Listings at this
                    // point, even when the early return fires, but the list is rebuilt only after
                    // both frequencies are read.
                    listings.resaleNotificationFrequency = ((Long) dataSnapshot.child("resaleNoteFreq").getValue()).intValue();
                    listings.rentalNotificationFrequency = ((Long) dataSnapshot.child("rentalNoteFreq").getValue()).intValue();
                    listings.savedSearchesLoaded = true;
                    updateRecyclerView();
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d("App","firebase error");
                }
            };
            // A single read of users/<uid>, not a live listener, so later server-side changes are
            // not picked up here.
            mDatabase.child("users").child(cur_user.getUid()).addListenerForSingleValueEvent(dataListener);
        }else {
            updateRecyclerView();
        }
    }

    /**
     * Builds a new list from every child and replaces the whole resale favorites list, so the
     * stored list always mirrors the snapshot. Each child's key becomes firebaseId; id is copied
     * as a string only when the child has an id node.
     */
    private void updateResaleFavorites(DataSnapshot favoritesSnapshot){
        List<Favorite> favorites = new ArrayList<>();
        Listings listings = Listings.getInstance(MyApp.getContext());
        for (DataSnapshot favoriteSnapshot: favoritesSnapshot.getChildren()) {
            Favorite favorite = new Favorite();
            if(favoriteSnapshot.child("id").exists()){
                favorite.id = favoriteSnapshot.child("id").getValue().toString();
            }
            favorite.firebaseId = favoriteSnapshot.getKey();
            favorites.add(favorite);
        }
        listings.resaleFavorites = favorites;
    }

    /**
     * Same mapping as updateResaleFavorites, written into the rental favorites list.
     */
    private void updateRentalFavorites(DataSnapshot favoritesSnapshot){
        List<Favorite> favorites = new ArrayList<>();
        Listings listings = Listings.getInstance(MyApp.getContext());
        for (DataSnapshot favoriteSnapshot: favoritesSnapshot.getChildren()) {
            Favorite favorite = new Favorite();
            if(favoriteSnapshot.child("id").exists()){
                favorite.id = favoriteSnapshot.child("id").getValue().toString();
            }
            favorite.firebaseId = favoriteSnapshot.getKey();
            favorites.add(favorite);
        }
        listings.rentalFavorites = favorites;
    }

    /**
     * Turns each child node into a ResaleFilterObject with firebaseId set to the node key, then
     * replaces the stored resale searches. Each setting pairs a boolean flag node with a value
     * node: the value is copied only when the flag exists and is true and the value node exists. A
     * false or absent flag leaves the field at whatever default the new ResaleFilterObject holds.
     */
    private void updateResaleSearches(DataSnapshot filtersDataSnapshot){
        List<ResaleFilterObject> searches = new ArrayList<>();
        Listings listings = Listings.getInstance(MyApp.getContext());
        for (DataSnapshot filterSnapshot: filtersDataSnapshot.getChildren()) {
            ResaleFilterObject filter = new ResaleFilterObject();
            // The single hidePendingOn flag sets both the enabled field and the value itself; no
            // separate value node is read.
            if(filterSnapshot.child("hidePendingOn").exists()){
                if((Boolean) filterSnapshot.child("hidePendingOn").getValue()){
                    filter.hidePendingListingsEnabled = true;
                    filter.hidePendingListings = true;
                }
            }
            // Example: mnPPPOn true with mnPPP 12 gives minPricePerPointEnabled true and
            // minPricePerPoint 12; mnPPPOn false ignores any mnPPP value.
            if(filterSnapshot.child("mnPPPOn").exists()){
                if((Boolean) filterSnapshot.child("mnPPPOn").getValue()){
                    filter.minPricePerPointEnabled = true;
                    if(filterSnapshot.child("mnPPP").exists()) {
                        filter.minPricePerPoint = ((Long) filterSnapshot.child("mnPPP").getValue()).intValue();
                    }
                }
            }
            if(filterSnapshot.child("mxPPPOn").exists()){
                if((Boolean) filterSnapshot.child("mxPPPOn").getValue()){
                    filter.maxPricePerPointEnabled = true;
                    if(filterSnapshot.child("mxPPP").exists()) {
                        filter.maxPricePerPoint = ((Long) filterSnapshot.child("mxPPP").getValue()).intValue();
                    }
                }
            }
            if(filterSnapshot.child("mnPtOn").exists()){
                if((Boolean) filterSnapshot.child("mnPtOn").getValue()){
                    filter.minPointsEnabled = true;
                    if(filterSnapshot.child("mnPt").exists()) {
                        filter.minPoints = ((Long) filterSnapshot.child("mnPt").getValue()).intValue();
                    }
                }
            }
            if(filterSnapshot.child("mxPtOn").exists()){
                if((Boolean) filterSnapshot.child("mxPtOn").getValue()){
                    filter.maxPointsEnabled = true;
                    if(filterSnapshot.child("mxPt").exists()) {
                        filter.maxPoints = ((Long) filterSnapshot.child("mxPt").getValue()).intValue();
                    }
                }
            }
            if(filterSnapshot.child("propOn").exists()){
                if((Boolean) filterSnapshot.child("propOn").getValue()){
                    filter.propertiesEnabled = true;
                    if(filterSnapshot.child("prop").exists()) {
                        // Stored as the raw List the snapshot returns, without checking element
                        // types.
                        filter.properties = (List) filterSnapshot.child("prop").getValue();
                    }
                }
            }
            if(filterSnapshot.child("uyOn").exists()){
                if((Boolean) filterSnapshot.child("uyOn").getValue()){
                    filter.useMonthsEnabled = true;
                    if(filterSnapshot.child("uy").exists()) {
                        filter.useMonths = (List) filterSnapshot.child("uy").getValue();
                    }
                }
            }
            // Copied whether or not any filter flag is on.
            if(filterSnapshot.child("updated").exists()) {
                filter.updated = (Long) filterSnapshot.child("updated").getValue();
            }
            filter.firebaseId = filterSnapshot.getKey();
            searches.add(filter);
        }
        listings.resaleSearches = searches;
    }

    /**
     * Same flag-and-value mapping as updateResaleSearches, using the rental node names, and
     * replaces the stored rental searches.
     */
    private void updateRentalSearches(DataSnapshot filtersDataSnapshot){
        List<RentalFilterObject> searches = new ArrayList<>();
        Listings listings = Listings.getInstance(MyApp.getContext());
        for (DataSnapshot filterSnapshot: filtersDataSnapshot.getChildren()) {
            RentalFilterObject filter = new RentalFilterObject();
            if(filterSnapshot.child("mnPrOn").exists()){
                if((Boolean) filterSnapshot.child("mnPrOn").getValue()){
                    filter.minPriceEnabled = true;
                    if(filterSnapshot.child("mnPr").exists()) {
                        filter.minPrice = ((Long) filterSnapshot.child("mnPr").getValue()).intValue();
                    }
                }
            }
            if(filterSnapshot.child("mxPrOn").exists()){
                if((Boolean) filterSnapshot.child("mxPrOn").getValue()){
                    filter.maxPriceEnabled = true;
                    if(filterSnapshot.child("mxPr").exists()) {
                        filter.maxPrice = ((Long) filterSnapshot.child("mxPr").getValue()).intValue();
                    }
                }
            }
            if(filterSnapshot.child("mnNtOn").exists()){
                if((Boolean) filterSnapshot.child("mnNtOn").getValue()){
                    filter.minNightsEnabled = true;
                    if(filterSnapshot.child("mnNt").exists()) {
                        filter.minNights = ((Long) filterSnapshot.child("mnNt").getValue()).intValue();
                    }
                }
            }
            if(filterSnapshot.child("mxNtOn").exists()){
                if((Boolean) filterSnapshot.child("mxNtOn").getValue()){
                    filter.maxNightsEnabled = true;
                    if(filterSnapshot.child("mxNt").exists()) {
                        filter.maxNights = ((Long) filterSnapshot.child("mxNt").getValue()).intValue();
                    }
                }
            }
            if(filterSnapshot.child("propOn").exists()){
                if((Boolean) filterSnapshot.child("propOn").getValue()){
                    filter.propertiesEnabled = true;
                    if(filterSnapshot.child("prop").exists()) {
                        filter.properties = (List) filterSnapshot.child("prop").getValue();
                    }
                }
            }
            if(filterSnapshot.child("mnMoOn").exists()){
                if((Boolean) filterSnapshot.child("mnMoOn").getValue()){
                    filter.minMonthEnabled = true;
                    if(filterSnapshot.child("mnMo").exists()) {
                        filter.minMonth = ((Long) filterSnapshot.child("mnMo").getValue()).intValue();
                    }
                }
            }
            if(filterSnapshot.child("mxMoOn").exists()){
                if((Boolean) filterSnapshot.child("mxMoOn").getValue()){
                    filter.maxMonthEnabled = true;
                    if(filterSnapshot.child("mxMo").exists()) {
                        filter.maxMonth = ((Long) filterSnapshot.child("mxMo").getValue()).intValue();
                    }
                }
            }
            if(filterSnapshot.child("rmOn").exists()){
                if((Boolean) filterSnapshot.child("rmOn").getValue()){
                    filter.roomsEnabled = true;
                    if(filterSnapshot.child("rm").exists()) {
                        filter.rooms = (List) filterSnapshot.child("rm").getValue();
                    }
                }
            }
            // Unlike the month values above, both month time stamps are copied as strings whenever
            // present, regardless of the month flags.
            if(filterSnapshot.child("mnMoTs").exists()) {
                filter.minMonthTimeStamp = filterSnapshot.child("mnMoTs").getValue().toString();
            }
            if(filterSnapshot.child("mxMoTs").exists()) {
                filter.maxMonthTimeStamp = filterSnapshot.child("mxMoTs").getValue().toString();
            }
            if(filterSnapshot.child("updated").exists()) {
                filter.updated = (Long) filterSnapshot.child("updated").getValue();
            }
            filter.firebaseId = filterSnapshot.getKey();
            searches.add(filter);
        }
        listings.rentalSearches = searches;
    }

    /**
     * Builds the whole list from Listings for the current tab: a saved-searches header section
     * first, then either the resort results or a loading placeholder. The rental tab also gets a
     * rental request section after the results, only once data is loaded. Ends by invalidating the
     * options menu, which makes onCreateOptionsMenu rebuild the filter badge from the
     * filterItemCount set here.
     */
    private void updateRecyclerView(){
        final Listings listings = Listings.getInstance(MyApp.getContext());
        if (tabBar.getSelectedTabPosition() == 0) {
            // Resorts that pass the current resale filter; their per-resort counts give the total
            // shown in the header.
            List<ResaleListing> resortObjects = listings.resaleResortsAvailable(listings.currentResaleFilterObject);
            sectionedAdapter = new SectionedRecyclerViewAdapter();
            // With saved searches the header offers to view them, with a count subtitle; with none
            // it offers to add one. onHeaderViewClicked makes the same choice.
            if(listings.resaleSearches.size() > 0){
                sectionedAdapter.addSection(new ListingsRootSearchSection(MyApp.getContext().getResources().getString(R.string.header_title_my_searches),
                        MyApp.getContext().getResources().getString(R.string.header_title_view_saved_searches), savedSearchHeaderSubtitle(listings.resaleSearches.size()),
                        AppCompatResources.getDrawable(MyApp.getContext(), R.drawable.ic_icon_arrow),
                        ContextCompat.getColor(MyApp.getContext(), R.color.colorResaleHighlight), this));
            }else{
                sectionedAdapter.addSection(new ListingsRootSearchSection(MyApp.getContext().getResources().getString(R.string.header_title_my_searches),
                        MyApp.getContext().getResources().getString(R.string.header_title_no_searches), MyApp.getContext().getResources().getString(R.string.header_title_tap_add_search),
                        AppCompatResources.getDrawable(MyApp.getContext(), R.drawable.ic_add_search),
                        ContextCompat.getColor(MyApp.getContext(), R.color.colorResaleHighlight), this));
            }
            // Must be set before the menu is invalidated below, or the badge would show the
            // previous tab's count.
            filterItemCount = listings.getResaleFilterItemCount();
            int listingsCount = getResaleListingsCountByResortListings(resortObjects);
            Boolean filtersApplied = false;
            if(filterItemCount > 0){
                filtersApplied = true;
            }
            String curHeaderText;
            // With filters on, the header shows the matching total, e.g. resorts counting 4, 2 and
            // 5 give "11 " plus the results string; with none it shows the all-listings title.
            if(listings.getResaleFilterItemCount() > 0){
                curHeaderText = String.format("%s", listingsCount + " " + MyApp.getContext().getResources().getString(R.string.header_title_results));
            }else{
                curHeaderText = MyApp.getContext().getResources().getString(R.string.header_title_all_resale_listings);
            }
            // Until Listings reports its data loaded, only the loading section is added, keeping
            // the same header text.
            if(listings.dataLoaded) {
                sectionedAdapter.addSection(new ListingsRootResortResaleSection(curHeaderText, resortObjects, filtersApplied, this));
            }else{
                sectionedAdapter.addSection(new LoadingSection(curHeaderText, "Loading Listings..."));
            }
            mRecyclerView.setAdapter(sectionedAdapter);
        }else{
            List<RentalListing> resortObjects = listings.rentalResortsAvailable(listings.currentRentalFilterObject);
            sectionedAdapter = new SectionedRecyclerViewAdapter();
            if(listings.rentalSearches.size() > 0){
                sectionedAdapter.addSection(new ListingsRootSearchSection(MyApp.getContext().getResources().getString(R.string.header_title_my_searches),
                        MyApp.getContext().getResources().getString(R.string.header_title_view_saved_searches), savedSearchHeaderSubtitle(listings.rentalSearches.size()),
                        AppCompatResources.getDrawable(MyApp.getContext(), R.drawable.ic_icon_arrow),
                        ContextCompat.getColor(MyApp.getContext(), R.color.colorRentalHighlight), this));
            }else{
                sectionedAdapter.addSection(new ListingsRootSearchSection(MyApp.getContext().getResources().getString(R.string.header_title_my_searches),
                        MyApp.getContext().getResources().getString(R.string.header_title_no_searches), MyApp.getContext().getResources().getString(R.string.header_title_tap_add_search),
                        AppCompatResources.getDrawable(MyApp.getContext(), R.drawable.ic_add_search),
                        ContextCompat.getColor(MyApp.getContext(), R.color.colorRentalHighlight), this));
            }
            filterItemCount = listings.getRentalFilterItemCount();
            int listingsCount = getRentalListingsCountByResortListings(resortObjects);
            Boolean filtersApplied = false;
            if(filterItemCount > 0){
                filtersApplied = true;
            }
            String curHeaderText;
            if(listings.getRentalFilterItemCount() > 0){
                curHeaderText = String.format("%s", listingsCount + " " + MyApp.getContext().getResources().getString(R.string.header_title_results));
            }else{
                curHeaderText = MyApp.getContext().getResources().getString(R.string.header_title_all_rental_listings);
            }
            // The rental request section is added only with real results, never beside the loading
            // placeholder.
            if(listings.dataLoaded) {
                sectionedAdapter.addSection(new ListingsRootResortRentalSection((curHeaderText), resortObjects, filtersApplied, this));
                sectionedAdapter.addSection(new RentalRequestSection(this));
            }else{
                sectionedAdapter.addSection(new LoadingSection(curHeaderText, "Loading Listings..."));
            }
            mRecyclerView.setAdapter(sectionedAdapter);
        }

        // Checked because this can run while the fragment is detached, such as from a broadcast.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Only the resort name is used; the header text and position from the section are ignored.
     */
    @Override
    public void onItemRootViewClicked(String headerText, int position, String resortName) {
        openListings(resortName);
    }

    /**
     * Opens saved searches for the current tab when there are any, otherwise the filter screen so
     * the user can set up a search.
     */
    @Override
    public void onHeaderViewClicked() {
        Listings listings = Listings.getInstance(MyApp.getContext());
        if (tabBar.getSelectedTabPosition() == 0) {
            if(listings.resaleSearches.size() > 0){
                openMySearches();
            }else{
                openFilterModal();
            }
        }else{
            if(listings.rentalSearches.size() > 0){
                openMySearches();
            }else{
                openFilterModal();
            }
        }
    }

    /**
     * Resets the current tab's filter to a fresh default object, then rebuilds, which also clears
     * the badge count.
     */
    @Override
    public void onClearFilterClicked() {
        Listings listings = Listings.getInstance(MyApp.getContext());
        if (tabBar.getSelectedTabPosition() == 0) {
            listings.currentResaleFilterObject = new ResaleFilterObject();
        }else{
            listings.currentRentalFilterObject = new RentalFilterObject();
        }
        updateRecyclerView();
    }

    /**
     * Rebuilds before ending the spinner so the new data is in place when the refresh indicator
     * disappears.
     */
    private void listingsRefreshed(){
        updateRecyclerView();
        pullToRefresh.setRefreshing(false);
    }
    /**
     * Cleared first so the inflated menu always matches the current tab; this runs again whenever
     * updateRecyclerView invalidates the menu.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        menu.clear();
        if (tabBar.getSelectedTabPosition() == 0) {
            inflater.inflate(R.menu.action_menu_resale_filter, menu);
        }else{
            inflater.inflate(R.menu.action_menu_rental_filter, menu);
        }
        // The badge lives in the item's custom action view, so it is looked up on every rebuild
        // and refreshed from filterItemCount.
        final MenuItem menuItem = menu.findItem(R.id.action_filter);
        View actionView = MenuItemCompat.getActionView(menuItem);
        filterCountTextView = actionView.findViewById(R.id.filter_badge);
        setupBadge();
        // A custom action view takes the touch itself, so the click is forwarded to
        // onOptionsItemSelected to open the filter screen.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            openFilterModal();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the badge at zero and otherwise shows the count capped at 99, e.g. 120 filters show
     * "99". Visibility is changed only when it differs.
     */
    private void setupBadge() {
        if (filterCountTextView != null) {
            if (filterItemCount == 0) {
                if (filterCountTextView.getVisibility() != View.GONE) {
                    filterCountTextView.setVisibility(View.GONE);
                }
            } else {
                filterCountTextView.setText(String.valueOf(Math.min(filterItemCount, 99)));
                if (filterCountTextView.getVisibility() != View.VISIBLE) {
                    filterCountTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * tabBar is null when state is saved before any view has been created, so nothing is stored
     * then and onActivityCreated falls back to the first tab.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save the currently selected tab index
        if (tabBar != null) {
            outState.putInt("tabIndex", tabBar.getSelectedTabPosition());
        }
    }

    /**
     * Sums the count field of each resort entry, giving total listings rather than resorts; an
     * empty list gives 0.
     */
    private int getResaleListingsCountByResortListings(List<ResaleListing> resortObjects){
        int count = 0;
        for (int i = 0; i < resortObjects.size(); i++){
            count = count + resortObjects.get(i).count;
        }
        return count;
    }

    /**
     * Rental counterpart of the resale sum, giving 0 for an empty list.
     */
    private int getRentalListingsCountByResortListings(List<RentalListing> resortObjects){
        int count = 0;
        for (int i = 0; i < resortObjects.size(); i++){
            count = count + resortObjects.get(i).count;
        }
        return count;
    }

    /**
     * The mode extra is the raw tab position, so the receiving screen gets 0 for resale and the
     * rental tab's position otherwise.
     */
    private void openListings(String resortName){
        Intent intent = new Intent(getContext(), ListingsActivity.class);
        intent.putExtra("resort_name", resortName);
        intent.putExtra("mode", tabBar.getSelectedTabPosition());
        ((MainActivity)getActivity()).changeSection(intent, Constant.ANIMATION_TYPE_PUSH);
    }

    /**
     * Opens the resale or rental filter screen as a modal, matching the current tab.
     */
    private void openFilterModal(){
        Intent intent;
        if (tabBar.getSelectedTabPosition() == 0) {
            intent = new Intent(getContext(), FilterResaleActivity.class);
        }else{
            intent = new Intent(getContext(), FilterRentalActivity.class);
        }
        ((MainActivity)getActivity()).changeSection(intent, Constant.ANIMATION_TYPE_MODAL);
    }

    /**
     * Passes the tab position as mode, as openListings does, so the saved searches screen shows
     * the current tab's searches.
     */
    private void openMySearches(){
        Intent intent = new Intent(getContext(), SavedSearchesActivity.class);
        intent.putExtra("mode", tabBar.getSelectedTabPosition());
        ((MainActivity)getActivity()).changeSection(intent, Constant.ANIMATION_TYPE_PUSH);
    }

    /**
     * Picks the plural string when count exceeds 1 and the singular one otherwise; only called
     * with counts above 0, e.g. 1 gives the singular and 3 the plural.
     */
    private String savedSearchHeaderSubtitle(int count){
        if(count > 1){
            return count + " " + MyApp.getContext().getResources().getString(R.string.header_title_saved_searches);
        }else{
            return count + " " + MyApp.getContext().getResources().getString(R.string.header_title_saved_search);
        }
    }

    /**
     * Opens the rental request page in whatever app handles a web view intent; nothing in the
     * fragment changes.
     */
    @Override
    public void onRentalRequestButtonClicked() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://rentals.example/rent/"));
        startActivity(browserIntent);
    }
}
