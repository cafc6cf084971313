/*
 * Supplies one section of a sectioned RecyclerView: a header with the section title and an
 * optional clear-filters button, then one resort cell per RentalListing in the list. Each bind
 * fills a cell from the listing at that position within the section, loads the resort image found
 * through the resort's abbreviation, and tints the count badge with the rental highlight color.
 * Taps on a cell or on the header button go to the ClickListener passed to the constructor.
 */
package com.mimerix.androidlistings.UI.ListingsSection.ListingsRoot;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mimerix.androidlistings.Objects.HeaderViewHolder;
import com.mimerix.androidlistings.Objects.RentalListing;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.Utilities;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

public class ListingsRootResortRentalSection extends Section {

    /**
     * Item taps report the section title, the adapter position read at tap time and the resort
     * name of the bound listing.
     */
    interface ClickListener {
        void onItemRootViewClicked(String title, int itemAdapterPosition, String resortName);
        void onClearFilterClicked();
    }

    private final String title;
    /**
     * Package-private and not final; getContentItemsTotal reads its size on each call, so the list
     * must be non-null.
     */
    List<RentalListing> itemList;
    private final ClickListener clickListener;
    /**
     * Boxed Boolean that onBindHeaderViewHolder unboxes, so it must not be null.
     */
    private final Boolean showClearFilters;

    public ListingsRootResortRentalSection(String title,
                                           List<RentalListing> itemList,
                                           Boolean showClearFilters,
                                           ClickListener clickListener) {

        // Items use cell_resort and the header uses section_header; the library inflates these and
        // hands the views to the holder factories below.
        super(SectionParameters.builder()
                .itemResourceId(R.layout.cell_resort)
                .headerResourceId(R.layout.section_header)
                .build());

        this.title = title;
        this.itemList = itemList;
        this.showClearFilters = showClearFilters;
        this.clickListener = clickListener;
    }

    @Override
    public int getContentItemsTotal() {
        return itemList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ListingResortViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ListingResortViewHolder itemHolder = (ListingResortViewHolder) holder;

        // Street and city are joined with one space, so "1 Main St" and "Orlando" give "1 Main St
        // Orlando"; the short address view shows the state instead.
        String address = itemList.get(position).address + " " + itemList.get(position).city;
        itemHolder.resortTitleTextView.setText(itemList.get(position).resort_name);
        itemHolder.resortCountTextView.setText(Integer.toString(itemList.get(position).count));
        String abbr = Utilities.abbreviationFromResortId(itemList.get(position).resort_id);

        // The image found from the abbreviation is both the load target and the placeholder, and
        // memory and disk caching are turned off, so each bind loads the image again.
        Glide
                .with(MyApp.getContext())
                .load(Utilities.getImageResourceByName(abbr))
                .placeholder(Utilities.getImageResourceByName(abbr))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(itemHolder.resortImageView);

        // These four views are set only when present, because findViewById left them null if
        // cell_resort lacks their ids.
        if(itemHolder.addressTextView != null) {
            itemHolder.addressTextView.setText(itemList.get(position).state);
        }

        if(itemHolder.fullAddressTextView != null) {
            itemHolder.fullAddressTextView.setText(address);
        }

        if(itemHolder.expirationTextView != null) {
            itemHolder.expirationTextView.setText(Integer.toString(itemList.get(position).expires));
        }

        if(itemHolder.maintenanceTextView != null) {
            itemHolder.maintenanceTextView.setText(itemList.get(position).maintenance);
        }

        // The count view's background must be a GradientDrawable or this cast throws; its fill
        // color is set on every bind.
        GradientDrawable gradientDrawable = (GradientDrawable) itemHolder.resortCountTextView.getBackground();
        int color = MyApp.getContext().getResources().getColor(R.color.colorRentalHighlight);
        gradientDrawable.setColor(color);

        // The resort name comes from the position captured at bind time, while getAdapterPosition
        // is read when the tap happens and counts across the whole adapter, headers included.
        itemHolder.itemView.setOnClickListener(view -> clickListener.onItemRootViewClicked(title, itemHolder.getAdapterPosition(), itemList.get(position).resort_name));
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.headerTitle.setText(title);

        // INVISIBLE rather than GONE keeps the space the button takes in the header layout.
        if(showClearFilters) {
            headerHolder.textBtn.setVisibility(View.VISIBLE);
        } else {
            headerHolder.textBtn.setVisibility(View.INVISIBLE);
        }

        // Attached in every case; while the button is INVISIBLE it gets no touches, so the
        // callback fires only when showClearFilters is true.
        headerHolder.textBtn.setOnClickListener(view -> clickListener.onClearFilterClicked());
    }
}
