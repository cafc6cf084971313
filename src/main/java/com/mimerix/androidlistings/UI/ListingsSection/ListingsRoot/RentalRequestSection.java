/*
 * A single-cell section that inflates cell_rental_request and reports taps through
 * onRentalRequestButtonClicked. It reuses ListingResortViewHolder, so only the views whose ids
 * that layout contains are non-null; binding uses just resortTitleTextView, filling its background
 * with the rental highlight color.
 */
package com.mimerix.androidlistings.UI.ListingsSection.ListingsRoot;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.HeaderViewHolder;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.MyApp;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

public class RentalRequestSection extends Section {

    interface ClickListener {
        void onRentalRequestButtonClicked();
    }

    private final ClickListener clickListener;

    public RentalRequestSection(ClickListener clickListener) {
        // Only an item layout is given here; no header resource is set.
        super(SectionParameters.builder()
                .itemResourceId(R.layout.cell_rental_request)
                .build());

        this.clickListener = clickListener;
    }

    @Override
    public int getContentItemsTotal() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ListingResortViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ListingResortViewHolder itemHolder = (ListingResortViewHolder) holder;

        // cell_rental_request must contain resortTitleView with a GradientDrawable background, or
        // this lookup and cast fail.
        GradientDrawable gradientDrawable = (GradientDrawable) itemHolder.resortTitleTextView.getBackground();
        int color = MyApp.getContext().getResources().getColor(R.color.colorRentalHighlight);
        gradientDrawable.setColor(color);

        // The whole cell acts as the button, whatever position it is bound at.
        itemHolder.itemView.setOnClickListener(view -> clickListener.onRentalRequestButtonClicked());
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
    }
}
