/*
 * Drives MainActivity under Robolectric against the web stub and the Firebase database. It checks
 * what the first start writes and loads, how the bottom navigation and the listings tab bar keep
 * their state, and how a user's stored record is read back into the Listings singleton. Every test
 * begins from Host.reset, so singletons, broadcast receivers, the signed-in user and the database
 * start empty. Host.settle runs each started WebServiceClient intent and idles the main looper, so
 * listeners and services have finished before an assertion reads their results. The user-node
 * helpers need a current user; on a null getCurrentUser the getUid call throws a
 * NullPointerException.
 */
package com.mimerix.androidlistings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mimerix.androidlistings.UI.AboutUs.AboutUsFragment;
import com.mimerix.androidlistings.UI.ArticlesSection.ArticlesFragment;
import com.mimerix.androidlistings.UI.FavoritesSection.FavoritesFragment;
import com.mimerix.androidlistings.UI.ListingsSection.ListingsRoot.ListingsRootFragment;
import com.mimerix.androidlistings.Utilities.Articles;
import com.mimerix.androidlistings.Utilities.Firebase.MyFirebaseMessagingService;
import com.mimerix.androidlistings.Utilities.Listings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context is what Listings.getInstance and Articles.getInstance are given
     * here, so the assertions read the same singleton instances that the activity filled.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Without this, an instance left over from an earlier test, already marked dataLoaded,
        // would decide the assertions instead of this test's own start.
        Host.reset();
    }

    private DatabaseReference user() {
        // The same users/<uid> node that Host.stored reads, so a value written through it is
        // exactly what the app finds on its next read.
        return FirebaseDatabase.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    private Object read(String child) {
        // The database returns whole numbers as Long, which is why the frequency checks compare
        // against 1L and 2L rather than int literals.
        return Host.stored(child).getValue();
    }

    private Fragment shown(MainActivity a) {
        // The fragment in the nav_host_fragment container; the navigation test compares its class
        // to tell which tab is on screen.
        return a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    // Anonymous sign-in, the user's defaults and token, resale then rental, articles.
    @Test
    public void startSignsInWritesDefaultsAndLoadsData() {
        // setup runs the activity up to resume but does not settle, so the service it started is
        // still queued and can be inspected.
        Robolectric.buildActivity(MainActivity.class).setup();
        // peek leaves the intent in the queue, so the settle below still runs the resale request;
        // the first request carries service_resale in its Service extra.
        assertEquals(app.getString(R.string.service_resale), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getStringExtra("Service"));
        // Running the queue is what completes the sign-in, the default writes and the listing and
        // article loads asserted below.
        Host.settle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(1L, read("resaleNoteFreq"));
        assertEquals(1L, read("rentalNoteFreq"));
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), read("token"));
        Listings listings = Listings.getInstance(app);
        assertTrue(listings.dataLoaded);
        // The counts are those served by the web stub from stubs/server: 20 resale, 12 rental and,
        // below, 5 articles.
        assertEquals(20, listings.resaleListings.size());
        assertEquals(12, listings.rentalListings.size());
        assertTrue(Articles.getInstance(app).dataLoaded);
        assertEquals(5, Articles.getInstance(app).articles.length);
    }

    /** How many receivers are registered for ACTION with the app's LocalBroadcastManager. */
    private int receivers(String action) throws Exception {
        // LocalBroadcastManager keeps its registrations in the private map mActions, keyed by
        // action string, with one record per registered receiver.
        Field f = LocalBroadcastManager.class.getDeclaredField("mActions");
        f.setAccessible(true);
        List<?> records = ((Map<String, List<?>>) f.get(LocalBroadcastManager.getInstance(app))).get(action);
        // An action that no receiver ever registered has no entry in the map, so it counts as 0
        // rather than throwing.
        return records == null ? 0 : records.size();
    }

    // The bottom navigation shows each tab, and a tab keeps its state across tabs and recreation.
    @Test
    public void bottomNavigationSwapsTabsAndKeepsState() throws Exception {
        // The controller is kept, not just the activity, because recreate must be called on it
        // later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        // The home tab is shown first.
        assertTrue(shown(c.get()) instanceof ListingsRootFragment);
        ((TabLayout) c.get().findViewById(R.id.tabBar)).getTabAt(1).select();
        // ids and types are parallel arrays: a click on ids[i] must leave an instance of types[i]
        // in the container.
        int[] ids = {R.id.navigation_dashboard, R.id.navigation_notifications, R.id.navigation_about};
        Class<?>[] types = {FavoritesFragment.class, ArticlesFragment.class, AboutUsFragment.class};
        for (int i = 0; i < ids.length; i++) {
            c.get().findViewById(ids[i]).performClick();
            Host.settle();
            assertEquals(types[i], shown(c.get()).getClass());
        }
        // recreate destroys the activity and builds a new one from its saved state, so the About
        // tab must come back without a click.
        c.recreate();
        Host.settle();
        assertTrue(shown(c.get()) instanceof AboutUsFragment);
        c.get().findViewById(R.id.navigation_home).performClick();
        Host.settle();
        assertTrue(shown(c.get()) instanceof ListingsRootFragment);
        // Tab 1 was selected before the trip through the other tabs; still being selected proves
        // the listings root kept its tab bar state.
        assertEquals(1, ((TabLayout) c.get().findViewById(R.id.tabBar)).getSelectedTabPosition());
        c.recreate();
        Host.settle();
        // The selection also survives a recreation while the listings root is the tab on screen.
        assertEquals(1, ((TabLayout) c.get().findViewById(R.id.tabBar)).getSelectedTabPosition());
        // only the tab shown still listens
        assertEquals(1, receivers("com.mimerix.androidlistings.BROADCAST_LISTINGS"));
        // The Articles tab was shown during the loop, so a count of 0 means it unregistered on
        // leaving and neither recreation registered it again.
        assertEquals(0, receivers("com.mimerix.androidlistings.BROADCAST_ARTICLES"));
    }

    // What the user's record holds comes back into the app on sign-in.
    @Test
    public void savedDataComesBackOnSignIn() {
        // Signing in first gives user() a uid, so the whole record can be written before any
        // activity starts.
        FirebaseAuth.getInstance().signInAnonymously();
        Host.settle();
        Map<String, Object> resale = new HashMap<>();
        resale.put("propOn", true);
        resale.put("prop", Arrays.asList("11", "12"));
        resale.put("hidePendingOn", true);
        resale.put("hidePending", true);
        resale.put("mnPPPOn", true);
        resale.put("mnPPP", 90);
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own time when
        // it stores the entry.
        resale.put("updated", ServerValue.TIMESTAMP);
        // push adds a child under a generated key, so each saved search or favorite is one entry
        // of a list.
        user().child("resaleFilters").push().setValue(resale);
        Map<String, Object> rental = new HashMap<>();
        rental.put("mnNtOn", true);
        rental.put("mnNt", 5);
        rental.put("mxMoTs", "2027-06-01");
        user().child("rentalFilters").push().setValue(rental);
        Map<String, Object> favorite = new HashMap<>();
        favorite.put("id", "10003");
        favorite.put("status", "Available");
        user().child("resaleFavorites").push().setValue(favorite);
        favorite.put("id", "20004");
        user().child("rentalFavorites").push().setValue(favorite);
        // Both frequencies are present, which is what lets the start read the saved searches and
        // favorites (the next test shows the case with one missing).
        user().child("resaleNoteFreq").setValue(2);
        user().child("rentalNoteFreq").setValue(0);

        // Host.start builds the activity and settles, so everything below has already been read
        // from the record.
        MainActivity a = Host.start();
        Listings listings = Listings.getInstance(app);
        assertTrue(listings.savedSearchesLoaded);
        assertEquals(1, listings.resaleSearches.size());
        assertEquals(Arrays.asList("11", "12"), listings.resaleSearches.get(0).properties);
        assertTrue(listings.resaleSearches.get(0).hidePendingListings);
        assertEquals(90, listings.resaleSearches.get(0).minPricePerPoint);
        // The record wrote no max-points keys, so this checks that a key left out reads as false.
        assertFalse(listings.resaleSearches.get(0).maxPointsEnabled);
        assertEquals(5, listings.rentalSearches.get(0).minNights);
        assertEquals("2027-06-01", listings.rentalSearches.get(0).maxMonthTimeStamp);
        assertEquals("10003", listings.resaleFavorites.get(0).id);
        assertEquals("20004", listings.rentalFavorites.get(0).id);
        assertEquals(2, listings.resaleNotificationFrequency);
        assertEquals(0, listings.rentalNotificationFrequency);
        // Still 2 after the start, so the start's default of 1 did not overwrite a frequency that
        // was already stored.
        assertEquals(2L, read("resaleNoteFreq"));
        View row = Host.row(a.findViewById(R.id.recyclerView), 1);
        assertEquals("View Saved Searches", ((TextView) row.findViewById(R.id.titleView)).getText().toString());
        // One saved search gives the singular form "1 Saved Search".
        assertEquals("1 Saved Search", ((TextView) row.findViewById(R.id.subtitleView)).getText().toString());
    }

    // A record without the notification frequencies leaves the saved data unread, and the next start reads it.
    @Test
    public void recordWithoutFrequenciesIsReadOnTheNextStart() {
        FirebaseAuth.getInstance().signInAnonymously();
        Host.settle();
        // Only rentalNoteFreq is written, so resaleNoteFreq is missing from the record when the
        // activity starts.
        user().child("rentalNoteFreq").setValue(2);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        Listings listings = Listings.getInstance(app);
        // With one frequency missing, the saved data stays unread after the start.
        assertFalse(listings.savedSearchesLoaded);
        user().child("resaleNoteFreq").setValue(0);
        // No new activity is built: the pause, stop, restart and resume cycle alone brings the
        // read about, now that both frequencies exist.
        c.pause().stop().restart().resume();
        Host.settle();
        assertTrue(listings.savedSearchesLoaded);
        assertEquals(2, listings.rentalNotificationFrequency);
    }

    // A new push token is stored under the signed-in user.
    @Test
    public void newTokenIsStoredUnderUser() {
        FirebaseAuth.getInstance().signInAnonymously();
        // onNewToken is called directly on a created service; read then settles through
        // Host.stored, so the write has reached the database before it is read.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-42");
        assertEquals("token-42", read("token"));
    }
}
