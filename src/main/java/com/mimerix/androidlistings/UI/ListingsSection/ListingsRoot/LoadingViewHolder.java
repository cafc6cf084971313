/*
 * Holds the text view of one loading cell, looked up once so LoadingSection can set its message on
 * each bind.
 */
package com.mimerix.androidlistings.UI.ListingsSection.ListingsRoot;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.R;

public class LoadingViewHolder extends RecyclerView.ViewHolder {

    public final TextView loadingTextView;

    public LoadingViewHolder(View view) {
        super(view);
        loadingTextView = (TextView) view.findViewById(R.id.loadingTextView);
    }
}
