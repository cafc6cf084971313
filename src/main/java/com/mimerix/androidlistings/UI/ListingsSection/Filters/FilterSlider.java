package com.mimerix.androidlistings.UI.ListingsSection.Filters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.mimerix.androidlistings.R;

import io.apptik.widget.MultiSlider;

/**
 * Labelled range slider with two thumbs. Its title, number format, divider colour and drawables
 * come from XML attributes.
 */
public class FilterSlider extends FrameLayout {

    public AppCompatTextView minTextView;
    public AppCompatTextView maxTextView;

    private View divider;

    public MultiSlider slider;
    private int mode;


    public int format;

    public FilterSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated into this view before the findViewById calls below can find
        // its children.
        initView();

        AppCompatTextView headerTitle = findViewById(R.id.headerTitle);
        slider = findViewById(R.id.range_slider);
        minTextView = findViewById(R.id.minTitle);
        maxTextView = findViewById(R.id.maxTitle);
        divider = findViewById(R.id.divider);



        TypedArray attributesArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.FilterSlider,
                0, 0);
        try {
            // indices into R.styleable.FilterSlider
            String title = attributesArray.getString(1);
            format = attributesArray.getInt(0, 0);
            mode = attributesArray.getInt(2, 0);

            Drawable minThumb = attributesArray.getDrawable(4);
            // Both thumbs use the same attribute, so they look alike.
            Drawable maxThumb = attributesArray.getDrawable(4);
            Drawable background = attributesArray.getDrawable(5);
            Drawable stippledRange = attributesArray.getDrawable(3);

            slider.getThumb(0).setThumb(minThumb);
            slider.getThumb(1).setThumb(maxThumb);

            slider.getThumb(1).setRange(stippledRange);
            slider.getThumb(0).setRange(stippledRange);

            slider.setTrackDrawable(background);

            headerTitle.setText(title);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            attributesArray.recycle();
        }

        // Mode 0 uses the resale colour; every other mode uses the rental colour.
        if (mode == 0) {
            divider.setBackgroundColor(getResources().getColor(R.color.colorResaleBackground));
        } else {
            divider.setBackgroundColor(getResources().getColor(R.color.colorRentalBackground));
        }
    }

    private void initView() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
        li.inflate(R.layout.filter_slider, this, true);
    }
}
