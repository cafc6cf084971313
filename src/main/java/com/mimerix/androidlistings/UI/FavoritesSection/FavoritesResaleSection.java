/*
 * Provides one section of resale favorites to a SectionedRecyclerViewAdapter: a blank header, then
 * one row per listing in the current list. Each row is bound from the list and from the Listings
 * singleton's resale favorite state, including points, status, use month and price per point.
 * Taps, long presses and swipes are turned from adapter positions back into listing IDs before
 * going to the ClickListener. The header sits at adapter position 0, so the item index is the
 * adapter position minus one, which holds only while this is the adapter's sole section.
 */
package com.mimerix.androidlistings.UI.FavoritesSection;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.FavoriteButton;
import com.mimerix.androidlistings.Objects.HeaderViewHolder;
import com.mimerix.androidlistings.Objects.ResaleListing;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.UI.ListingsSection.Listings.ListingResaleViewHolder;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.Utilities;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

public class FavoritesResaleSection extends Section {

    /**
     * Clicks, long presses and swipes report the adapter position including the header, together
     * with the listing ID taken from the list.
     */
    public interface ClickListener {
        void onFavoriteClicked(FavoriteButton favoriteButton, String listingID);

        void onItemRootViewClicked(int selectedRow, String listingID);

        void onItemSwiped(String listingID, int position);

        void onItemRootViewLongPress(String listingID, int position);
    }

    private final ClickListener clickListener;

    /**
     * Replaced as a whole by updateListings; the row count comes directly from its size, so it
     * must not be null.
     */
    private List<ResaleListing> itemList;
    /**
     * Unboxed on every bind, so it must be non-null.
     */
    private Boolean showFavoriteButton;

    public FavoritesResaleSection(List<ResaleListing> list, Boolean favorites, ClickListener clickListener) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.cell_favorite_resale)
                .headerResourceId(R.layout.section_header_blank)
                .build());

        this.itemList = list;
        showFavoriteButton = favorites;
        this.clickListener = clickListener;
    }

    /**
     * Swaps the list without notifying the adapter, so the caller must send the matching notify
     * call afterwards, as deleteFavorite does with notifyItemRemoved.
     */
    public void updateListings(List<ResaleListing> list) {
        this.itemList = list;
    }

    @Override
    public int getContentItemsTotal() {
        return itemList.size();
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ListingResaleViewHolder(view);
    }

    /**
     * position is the item index within the section, not counting the header. The listeners do not
     * capture it, because rows shift after deletions; they read the holder's current adapter
     * position when the event fires.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ListingResaleViewHolder itemHolder = (ListingResaleViewHolder) holder;

        Listings listings = Listings.getInstance(MyApp.getContext());
        String abbreviation = Utilities.abbreviationFromResortId(itemList.get(position).resort_id);

        itemHolder.resortTitleTextView.setText(itemList.get(position).resort_name);
        itemHolder.priceTextView.setText(itemList.get(position).price);
        // Formatting with %s turns any points value into text; a null value is shown as "null"
        // instead of throwing.
        itemHolder.pointsTextView.setText(String.format("%s", itemList.get(position).points));
        itemHolder.statusTextView.setText(itemList.get(position).status);
        itemHolder.useYearTextView.setText(itemList.get(position).use_month);
        itemHolder.pricePerPointTextView.setText(itemList.get(position).price_per_point);
        itemHolder.resortImageView.setImageResource(Utilities.getImageResourceByName(abbreviation));
        itemHolder.favoriteButton.setSelected(listings.isResaleFavorite(itemList.get(position).listing_id), false);

        // The banked-points view may be missing from the inflated row, so it is filled only when
        // the holder found it.
        if (itemHolder.pointsAvailableTextView != null) {
            itemHolder.pointsAvailableTextView.setText(itemList.get(position).banked_points);
        }

        if (showFavoriteButton) {
            itemHolder.favoriteButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the row layout, unlike GONE, so rows line up
            // whether or not the button is shown.
            itemHolder.favoriteButton.setVisibility(View.INVISIBLE);
        }

        // The status label's background must be a GradientDrawable; setting its color tints that
        // shape with the resale highlight.
        GradientDrawable drawable = (GradientDrawable) itemHolder.statusTextView.getBackground();
        drawable.setColor(MyApp.getContext().getResources().getColor(R.color.colorResaleHighlight));

        // The adapter position is one past the item index because of the section header
        itemHolder.itemView.setOnClickListener(v -> clickListener.onItemRootViewClicked(itemHolder.getAdapterPosition(), itemList.get(itemHolder.getAdapterPosition() - 1).listing_id));
        itemHolder.favoriteButton.setOnClickListener(v -> clickListener.onFavoriteClicked(itemHolder.favoriteButton, itemList.get(itemHolder.getAdapterPosition() - 1).listing_id));
        // Returning true consumes the long press, so the ordinary click listener does not also
        // fire for the same touch.
        itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clickListener.onItemRootViewLongPress(itemList.get(itemHolder.getAdapterPosition() - 1).listing_id, itemHolder.getAdapterPosition());
                return true;
            }
        });

    }

    /**
     * position is an adapter position. For example, swiping the third listing gives 3, which maps
     * to itemList index 2. The value is passed on unchanged so the fragment can notify removal at
     * that adapter position.
     */
    public void itemSwipe(RecyclerView.ViewHolder holder, final int position) {
       final ListingResaleViewHolder itemHolder = (ListingResaleViewHolder) holder;
       clickListener.onItemSwiped(itemList.get(position - 1).listing_id, position);
    }
}
