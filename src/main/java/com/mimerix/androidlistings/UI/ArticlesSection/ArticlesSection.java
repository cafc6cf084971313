/*
 * Supplies one block of rows for the sectioned adapter: an empty header from a blank layout, then
 * one article cell per list entry. Binding fills in the title, formatted date, a thumbnail and,
 * where the cell has a view for it, a cleaned-up excerpt. Row taps go to the ClickListener given
 * at construction. Thumbnails come from a bitmap cache when present; otherwise they are loaded in
 * the background and faded in.
 */
package com.mimerix.androidlistings.UI.ArticlesSection;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.Article;
import com.mimerix.androidlistings.Objects.HeaderViewHolder;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Articles;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

public class ArticlesSection extends Section {

    interface ClickListener {
        void onItemRootViewClicked(final Article article);
    }

    /**
     * Kept as passed in and read directly by getContentItemsTotal and binding, so it must not be
     * null.
     */
    List<Article> itemList;
    private final ClickListener clickListener;

    public ArticlesSection(List<Article> articles, ClickListener clickListener) {
        super(SectionParameters.builder()
                .headerResourceId(R.layout.section_header_blank)
                .itemResourceId(R.layout.cell_article)
                .build());

        this.itemList = articles;
        this.clickListener = clickListener;
    }

    @Override
    public int getContentItemsTotal() {
        return itemList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ArticlesViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ArticlesViewHolder itemHolder = (ArticlesViewHolder) holder;

        String date = Utilities.dateStringFromArticleTimeStamp(itemList.get(position).post_date);

        String imageUrl = Articles.getInstance(MyApp.getContext()).articleImageUrl(itemList.get(position).thumbnail_image);

        itemHolder.articleTitleTextView.setText(itemList.get(position).title);
        itemHolder.articleTimestampTextView.setText(date);

        // Now set the image...
        ImageLoader imageLoader = ImageLoader.getInstance();
        Bitmap cachedImage = Utilities.getCachedBitmap(imageUrl);
        // The view remembers the url it shows now, so a load started for an earlier row of a
        // recycled holder is dropped when it completes.
        itemHolder.articleImageView.setTag(imageUrl);

        // Three cases: an empty url is handed straight to the loader for this view, a cached
        // bitmap is shown at once, and anything else is cleared, fetched in the background and
        // faded in.
        if(imageUrl.equals("")) {
            imageLoader.displayImage(imageUrl, itemHolder.articleImageView);
        } else if( cachedImage == null) {
            // Clearing first stops a recycled row from showing the previous article's thumbnail
            // while the new one loads.
            itemHolder.articleImageView.setImageBitmap(null);

            // Animates the image alpha from 0, fully transparent, to 255, fully opaque, over 300
            // ms, slowing toward the end.
            final ValueAnimator fadeIn = ValueAnimator.ofInt(0, 255);
            fadeIn.setDuration(300L);
            fadeIn.setInterpolator( new DecelerateInterpolator() );
            fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    itemHolder.articleImageView.setImageAlpha((Integer) animation.getAnimatedValue());
                }
            });

            imageLoader.loadImage(imageUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The tag check drops a result for a url this holder no longer shows; on a
                    // match the bitmap is set and then faded in.
                    if (imageUri.equals(itemHolder.articleImageView.getTag())) {
                        itemHolder.articleImageView.setImageBitmap(loadedImage);
                        fadeIn.start();
                    }
                }
            });
        } else {
            itemHolder.articleImageView.setImageBitmap(cachedImage);
        }

        // Null when the cell layout has no excerpt view; such rows show only the title, date and
        // image.
        if(itemHolder.articleTextView != null) {
            itemHolder.articleTextView.setText(createExcerpt(itemList.get(position).excerpt));
        }

        // Hook into our interface listener
        itemHolder.itemView.setOnClickListener(view -> clickListener.onItemRootViewClicked(itemList.get(position)));
    }

    /**
     * Only these entities are decoded; any others stay as literal text. "&amp;" is decoded after
     * the numeric ones, so "&amp;#8217;" ends up as the text "&#8217;" rather than an apostrophe.
     */
    private String createExcerpt(String excerpt) {
        excerpt = excerpt.replace("&#8217;", "'");
        excerpt = excerpt.replace("&#8230;", "...");
        excerpt = excerpt.replace("&#8220;", "\"");
        excerpt = excerpt.replace("&#8221;", "\"");
        excerpt = excerpt.replace("&amp;", "&");
        // Only the bracketed form is replaced; a bare "&hellip;" stays as text.
        excerpt = excerpt.replace("[&hellip;]", "...");
        return excerpt;
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    /**
     * The header comes from a blank layout, so there is nothing to bind.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
