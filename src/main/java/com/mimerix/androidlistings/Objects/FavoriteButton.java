/*
 * Image button that keeps its own on/off flag and swaps its drawable to match. It starts on the
 * unselected icon. The two-argument setSelected stores the flag, then either shows the static
 * selected or unselected icon or, when animate is true, loads the matching fill or unfill
 * animation and starts it at once. isSelected reports only that flag.
 */
package com.mimerix.androidlistings.Objects;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;

import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.MyApp;

public class FavoriteButton extends androidx.appcompat.widget.AppCompatImageButton {
    /**
     * Separate from the View's own selected state: only the two-argument setSelected writes it,
     * and isSelected reads it.
     */
    private boolean selected = false;


    public FavoriteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setImageDrawable(AppCompatResources.getDrawable(MyApp.getContext(), R.drawable.ic_favorite_unselected));

    }

    public void setSelected(boolean selected, boolean animate) {
        this.selected = selected;
        if (selected) {
            if (animate) {
                this.setImageDrawable(AppCompatResources.getDrawable(MyApp.getContext(), R.drawable.anim_favorite_fill));
                // The cast relies on the anim_ resources being AnimationDrawable. getDrawable
                // returns the drawable set on the line above, so start() runs the animation that
                // is actually shown.
                AnimationDrawable animation = (AnimationDrawable) this.getDrawable();
                animation.start();
            }else {
                this.setImageDrawable(AppCompatResources.getDrawable(MyApp.getContext(), R.drawable.ic_favorite_selected));
            }

        }else {
            if (animate) {
                this.setImageDrawable(AppCompatResources.getDrawable(MyApp.getContext(), R.drawable.anim_favorite_unfill));
                AnimationDrawable animation = (AnimationDrawable) this.getDrawable();
                animation.start();
            }else {
                this.setImageDrawable(AppCompatResources.getDrawable(MyApp.getContext(), R.drawable.ic_favorite_unselected));
            }
        }
    }

    /**
     * Overrides View.isSelected, so framework code sees this flag, not the state changed by the
     * one-argument View.setSelected.
     */
    public boolean isSelected() {
        return selected;
    }
}
