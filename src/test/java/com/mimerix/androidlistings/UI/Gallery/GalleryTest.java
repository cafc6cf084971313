package com.mimerix.androidlistings.UI.Gallery;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Host;
import com.mimerix.androidlistings.MainActivity;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.UI.ListingsSection.Listings.ListingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private ListingsActivity resort;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        MainActivity main = Host.start();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        for (int i = 0; resort == null; i++) {
            View row = row(list, i);
            TextView title = row.findViewById(R.id.resortTitleView);
            if (title != null && title.getText().toString().equals("Harbor Point Villas")) {
                row.performClick();
                resort = Robolectric.buildActivity(ListingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            }
        }
    }

    // Job 12: the resort image opens the grid without the floor plan; a picture opens the slider there; taps toggle full screen.
    @Test
    public void gallery() {
        GalleryGrid grid = openGrid();
        assertEquals(View.GONE, grid.findViewById(R.id.loadingView).getVisibility());
        assertEquals(3, grid.mRecyclerView.getAdapter().getItemCount());

        row(grid.mRecyclerView, 2).performClick();
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("gallery_index", -1));
        GallerySlider slider = Robolectric.buildActivity(GallerySlider.class, next).setup().get();
        assertEquals("HPV Villa living room", slider.galleryItems[2].title);
        assertEquals(2, ((LinearLayoutManager) slider.mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition());
        View page = row(slider.mRecyclerView, 2);
        page.performClick();
        assertEquals(View.GONE, slider.findViewById(R.id.my_toolbar).getVisibility());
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
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Host.settle();
        assertEquals(3, again.mRecyclerView.getAdapter().getItemCount());
    }

    private GalleryGrid openGrid() {
        row(resort.findViewById(R.id.recyclerView), 0).findViewById(R.id.resortImageView).performClick();
        GalleryGrid grid = Robolectric.buildActivity(GalleryGrid.class, shadowOf(resort).getNextStartedActivity()).setup().get();
        Host.settle();
        return grid;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
