/*
 * Shows a titled header above exactly one search cell whose text, icon and tint all come from the
 * constructor. The one-element itemList serves only to make the item count one; binding ignores
 * both the list and the position. Tapping the cell calls the listener's onHeaderViewClicked.
 */
package com.mimerix.androidlistings.UI.ListingsSection.ListingsRoot;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.HeaderViewHolder;
import com.mimerix.androidlistings.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.Arrays;
import java.util.List;

public class ListingsRootSearchSection extends Section {

    interface ClickListener {
        void onHeaderViewClicked();
    }

    private final String title;
    /**
     * Text for the cell's title view; title, by contrast, is shown in the section header.
     */
    private final String header;
    private final String subtitle;
    private final Drawable icon;
    /**
     * A color int, not a resource id, applied to the icon as a color filter.
     */
    private final int colorInt;

    /**
     * Its size sets the item count to one; binding never reads its element.
     */
    List<String> itemList = Arrays.asList("Item1");

    private final ClickListener clickListener;

    public ListingsRootSearchSection(String title,
                                     String header,
                                     String subtitle,
                                     Drawable icon,
                                     int colorInt,
                                     ClickListener clickListener) {

        // Cells use cell_my_searches and the header uses section_header.
        super(SectionParameters.builder()
                .itemResourceId(R.layout.cell_my_searches)
                .headerResourceId(R.layout.section_header)
                .build());
        this.title = title;
        this.header = header;
        this.subtitle = subtitle;
        this.icon = icon;
        this.colorInt = colorInt;
        this.clickListener = clickListener;
    }

    @Override
    public int getContentItemsTotal() {
        return itemList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ListingSearchViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ListingSearchViewHolder searchHolder = (ListingSearchViewHolder) holder;
        searchHolder.titleTextView.setText(header);
        searchHolder.subtitleTextView.setText(subtitle);
        searchHolder.iconView.setImageDrawable(icon);
        // setColorFilter with a color int uses SRC_ATOP, tinting the icon's opaque pixels with
        // colorInt.
        searchHolder.iconView.setColorFilter(colorInt);
        // The callback takes no arguments, because the section has only one cell to report.
        searchHolder.itemView.setOnClickListener(view -> clickListener.onHeaderViewClicked());
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.headerTitle.setText(title);
    }
}
