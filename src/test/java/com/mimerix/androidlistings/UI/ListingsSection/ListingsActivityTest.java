/*
 * Robolectric tests of a resort's listings screen and a listing's details screen, plus static
 * helpers that the inquiry tests import. openResort starts the app, picks a tab and taps the
 * resort's row. next checks the target class of the started intent, then builds that activity and
 * settles. row, texts and collect find a row by the exact text of any TextView inside it.
 * favorites reads the ids stored under a key through Host.stored. Each favorite button is tapped
 * and checked in turn; the resale ones are tapped again to check that the id is removed.
 */
package com.mimerix.androidlistings.UI.ListingsSection;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.mimerix.androidlistings.Host;
import com.mimerix.androidlistings.MainActivity;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.UI.ListingsSection.Listings.ListingsActivity;
import com.mimerix.androidlistings.UI.ListingsSection.ListingsDetails.ListingDetailActivity;
import com.mimerix.androidlistings.UI.ListingsSection.ListingsDetails.ListingInquiryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: a resort's listings with the row favorite, and a listing's details. */
@RunWith(RobolectricTestRunner.class)
public class ListingsActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /** Starts the app, picks the Resale (0) or Rental (1) tab and taps the resort's row. */
    static Activity openResort(int tab, String resort) {
        // Each call starts a fresh MainActivity, so one test can open a resale resort and then a
        // rental one.
        MainActivity main = Host.start();
        ((TabLayout) main.findViewById(R.id.tabBar)).getTabAt(tab).select();
        Host.settle();
        row(main.findViewById(R.id.recyclerView), resort).performClick();
        return next(main, ListingsActivity.class);
    }

    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Runs pending main-looper work so a start posted by the click is recorded before it is
        // read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the class names when the click started another screen, rather than building
        // the wrong activity.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        Host.settle();
        return activity;
    }

    /** The row of the list that shows text. */
    static View row(RecyclerView list, String text) {
        // Returns the row of the first TextView, in depth-first order, whose whole text equals the
        // argument.
        List<TextView> rows = texts(list);
        for (TextView t : rows) {
            if (t.getText().toString().equals(text)) {
                View v = t;
                while (v.getParent() != list) v = (View) v.getParent();
                return v;
            }
        }
        // Thrown when no TextView in the laid-out rows matches.
        throw new AssertionError("no row " + text + " in " + rows);
    }

    static List<TextView> texts(RecyclerView list) {
        // Lays out first so the list has child views to walk.
        Host.layOut(list);
        List<TextView> views = new ArrayList<>();
        collect(list, views);
        return views;
    }

    static void collect(View v, List<TextView> views) {
        if (v instanceof TextView) views.add((TextView) v);
        // Every child of a ViewGroup is visited recursively; a TextView that is also a ViewGroup
        // would be added and then walked.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), views);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The listing ids stored under users/uid/KEY. */
    static List<Object> favorites(String key) {
        List<Object> ids = new ArrayList<>();
        // Each child under the key gives the value of its "id" child; a missing or empty node
        // gives an empty list, as checked after the second tap.
        for (DataSnapshot c : Host.stored(key).getChildren()) ids.add(c.child("id").getValue());
        return ids;
    }

    @Test
    public void resortListingsShowItsRowsAndTheRowFavoriteToggles() {
        Activity resale = openResort(0, "Harbor Point Villas");
        RecyclerView list = resale.findViewById(R.id.recyclerView);
        assertEquals(6, list.getAdapter().getItemCount()); // header + 5 valid listings
        // Found by its price text; favoriting it stores listing 10003.
        View row = row(list, "$27,600");
        row.findViewById(R.id.favoriteButton).performClick();
        assertEquals(List.of("10003"), favorites("resaleFavorites"));
        row.findViewById(R.id.favoriteButton).performClick();
        assertEquals(List.of(), favorites("resaleFavorites"));

        Activity rental = openResort(1, "Pine Ridge Lodge");
        list = rental.findViewById(R.id.recyclerView);
        // The rental resort's adapter holds 4 items.
        assertEquals(4, list.getAdapter().getItemCount());
        row = row(list, "Forest View");
        // The rental row shows its check-in date as M/d/yyyy.
        assertEquals("2/12/2027", ((TextView) row.findViewById(R.id.checkInTextView)).getText().toString());
        row.findViewById(R.id.favoriteButton).performClick();
        assertEquals(List.of("20004"), favorites("rentalFavorites"));
    }

    @Test
    public void listingDetailsShowTheFieldsToggleTheFavoriteAndOpenTheInquiry() {
        Activity resale = openResort(0, "Coral Sands Resort");
        row(resale.findViewById(R.id.recyclerView), "$18,900").performClick();
        ListingDetailActivity details = next(resale, ListingDetailActivity.class);
        assertEquals("Listing ID 10011", details.getSupportActionBar().getTitle());
        assertEquals("Coral Sands Resort", text(details, R.id.titleTextView));
        assertEquals("45 Ocean Way Vero Sands", text(details, R.id.addressTextView));
        // The eight fields are joined with spaces so one assertion checks them all in order.
        assertEquals("$18,900 270 Jun $70 90 $9.30/pt 2042 Available", text(details, R.id.priceTextView) + " " + text(details, R.id.pointsTextView) + " "
                + text(details, R.id.useMonthTextView) + " " + text(details, R.id.pricePerPointTextView) + " " + text(details, R.id.pointsAvailableTextView) + " "
                + text(details, R.id.maintenanceTextView) + " " + text(details, R.id.expirationTextView) + " " + text(details, R.id.statusTextView));
        details.findViewById(R.id.favoriteButton).performClick();
        assertEquals(List.of("10011"), favorites("resaleFavorites"));
        details.findViewById(R.id.favoriteButton).performClick();
        assertEquals(List.of(), favorites("resaleFavorites"));
        details.findViewById(R.id.inquireButton).performClick();
        Intent inquiry = shadowOf(details).getNextStartedActivity();
        assertEquals(ListingInquiryActivity.class.getName(), inquiry.getComponent().getClassName());
        // The form gets the listing id as the "listing_id" string extra.
        assertEquals("10011", inquiry.getStringExtra("listing_id"));

        Activity rental = openResort(1, "Lakeside Gardens");
        row(rental.findViewById(R.id.recyclerView), "Lake View").performClick();
        details = next(rental, ListingDetailActivity.class);
        assertEquals("Lakeside Gardens 800 Lakeside Boulevard Bay Harbor", text(details, R.id.titleTextView) + " " + text(details, R.id.addressTextView));
        assertEquals("$1,950 1 Bedroom Lake View 9/14/2027 5 5", text(details, R.id.reservationPriceTextView) + " " + text(details, R.id.unitTextView) + " "
                + text(details, R.id.viewTextView) + " " + text(details, R.id.checkInTextView) + " " + text(details, R.id.nightsTextView) + " " + text(details, R.id.sleepsTextView));
        assertEquals("1 Bedroom lake view, 5 nights from 9/14/2027. Daily housekeeping not included.", text(details, R.id.additionalDetailsTextView));
        details.findViewById(R.id.favoriteButton).performClick();
        assertEquals(List.of("20010"), favorites("rentalFavorites"));
        details.findViewById(R.id.inquireButton).performClick();
        // A rental's inquiry is opened with mode 1; the inquiry tests open resale forms with mode
        // 0.
        assertEquals(1, shadowOf(details).getNextStartedActivity().getIntExtra("mode", 0));
    }
}
