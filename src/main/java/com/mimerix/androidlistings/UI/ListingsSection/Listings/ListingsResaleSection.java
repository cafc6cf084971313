/*
 * Adapts a list of resale listings into one section of a SectionedRecyclerViewAdapter, with a
 * resort header image above one row per listing. The library inflates the layouts named in the
 * constructor, asks the factory methods for holders and then calls the bind methods. Each row is
 * filled from its listing, its favorite button reflects the resale favorites held by the Listings
 * singleton, and row, favorite and header-image clicks are passed to the ClickListener that the
 * activity supplies.
 */
package com.mimerix.androidlistings.UI.ListingsSection.Listings;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.FavoriteButton;
import com.mimerix.androidlistings.Objects.ResaleListing;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.Utilities;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

public class ListingsResaleSection extends Section {


    private final ClickListener clickListener;
    private final String title;
    /**
     * Expected to contain listings of one resort, since the header image and the gallery click use
     * only the first entry.
     */
    private List<ResaleListing> itemList;

    public ListingsResaleSection(String title, List<ResaleListing> itemList, ClickListener clickListener) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.cell_listing_resale)
                .headerResourceId(R.layout.section_header_image)
                .build());

        this.title = title;
        this.itemList = itemList;
        this.clickListener = clickListener;

    }

    @Override
    public int getContentItemsTotal() {
        // Only the listing rows are counted here; the header row is added by the library.
        return itemList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // return a custom instance of ViewHolder for the items of this section
        return new ListingResaleViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ListingResaleViewHolder itemHolder = (ListingResaleViewHolder) holder;
        Listings listObj = Listings.getInstance(MyApp.getContext());

        // bind your view here
        itemHolder.priceTextView.setText(itemList.get(position).price);
        // Formatting with %s hands setText text instead of a number, which TextView would read as
        // a string resource id if points is numeric.
        itemHolder.pointsTextView.setText(String.format("%s", itemList.get(position).points));
        itemHolder.statusTextView.setText(itemList.get(position).status);
        itemHolder.useYearTextView.setText(itemList.get(position).use_month);
        itemHolder.pricePerPointTextView.setText(itemList.get(position).price_per_point);
        // Reads the resale favorites on every bind, so a redrawn row matches the store; false is
        // passed where the click path passes true.
        itemHolder.favoriteButton.setSelected(listObj.isResaleFavorite(itemList.get(position).listing_id), false);

        // The banked points are set only when the layout in use has this view.
        if (itemHolder.pointsAvailableTextView != null) itemHolder.pointsAvailableTextView.setText(itemList.get(position).banked_points);

        // Requires the status view's background to be a GradientDrawable, otherwise the cast
        // throws.
        GradientDrawable bgShape = (GradientDrawable) itemHolder.statusTextView.getBackground();
        bgShape.setColor(MyApp.getContext().getResources().getColor(R.color.colorResaleHighlight));

        // Setup interface callBack clickTrigger for the row
        itemHolder.itemView.setOnClickListener(v -> clickListener.onItemRootViewClicked(title, itemHolder.getAdapterPosition(), itemList.get(position).listing_id));

        // Setup interface callBack clickTrigger for the favorite button
        itemHolder.favoriteButton.setOnClickListener(v -> clickListener.onFavoriteClicked(itemHolder.favoriteButton, itemList.get(position).listing_id));

    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        // return a custom instance of ViewHolder for the header of this section
        return new HeaderImageViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // bind your view here
        HeaderImageViewHolder headerHolder = (HeaderImageViewHolder) holder;
        // The list must not be empty here, because the header reads the first listing; its resort
        // id yields the abbreviation used to look up the image resource.
        String abbreviation = Utilities.abbreviationFromResortId(itemList.get( 0).resort_id);
        headerHolder.resortImageView.setImageResource(Utilities.getImageResourceByName(abbreviation));

        // Setup interface callBack clickTrigger for the header image
        headerHolder.resortImageView.setOnClickListener(v -> clickListener.onResortImageClicked(itemList.get(0).resort_id));


    }

    /**
     * ListingsActivity implements this interface and passes itself to the constructor.
     */
    public interface ClickListener {
        void onItemRootViewClicked(String sectionTitle, int itemAdapterPosition, String listingId);
        void onFavoriteClicked(FavoriteButton favoriteButton, String listingId);
        void onResortImageClicked(String resort_id);
    }
}
