/*
 * Holds the rounded resort image of a section header, looked up once here so the rental and resale
 * sections can set its picture and click handler when binding.
 */
package com.mimerix.androidlistings.UI.ListingsSection.Listings;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class HeaderImageViewHolder extends RecyclerView.ViewHolder {

    // member variables
    public final RoundedImageView resortImageView;

    public HeaderImageViewHolder(View view) {
        super(view);
        resortImageView = view.findViewById(R.id.resortImageView);
    }
}
