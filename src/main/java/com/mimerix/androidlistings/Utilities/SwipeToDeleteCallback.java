/*
 * Lets rows of a sectioned RecyclerView be swiped left to delete. During the gesture, onChildDraw
 * paints a delete icon beside the moving row. When the swipe completes, onSwiped hands the
 * ViewHolder and its adapter position to the section given at construction, whose itemSwipe
 * decides what happens next.
 */
package com.mimerix.androidlistings.Utilities;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.UI.FavoritesSection.FavoritesRentalSection;
import com.mimerix.androidlistings.UI.FavoritesSection.FavoritesResaleSection;
import com.mimerix.androidlistings.UI.ListingsSection.SavedSearches.SavedSearchesRentalSection;
import com.mimerix.androidlistings.UI.ListingsSection.SavedSearches.SavedSearchesResaleSection;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private Drawable icon;
    private SectionedRecyclerViewAdapter mAdapter;
    private Section section;
    private int mode;

    public SwipeToDeleteCallback(SectionedRecyclerViewAdapter paramAdapter, Section paramSection, int paramMode) {
        // Drag flags of 0 turn off reordering, and LEFT is the only swipe direction, so onSwiped
        // only fires for leftward swipes and dX is normally zero or negative.
        super(0, ItemTouchHelper.LEFT);
        mAdapter = paramAdapter;
        section = paramSection;
        mode = paramMode;

        // The icon is loaded once and reused for every frame; its bounds are rewritten on each
        // onChildDraw call.
        icon = ContextCompat.getDrawable(MyApp.getContext(), R.drawable.ic_delete);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;

        int iconMargin = 20;
        // Centres the icon vertically in the row: a row at top 200 with height 160 and a 48-pixel
        // icon gives iconTop 200 + 56 = 256 and iconBottom 304.
        int iconTop = itemView.getTop() + (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + icon.getIntrinsicHeight();

        if (dX > 0) {// Swiping to the right
            int iconLeft = itemView.getLeft() + iconMargin + icon.getIntrinsicWidth();
            int iconRight = itemView.getLeft() + iconMargin;
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
        } else if (dX < 0) { // Swiping to the left
            // The icon sits 20 pixels inside the row's right edge: with right 1080 and a
            // 48-pixel-wide icon, the bounds run from 1012 to 1060.
            int iconLeft = itemView.getRight() - iconMargin - icon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
        }
        icon.draw(c);
    }
    
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // This position is counted across the whole sectioned adapter, not within the section, and
        // is passed on unchanged.
        int swipedPosition = viewHolder.getAdapterPosition();
        // Matching uses the exact runtime class, so a subclass of these sections would not match,
        // and a section of any other class makes the swipe do nothing.
        if(section.getClass() == FavoritesResaleSection.class){
            FavoritesResaleSection favoriteSection = (FavoritesResaleSection)section;
            favoriteSection.itemSwipe(viewHolder, swipedPosition);

        }else if(section.getClass() == FavoritesRentalSection.class){
            FavoritesRentalSection favoriteSection = (FavoritesRentalSection)section;
            favoriteSection.itemSwipe(viewHolder, swipedPosition);

        }else if(section.getClass() == SavedSearchesResaleSection.class){
            SavedSearchesResaleSection savedSearchesSection = (SavedSearchesResaleSection)section;
            savedSearchesSection.itemSwipe(viewHolder, swipedPosition);

        }else if(section.getClass() == SavedSearchesRentalSection.class){
            SavedSearchesRentalSection savedSearchesSection = (SavedSearchesRentalSection)section;
            savedSearchesSection.itemSwipe(viewHolder, swipedPosition);
        }
    }
}
