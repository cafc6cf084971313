/*
 * Caches the views of one resale listing row so ListingsResaleSection can fill them on each bind.
 * Each field is looked up once from the inflated row view and then reused for whichever listing
 * the recycled holder shows next.
 */
package com.mimerix.androidlistings.UI.ListingsSection.Listings;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.FavoriteButton;
import com.mimerix.androidlistings.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class ListingResaleViewHolder extends RecyclerView.ViewHolder {

    // member variables
    public final TextView resortTitleTextView, priceTextView, pointsTextView, useYearTextView, statusTextView, pricePerPointTextView, pointsAvailableTextView;
    public final FavoriteButton favoriteButton;
    public final RoundedImageView resortImageView;

    public ListingResaleViewHolder(View view) {
        super(view);
        resortTitleTextView = view.findViewById(R.id.resortTitleView);
        priceTextView = view.findViewById(R.id.priceTextView);
        pointsTextView = view.findViewById(R.id.pointsTextView);
        useYearTextView = view.findViewById(R.id.useYearTextView);
        statusTextView = view.findViewById(R.id.statusTextView);
        pricePerPointTextView = view.findViewById(R.id.pricePerPointTextView);
        favoriteButton = view.findViewById(R.id.favoriteButton);
        // Can be null if the row layout lacks this id; ListingsResaleSection checks before setting
        // banked points, while the other fields are used without such a check.
        pointsAvailableTextView = view.findViewById(R.id.pointsAvailableTextView);
        resortImageView = view.findViewById(R.id.resortImageView);
    }
}
