/*
 * Holds the title, subtitle and icon views of one search cell, looked up once so
 * ListingsRootSearchSection can fill them on each bind.
 */
package com.mimerix.androidlistings.UI.ListingsSection.ListingsRoot;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.R;

public class ListingSearchViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleTextView;
    public final TextView subtitleTextView;
    public final ImageView iconView;

    public ListingSearchViewHolder(View view) {
        super(view);
        titleTextView = (TextView) view.findViewById(R.id.titleView);
        subtitleTextView = (TextView) view.findViewById(R.id.subtitleView);
        iconView = (ImageView) view.findViewById(R.id.iconView);
    }
}
