/*
 * Shows saved resale search filters as one section of a sectioned RecyclerView adapter, one cell
 * per filter under a blank header. Each bind reads a filter from itemList and fills the cell's
 * price, points, properties, use-month and pending-listing rows. It also asks the Listings
 * singleton for listings matching that filter since its last update, which drives a "N New" badge.
 * Clicks, long presses and swipes are only forwarded to the ClickListener given at construction,
 * with a row position, so the owner decides what each gesture does.
 */
package com.mimerix.androidlistings.UI.ListingsSection.SavedSearches;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.HeaderViewHolder;
import com.mimerix.androidlistings.Objects.ResaleFilterObject;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.Utilities;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.Date;
import java.util.List;

public class SavedSearchesResaleSection extends Section {

    /**
     * Replaced wholesale by updateListings; getContentItemsTotal and every bind read whatever list
     * is current.
     */
    private List<ResaleFilterObject> itemList;
    private final ClickListener clickListener;

    /**
     * Implemented by the owner of this section; each callback gets a row position and no filter
     * object, so the owner resolves the filter itself.
     */
    public interface ClickListener {
        void onItemRootViewClicked(int itemPosition);
        void onItemRootViewLongPress(int itemPosition);
        void onItemSwiped(int itemPosition);
    }

    public SavedSearchesResaleSection(List<ResaleFilterObject> itemList, ClickListener clickListener) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.cell_saved_search_resale)
                .headerResourceId(R.layout.section_header_blank)
                .build());

        this.itemList = itemList;
        this.clickListener = clickListener;
    }

    /**
     * Only swaps the reference; nothing here refreshes the RecyclerView, so rows already on screen
     * keep their old text until they are bound again.
     */
    public void updateListings(List<ResaleFilterObject> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getContentItemsTotal() {
        return itemList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new SavedSearchesViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SavedSearchesViewHolder itemHolder = (SavedSearchesViewHolder) holder;

        Listings listingsObj = Listings.getInstance(MyApp.getContext());
        // Date(long) reads the filter's updated value as milliseconds since the epoch, and that
        // moment is the cutoff passed to Listings.
        Date filterLastDate = new Date(itemList.get(position).updated);
        // Only the size of this list is used below: it becomes the badge count.
        List newListings = listingsObj.resaleListingsByFilter(itemList.get(position), filterLastDate);

        // Price and points rows go through the same helper with each filter's enabled flags and
        // bounds; the first trailing flag is true for price and false for points.
        itemHolder.priceTextView.setText(Utilities.getMinMaxString(itemList.get(position).minPricePerPointEnabled, itemList.get(position).minPricePerPoint, "", itemList.get(position).maxPricePerPointEnabled, itemList.get(position).maxPricePerPoint, "", true, false));
        itemHolder.pointsTextView.setText(Utilities.getMinMaxString(itemList.get(position).minPointsEnabled, itemList.get(position).minPoints, "", itemList.get(position).maxPointsEnabled, itemList.get(position).maxPoints, "", false, false));

        // The cast needs the status view's background to be a GradientDrawable, or binding throws
        // ClassCastException; it is recolored to the resale highlight on every bind.
        GradientDrawable bgShape = (GradientDrawable) itemHolder.statusTextView.getBackground();
        bgShape.setColor(MyApp.getContext().getResources().getColor(R.color.colorResaleHighlight));

        if (newListings.size() > 0) {
            // For example, three matching listings give the text "3 New".
            String statusText = newListings.size() + " New";
            itemHolder.statusTextView.setText(statusText);
            itemHolder.statusTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the cell layout doesn't shift
            // between rows with and without new listings.
            itemHolder.statusTextView.setVisibility(View.INVISIBLE);
        }

        // An empty property list means no restriction, shown as "Any"; otherwise the ids are
        // turned into abbreviations.
        if (itemList.get(position).properties.size() > 0) {
            itemHolder.propertiesTextView.setText(Utilities.getResortAbbreviationsFromIds(itemList.get(position).properties));
        } else {
            itemHolder.propertiesTextView.setText("Any");
        }

        if (itemList.get(position).useMonths.size() > 0) {
            // Months are joined with a comma and space, so two months show as "A, B"; an empty
            // list shows "Any".
            itemHolder.useYearTextView.setText(TextUtils.join(", ", itemList.get(position).useMonths));
        } else {
            itemHolder.useYearTextView.setText("Any");
        }

        if (itemList.get(position).hidePendingListings) {
            itemHolder.pendingTextView.setText("Hide");
        } else {
            itemHolder.pendingTextView.setText("Show");
        }

        // The position is read when the click happens, not at bind time, so it stays correct after
        // rows move; one is subtracted before it reaches the listener.
        itemHolder.itemView.setOnClickListener(v -> clickListener.onItemRootViewClicked(itemHolder.getAdapterPosition() - 1));
        itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clickListener.onItemRootViewLongPress(itemHolder.getAdapterPosition());
                // Returning true consumes the long press, so no ordinary click fires after it.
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
        // The blank header has nothing to fill in.
        final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
    }

    /**
     * The holder is ignored; only the row number reaches the listener.
     */
    public void itemSwipe(RecyclerView.ViewHolder holder, int row) {
        clickListener.onItemSwiped(row);
    }


}
