/*
 * Robolectric tests for the saved searches screen, run against one anonymous user whose database
 * node holds two resale searches, one rental search and both notification frequencies set to 1.
 * Each test opens the screen the way a user would: it taps My Searches in the main activity and
 * builds SavedSearchesActivity from the intent that tap starts. The tests check row summaries, "N
 * New" counts, deleting by long-press and by swipe, the notification frequency menu and the
 * results screen, and they read stored values back through Host.stored to confirm each action
 * reached the database.
 */
package com.mimerix.androidlistings.UI.ListingsSection.SavedSearches;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.mimerix.androidlistings.Host;
import com.mimerix.androidlistings.MainActivity;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.UI.ListingsSection.SavedSearchResults.SavedSearchResultActivity;
import com.mimerix.androidlistings.Utilities.SwipeToDeleteCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedSearchesActivityTest {

    private DatabaseReference user;
    private MainActivity main;
    private long seen;
    private ActivityController<SavedSearchesActivity> searches;

    /** A returning user with two resale searches and one rental search, last viewed on Dec 10 2026. */
    @Before
    public void setUp() throws Exception {
        Host.reset();
        // Sign-in has to come first because the user's uid names the database node; Host.start
        // follows the seeding, so the searches are already stored when the app starts.
        FirebaseAuth.getInstance().signInAnonymously();
        user = FirebaseDatabase.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The date is parsed in the default time zone, and this instant becomes every search's
        // "updated" stamp; opening a search changes that stamp.
        seen = new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-10").getTime();
        // Judging by the summaries asserted below, search a limits resorts to 11 (shown "HPV"), b
        // sets a 300 minimum ("300+"), and c shows as "up to Aug 2027", "3+" and "Studio".
        user.setValue(Map.of("resaleNoteFreq", 1, "rentalNoteFreq", 1, "resaleFilters", Map.of(
                "a", Map.of("propOn", true, "prop", List.of("11"), "updated", seen),
                "b", Map.of("mnPtOn", true, "mnPt", 300, "updated", seen)), "rentalFilters", Map.of(
                "c", Map.of("rmOn", true, "rm", List.of("Studio"), "mnNtOn", true, "mnNt", 3, "mxMoOn", true,
                        "mxMo", 8, "mnMoTs", "12/1/2026", "mxMoTs", "8/31/2027", "updated", seen))));
        main = Host.start();
        searches = openSearches();
    }

    /** Taps the My Searches row of the Listings tab. */
    private ActivityController<SavedSearchesActivity> openSearches() {
        // Row 1 of the main list is My Searches; setup() carries the new activity through create,
        // start and resume.
        Host.row(main.findViewById(R.id.recyclerView), 1).performClick();
        return Robolectric.buildActivity(SavedSearchesActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static String text(View v, int id) {
        TextView t = v.findViewById(id);
        // A hidden view yields "", so an empty expected string means the field is not shown.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private Object read(String child) {
        return Host.stored(child).getValue();
    }

    private RecyclerView list() {
        return searches.get().findViewById(R.id.recyclerView);
    }

    // Summaries with "N New"; tap opens the results and marks the search viewed.
    @Test
    public void summariesAndResults() {
        // Position 0 is not a search: two searches give an item count of 3, so a and b sit at
        // positions 1 and 2.
        View a = Host.row(list(), 1), b = Host.row(list(), 2);
        assertEquals("HPV", text(a, R.id.propertiesTextView));
        assertEquals("2 New", text(a, R.id.statusTextView));
        assertEquals("300+", text(b, R.id.pointsTextView));
        assertEquals("1 New", text(b, R.id.statusTextView));

        // The stamp is captured before the tap, so the check after opening the results can show
        // that viewing rewrote it.
        Object before = ((Map<?, ?>) read("resaleFilters/a")).get("updated");
        a.performClick();
        SavedSearchResultActivity results = Robolectric.buildActivity(SavedSearchResultActivity.class,
                shadowOf(searches.get()).getNextStartedActivity()).setup().get();
        RecyclerView rv = results.findViewById(R.id.recyclerView);
        assertEquals(6, rv.getAdapter().getItemCount());
        assertNotEquals(before, ((Map<?, ?>) read("resaleFilters/a")).get("updated"));
    }

    // Long-press (confirmed) and swipe each delete a search, from the database too.
    @Test
    public void longPressAndSwipeDelete() throws Exception {
        // The long-press brings up a confirmation; the negative button keeps the search, so the
        // count stays at 3.
        Host.row(list(), 2).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertEquals(3, list().getAdapter().getItemCount());
        Host.row(list(), 2).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // The positive button removes search b both from the screen and from resaleFilters in the
        // database, leaving only "a".
        assertEquals(List.of("a"), List.copyOf(((Map<?, ?>) read("resaleFilters")).keySet()));
        assertEquals(2, list().getAdapter().getItemCount());

        // The swipe helper is attached as the first item decoration; its callback is read from the
        // private mCallback field and onSwiped is called just as a left swipe would call it.
        ItemTouchHelper helper = (ItemTouchHelper) list().getItemDecorationAt(0);
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ((SwipeToDeleteCallback) f.get(helper)).onSwiped(list().findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        Host.settle();
        // Deleting the last resale search leaves no resaleFilters node at all, so read returns
        // null.
        assertNull(read("resaleFilters"));
        assertEquals(1, list().getAdapter().getItemCount());
    }

    // The menu stores the notification frequency and the checked item follows.
    @Test
    public void notificationFrequencyMenu() {
        Menu menu = ((Toolbar) searches.get().findViewById(R.id.my_toolbar)).getMenu();
        // The seeded resaleNoteFreq of 1 shows as daily checked. The ids array is indexed by the
        // stored value: 0 off, 1 daily, 2 weekly.
        assertTrue(menu.findItem(R.id.notification_daily).isChecked());
        int[] ids = {R.id.notification_off, R.id.notification_daily, R.id.notification_weekly};
        for (long freq : new long[]{2, 0, 1}) {
            menu.performIdentifierAction(ids[(int) freq], 0);
            // freq is boxed to a Long for the comparison, which matches the Long the database
            // returns.
            assertEquals(freq, read("resaleNoteFreq"));
            assertTrue(menu.findItem(ids[(int) freq]).isChecked());
        }
    }

    // Rental searches: check-in, nights and room summaries; results; viewed mark; rental frequency.
    @Test
    public void rentalSearches() {
        ((TabLayout) main.findViewById(R.id.tabBar)).getTabAt(1).select();
        Host.settle();
        searches = openSearches();
        View c = Host.row(list(), 1);
        // Search c sets only a maximum month, so the check-in summary comes from "8/31/2027" as
        // "up to Aug 2027".
        assertEquals("up to Aug 2027", text(c, R.id.checkInTextView));
        assertEquals("3+", text(c, R.id.nightsTextView));
        assertEquals("Studio", text(c, R.id.unitTextView));
        assertEquals("2 New", text(c, R.id.statusTextView));
        ((Toolbar) searches.get().findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.notification_weekly, 0);
        // Weekly stores 2, and here it lands under rentalNoteFreq.
        assertEquals(2L, read("rentalNoteFreq"));

        c.performClick();
        SavedSearchResultActivity results = Robolectric.buildActivity(SavedSearchResultActivity.class,
                shadowOf(searches.get()).getNextStartedActivity()).setup().get();
        assertEquals(4, ((RecyclerView) results.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // Viewing the rental search replaces its seeded stamp, just as for resale search a.
        assertNotEquals(seen, ((Map<?, ?>) read("rentalFilters/c")).get("updated"));
    }

    // With nobody signed in, the results of a resale and of a rental search still open.
    @Test
    public void resultsOpenWithNobodySignedIn() {
        // After FirebaseAuth.reset, mode 0 still gives 6 results and mode 1 gives 4, the same
        // counts as the signed-in tests.
        FirebaseAuth.reset();
        int[] counts = {6, 4};
        for (int mode = 0; mode < 2; mode++) {
            Intent intent = new Intent(main, SavedSearchResultActivity.class).putExtra("mode", mode).putExtra("filter_index", 0);
            SavedSearchResultActivity results = Robolectric.buildActivity(SavedSearchResultActivity.class, intent).setup().get();
            assertEquals(counts[mode], ((RecyclerView) results.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        }
    }
}
