/*
 * RecyclerView view holder that looks up a title and a text button once, when it is built, so
 * binding code reuses them without searching the view again.
 */
package com.mimerix.androidlistings.Objects;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.R;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {

    public final TextView headerTitle;
    public final TextView textBtn;
    public HeaderViewHolder(View view) {
        super(view);
        this.headerTitle =  view.findViewById(R.id.headerTitle);
        this.textBtn =  view.findViewById(R.id.textBtn);
    }
}
