/*
 * Robolectric tests that drive the listings screen of the main activity through its recycler view,
 * tab bar, pull-to-refresh layout and filter badge. Each test calls Host.reset and then
 * Host.start, and reads the screen through rows(), which turns every adapter position into one
 * text line so a whole list can be compared as one string. The helpers tap() and tab() change what
 * is shown, then call Host.settle before anything is read back. Filter changes go straight through
 * the Listings singleton, and the test then checks that the list, header and badge follow.
 */
package com.mimerix.androidlistings.UI.ListingsSection.ListingsRoot;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.mimerix.androidlistings.Host;
import com.mimerix.androidlistings.MainActivity;
import com.mimerix.androidlistings.Objects.HeaderViewHolder;
import com.mimerix.androidlistings.Objects.ResaleFilterObject;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.UI.ListingsSection.Filters.FilterRentalActivity;
import com.mimerix.androidlistings.UI.ListingsSection.Filters.FilterResaleActivity;
import com.mimerix.androidlistings.UI.ListingsSection.SavedSearches.SavedSearchesActivity;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListingsRootFragmentTest {

    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Reset runs before start, so the activity is built after the reset; the list view is
        // looked up once and every helper reuses it.
        Host.reset();
        main = Host.start();
        list = main.findViewById(R.id.recyclerView);
    }

    /** Headers and resort rows ("title count") of the list, one line each. */
    private String rows() {
        // Layout comes first because findViewHolderForAdapterPosition returns null for a position
        // with no bound holder, and h.getClass() below would then throw.
        Host.layOut(list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            // A header prints "# title". A resort holder with a count view prints "title count".
            // Any other row prints its class name: the search row gives "ListingSearchViewHolder",
            // and a resort holder without a count view gives "ListingResortViewHolder".
            if (h instanceof HeaderViewHolder) text.append("# ").append(((HeaderViewHolder) h).headerTitle.getText());
            else if (h instanceof ListingResortViewHolder && ((ListingResortViewHolder) h).resortCountTextView != null)
                text.append(((ListingResortViewHolder) h).resortTitleTextView.getText()).append(' ').append(((ListingResortViewHolder) h).resortCountTextView.getText());
            else text.append(h.getClass().getSimpleName());
            text.append('\n');
        }
        return text.toString();
    }

    /**
     * rows() is called here only for its layout, so the holder at the position exists before the
     * click; the result is the next started intent, or null if nothing started.
     */
    private Intent tap(int position) {
        rows();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.settle();
        return shadowOf(main).getNextStartedActivity();
    }

    private void tab(int index) {
        ((TabLayout) main.findViewById(R.id.tabBar)).getTabAt(index).select();
        Host.settle();
    }

    @Test
    public void resaleAndRentalTabsListResortsWithCounts() {
        // Position 0 is the search header, 1 the My Searches row and 2 the listings header,
        // followed by resorts with counts falling from 5 to 2.
        assertEquals("# My Searches\nListingSearchViewHolder\n# All Resale Listings\nHarbor Point Villas 5\nPine Ridge Lodge 4\n"
                + "Coral Sands Resort 4\nLakeside Gardens 3\nSummit Peak Chalets 2\nPalm Grove Inn 2\n", rows());
        tab(1);
        assertEquals("# My Searches\nListingSearchViewHolder\n# All Rental Listings\nHarbor Point Villas 3\nPine Ridge Lodge 3\n"
                + "Coral Sands Resort 2\nLakeside Gardens 2\nSummit Peak Chalets 2\nListingResortViewHolder\n", rows());
        // On the rental tab the last row has no count view, and tapping it starts a view intent
        // for the rentals site instead of a screen in the app.
        Intent site = tap(list.getAdapter().getItemCount() - 1);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://rentals.example/rent/", site.getDataString());
        // Position 1 is My Searches, and with no saved rental searches it opens the rental filter
        // screen.
        assertEquals(FilterRentalActivity.class.getName(), tap(1).getComponent().getClassName());
    }

    @Test
    public void pullToRefreshReloadsAndStops() throws Exception {
        SwipeRefreshLayout pull = main.findViewById(R.id.pullToRefresh);
        // Resale listings are cleared first, so the size of 20 checked later can only come from
        // the refresh loading them again.
        Listings.getInstance(MyApp.getContext()).resaleListings = null;
        pull.setRefreshing(true);
        // The refresh listener sits in the private mListener field and runs only on a real swipe
        // gesture, so it is read by reflection and called directly; refreshing is set beforehand
        // so assertFalse shows that the handler stopped the spinner.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        Host.settle();
        assertFalse(pull.isRefreshing());
        assertEquals(20, Listings.getInstance(MyApp.getContext()).resaleListings.size());
        assertTrue(rows().contains("Harbor Point Villas 5"));
    }

    @Test
    public void filterShowsResultsAndBadgeAndClearResets() {
        ResaleFilterObject filter = new ResaleFilterObject();
        filter.propertiesEnabled = true;
        // Resorts 11 and 13 together with hide-pending give 7 results (4 + 3), and two criteria
        // are enabled, so the badge reads "2".
        filter.properties = Arrays.asList("11", "13");
        filter.hidePendingListingsEnabled = filter.hidePendingListings = true;
        Listings.getInstance(MyApp.getContext()).updateCurrentResaleFilter(filter);
        Host.settle();
        assertEquals("# My Searches\nListingSearchViewHolder\n# 7 Results\nHarbor Point Villas 4\nCoral Sands Resort 3\n", rows());
        TextView badge = main.findViewById(R.id.filter_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // Position 2 is the results header, and its text button clears the current filter.
        HeaderViewHolder header = (HeaderViewHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals(View.VISIBLE, header.textBtn.getVisibility());
        header.textBtn.performClick();
        Host.settle();
        assertTrue(rows().startsWith("# My Searches\nListingSearchViewHolder\n# All Resale Listings\nHarbor Point Villas 5\n"));
        // After clearing, the filter item count is back to 0, and the badge is looked up again and
        // found hidden.
        assertEquals(0, Listings.getInstance(MyApp.getContext()).getResaleFilterItemCount());
        assertEquals(View.GONE, ((View) main.findViewById(R.id.filter_badge)).getVisibility());
    }

    @Test
    public void mySearchesOpensFilterWhenNoneAndSavedSearchesWhenSome() {
        // With no saved resale searches, My Searches opens the resale filter screen.
        Intent next = tap(1);
        assertEquals(FilterResaleActivity.class.getName(), next.getComponent().getClassName());
        // The filter activity is built from the captured intent; pressing save and then search
        // stores one saved search, and the list row shows that after it settles.
        FilterResaleActivity filter = Robolectric.buildActivity(FilterResaleActivity.class, next).setup().get();
        filter.findViewById(R.id.saveButton).performClick();
        filter.findViewById(R.id.searchButton).performClick();
        Host.settle();
        rows();
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("1 Saved Search", ((TextView) row.findViewById(R.id.subtitleView)).getText().toString());
        next = tap(1);
        assertEquals(SavedSearchesActivity.class.getName(), next.getComponent().getClassName());
        // Once a search exists, the same row opens the saved searches screen, with mode extra 0 as
        // sent from the resale tab.
        assertEquals(0, next.getIntExtra("mode", -1));
    }
}
