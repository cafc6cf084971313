/*
 * Supplies one section of a sectioned RecyclerView made of a titled header, which may show a
 * clear-filters button, and one resort cell for each ResaleListing in its list. Binding reads the
 * listing at the section-relative position, loads the resort image chosen by the resort
 * abbreviation, and fills the count badge with the resale highlight color. Cell taps and header
 * button taps are handed to the ClickListener given at construction.
 */
package com.mimerix.androidlistings.UI.ListingsSection.ListingsRoot;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mimerix.androidlistings.Objects.HeaderViewHolder;
import com.mimerix.androidlistings.Objects.ResaleListing;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.Utilities;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

public class ListingsRootResortResaleSection extends Section {

    /**
     * A cell tap passes the section title, the adapter position at tap time and the bound
     * listing's resort name; the header button calls onClearFilterClicked.
     */
    interface ClickListener {
        void onItemRootViewClicked(String title, int itemAdapterPosition, String resortName);
        void onClearFilterClicked();
    }

    private final String title;
    /**
     * Left package-private and non-final; its size is the section's item count, so it must not be
     * null.
     */
    List<ResaleListing> itemList;
    private final ClickListener clickListener;
    /**
     * Unboxed when the header binds, so passing null would throw there.
     */
    private final Boolean showClearFilters;

    public ListingsRootResortResaleSection(String title,
                                           List<ResaleListing> itemList,
                                           Boolean showClearFilters,
                                           ClickListener clickListener) {

        // The library inflates cell_resort for each item and section_header for the header, then
        // passes those views to the holder methods below.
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

        // For example address "2 Bay Rd" with city "Tampa" yields "2 Bay Rd Tampa" for the full
        // address view; the state alone goes to the short one.
        String address = itemList.get(position).address + " " + itemList.get(position).city;
        itemHolder.resortTitleTextView.setText(itemList.get(position).resort_name);
        itemHolder.resortCountTextView.setText(Integer.toString(itemList.get(position).count));
        String abbr = Utilities.abbreviationFromResortId(itemList.get(position).resort_id);

        // One image resource serves as both the request and the placeholder; with memory and disk
        // caching both skipped, every rebind reloads it.
        Glide
                .with(MyApp.getContext())
                .load(Utilities.getImageResourceByName(abbr))
                .placeholder(Utilities.getImageResourceByName(abbr))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(itemHolder.resortImageView);

        // Each optional view is null when cell_resort has no view with its id, so each one is
        // written only when it was found.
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

        // Requires a GradientDrawable background on the count view; the cast fails for any other
        // drawable type.
        GradientDrawable gradientDrawable = (GradientDrawable) itemHolder.resortCountTextView.getBackground();
        int color = MyApp.getContext().getResources().getColor(R.color.colorResaleHighlight);
        gradientDrawable.setColor(color);

        // position is fixed when the cell binds and picks the resort name, whereas
        // getAdapterPosition is taken at tap time across the full adapter, including headers.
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

        // Hidden with INVISIBLE, so the header keeps the button's space whether or not it is
        // shown.
        if(showClearFilters) {
            headerHolder.textBtn.setVisibility(View.VISIBLE);
        } else {
            headerHolder.textBtn.setVisibility(View.INVISIBLE);
        }

        // Set on every bind; an INVISIBLE button takes no touches, so the callback only reaches
        // the host when the button is shown.
        headerHolder.textBtn.setOnClickListener(view -> clickListener.onClearFilterClicked());
    }
}
