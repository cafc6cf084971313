/*
 * Tests the Favorites tab with resale and rental favorites added through the Listings singleton:
 * tapping a row opens ListingDetailActivity with the listing id and a mode, and a swipe or a
 * confirmed long-press deletes from both the list and the database. Cancelling the alert keeps the
 * row, and removing a favorite in the details and returning the result empties the list. Each
 * check reads titles from the laid-out RecyclerView and ids from users/<uid>, after Host.settle.
 */
package com.mimerix.androidlistings.UI.FavoritesSection;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.mimerix.androidlistings.Host;
import com.mimerix.androidlistings.MainActivity;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.UI.ListingsSection.ListingsDetails.ListingDetailActivity;
import com.mimerix.androidlistings.Utilities.Listings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
    private MainActivity main;
    private Listings listings;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        main = Host.start();
        // The same instance that the activity uses, so the favorites added below are what the tab
        // shows.
        listings = Listings.getInstance(main);
    }

    // Both lists, a tap opens the details, a swipe and a long-press delete (list and database).
    @Test
    public void favoritesTab() throws Exception {
        // Favorites are added before the tab is opened; open lays the list out afterwards.
        listings.addResaleFavorite("10001");
        listings.addResaleFavorite("10006");
        listings.addRentalFavorite("20004");
        listings.addRentalFavorite("20009");
        RecyclerView list = open(0);
        // titles starts at row 1 and skips row 0, so only listing rows are listed.
        assertEquals("[Harbor Point Villas, Pine Ridge Lodge]", titles(list).toString());

        Host.row(list, 2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ListingDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10006", next.getStringExtra("listing_id"));
        // Mode 0 comes from the resale tab; the rental tab gives 1 (see the second test).
        assertEquals(0, next.getIntExtra("mode", -1));

        // Row 2 holds the second resale favorite, so the swipe removes that listing.
        swipe(list, 2);
        assertEquals("[Harbor Point Villas]", titles(list).toString());
        // The swipe also removed that favorite's entry from the database.
        assertEquals("[10001]", stored("resaleFavorites").toString());

        list = open(1);
        assertEquals("[Pine Ridge Lodge, Lakeside Gardens]", titles(list).toString());
        // A long press asks for confirmation; the positive button deletes, so the database loses
        // 20004 as well.
        Host.row(list, 1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("[Lakeside Gardens]", titles(list).toString());
        assertEquals("[20009]", stored("rentalFavorites").toString());
    }

    // Cancel on the delete alert keeps the row; a favorite removed in the details is gone on return.
    @Test
    public void cancelAndReturnFromDetails() throws Exception {
        listings.addRentalFavorite("20011");
        RecyclerView list = open(1);
        Host.row(list, 1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling keeps both the row and the stored favorite.
        assertEquals("[Summit Peak Chalets]", titles(list).toString());

        Host.row(list, 1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("mode", -1));
        // The detail activity is built from the intent that the tap started; its favorite button
        // takes the listing out of the favorites.
        ListingDetailActivity details = Robolectric.buildActivity(ListingDetailActivity.class, next).setup().get();
        details.findViewById(R.id.favoriteButton).performClick();
        details.finish();
        // Robolectric does not deliver the result on finish, so receiveResult hands main the
        // details' result code and intent, as a return would.
        shadowOf(main).receiveResult(next, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        Host.settle();
        // Back on the list, the removed favorite is gone from both the rows and the database.
        assertEquals("[]", titles(list).toString());
        assertEquals("[]", stored("rentalFavorites").toString());
    }

    private RecyclerView open(int tab) {
        main.findViewById(R.id.navigation_dashboard).performClick();
        Host.settle();
        // The favorites fragment is looked up by its tag, Favorites, and its own tab bar selects
        // the resale (0) or rental (1) list.
        View root = main.getSupportFragmentManager().findFragmentByTag("Favorites").getView();
        ((TabLayout) root.findViewById(R.id.tabBar)).getTabAt(tab).select();
        Host.settle();
        return root.findViewById(R.id.recyclerView);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Row 0 is skipped, so a list with no favorites gives an empty result.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) Host.row(list, i).findViewById(R.id.resortTitleView)).getText().toString());
        }
        return titles;
    }

    private static void swipe(RecyclerView list, int position) throws Exception {
        View item = Host.row(list, position);
        // The list's first item decoration is its ItemTouchHelper; its private mCallback gets
        // onSwiped with LEFT, standing for a swipe gesture.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0))).onSwiped(list.getChildViewHolder(item), ItemTouchHelper.LEFT);
        Host.settle();
    }

    /** The listing ids stored under the user's KEY in the database stand-in. */
    private static List<Object> stored(String key) {
        List<Object> ids = new ArrayList<>();
        // Each pushed favorite entry keeps its listing id under the child id.
        for (DataSnapshot c : Host.stored(key).getChildren()) ids.add(c.child("id").getValue());
        return ids;
    }
}
