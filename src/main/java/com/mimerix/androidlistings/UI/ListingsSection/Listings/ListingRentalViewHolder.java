/*
 * Caches the views of one rental listing row so ListingsRentalSection can fill them on each bind
 * without repeating view lookups. The fields are looked up once when the row view is created and
 * reused each time RecyclerView recycles the holder for another listing.
 */
package com.mimerix.androidlistings.UI.ListingsSection.Listings;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.FavoriteButton;
import com.mimerix.androidlistings.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class ListingRentalViewHolder extends RecyclerView.ViewHolder {

    // member variables
    public final TextView resortTitleTextView, priceTextView, checkInTextView, nightsTextView, viewTextView, unitTextView;
    public final FavoriteButton favoriteButton;
    public final RoundedImageView resortImageView;

    public ListingRentalViewHolder(View view) {
        super(view);
        resortTitleTextView = view.findViewById(R.id.resortTitleView);
        priceTextView = view.findViewById(R.id.priceTextView);
        checkInTextView = view.findViewById(R.id.checkInTextView);
        nightsTextView = view.findViewById(R.id.nightsTextView);
        viewTextView = view.findViewById(R.id.viewTextView);
        // findViewById returns null when the inflated row has no view with this id, and the rental
        // section checks for that before setting unit text.
        unitTextView = view.findViewById(R.id.unitTextView);
        favoriteButton = view.findViewById(R.id.favoriteButton);
        resortImageView = view.findViewById(R.id.resortImageView);

    }
}
