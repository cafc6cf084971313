/*
 * Robolectric tests of the resale and rental filter screens, opened from the filter action in the
 * main activity's toolbar. setUp starts the app. openFilter selects a tab and builds the filter
 * activity from the intent that was started. Tests change grids, sliders and the toggle, then
 * press Save, Search, Reset or Up. Results are read back three ways: stored user data through
 * user(), the Listings tab rows through rows(), and the filter badge through badge(). The last
 * test checks that an unsaved grid selection survives recreate.
 */
package com.mimerix.androidlistings.UI.ListingsSection.Filters;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mimerix.androidlistings.Host;
import com.mimerix.androidlistings.MainActivity;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    /**
     * Shared by openFilter, rows and badge, so setUp must run before any of them.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        main = Host.start();
    }

    /** Opens the filter from the Listings tab's filter action on the given tab. */
    private <T extends Activity> ActivityController<T> openFilter(int tab, Class<T> cls) {
        ((TabLayout) main.findViewById(R.id.tabBar)).getTabAt(tab).select();
        Host.settle();
        ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_filter).getActionView().performClick();
        // Returns the controller rather than the activity, so recreationKeepsEdits can call
        // recreate on it.
        return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static void tapGrid(FilterGrid grid, int position) {
        // Clicks the grid cell's whole row view; a second click on the same cell clears it, as
        // slidersGridsAndUp shows.
        Host.row(grid.mRecyclerView, position).performClick();
    }

    /** The resort rows of the Listings tab as "name count", after the header text. */
    private List<String> rows() {
        RecyclerView rv = main.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition is null for positions that are not laid out, and the
        // loop reads itemView without a check, so layout has to come first.
        Host.layOut(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            TextView title = v.findViewById(R.id.resortTitleView), count = v.findViewById(R.id.resortCountView),
                    header = v.findViewById(R.id.headerTitle);
            // A row with a count view is a resort row, read as title and count such as "Harbor
            // Point Villas 3"; other rows give their header text, and rows with neither are
            // skipped.
            if (count != null) out.add(title.getText() + " " + count.getText());
            else if (header != null) out.add(header.getText().toString());
        }
        return out;
    }

    private String badge() {
        // Runs pending main-looper work so the badge reflects the latest search before it is read.
        ShadowLooper.idleMainLooper();
        TextView b = ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_filter)
                .getActionView().findViewById(R.id.filter_badge);
        // A hidden badge reads as "", which is what the tests expect after Reset.
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    private static Object user(String child) {
        // Numbers come back as Long (200L, 5L) and nested data as Map and List, which is why the
        // assertions use those types.
        return Host.stored(child).getValue();
    }

    // Grid, slider and toggle; Search narrows the Listings tab; Save stores it; Reset.
    @Test
    public void resaleFilterSearchSaveReset() {
        FilterResaleActivity f = openFilter(0, FilterResaleActivity.class).get();
        // Cell 0 of the resort grid is stored below as the "prop" list ["11"].
        tapGrid(f.findViewById(R.id.resortGrid), 0);
        FilterSlider points = f.findViewById(R.id.pointsSlider);
        // Minimum points thumb set to 200, stored as "mnPt".
        points.slider.getThumb(0).setValue(200);
        ((FilterToggle) f.findViewById(R.id.toggleSwitch)).toggleSwitch.performClick();

        f.findViewById(R.id.saveButton).performClick();
        // Save is pressed twice, yet one entry is stored and Listings holds one resale search, so
        // repeating a save adds no duplicate.
        f.findViewById(R.id.saveButton).performClick();
        Host.settle();
        assertEquals("Saved Search", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        // all is the map under "resaleFilters"; saved is its first and only value.
        Map<?, ?> all = (Map<?, ?>) user("resaleFilters"), saved = (Map<?, ?>) all.values().iterator().next();
        assertEquals(1, all.size());
        assertEquals(List.of("11"), saved.get("prop"));
        assertEquals(200L, saved.get("mnPt"));
        assertEquals(true, saved.get("hidePendingOn"));
        assertEquals(1, Listings.getInstance(MyApp.getContext()).resaleSearches.size());

        f.findViewById(R.id.searchButton).performClick();
        Host.settle();
        assertTrue(f.isFinishing());
        // A "My Searches" header, a "3 Results" header and one resort row with 3 listings. The
        // badge shows 3, the same as the number of criteria set: resort, minimum points and the
        // toggle.
        assertEquals(List.of("My Searches", "3 Results", "Harbor Point Villas 3"), rows());
        assertEquals("3", badge());

        f = openFilter(0, FilterResaleActivity.class).get();
        // Reset takes both the menu action and the positive button of the alert it opens.
        shadowOf(f).clickMenuItem(R.id.action_clear_filter);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        FilterGrid resorts = f.findViewById(R.id.resortGrid);
        points = f.findViewById(R.id.pointsSlider);
        assertTrue(resorts.getSelectedItems().isEmpty());
        // After Reset the minimum thumb is back at 100 and reads "No Min", so 100 is the slider's
        // lower bound.
        assertEquals(100, points.slider.getThumb(0).getValue());
        assertEquals("No Min", points.minTextView.getText().toString());
        assertFalse(((FilterToggle) f.findViewById(R.id.toggleSwitch)).toggleSwitch.isChecked());
        f.findViewById(R.id.searchButton).performClick();
        Host.settle();
        // With nothing filtered, row 1 reads "All Resale Listings" and the badge is hidden.
        assertEquals("All Resale Listings", rows().get(1));
        assertEquals("", badge());
    }

    // Rental: room grid and nights slider narrow the Rental tab; Save writes the check-in month bounds
    // as the first day of this month and the last day of the 13th month on.
    @Test
    public void rentalFilterSearchAndSave() {
        FilterRentalActivity f = openFilter(1, FilterRentalActivity.class).get();
        // Cell 2 of the room grid is stored as "2 Bedroom" under "rm".
        tapGrid(f.findViewById(R.id.roomTypeGrid), 2);
        FilterSlider nights = f.findViewById(R.id.nightsSlider), checkIn = f.findViewById(R.id.checkInSlider);
        nights.slider.getThumb(0).setValue(5);
        assertEquals("5", nights.minTextView.getText().toString());
        // The check-in minimum label is the current month as "MMM yyyy" in the US locale.
        assertEquals(new SimpleDateFormat("MMM yyyy", Locale.US).format(new Date()), checkIn.minTextView.getText().toString());
        f.findViewById(R.id.saveButton).performClick();
        Map<?, ?> saved = (Map<?, ?>) ((Map<?, ?>) user("rentalFilters")).values().iterator().next();
        assertEquals(List.of("2 Bedroom"), saved.get("rm"));
        assertEquals(5L, saved.get("mnNt"));
        SimpleDateFormat day = new SimpleDateFormat("M/d/yyyy");
        Calendar c = Calendar.getInstance();
        // Worked case: a save in March stores the 1st of March as "mnMoTs". Adding 13 months from
        // that 1st reaches April of the next year, so "mxMoTs" is its last day, the 30th.
        c.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(day.format(c.getTime()), saved.get("mnMoTs"));
        c.add(Calendar.MONTH, 13);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(day.format(c.getTime()), saved.get("mxMoTs"));

        f.findViewById(R.id.searchButton).performClick();
        Host.settle();
        // Only the first four rows are compared: two headers and the two matching resorts with one
        // listing each. The badge of 2 matches the two criteria set, room type and nights.
        assertEquals(List.of("My Searches", "2 Results", "Pine Ridge Lodge 1", "Lakeside Gardens 1"), rows().subList(0, 4));
        assertEquals("2", badge());
    }

    // A thumb on its bound reads No Min/No Max and sets no limit; off it, currency or a number. A
    // second tap clears a grid cell; Select All selects every cell. Up applies nothing.
    @Test
    public void slidersGridsAndUp() {
        FilterResaleActivity f = openFilter(0, FilterResaleActivity.class).get();
        FilterSlider price = f.findViewById(R.id.pricePerPointSlider), points = f.findViewById(R.id.pointsSlider);
        price.slider.getThumb(0).setValue(25);
        assertEquals("$25", price.minTextView.getText().toString());
        // A price of 0 sits on the lower bound, so it reads "No Min" and sets no limit.
        price.slider.getThumb(0).setValue(0);
        assertEquals("No Min", price.minTextView.getText().toString());
        points.slider.getThumb(1).setValue(450);
        assertEquals("450", points.maxTextView.getText().toString());
        FilterGrid resorts = f.findViewById(R.id.resortGrid);
        tapGrid(resorts, 1);
        // The second tap clears cell 1, so no resort criterion is left.
        tapGrid(resorts, 1);
        // Select All in the use-year grid selects every cell.
        f.findViewById(R.id.useYearGrid).findViewById(R.id.selectButton).performClick();
        f.findViewById(R.id.searchButton).performClick();
        Host.settle();
        assertEquals("19 Results", rows().get(1));
        // Two criteria remain, the points maximum and the use years; the price at its bound and
        // the cleared resort grid add none.
        assertEquals("2", badge());

        f = openFilter(0, FilterResaleActivity.class).get();
        tapGrid(f.findViewById(R.id.resortGrid), 0);
        // Up after selecting a resort finishes without applying it, so the rows still read "19
        // Results".
        shadowOf(f).clickMenuItem(android.R.id.home);
        assertTrue(f.isFinishing());
        Host.settle();
        assertEquals("19 Results", rows().get(1));
    }

    // Unsaved edits survive recreation.
    @Test
    public void recreationKeepsEdits() {
        ActivityController<FilterResaleActivity> c = openFilter(0, FilterResaleActivity.class);
        tapGrid(c.get().findViewById(R.id.resortGrid), 4);
        c.recreate();
        // Cell 4 of the resort grid stands for "15", and the selection must still be there after
        // recreate rebuilds the activity.
        assertEquals(List.of("15"), ((FilterGrid) c.get().findViewById(R.id.resortGrid)).getSelectedItems());
    }
}
