/*
 * A placeholder section: a header with sectionTitle above one cell_loading row showing
 * loadingText. Both strings are fixed at construction and the item count is always one, so the
 * section shows the same row for as long as it is in the adapter.
 */
package com.mimerix.androidlistings.UI.ListingsSection.ListingsRoot;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.HeaderViewHolder;
import com.mimerix.androidlistings.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

public class LoadingSection extends Section {

    private final String sectionTitle;
    private final String loadingText;

    public LoadingSection(String sectionTitle, String loadingText) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.cell_loading)
                .headerResourceId(R.layout.section_header)
                .build());

        this.sectionTitle = sectionTitle;
        this.loadingText = loadingText;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new LoadingViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final LoadingViewHolder itemHolder = (LoadingViewHolder) holder;
        // Every bind shows the same text, since the section has only one row and ignores position.
        itemHolder.loadingTextView.setText(loadingText);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.headerTitle.setText(sectionTitle);
    }

    @Override
    public int getContentItemsTotal() {
        // Fixed at one so exactly one loading row appears, independent of any data.
        return 1;
    }
}
