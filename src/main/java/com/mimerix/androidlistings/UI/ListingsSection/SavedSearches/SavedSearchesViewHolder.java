/*
 * Holds the TextViews of one saved-search cell, looked up once by id when the holder is created so
 * each bind can set text without searching the view tree again. The fields are public and final,
 * written only in the constructor and read by the section that binds the cell.
 */
package com.mimerix.androidlistings.UI.ListingsSection.SavedSearches;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.R;

public class SavedSearchesViewHolder extends RecyclerView.ViewHolder {

    public final TextView propertiesTextView;
    public final TextView priceTextView;
    public final TextView pointsTextView;
    public final TextView checkInTextView;
    public final TextView nightsTextView;
    public final TextView unitTextView;
    public final TextView useYearTextView;
    public final TextView pendingTextView;
    public final TextView statusTextView;

    /**
     * Each lookup returns null if the inflated layout lacks that id, and a later setText on that
     * field would then throw.
     */
    public SavedSearchesViewHolder(final View view) {
        super(view);

        this.propertiesTextView = (TextView) view.findViewById(R.id.propertiesTextView);
        this.priceTextView = (TextView) view.findViewById(R.id.priceTextView);
        this.pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
        this.checkInTextView = (TextView) view.findViewById(R.id.checkInTextView);
        this.nightsTextView = (TextView) view.findViewById(R.id.nightsTextView);
        this.unitTextView = (TextView) view.findViewById(R.id.unitTextView);
        this.useYearTextView = (TextView) view.findViewById(R.id.useYearTextView);
        this.pendingTextView = (TextView) view.findViewById(R.id.pendingTextView);
        this.statusTextView = (TextView) view.findViewById(R.id.statusTextView);
    }
}
