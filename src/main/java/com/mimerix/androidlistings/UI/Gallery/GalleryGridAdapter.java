package com.mimerix.androidlistings.UI.Gallery;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.GalleryItem;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Galleries;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

// Adapter showing gallery thumbnails in a grid
public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryGridAdapter.ViewHolder> {

    /**
     * Receives the adapter position of each tapped thumbnail.
     */
    private final ClickListener clickListener;
    private Context context;

    // Mode 0 is resale, anything else is rental
    private int mode;

    // This is the dataset
    private GalleryItem[] galleryItems;

    // Adapter's constructor, initialize given list of gallery items
    // Context is passed for binding resources
    public GalleryGridAdapter(GalleryItem[] newGalleryItems, int newMode, Context newContext, ClickListener clickListener ) {
        galleryItems = newGalleryItems;
        context = newContext;
        mode = newMode;
        this.clickListener = clickListener;
    }

    // ViewHolder class holds the information for one list item
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public ImageView imageView;

        /**
         * Each holder listens for its own taps. getAdapterPosition() gives -1
         * (RecyclerView.NO_POSITION) while the holder's position is pending in a layout update,
         * and that value reaches the listener unchanged.
         */
        public ViewHolder(View view) {
            super(view);
            // Define click listener for the ViewHolder's View. This
            // click listener handles touch events on a single list item.
            view.setOnClickListener(this);

            imageView = (ImageView) view.findViewById(R.id.galleryImageView);
        }

        // onClick() is defined in the OnClickListener interface.
        @Override
        public void onClick(View v) {
            // Inform the listener about the clicked position
            clickListener.onGalleryItemClicked(this.getAdapterPosition());
        }
    }

    // This is a handler interface for the user click listener
    public interface ClickListener{
        // handles the onClick() logic from the OnClickListener interface
        // in the ViewHolder class
        void onGalleryItemClicked(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Create a new View
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_grid_item, parent, false);

        // Pass view to a view holder and return
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Galleries is fetched with the application context, not the adapter's context.
        final Galleries galleries = Galleries.getInstance(MyApp.getContext());
        GalleryItem item = galleryItems[position];

        // Build the thumbnail url
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The cache key is the full thumbnail URL, so the slider's large images are cached
        // separately.
        String imageUrl = galleries.galleryImageUrl(item.thumbnail_image);

        // Check cache
        final Bitmap image = Utilities.getCachedBitmap(imageUrl);

        // The view remembers the url it shows now, so a load started for an earlier item of a
        // recycled holder is dropped when it completes.
        holder.imageView.setTag(imageUrl);

        // If it isn't cached, load it and fade it in
        if (image == null ) {
            // Holders are recycled, so the previous bitmap is cleared before the async load to
            // avoid briefly showing another item's image.
            holder.imageView.setImageBitmap(null);

            // create a desired animation.
            final ValueAnimator animator = ValueAnimator.ofInt(0, 255);

            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    holder.imageView.setImageAlpha((Integer) animation.getAnimatedValue());
                }
            });

            // Only a successful load is handled. On failure or cancellation the cell stays empty.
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
        // galleryItems must be non-null. GalleryGrid only builds this adapter after a null check.
        return galleryItems.length;
    }
}
