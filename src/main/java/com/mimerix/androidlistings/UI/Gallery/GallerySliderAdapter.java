package com.mimerix.androidlistings.UI.Gallery;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.GalleryItem;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Constant;
import com.mimerix.androidlistings.Utilities.Galleries;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

// Adapter showing large gallery images one page at a time
public class GallerySliderAdapter extends RecyclerView.Adapter<GallerySliderAdapter.ViewHolder> {

    /**
     * Uses the grid adapter's listener type, which is the one GallerySlider implements.
     */
    private final GalleryGridAdapter.ClickListener clickListener;
    private Context context;

    // This is the dataset
    private GalleryItem[] galleryItems;

    // Mode 0 is resale, anything else is rental
    private int mode;

    // Adapter's constructor, initialize given list of gallery items
    // Context is passed for binding resources
    public GallerySliderAdapter(GalleryItem[] newGalleryItems, int newMode, Context newContext, GalleryGridAdapter.ClickListener clickListener) {
        galleryItems = newGalleryItems;
        context = newContext;
        mode = newMode;

        this.clickListener = clickListener;
    }

    // ViewHolder class holds the information for one list item
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        ImageView imageView;
        ProgressBar progressBar;

        /**
         * Each page listens for its own taps. getAdapterPosition() gives -1
         * (RecyclerView.NO_POSITION) while the position is pending in a layout update.
         */
        public ViewHolder(View view) {
            super(view);
            // Define click listener for the ViewHolder's View. This
            // click listener handles touch events on a single list item.
            view.setOnClickListener(this);

            imageView = (ImageView) view.findViewById(R.id.galleryImageView);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }

        // onClick() is defined in the OnClickListener interface.
        @Override
        public void onClick(View v) {
            // Inform the listener about the clicked position
            clickListener.onGalleryItemClicked(this.getAdapterPosition());
        }
    }

    // Click handler interface
    public interface ClickListener {
        void onGalleryItemClicked(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Create a new View
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_slider_item, parent, false);

        // Pass view to a view holder and return
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Galleries galleries = Galleries.getInstance(MyApp.getContext());
        GalleryItem item = galleryItems[position];

        // Build the large image url
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Uses large_image rather than the thumbnail. The cache is keyed by the full URL, so the
        // two sizes are cached separately.
        String imageUrl = galleries.galleryImageUrl(item.large_image);

        // Check cache
        final Bitmap image = Utilities.getCachedBitmap(imageUrl);

        // Tint the progress bar for the mode
        if (mode == Constant.MODE_RESALE) {
            // Reapplied on every bind. MULTIPLY blends the highlight color with the spinner
            // drawable's own colors.
            int color = ContextCompat.getColor(MyApp.getContext(), R.color.colorResaleHighlight);
            holder.progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } else {
            int color = ContextCompat.getColor(MyApp.getContext(), R.color.colorRentalHighlight);
            holder.progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        // The view remembers the url it shows now, so a load started for an earlier item of a
        // recycled holder is dropped when it completes.
        holder.imageView.setTag(imageUrl);

        // If it isn't cached, load it and fade it in
        if (image == null ) {
            // Clears a recycled holder's previous image before the async load, so another page's
            // image is not shown.
            holder.imageView.setImageBitmap(null);

            // create a desired animation.
            final ValueAnimator animator = ValueAnimator.ofInt(0, 255);

            // Alpha goes from 0 to 255, the full range of setImageAlpha, over 300 ms. The
            // decelerate interpolator slows the fade near full opacity.
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    holder.imageView.setImageAlpha((Integer) animation.getAnimatedValue());
                }
            });

            // Only success is handled. On failure or cancellation the page stays blank.
            imageLoader.loadImage(imageUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (s.equals(holder.imageView.getTag())) {
                        holder.imageView.setImageBitmap(bitmap);

                        // start the animation
                        animator.start();
                    }
                }
            });
        } else {
            // Cached, show it right away
            holder.imageView.setImageBitmap(image);
        }
    }

    @Override
    public int getItemCount() {
        // galleryItems must be non-null. GallerySlider only creates this adapter after a null
        // check.
        return galleryItems.length;
    }
}
