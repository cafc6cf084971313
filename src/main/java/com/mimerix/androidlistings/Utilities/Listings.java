/*
 * Keeps one shared, in-memory copy of resale and rental listings, along with the user's favorites
 * and saved searches, and answers filtered queries over them. refreshListings starts a chained
 * load: the web service fetches resales, and myReceiver hears that result and fetches rentals.
 * When the rental result arrives, listingsLoaded broadcasts LISTINGS_LOADED and stamps the user's
 * record in Firebase. This class never assigns resaleListings or rentalListings itself; the
 * validate methods only return cleaned lists. Favorites and saved searches are changed in the
 * local lists and written under users/<uid> in the Firebase Realtime Database in the same call.
 */
package com.mimerix.androidlistings.Utilities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimerix.androidlistings.Objects.Favorite;
import com.mimerix.androidlistings.Objects.RentalFilterObject;
import com.mimerix.androidlistings.Objects.RentalListing;
import com.mimerix.androidlistings.Objects.ResaleFilterObject;
import com.mimerix.androidlistings.Objects.ResaleListing;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.WebServices.CustomReceiver;
import com.mimerix.androidlistings.Utilities.WebServices.WebService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide singleton reached through getInstance; all state lives in its public and private
 * fields, with no synchronization.
 */
public class Listings {

    //---Local Vars---

    private static Listings instance;
    /**
     * Holds the application context passed in by getInstance, so the long-lived singleton does not
     * keep an Activity alive.
     */
    private Context context;
    /**
     * Performs the fetches; its results come back asynchronously as local broadcasts rather than
     * as return values.
     */
    private WebService webservice;

    /**
     * Stays null until assigned from outside; some query methods guard against null here and
     * others, such as resaleListingById and resalesByResortName, do not.
     */
    public List<ResaleListing> resaleListings;
    /**
     * Same lifecycle as resaleListings; rentalListingById and rentalsByResortName read it without
     * a null check.
     */
    public List<RentalListing> rentalListings;

    /**
     * Starts as a fresh filter object and is replaced wholesale by updateCurrentResaleFilter.
     */
    public ResaleFilterObject currentResaleFilterObject = new ResaleFilterObject();
    /**
     * Starts as a fresh filter object and is replaced wholesale by updateCurrentRentalFilter.
     */
    public RentalFilterObject currentRentalFilterObject = new RentalFilterObject();
    /**
     * Set when a load chain starts; cleared by listingsLoaded or listingsFailed, and checked by
     * refreshListings so a second load cannot overlap.
     */
    private Boolean dataLoading = false;
    /**
     * Becomes true after the first complete resale-then-rental load; nothing in this class sets it
     * back to false.
     */
    public Boolean dataLoaded = false;

    /**
     * Duplicate checks in saveResaleFilter use List.contains, so they depend on how the filter
     * type defines equals.
     */
    public List<ResaleFilterObject> resaleSearches = new ArrayList<>();
    public List<RentalFilterObject> rentalSearches = new ArrayList<>();
    public Boolean savedSearchesLoaded = false;
    public int resaleNotificationFrequency = 0;
    public int rentalNotificationFrequency = 0;
    /**
     * Each Favorite pairs a listing id with the Firebase push key of its stored node, which is
     * needed later to delete that node.
     */
    public List<Favorite> resaleFavorites = new ArrayList<>();
    public List<Favorite> rentalFavorites = new ArrayList<>();

    //---Instantiation---

