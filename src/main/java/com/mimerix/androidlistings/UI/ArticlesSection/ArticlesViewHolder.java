/*
 * Holds a row's image, title, timestamp and excerpt views, looked up once when the holder is
 * created, so ArticlesSection can bind recycled rows without searching the view tree again; the
 * excerpt view is null when the inflated layout has no view with that id.
 */
package com.mimerix.androidlistings.UI.ArticlesSection;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.R;

public class ArticlesViewHolder extends RecyclerView.ViewHolder {

    public final ImageView articleImageView;
    public final TextView articleTitleTextView;
    public final TextView articleTimestampTextView;
    public final TextView articleTextView;

    public ArticlesViewHolder(View view) {
        super(view);

        articleImageView = (ImageView) view.findViewById(R.id.articleImageView);
        articleTitleTextView = (TextView) view.findViewById(R.id.articleTitleTextView);
        articleTimestampTextView = (TextView) view.findViewById(R.id.articleTimestampTextView);
        articleTextView = (TextView) view.findViewById(R.id.articleTextView);
    }
}
