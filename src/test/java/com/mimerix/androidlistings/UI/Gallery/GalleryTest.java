/*
 * Robolectric tests that go from the main list into one resort's listings and then into its image
 * grid and slider. setUp starts the app and scans the main list's rows by index until one is
 * titled "Harbor Point Villas". It clicks that row and builds ListingsActivity from the intent the
 * click started. Each test then calls openGrid, which taps the resort image in the first listings
 * row and builds GalleryGrid the same way. The checks cover the cell count, the index passed to
 * the slider, the full-screen toggle, reopening without a started service, and image binding on
 * recycled cells.
 */
package com.mimerix.androidlistings.UI.Gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Host;
import com.mimerix.androidlistings.MainActivity;
import com.mimerix.androidlistings.Objects.GalleryItem;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.UI.ListingsSection.Listings.ListingsActivity;
import com.mimerix.androidlistings.Utilities.Galleries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Set only by setUp when the matching row is found; its becoming non-null is the loop's only
     * exit.
     */
    private ListingsActivity resort;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        MainActivity main = Host.start();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Rows with no resortTitleView (title is null) and rows with another title are skipped,
        // and the index keeps rising until the wanted row appears.
        for (int i = 0; resort == null; i++) {
            View row = Host.row(list, i);
            TextView title = row.findViewById(R.id.resortTitleView);
            if (title != null && title.getText().toString().equals("Harbor Point Villas")) {
                row.performClick();
                // The click only records an intent under Robolectric, so building the activity
                // from getNextStartedActivity is what actually creates ListingsActivity.
                resort = Robolectric.buildActivity(ListingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            }
        }
    }

    // The resort image opens the grid without the floor plan; a picture opens the slider there; taps toggle full screen.
    @Test
    public void gallery() {
        GalleryGrid grid = openGrid();
        assertEquals(View.GONE, grid.findViewById(R.id.loadingView).getVisibility());
        // Three cells, which matches the test's comment that the grid leaves out the floor plan.
        assertEquals(3, grid.mRecyclerView.getAdapter().getItemCount());

        Host.row(grid.mRecyclerView, 2).performClick();
        Intent next = shadowOf(grid).getNextStartedActivity();
        // The tapped position must travel as the "gallery_index" extra; the default of -1 makes a
        // missing extra fail the check.
        assertEquals(2, next.getIntExtra("gallery_index", -1));
        GallerySlider slider = Robolectric.buildActivity(GallerySlider.class, next).setup().get();
        assertEquals("HPV Villa living room", slider.galleryItems[2].title);
        // The slider starts scrolled to the passed index, so the first visible page is 2, the same
        // item as galleryItems[2].
        assertEquals(2, ((LinearLayoutManager) slider.mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition());
        View page = Host.row(slider.mRecyclerView, 2);
        page.performClick();
        assertEquals(View.GONE, slider.findViewById(R.id.my_toolbar).getVisibility());
        // Masking the flags with FLAG_FULLSCREEN leaves the flag alone: it equals the flag after
        // the first tap and 0 after the second.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, slider.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        page.performClick();
        assertEquals(View.VISIBLE, slider.findViewById(R.id.my_toolbar).getVisibility());
        assertEquals(0, slider.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // A gallery already fetched opens again from memory, without a request.
    @Test
    public void reopenedGalleryComesFromMemory() {
        openGrid();
        resort.findViewById(R.id.resortImageView).performClick();
        GalleryGrid again = Robolectric.buildActivity(GalleryGrid.class, shadowOf(resort).getNextStartedActivity()).setup().get();
        // No service started on the application means the second open made no request and took the
        // gallery from memory.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Host.settle();
        assertEquals(3, again.mRecyclerView.getAdapter().getItemCount());
    }

    // A grid cell or slider page recycled while its image loads keeps the image of the item it shows now.
    @Test
    public void recycledCellsKeepTheirOwnImages() throws Exception {
        GalleryGrid grid = openGrid();
        Host.row(grid.mRecyclerView, 1).performClick();
        GallerySlider slider = Robolectric.buildActivity(GallerySlider.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        Galleries galleries = Galleries.getInstance(grid);
        GalleryItem[] items = slider.galleryItems;
        // The grid is checked with thumbnail URLs of items 0 and 1, and the slider below with
        // their large-image URLs; in each case the two returned bitmaps must be the same object.
        Bitmap[] shown = Host.rebindWhileLoading(grid.mRecyclerView, 0, 1, R.id.galleryImageView,
                galleries.galleryImageUrl(items[0].thumbnail_image), galleries.galleryImageUrl(items[1].thumbnail_image));
        assertSame(shown[1], shown[0]);
        shown = Host.rebindWhileLoading(slider.mRecyclerView, 0, 1, R.id.galleryImageView,
                galleries.galleryImageUrl(items[0].large_image), galleries.galleryImageUrl(items[1].large_image));
        assertSame(shown[1], shown[0]);
    }

    private GalleryGrid openGrid() {
        // The tap goes to the resort image view inside row 0, not to the row itself.
        Host.row(resort.findViewById(R.id.recyclerView), 0).findViewById(R.id.resortImageView).performClick();
        GalleryGrid grid = Robolectric.buildActivity(GalleryGrid.class, shadowOf(resort).getNextStartedActivity()).setup().get();
        // Settles after setup so callers can check the loading view and the adapter count straight
        // away.
        Host.settle();
        return grid;
    }
}