    private Listings(Context applicationContext)
    {
        this.context = applicationContext;
        webservice = new WebService();

        final IntentFilter intentFilter = new IntentFilter("com.mimerix.androidlistings.BROADCAST_ACTION_LISTINGS");
        // myReceiver is already non-null here, because Java runs field initializers before the
        // constructor body, whatever their place in the source.
        LocalBroadcastManager.getInstance(context).registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Only the first call creates the instance, using that caller's application context; the
     * context argument of later calls is ignored.
     */
    public static Listings getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new Listings(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * A call made while a load is running does nothing. Otherwise it starts the chain: resales are
     * fetched first, the receiver then fetches rentals, and listingsLoaded finishes the chain.
     */
    public void refreshListings()
    {
        if (!dataLoading)
        {
            dataLoading = true;
            getResaleListings();
        }
    }

    //---Service Calls---

    private void getResaleListings()
    {
        // The outcome arrives later as a broadcast carrying a status extra, which myReceiver
        // handles.
        webservice.getResaleListings(context);
    }

    private void getRentalListings()
    {
        webservice.getRentalListings(context);
    }

    //---Process---

    private void listingsLoaded()
    {
        // Also called by the filter-update methods, which save and restore both flags around this
        // call.
        this.dataLoading = false;
        this.dataLoaded = true;

        // The broadcast action differs from the one myReceiver is registered for, so this
        // announcement does not loop back into the load chain.
        Intent intent = new Intent("com.mimerix.androidlistings.BROADCAST_LISTINGS");
        intent.putExtra("com.mimerix.androidlistings.STATUS", "com.mimerix.androidlistings.LISTINGS_LOADED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        // Requires a signed-in Firebase user, because getUid is called on the result without a
        // check.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // ServerValue.TIMESTAMP is a placeholder that the Firebase server replaces with its own
        // clock in milliseconds, so the stored time does not depend on the device clock.
        mDatabase.child("users").child(user.getUid()).child("resaleUpdated").setValue(ServerValue.TIMESTAMP);
        mDatabase.child("users").child(user.getUid()).child("rentalUpdated").setValue(ServerValue.TIMESTAMP);

    }

    /**
     * Clears only the in-progress flag. The lists and dataLoaded keep their previous values, and a
     * later refreshListings can retry.
     */
    private void listingsFailed()
    {
        this.dataLoading = false;
    }

    /**
     * Keeps, in their original order, only the listings where every field named in the condition
     * is non-null. For example, an input of three listings where one lacks price_per_point returns
     * two. These checks keep the later parsing in shouldRemoveResaleListing from receiving null
     * strings. The array and its elements must be non-null.
     */
    public List<ResaleListing> validateResaleListings(ResaleListing[] serviceResaleListings)
    {
        List<ResaleListing> validatedListings = new ArrayList<>();

        for (int x = 0; x < serviceResaleListings.length; x++)
        {
            if (serviceResaleListings[x].post_date != null && serviceResaleListings[x].title != null && serviceResaleListings[x].resort_name != null &&
                    serviceResaleListings[x].banked_points != null && serviceResaleListings[x].listing_id != null && serviceResaleListings[x].internal_listing_id != null &&
                    serviceResaleListings[x].use_month != null && serviceResaleListings[x].price != null && serviceResaleListings[x].price_per_point != null &&
                    serviceResaleListings[x].resort_id != null && serviceResaleListings[x].address != null && serviceResaleListings[x].city != null &&
                    serviceResaleListings[x].state != null && serviceResaleListings[x].maintenance != null && serviceResaleListings[x].resort_abbr != null)
            {
                validatedListings.add(serviceResaleListings[x]);
            }
        }

        return validatedListings;
    }

    /**
     * Same approach as the resale version, with rental fields. Price, nights and check_in_date are
     * among the fields checked, and shouldRemoveRentalListing parses all three.
     */
    public List<RentalListing> validateRentalListings(RentalListing[] serviceRentalListings)
    {
        List<RentalListing> validatedListings = new ArrayList<>();

        for (int x = 0; x < serviceRentalListings.length; x++)
        {
            if (serviceRentalListings[x].post_date != null && serviceRentalListings[x].title != null && serviceRentalListings[x].resort_name != null &&
                    serviceRentalListings[x].listing_id != null && serviceRentalListings[x].price != null && serviceRentalListings[x].unit_type != null && serviceRentalListings[x].view != null &&
                    serviceRentalListings[x].check_in_date != null && serviceRentalListings[x].nights != null && serviceRentalListings[x].resort_id != null &&
                    serviceRentalListings[x].address != null && serviceRentalListings[x].city != null &&
                    serviceRentalListings[x].state != null && serviceRentalListings[x].maintenance != null && serviceRentalListings[x].resort_abbr != null &&
                    serviceRentalListings[x].details != null && serviceRentalListings[x].sleeps != null)
            {
                validatedListings.add(serviceRentalListings[x]);
            }
        }

        return validatedListings;
    }

    //---Filter---

    public void updateCurrentResaleFilter(ResaleFilterObject filterObject)
    {
        this.currentResaleFilterObject = filterObject;

        // Re-broadcasts LISTINGS_LOADED so listeners re-run their queries with the new filter.
        // The loading flags are kept, since no load ends here.
        Boolean loading = dataLoading, loaded = dataLoaded;
        // Besides broadcasting, this rewrites the resaleUpdated and rentalUpdated timestamps in
        // Firebase on every filter change.
        listingsLoaded();
        dataLoading = loading;
        dataLoaded = loaded;
    }

    /**
     * Swaps in the new rental filter and re-broadcasts the same way as updateCurrentResaleFilter,
     * again keeping both loading flags.
     */
    public void updateCurrentRentalFilter(RentalFilterObject filterObject)
    {
        this.currentRentalFilterObject = filterObject;

        Boolean loading = dataLoading, loaded = dataLoaded;
        listingsLoaded();
        dataLoading = loading;
        dataLoaded = loaded;
    }

    /**
     * Counts how many of seven criteria are switched on in the current resale filter. For example,
     * with only the minimum and maximum price-per-point enabled it returns 2.
     */
    public int getResaleFilterItemCount()
    {
        int count = 0;

        if (currentResaleFilterObject.minPricePerPointEnabled)
        {
            count++;
        }

        if (currentResaleFilterObject.maxPricePerPointEnabled)
        {
            count++;
        }

        if (currentResaleFilterObject.minPointsEnabled)
        {
            count++;
        }

        if (currentResaleFilterObject.maxPointsEnabled)
        {
            count++;
        }

        if (currentResaleFilterObject.propertiesEnabled)
        {
            count++;
        }

        if (currentResaleFilterObject.useMonthsEnabled)
        {
            count++;
        }

        if (currentResaleFilterObject.hidePendingListingsEnabled)
        {
            count++;
        }

        return count;
    }

    /**
     * Counts how many of eight criteria are switched on in the current rental filter. For example,
     * with only the rooms and maximum price enabled it returns 2.
     */
    public int getRentalFilterItemCount()
    {
        int count = 0;

        if (currentRentalFilterObject.minNightsEnabled)
        {
            count++;
        }

        if (currentRentalFilterObject.maxNightsEnabled)
        {
            count++;
        }

        if (currentRentalFilterObject.propertiesEnabled)
        {
            count++;
        }

        if (currentRentalFilterObject.minMonthEnabled)
        {
            count++;
        }

        if (currentRentalFilterObject.maxMonthEnabled)
        {
            count++;
        }

        if (currentRentalFilterObject.roomsEnabled)
        {
            count++;
        }

        if (currentRentalFilterObject.minPriceEnabled)
        {
            count++;
        }

        if (currentRentalFilterObject.maxPriceEnabled)
        {
            count++;
        }

        return count;
    }

    /**
     * Returns a new list in cache order. The list is empty when no listings are cached. A null
     * afterDate skips the date test, and a null filter skips every other criterion.
     */
    public List<ResaleListing> resaleListingsByFilter(ResaleFilterObject resaleFilterObject, Date afterDate)
    {
        List<ResaleListing> filteredListings = new ArrayList<>();

        if (resaleListings != null)
        {
            for (int x = 0; x < resaleListings.size(); x++)
            {
                ResaleListing listing = resaleListings.get(x);

                if (!shouldRemoveResaleListing(listing, resaleFilterObject, afterDate))
                {
                    filteredListings.add(listing);
                }
            }
        }

        return filteredListings;
    }

    /**
     * Works the same way as resaleListingsByFilter, using the rental removal rules.
     */
    public List<RentalListing> rentalListingsByFilter(RentalFilterObject rentalFilterObject, Date afterDate)
    {
        List<RentalListing> filteredListings = new ArrayList<>();

        if (rentalListings != null)
        {
            for (int x = 0; x < rentalListings.size(); x++)
            {
                RentalListing listing = rentalListings.get(x);

                if (!shouldRemoveRentalListing(listing, rentalFilterObject, afterDate))
                {
                    filteredListings.add(listing);
                }
            }
        }

        return filteredListings;
    }

    /**
     * Returns one representative listing per resort name, which is the first matching listing met,
     * with its count field set to the number of matching listings at that resort. For example, if
     * A and C are at X and B is at Y, it returns [A, B] with A.count = 2 and B.count = 1. This
     * changes the count field of cached listing objects, and no date test is applied.
     */
    public List<ResaleListing> resaleResortsAvailable(ResaleFilterObject resaleFilterObject)
    {
        List<ResaleListing> resortsAvailable = new ArrayList<>();
        List<String> resortNames = new ArrayList<>();
        HashMap<String, Integer> resortCounts = new HashMap<>();

        if (resaleListings != null)
        {
            for (int x = 0; x < resaleListings.size(); x++)
            {
                ResaleListing listing = resaleListings.get(x);

                if (!shouldRemoveResaleListing(listing, resaleFilterObject, null))
                {
                    if (!resortNames.contains(listing.resort_name))
                    {
                        resortNames.add(listing.resort_name);
                        resortsAvailable.add(listing);
                    }

                    int count;
                    if (resortCounts.get(listing.resort_name) != null)
                    {
                        count = resortCounts.get(listing.resort_name);
                    }
                    else
                    {
                        count = 0;
                    }

                    resortCounts.put(listing.resort_name, (count+1));
                }
            }

            // Runs as a second pass because a resort's total is only final after the first loop
            // has seen every listing.
            for (int y = 0; y < resortsAvailable.size(); y++)
            {
                resortsAvailable.get(y).count = resortCounts.get(resortsAvailable.get(y).resort_name);
            }
        }

        return resortsAvailable;
    }

    /**
     * Works the same way as resaleResortsAvailable, and likewise writes the count field on cached
     * rental listing objects.
     */
    public List<RentalListing> rentalResortsAvailable(RentalFilterObject rentalFilterObject)
    {
        List<RentalListing> resortsAvailable = new ArrayList<>();
        List<String> resortNames = new ArrayList<>();
        HashMap<String, Integer> resortCounts = new HashMap<>();

        if (rentalListings != null)
        {
            for (int x = 0; x < rentalListings.size(); x++)
            {
                RentalListing listing = rentalListings.get(x);

                if (!shouldRemoveRentalListing(listing, rentalFilterObject, null))
                {
                    if (!resortNames.contains(listing.resort_name))
                    {
                        resortNames.add(listing.resort_name);
                        resortsAvailable.add(listing);
                    }

                    int count;
                    if (resortCounts.get(listing.resort_name) != null)
                    {
                        count = resortCounts.get(listing.resort_name);
                    }
                    else
                    {
                        count = 0;
                    }

                    resortCounts.put(listing.resort_name, (count+1));
                }
            }

            for (int y = 0; y < resortsAvailable.size(); y++)
            {
                resortsAvailable.get(y).count = resortCounts.get(resortsAvailable.get(y).resort_name);
            }
        }

        return resortsAvailable;
    }

    /**
     * Returns the first listing with the given id. If there is none, it returns a new empty
     * ResaleListing rather than null. Throws if resaleListings has not been assigned.
     */
    public ResaleListing resaleListingById(String listing_id)
    {
        ResaleListing listingFound = new ResaleListing();

        for (int x = 0; x < resaleListings.size(); x++)
        {
            ResaleListing listing = resaleListings.get(x);

            if (listing.listing_id.equals(listing_id))
            {
                listingFound = listing;
                break;
            }
        }

        return listingFound;
    }

    /**
     * Returns the first matching rental, or a new empty RentalListing when none matches. Needs
     * rentalListings to be assigned.
     */
    public RentalListing rentalListingById(String listing_id)
    {
        RentalListing listingFound = new RentalListing();

        for (int x = 0; x < rentalListings.size(); x++)
        {
            RentalListing listing = rentalListings.get(x);

            if (listing.listing_id.equals(listing_id))
            {
                listingFound = listing;
                break;
            }
        }

        return listingFound;
    }

    /**
     * Applies the filter without a date bound, then keeps listings whose resort_name equals the
     * given name exactly, including case.
     */
    public List<ResaleListing> resalesByResortName(String resortName, ResaleFilterObject resaleFilterObject)
    {
        List<ResaleListing> listingsFound = new ArrayList<>();

        for (int x = 0; x < resaleListings.size(); x++)
        {
            ResaleListing listing = resaleListings.get(x);

            if (!shouldRemoveResaleListing(listing, resaleFilterObject, null))
            {
                if (listing.resort_name.equals(resortName))
                {
                    listingsFound.add(listing);
                }
            }
        }

        return listingsFound;
    }

    /**
     * Same as resalesByResortName, using the rental removal rules and the rentalListings cache.
     */
    public List<RentalListing> rentalsByResortName(String resortName, RentalFilterObject rentalFilterObject)
    {
        List<RentalListing> listingsFound = new ArrayList<>();

        for (int x = 0; x < rentalListings.size(); x++)
        {
            RentalListing listing = rentalListings.get(x);

            if (!shouldRemoveRentalListing(listing, rentalFilterObject, null))
            {
                if (listing.resort_name.equals(resortName))
                {
                    listingsFound.add(listing);
                }
            }
        }

        return listingsFound;
    }

    /**
     * Results follow cache order, not the order favorites were added. A favorite whose listing is
     * not in the cache does not appear.
     */
    public List<ResaleListing> resaleFavoriteListings()
    {
        List<ResaleListing> favoriteListings = new ArrayList<>();

        if (resaleListings != null)
        {
            for (int x = 0; x < resaleListings.size(); x++)
            {
                ResaleListing listing = resaleListings.get(x);

                if (isResaleFavorite(listing.listing_id))
                {
                    favoriteListings.add(listing);
                }
            }
        }

        return favoriteListings;
    }

    /**
     * Works like resaleFavoriteListings over the rental cache and rentalFavorites.
     */
    public List<RentalListing> rentalFavoriteListings()
    {
        List<RentalListing> favoriteListings = new ArrayList<>();

        if (rentalListings != null)
        {
            for (int x = 0; x < rentalListings.size(); x++)
            {
                RentalListing listing = rentalListings.get(x);

                if (isRentalFavorite(listing.listing_id))
                {
                    favoriteListings.add(listing);
                }
            }
        }

        return favoriteListings;
    }

    /**
     * Linear scan of the local favorites only; Firebase is not queried.
     */
    public boolean isResaleFavorite(String listing_id)
    {
        for (int x = 0; x < resaleFavorites.size(); x++)
        {
            if (resaleFavorites.get(x).id.equals(listing_id))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Same as isResaleFavorite, scanning rentalFavorites.
     */
    public boolean isRentalFavorite(String listing_id)
    {
        for (int x = 0; x < rentalFavorites.size(); x++)
        {
            if (rentalFavorites.get(x).id.equals(listing_id))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing when the id is already a favorite. Otherwise it records the favorite locally
     * first, then issues the Firebase write. A signed-in user is required.
     */
    public void addResaleFavorite(String listing_id)
    {
        if (!isResaleFavorite(listing_id))
        {
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            // push().getKey() creates a unique, time-ordered child key on the client without a
            // network round trip, so the key can be stored locally before the write.
            String firebaseId = mDatabase.child("users").child(user.getUid()).child("resaleFavorites").push().getKey();

            Favorite newFavorite = new Favorite();
            newFavorite.id = listing_id;
            newFavorite.firebaseId = firebaseId;
            // If the listing is not cached, resaleListingById returns a blank listing, and its
            // status is what gets copied here.
            newFavorite.status = resaleListingById(listing_id).status;

            HashMap<String, Object> favoriteValues = new HashMap<String, Object>();
            favoriteValues.put("id", listing_id);
            favoriteValues.put("status", newFavorite.status);

            resaleFavorites.add(newFavorite);

            mDatabase.child("users").child(user.getUid()).child("resaleFavorites").child(firebaseId).setValue(favoriteValues);
        }
    }

    /**
     * Same flow as addResaleFavorite, except that the rental favorite stores only the listing id,
     * with no status.
     */
    public void addRentalFavorite(String listing_id)
    {
        if (!isRentalFavorite(listing_id))
        {
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            String firebaseId = mDatabase.child("users").child(user.getUid()).child("rentalFavorites").push().getKey();

            Favorite newFavorite = new Favorite();
            newFavorite.id = listing_id;
            newFavorite.firebaseId = firebaseId;

            HashMap<String, Object> favoriteValues = new HashMap<String, Object>();
            favoriteValues.put("id", listing_id);

            rentalFavorites.add(newFavorite);

            mDatabase.child("users").child(user.getUid()).child("rentalFavorites").child(firebaseId).setValue(favoriteValues);
        }
    }

    /**
     * Returns the position of the first match, or -1 when absent. The remove methods call it only
     * after isResaleFavorite has confirmed a match, so they always get a valid index.
     */
    private int getResaleFavoriteIndex(String listing_id)
    {
        for (int x = 0; x < resaleFavorites.size(); x++)
        {
            if (resaleFavorites.get(x).id.equals(listing_id))
            {
                return x;
            }
        }

        return -1;
    }

    private int getRentalFavoriteIndex(String listing_id)
    {
        for (int x = 0; x < rentalFavorites.size(); x++)
        {
            if (rentalFavorites.get(x).id.equals(listing_id))
            {
                return x;
            }
        }

        return -1;
    }

    /**
     * Removes only the first matching local entry, then deletes its Firebase node using the push
     * key saved when the favorite was added.
     */
    public void removeResaleFavorite(String listing_id)
    {
        if (isResaleFavorite(listing_id))
        {
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            int remove = getResaleFavoriteIndex(listing_id);
            String id = resaleFavorites.get(remove).firebaseId;

            // remove is an int, so List.remove(int index) is chosen rather than removal by object
            // equality.
            resaleFavorites.remove(remove);

            mDatabase.child("users").child(user.getUid()).child("resaleFavorites").child(id).removeValue();
        }
    }

    /**
     * Mirrors removeResaleFavorite for rentalFavorites and the rentalFavorites Firebase node.
     */
    public void removeRentalFavorite(String listing_id)
    {
        if (isRentalFavorite(listing_id))
        {
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            int remove = getRentalFavoriteIndex(listing_id);
            String id = rentalFavorites.get(remove).firebaseId;

            rentalFavorites.remove(remove);

            mDatabase.child("users").child(user.getUid()).child("rentalFavorites").child(id).removeValue();
        }
    }

    /**
     * Returns true at the first failed test, checked in this order: post date, price per point,
     * points, pending status, properties, use month. A listing posted exactly at afterDate is
     * kept, because only a strictly later afterDate removes it.
     */
    private boolean shouldRemoveResaleListing(ResaleListing listing, ResaleFilterObject filter, Date afterDate)
    {
        if (afterDate != null)
        {
            Date listingDate = Utilities.dateFromListingTimeStamp(listing.post_date);

            if (afterDate.after(listingDate))
            {
                return true;
            }
        }

        if (filter != null)
        {
            // Price per point is rounded to a whole number before comparison. For example,
            // "$12.50" becomes 13, so with a minimum of 13 it is kept.
            int listingPricePerPoint = unformattedString(listing.price_per_point);

            if (filter.minPricePerPointEnabled)
            {
                if (listingPricePerPoint < filter.minPricePerPoint)
                {
                    return true;
                }
            }

            if (filter.maxPricePerPointEnabled)
            {
                if (listingPricePerPoint > filter.maxPricePerPoint)
                {
                    return true;
                }
            }

            if (filter.minPointsEnabled)
            {
                if (listing.points < filter.minPoints)
                {
                    return true;
                }
            }

            if (filter.maxPointsEnabled)
            {
                if (listing.points > filter.maxPoints)
                {
                    return true;
                }
            }

            // The status must match "Sale Pending" exactly, including case. A listing without a
            // status is kept.
            if (filter.hidePendingListings)
            {
                if ("Sale Pending".equals(listing.status))
                {
                    return true;
                }
            }

            if (filter.propertiesEnabled)
            {
                // Property filtering matches on resort_id, not on the resort name.
                if (!filter.properties.contains(listing.resort_id))
                {
                    return true;
                }
            }

            if (filter.useMonthsEnabled)
            {
                if (!filter.useMonths.contains(listing.use_month))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same early-exit pattern as the resale version. Tests run in this order: post date, price,
     * nights, properties, rooms, earliest month, latest month.
     */
    private boolean shouldRemoveRentalListing(RentalListing listing, RentalFilterObject filter, Date afterDate)
    {
        if (afterDate != null)
        {
            Date listingPostDate = Utilities.dateFromListingTimeStamp(listing.post_date);

            if (afterDate.after(listingPostDate))
            {
                return true;
            }
        }

        if (filter != null)
        {
            int listingPrice = unformattedString(listing.price);
            int listingNights = unformattedString(listing.nights);
            // The check-in date is parsed whenever a filter is given, even if neither month bound
            // is enabled.
            Date listingDate = Utilities.dateFromCheckInTimeStamp(listing.check_in_date);

            if (filter.minPriceEnabled)
            {
                if (listingPrice < filter.minPrice)
                {
                    return true;
                }
            }

            if (filter.maxPriceEnabled)
            {
                if (listingPrice > filter.maxPrice)
                {
                    return true;
                }
            }

            if (filter.minNightsEnabled)
            {
                if (listingNights < filter.minNights)
                {
                    return true;
                }
            }

            if (filter.maxNightsEnabled)
            {
                if (listingNights > filter.maxNights)
                {
                    return true;
                }
            }

            if (filter.propertiesEnabled)
            {
                if (!filter.properties.contains(listing.resort_id))
                {
                    return true;
                }
            }

            if (filter.roomsEnabled)
            {
                if (!filter.rooms.contains(listing.unit_type))
                {
                    return true;
                }
            }

            if (filter.minMonthEnabled)
            {
                // The bound is re-parsed from the filter's timestamp for each listing. A check-in
                // equal to the bound is kept.
                Date minDate = Utilities.dateFromCheckInTimeStamp(filter.minMonthTimeStamp);

                if (listingDate.before(minDate))
                {
                    return true;
                }
            }

            if (filter.maxMonthEnabled)
            {
                Date maxDate = Utilities.dateFromCheckInTimeStamp(filter.maxMonthTimeStamp);

                if (listingDate.after(maxDate))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Skips filters already in resaleSearches. Otherwise it gives the filter a push key and a
     * device-clock updated time, then writes its fields under short keys.
     */
    public void saveResaleFilter(ResaleFilterObject resaleFilterObject)
    {
        if (!resaleSearches.contains(resaleFilterObject))
        {
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            String firebaseId = mDatabase.child("users").child(user.getUid()).child("resaleFilters").push().getKey();

            resaleFilterObject.firebaseId = firebaseId;
            resaleFilterObject.updated = System.currentTimeMillis();

            HashMap<String, Object> filterValues = new HashMap<String, Object>();
            filterValues.put("hidePending", resaleFilterObject.hidePendingListings);
            filterValues.put("propOn", resaleFilterObject.propertiesEnabled);
            filterValues.put("uyOn", resaleFilterObject.useMonthsEnabled);
            filterValues.put("mnPPPOn", resaleFilterObject.minPricePerPointEnabled);
            filterValues.put("mxPPPOn", resaleFilterObject.maxPricePerPointEnabled);
            filterValues.put("mnPtOn", resaleFilterObject.minPointsEnabled);
            filterValues.put("mxPtOn", resaleFilterObject.maxPointsEnabled);
            filterValues.put("mnPt", resaleFilterObject.minPoints);
            filterValues.put("mxPt", resaleFilterObject.maxPoints);
            filterValues.put("mnPPP", resaleFilterObject.minPricePerPoint);
            filterValues.put("mxPPP", resaleFilterObject.maxPricePerPoint);
            filterValues.put("prop", resaleFilterObject.properties);
            filterValues.put("uy", resaleFilterObject.useMonths);
            // The stored updated value is the server's clock, while the local object keeps the
            // device time set above, so the two can differ.
            filterValues.put("updated", ServerValue.TIMESTAMP);
            filterValues.put("hidePendingOn", resaleFilterObject.hidePendingListingsEnabled);

            mDatabase.child("users").child(user.getUid()).child("resaleFilters").child(firebaseId).setValue(filterValues);

            // The local list is updated right after the write is requested, without waiting for
            // Firebase to confirm it.
            resaleSearches.add(resaleFilterObject);
        }
    }

    /**
     * Same save flow as saveResaleFilter. Both the month values and their timestamps are stored.
     */
    public void saveRentalFilter(RentalFilterObject rentalFilterObject)
    {
        if (!rentalSearches.contains(rentalFilterObject))
        {
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            String firebaseId = mDatabase.child("users").child(user.getUid()).child("rentalFilters").push().getKey();

            rentalFilterObject.firebaseId = firebaseId;
            rentalFilterObject.updated = System.currentTimeMillis();

            HashMap<String, Object> filterValues = new HashMap<String, Object>();
            filterValues.put("mnMoOn", rentalFilterObject.minMonthEnabled);
            filterValues.put("mxMoOn", rentalFilterObject.maxMonthEnabled);
            filterValues.put("mnPrOn", rentalFilterObject.minPriceEnabled);
            filterValues.put("mxPrOn", rentalFilterObject.maxPriceEnabled);
            filterValues.put("mnNtOn", rentalFilterObject.minNightsEnabled);
            filterValues.put("mxNtOn", rentalFilterObject.maxNightsEnabled);
            filterValues.put("propOn", rentalFilterObject.propertiesEnabled);
            filterValues.put("rmOn", rentalFilterObject.roomsEnabled);
            filterValues.put("mnPr", rentalFilterObject.minPrice);
            filterValues.put("mxPr", rentalFilterObject.maxPrice);
            filterValues.put("mnNt", rentalFilterObject.minNights);
            filterValues.put("mxNt", rentalFilterObject.maxNights);
            filterValues.put("mnMo", rentalFilterObject.minMonth);
            filterValues.put("mxMo", rentalFilterObject.maxMonth);
            filterValues.put("mnMoTs", rentalFilterObject.minMonthTimeStamp);
            filterValues.put("mxMoTs", rentalFilterObject.maxMonthTimeStamp);
            filterValues.put("prop", rentalFilterObject.properties);
            filterValues.put("rm", rentalFilterObject.rooms);
            filterValues.put("updated", ServerValue.TIMESTAMP);

            mDatabase.child("users").child(user.getUid()).child("rentalFilters").child(firebaseId).setValue(filterValues);

            rentalSearches.add(rentalFilterObject);
        }
    }

    /**
     * Strips dollar signs and commas, then every character that is not a digit or dot, parses the
     * rest and rounds half up. For example, "$1,299.50" gives 1299.50, which rounds to 1300. An
     * empty result gives 0. More than one dot leaves text that parseDouble rejects with
     * NumberFormatException.
     */
    private  int unformattedString(String priceString)
    {
        String cleanString = priceString.replaceAll("\\$", "");
        cleanString = cleanString.replaceAll(",", "");
        cleanString = cleanString.replaceAll("[^\\d.]", "");

        if (cleanString.equals(""))
        {
            return 0;
        }

        double value = Double.parseDouble(cleanString);
        return (int) Math.round(value);
    }

    //---Communication Receiver---

    private CustomReceiver myReceiver = new CustomReceiver()
    {
        // Drives the load chain from web service broadcasts. An intent without a status extra is
        // ignored, which leaves dataLoading as it was.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getStringExtra("com.mimerix.androidlistings.STATUS") != null)
            {
                String status = intent.getStringExtra("com.mimerix.androidlistings.STATUS");

                // Statuses are compared with string resources, so the web service must send
                // exactly these resource strings.
                if (status.equals(context.getString(R.string.service_resale)))
                {
                    // resale listings are in, load the rentals next
                    getRentalListings();
                }
                else if (status.equals(context.getString(R.string.service_rental)))
                {
                    // Reached only after the rental fetch reports, which follows the resale fetch,
                    // so both lists belong to the same refresh.
                    listingsLoaded();
                }
                else
                {
                    // Any unrecognised status ends the load as a failure, whichever step produced
                    // it.
                    listingsFailed();
                    Log.d("App", "Listings Error");
                }
            }
        }
    };
}
