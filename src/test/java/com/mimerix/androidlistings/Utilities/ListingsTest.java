/*
 * Tests for the Listings singleton: filtering listings by criteria and post date, grouping them by
 * resort, dropping incomplete listings, counting enabled criteria, favorites, and saved searches
 * that survive a restart. setUp replaces the in-memory lists with three resale and three rental
 * listings whose values are chosen so each criterion drops a known subset. Helpers turn result
 * lists into space-separated ids, so a whole result is compared as one string. Tests that write to
 * the database sign in anonymously first and read stored values back through Host.stored.
 */
package com.mimerix.androidlistings.Utilities;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.auth.FirebaseAuth;
import com.mimerix.androidlistings.Host;
import com.mimerix.androidlistings.Objects.RentalFilterObject;
import com.mimerix.androidlistings.Objects.RentalListing;
import com.mimerix.androidlistings.Objects.ResaleFilterObject;
import com.mimerix.androidlistings.Objects.ResaleListing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ListingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Listings listings;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        listings = Listings.getInstance(app);
        // Resale 1 and 3 share resort 11 and 2 is pending; their post dates fall in the order 1,
        // 2, 3, and their points are 100, 200 and 300.
        listings.resaleListings = Arrays.asList(resale("1", "11", "Harbor", "$12.49", 100, "Feb", "Available", "2026-12-16 10:15:00"),
                resale("2", "12", "Pine", "$12.50", 200, "Jun", "Sale Pending", "2026-12-02 09:00:00"),
                resale("3", "11", "Harbor", "$1,105", 300, "Dec", "Available", "2026-11-20 14:30:00"));
        listings.rentalListings = Arrays.asList(rental("21", "11", "Harbor", "$1,150", "5", "Studio", "1/15/2027", "2026-12-15 09:00:00"),
                rental("22", "12", "Pine", "$780", "3", "1 Bedroom", "2/1/2027", "2026-12-01 08:15:00"),
                rental("23", "11", "Harbor", "$2,900", "10", "2 Bedroom", "3/31/2027", "2026-11-29 15:45:00"));
    }

    private static ResaleListing resale(String id, String resortId, String resort, String ppp, int points, String month, String status, String posted) {
        ResaleListing l = new ResaleListing();
        l.listing_id = id; l.resort_id = resortId; l.resort_name = resort; l.price_per_point = ppp; l.points = points;
        l.use_month = month; l.status = status; l.post_date = posted;
        // Fields the tests never look at are filled with "x", so no listing has a null field.
        l.title = l.banked_points = l.internal_listing_id = l.price = l.address = l.city = l.state = l.maintenance = l.resort_abbr = "x";
        return l;
    }

    private static RentalListing rental(String id, String resortId, String resort, String price, String nights, String room, String checkIn, String posted) {
        RentalListing l = new RentalListing();
        l.listing_id = id; l.resort_id = resortId; l.resort_name = resort; l.price = price; l.nights = nights;
        l.unit_type = room; l.check_in_date = checkIn; l.post_date = posted;
        l.title = l.view = l.address = l.city = l.state = l.maintenance = l.resort_abbr = l.details = l.sleeps = "x";
        return l;
    }

    private static String ids(List<?> list) {
        StringBuilder s = new StringBuilder();
        // Any element that is not a ResaleListing is cast to RentalListing, so a list of any other
        // type would throw ClassCastException.
        for (Object o : list) s.append(o instanceof ResaleListing ? ((ResaleListing) o).listing_id : ((RentalListing) o).listing_id).append(' ');
        return s.toString().trim();
    }

    private String resales(ResaleFilterObject f) {
        // A null date means no post-date cut-off, as the null filter with all ids shows.
        return ids(listings.resaleListingsByFilter(f, null));
    }

    private String rentals(RentalFilterObject f) {
        return ids(listings.rentalListingsByFilter(f, null));
    }

    private static Object db(String child) {
        return Host.stored(child).getValue();
    }

    @Test
    public void resaleFilterDropsListingsFailingEachCriterionAndThoseBeforeTheDate() {
        assertEquals("1 2 3", resales(null));
        assertEquals("1 2 3", resales(new ResaleFilterObject()));
        // price per point is rounded ("$12.50" is 13) and the bounds are inclusive
        assertEquals("2 3", resales(new ResaleFilterObject() {{ minPricePerPointEnabled = true; minPricePerPoint = 13; }}));
        assertEquals("1 2", resales(new ResaleFilterObject() {{ maxPricePerPointEnabled = true; maxPricePerPoint = 13; }}));
        // Points bounds are inclusive: 200 is kept both as a minimum and as a maximum.
        assertEquals("2 3", resales(new ResaleFilterObject() {{ minPointsEnabled = true; minPoints = 200; }}));
        assertEquals("1 2", resales(new ResaleFilterObject() {{ maxPointsEnabled = true; maxPoints = 200; }}));
        assertEquals("1 3", resales(new ResaleFilterObject() {{ hidePendingListingsEnabled = hidePendingListings = true; }}));
        assertEquals("2", resales(new ResaleFilterObject() {{ propertiesEnabled = true; properties = Arrays.asList("12", "13"); }}));
        assertEquals("1 3", resales(new ResaleFilterObject() {{ useMonthsEnabled = true; useMonths = Arrays.asList("Feb", "Dec"); }}));
        // Month 11 is December. Listing 2, posted at exactly this instant, is kept, while 3,
        // posted earlier, is dropped.
        Date posted2 = new GregorianCalendar(2026, 11, 2, 9, 0).getTime();
        assertEquals("1 2", ids(listings.resaleListingsByFilter(null, posted2)));
    }

    @Test
    public void rentalFilterDropsListingsFailingEachCriterionAndThoseBeforeTheDate() {
        assertEquals("21 22 23", rentals(null));
        // Rental prices are $1,150, $780 and $2,900, and nights are 5, 3 and 10; every bound keeps
        // a value equal to it.
        assertEquals("21 23", rentals(new RentalFilterObject() {{ minPriceEnabled = true; minPrice = 1150; }}));
        assertEquals("21 22", rentals(new RentalFilterObject() {{ maxPriceEnabled = true; maxPrice = 1150; }}));
        assertEquals("21 23", rentals(new RentalFilterObject() {{ minNightsEnabled = true; minNights = 5; }}));
        assertEquals("21 22", rentals(new RentalFilterObject() {{ maxNightsEnabled = true; maxNights = 5; }}));
        assertEquals("22", rentals(new RentalFilterObject() {{ propertiesEnabled = true; properties = Arrays.asList("12"); }}));
        assertEquals("21 23", rentals(new RentalFilterObject() {{ roomsEnabled = true; rooms = Arrays.asList("Studio", "2 Bedroom"); }}));
        // Check-ins are 1/15, 2/1 and 3/31 of 2027, so a minimum of 2/1 keeps 22 (equal) and 23,
        // and a maximum of 2/28 keeps 21 and 22.
        assertEquals("22 23", rentals(new RentalFilterObject() {{ minMonthEnabled = true; minMonthTimeStamp = "2/1/2027"; }}));
        assertEquals("21 22", rentals(new RentalFilterObject() {{ maxMonthEnabled = true; maxMonthTimeStamp = "2/28/2027"; }}));
        Date posted22 = new GregorianCalendar(2026, 11, 1, 8, 15).getTime();
        assertEquals("21 22", ids(listings.rentalListingsByFilter(null, posted22)));
    }

    @Test
    public void resortsAvailableGiveTheFirstPassingListingPerResortWithItsCount() {
        // Each resort gives its first passing listing in list order, with count holding how many
        // of its listings pass: Harbor gives listing 1 with count 2 (1 and 3), and Pine gives 2
        // with count 1.
        List<ResaleListing> resale = listings.resaleResortsAvailable(null);
        assertEquals("1 2", ids(resale));
        assertEquals(Arrays.asList(2, 1), Arrays.asList(resale.get(0).count, resale.get(1).count));
        // With a minimum of 200 points, listing 1 fails, so Harbor is now listing 3 with count 1,
        // and Pine's 2 comes first.
        resale = listings.resaleResortsAvailable(new ResaleFilterObject() {{ minPointsEnabled = true; minPoints = 200; }});
        assertEquals("2 3", ids(resale));
        assertEquals(Arrays.asList(1, 1), Arrays.asList(resale.get(0).count, resale.get(1).count));
        List<RentalListing> rental = listings.rentalResortsAvailable(null);
        assertEquals("21 22", ids(rental));
        assertEquals(Arrays.asList(2, 1), Arrays.asList(rental.get(0).count, rental.get(1).count));
        // A minimum of 4 nights drops Pine's 22 (3 nights), leaving Harbor's 21 with count 2 (21
        // and 23).
        rental = listings.rentalResortsAvailable(new RentalFilterObject() {{ minNightsEnabled = true; minNights = 4; }});
        assertEquals("21", ids(rental));
        assertEquals(2, rental.get(0).count);
    }

    @Test
    public void validationDropsListingsMissingARequiredField() {
        ResaleListing noPricePerPoint = resale("4", "11", "Harbor", null, 200, "Feb", "Available", "2026-12-16 12:00:00");
        ResaleListing noStatus = resale("5", "11", "Harbor", "$90", 200, "Feb", null, "2026-12-16 12:00:00");
        // A missing price per point drops a resale listing, but a missing status does not; on the
        // rental side, a missing sleeps or a missing price drops the listing.
        assertEquals("1 5", ids(listings.validateResaleListings(new ResaleListing[]{listings.resaleListings.get(0), noPricePerPoint, noStatus})));
        RentalListing noSleeps = rental("24", "11", "Harbor", "$900", "4", "Studio", "1/5/2027", "2026-12-15 09:00:00");
        noSleeps.sleeps = null;
        RentalListing noPrice = rental("25", "11", "Harbor", null, "4", "Studio", "1/5/2027", "2026-12-15 09:00:00");
        assertEquals("21", ids(listings.validateRentalListings(new RentalListing[]{noSleeps, listings.rentalListings.get(0), noPrice})));
        // a listing kept without a status passes the pending filter
        listings.resaleListings = Arrays.asList(listings.resaleListings.get(1), noStatus);
        assertEquals("5", resales(new ResaleFilterObject() {{ hidePendingListingsEnabled = hidePendingListings = true; }}));
    }

    // Rental searches without month timestamps compare as equal, so the second is not saved again.
    @Test
    public void rentalSearchWithoutTimestampsIsSavedOnce() {
        FirebaseAuth.getInstance().signInAnonymously();
        listings.saveRentalFilter(new RentalFilterObject());
        listings.saveRentalFilter(new RentalFilterObject());
        // Two default rental filters compare as equal, so the second save adds nothing.
        assertEquals(1, listings.rentalSearches.size());
    }

    @Test
    public void filterItemCountsCountEachEnabledCriterion() {
        assertEquals(0, listings.getResaleFilterItemCount());
        assertEquals(0, listings.getRentalFilterItemCount());
        // Seven resale flags give 7 and eight rental flags give 8; hidePendingListingsEnabled
        // counts even though hidePendingListings itself stays false.
        listings.currentResaleFilterObject = new ResaleFilterObject() {{ minPricePerPointEnabled = maxPricePerPointEnabled = minPointsEnabled
                = maxPointsEnabled = propertiesEnabled = useMonthsEnabled = hidePendingListingsEnabled = true; }};
        listings.currentRentalFilterObject = new RentalFilterObject() {{ minNightsEnabled = maxNightsEnabled = propertiesEnabled = minMonthEnabled
                = maxMonthEnabled = roomsEnabled = minPriceEnabled = maxPriceEnabled = true; }};
        assertEquals(7, listings.getResaleFilterItemCount());
        assertEquals(8, listings.getRentalFilterItemCount());
    }

    @Test
    public void favoritesAreAddedOnceAndRemovedFromTheDatabase() {
        FirebaseAuth.getInstance().signInAnonymously();
        // The repeated add of "2" is ignored, so one favorite remains.
        listings.addResaleFavorite("2");
        listings.addResaleFavorite("2");
        listings.addRentalFavorite("22");
        assertEquals("2", ids(listings.resaleFavoriteListings()));
        assertEquals("22", ids(listings.rentalFavoriteListings()));
        Map<String, Object> stored = new HashMap<>();
        stored.put("id", "2");
        stored.put("status", "Sale Pending");
        // The stored resale favorite carries the id and the listing's status; the rental favorite
        // carries the id only. Each is keyed by its firebaseId.
        assertEquals(Collections.singletonMap(listings.resaleFavorites.get(0).firebaseId, stored), db("resaleFavorites"));
        assertEquals(Collections.singletonMap(listings.rentalFavorites.get(0).firebaseId, Collections.singletonMap("id", "22")), db("rentalFavorites"));
        listings.removeResaleFavorite("2");
        listings.removeRentalFavorite("22");
        assertFalse(listings.isResaleFavorite("2") || listings.isRentalFavorite("22"));
        // Removing the only favorite of a kind leaves no node for it in the database.
        assertNull(db("resaleFavorites"));
        assertNull(db("rentalFavorites"));
    }

    @Test
    public void savedSearchesComeBackEqualWhenTheAppStartsAgain() throws Exception {
        Host.start();
        Listings l = Listings.getInstance(app);
        ResaleFilterObject resale = new ResaleFilterObject() {{ hidePendingListingsEnabled = hidePendingListings = minPricePerPointEnabled = maxPricePerPointEnabled
                = minPointsEnabled = maxPointsEnabled = propertiesEnabled = useMonthsEnabled = true;
            minPricePerPoint = 80; maxPricePerPoint = 150; minPoints = 100; maxPoints = 400;
            properties = Arrays.asList("11", "13"); useMonths = Arrays.asList("Feb", "Dec"); }};
        RentalFilterObject rental = new RentalFilterObject() {{ minMonthEnabled = maxMonthEnabled = minPriceEnabled = maxPriceEnabled
                = minNightsEnabled = maxNightsEnabled = propertiesEnabled = roomsEnabled = true;
            minMonth = 1; maxMonth = 6; minPrice = 600; maxPrice = 5000; minNights = 3; maxNights = 14;
            minMonthTimeStamp = "2/1/2027"; maxMonthTimeStamp = "7/31/2027";
            properties = Arrays.asList("12"); rooms = Arrays.asList("Studio", "1 Bedroom"); }};
        // The same resale filter is saved twice, and the single entry after the restart shows the
        // duplicate was not stored.
        l.saveResaleFilter(resale);
        l.saveResaleFilter(resale);
        l.saveRentalFilter(rental);
        // a new process: the singletons are gone, the user and the database stay
        for (Object[] c : new Object[][]{{Listings.class, "instance"}, {LocalBroadcastManager.class, "mInstance"}}) {
            Field f = ((Class<?>) c[0]).getDeclaredField((String) c[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Host.start();
        l = Listings.getInstance(app);
        assertTrue(l.savedSearchesLoaded);
        assertEquals(Arrays.asList(resale), l.resaleSearches);
        assertEquals(Arrays.asList(rental), l.rentalSearches);
        // firebaseId is checked on its own, so the test holds whether or not equals compares it.
        assertEquals(resale.firebaseId, l.resaleSearches.get(0).firebaseId);
        assertEquals(rental.firebaseId, l.rentalSearches.get(0).firebaseId);
    }
}
