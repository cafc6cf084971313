/*
 * Binds the rental saved searches to the cells of a single adapter section with a blank header.
 * Each bind formats the filter's price, month and nights ranges, its properties and its rooms. It
 * also counts the listings that Listings returns for the filter and its updated time to fill a
 * status badge. Clicks, long presses and swipes go to the ClickListener. A click reports the
 * position minus the header; a long press reports the adapter position, and a swipe passes on the
 * row it is given, and the activity corrects these itself.
 */
package com.mimerix.androidlistings.UI.ListingsSection.SavedSearches;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.HeaderViewHolder;
import com.mimerix.androidlistings.Objects.RentalFilterObject;
import com.mimerix.androidlistings.Objects.RentalListing;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.Utilities;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.Date;
import java.util.List;

/**
 * A Section of the sectioned adapter library holding one cell per rental saved search.
 */
public class SavedSearchesRentalSection extends Section {

    /**
     * Indexed by content position, which leaves out the header row; updateListings replaces it as
     * a whole.
     */
    private List<RentalFilterObject> itemList;

    private final ClickListener clickListener;

    //Creates one section
    public SavedSearchesRentalSection(List<RentalFilterObject> itemList, ClickListener clickListener) {

        // Sets the per-item cell layout and a blank header layout, so the library puts a header
        // row ahead of the items.
        super(SectionParameters.builder()
                .itemResourceId(R.layout.cell_saved_search_rental)
                .headerResourceId(R.layout.section_header_blank)
                .build());

        this.itemList = itemList;
        this.clickListener = clickListener;
    }

    /**
     * Swaps only the list reference; the caller must notify the adapter afterwards, as
     * deleteSearchAtRow does.
     */
    public void updateListings(List<RentalFilterObject> items) {this.itemList = items;}

    @Override
    public int getContentItemsTotal() {return itemList.size();}

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new SavedSearchesViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SavedSearchesViewHolder itemHolder = (SavedSearchesViewHolder) holder;

        Listings listings = Listings.getInstance(MyApp.getContext());
        Date date = new Date(itemList.get(position).updated);
        // Queries with the search's updated time; the size of the result drives the badge below.
        List<RentalListing> newListings = listings.rentalListingsByFilter(itemList.get(position), date);

        //fill data
        itemHolder.priceTextView.setText(Utilities.getMinMaxString(itemList.get(position).minPriceEnabled,
                itemList.get(position).minPrice, "",
                itemList.get(position).maxPriceEnabled,
                itemList.get(position).maxPrice, "",
                true,
                false));

        itemHolder.checkInTextView.setText(Utilities.getMinMaxString(itemList.get(position).minMonthEnabled,
                itemList.get(position).minMonth, itemList.get(position).minMonthTimeStamp,
                itemList.get(position).maxMonthEnabled,
                itemList.get(position).maxMonth, itemList.get(position).maxMonthTimeStamp,
                false,
                true));

        itemHolder.nightsTextView.setText(Utilities.getMinMaxString(itemList.get(position).minNightsEnabled,
                itemList.get(position).minNights, "",
                itemList.get(position).maxNightsEnabled,
                itemList.get(position).maxNights, "",
                false,
                false));

        // The status view's background must be a GradientDrawable or this cast throws; recolouring
        // it tints the badge with the rental highlight.
        GradientDrawable drawable = (GradientDrawable) itemHolder.statusTextView.getBackground();
        drawable.setColor(MyApp.getContext().getResources().getColor(R.color.colorRentalHighlight));

        // With three results the badge reads "3 New"; with none it turns INVISIBLE, which unlike
        // GONE keeps its space in the layout.
        if (newListings.size() > 0) {
            String statusText = newListings.size() + " New";
            itemHolder.statusTextView.setText(statusText);
            itemHolder.statusTextView.setVisibility(View.VISIBLE);
        } else {
            itemHolder.statusTextView.setVisibility(View.INVISIBLE);
        }


        // An empty properties or rooms list means no restriction and is shown as "Any".
        if (itemList.get(position).properties.size() > 0) {
            itemHolder.propertiesTextView.setText(Utilities.getResortAbbreviationsFromIds(itemList.get(position).properties));
        } else {
            itemHolder.propertiesTextView.setText("Any");
        }

        if (itemList.get(position).rooms.size() > 0) {
            // Joins each room's string form with ", ", so two rooms A and B show as "A, B".
            itemHolder.unitTextView.setText(TextUtils.join(", ", itemList.get(position).rooms));
        } else {
            itemHolder.unitTextView.setText("Any");
        }

        // getAdapterPosition is read when the click happens rather than at bind time, so it
        // follows removals above the cell. Subtracting one drops the header row, so the activity
        // can use the value as a list index.
        itemHolder.itemView.setOnClickListener(v -> clickListener.onItemRootViewClicked(itemHolder.getAdapterPosition()- 1));
        itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Passes the raw adapter position; the activity subtracts the header itself when
                // deleting.
                clickListener.onItemRootViewLongPress(itemHolder.getAdapterPosition());
                return true;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
    }

    /**
     * Ignores holder and sends the row it is given straight to onItemSwiped, which deletes at that
     * adapter position.
     */
    public void itemSwipe (RecyclerView.ViewHolder holder, int row) {clickListener.onItemSwiped(row);}

    /**
     * onItemRootViewClicked receives a list index, while the other two receive adapter positions
     * that still count the header.
     */
    public interface ClickListener {
        void onItemRootViewClicked(int row);
        void onItemRootViewLongPress(int row);
        void onItemSwiped(int row);
    }
}
