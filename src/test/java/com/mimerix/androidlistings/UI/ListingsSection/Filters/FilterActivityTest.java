package com.mimerix.androidlistings.UI.ListingsSection.Filters;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
    }

    /** Opens the filter from the Listings tab's filter action on the given tab. */
    private <T extends Activity> T openFilter(int tab, Class<T> cls) {
        ((TabLayout) main.findViewById(R.id.tabBar)).getTabAt(tab).select();
        Host.settle();
        ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_filter).getActionView().performClick();
        return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void tapGrid(FilterGrid grid, int position) {
        RecyclerView rv = grid.mRecyclerView;
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The resort rows of the Listings tab as "name count", after the header text. */
    private List<String> rows() {
        RecyclerView rv = main.findViewById(R.id.recyclerView);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            TextView title = v.findViewById(R.id.resortTitleView), count = v.findViewById(R.id.resortCountView),
                    header = v.findViewById(R.id.headerTitle);
            if (count != null) out.add(title.getText() + " " + count.getText());
            else if (header != null) out.add(header.getText().toString());
        }
        return out;
    }

    private String badge() {
        ShadowLooper.idleMainLooper();
        TextView b = ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_filter)
                .getActionView().findViewById(R.id.filter_badge);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    private static Object user(String child) {
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference().child("users")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(child)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
                    public void onCancelled(DatabaseError e) { }
                });
        Host.settle();
        return out[0];
    }

    // Job 7 (resale): grid, slider and toggle; Search narrows the Listings tab; Save stores it; Reset.
    @Test
    public void resaleFilterSearchSaveReset() {
        FilterResaleActivity f = openFilter(0, FilterResaleActivity.class);
        tapGrid(f.findViewById(R.id.resortGrid), 0);
        FilterSlider points = f.findViewById(R.id.pointsSlider);
        points.slider.getThumb(0).setValue(200);
        ((FilterToggle) f.findViewById(R.id.toggleSwitch)).toggleSwitch.performClick();

        f.findViewById(R.id.saveButton).performClick();
        Host.settle();
        assertEquals("Saved Search", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        Map<?, ?> saved = (Map<?, ?>) ((Map<?, ?>) user("resaleFilters")).values().iterator().next();
        assertEquals(List.of("11"), saved.get("prop"));
        assertEquals(200L, saved.get("mnPt"));
        assertEquals(true, saved.get("hidePendingOn"));
        assertEquals(1, Listings.getInstance(MyApp.getContext()).resaleSearches.size());

        f.findViewById(R.id.searchButton).performClick();
        Host.settle();
        assertTrue(f.isFinishing());
        System.out.println(rows());
        assertEquals(List.of("My Searches", "3 Results", "Harbor Point Villas 3"), rows());
        assertEquals("3", badge());

        f = openFilter(0, FilterResaleActivity.class);
        shadowOf(f).clickMenuItem(R.id.action_clear_filter);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FilterGrid resorts = f.findViewById(R.id.resortGrid);
        points = f.findViewById(R.id.pointsSlider);
        assertTrue(resorts.getSelectedItems().isEmpty());
        assertEquals(100, points.slider.getThumb(0).getValue());
        assertEquals("No Min", points.minTextView.getText().toString());
        assertFalse(((FilterToggle) f.findViewById(R.id.toggleSwitch)).toggleSwitch.isChecked());
        f.findViewById(R.id.searchButton).performClick();
        Host.settle();
        System.out.println(rows());
        assertEquals("", badge());
    }
}
