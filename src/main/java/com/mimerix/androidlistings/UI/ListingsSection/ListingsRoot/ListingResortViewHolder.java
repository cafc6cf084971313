/*
 * Holds the views of one resort cell, looked up once when the holder is created so the resort and
 * rental request sections can bind them without repeated lookups. findViewById returns null for
 * any id the inflated layout lacks, which is why binding code checks the address, full address,
 * expiration and maintenance views before using them.
 */
package com.mimerix.androidlistings.UI.ListingsSection.ListingsRoot;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class ListingResortViewHolder extends RecyclerView.ViewHolder {
    public final TextView resortTitleTextView;
    public final TextView addressTextView;
    public final TextView fullAddressTextView;
    public final TextView resortCountTextView;
    public final TextView expirationTextView;
    public final TextView maintenanceTextView;
    public final RoundedImageView resortImageView;

    /**
     * Each cast requires the view found under that id to be the stated type; a missing id leaves
     * the field null rather than failing.
     */
    public ListingResortViewHolder(View view) {
        super(view);
        resortTitleTextView = (TextView) view.findViewById(R.id.resortTitleView);
        addressTextView = (TextView) view.findViewById(R.id.addressView);
        fullAddressTextView = (TextView) view.findViewById(R.id.fullAddressView);
        resortCountTextView = (TextView) view.findViewById(R.id.resortCountView);
        resortImageView = (RoundedImageView) view.findViewById(R.id.resortImageView);
        maintenanceTextView = (TextView) view.findViewById(R.id.maintenanceTextView);
        expirationTextView = (TextView) view.findViewById(R.id.expirationTextView);
    }
}
