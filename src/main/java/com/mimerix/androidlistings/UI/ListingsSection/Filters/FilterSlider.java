/*
 * Compound view that inflates the filter_slider layout and configures a two-thumb MultiSlider from
 * custom XML attributes: header title, label format, colour mode, and thumb, track and range
 * drawables. The slider and its min and max labels are public, so the hosting activity sets the
 * range and updates the labels itself. The activity reads format to choose how values are shown,
 * while mode only picks the divider colour.
 */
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
import com.mimerix.androidlistings.Utilities.Constant;

import io.apptik.widget.MultiSlider;

public class FilterSlider extends FrameLayout {

    public AppCompatTextView minTextView;
    public AppCompatTextView maxTextView;

    private View divider;

    public MultiSlider slider;
    private int mode;


    /**
     * Label style read from the sliderFormat attribute, defaulting to SLIDER_NORMAL_MODE.
     */
    public int format;

    public FilterSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation has to come first, since the findViewById calls below look inside the inflated
        // layout.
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
            String title = attributesArray.getString(R.styleable.FilterSlider_sliderTitle);
            format = attributesArray.getInt(R.styleable.FilterSlider_sliderFormat, Constant.SLIDER_NORMAL_MODE);
            mode = attributesArray.getInt(R.styleable.FilterSlider_sliderMode, Constant.MODE_RESALE);

            // The thumb attribute is read twice so each thumb receives its own Drawable object
            // instead of sharing one.
            Drawable minThumb = attributesArray.getDrawable(R.styleable.FilterSlider_sliderThumb);
            Drawable maxThumb = attributesArray.getDrawable(R.styleable.FilterSlider_sliderThumb);
            Drawable background = attributesArray.getDrawable(R.styleable.FilterSlider_sliderTrack);
            Drawable stippledRange = attributesArray.getDrawable(R.styleable.FilterSlider_sliderRange);

            slider.getThumb(0).setThumb(minThumb);
            slider.getThumb(1).setThumb(maxThumb);

            slider.getThumb(1).setRange(stippledRange);
            slider.getThumb(0).setRange(stippledRange);

            slider.setTrackDrawable(background);

            headerTitle.setText(title);
        } finally {
            attributesArray.recycle();
        }

        // Any mode other than MODE_RESALE, which is also the default, gets the rental divider
        // colour.
        if (mode == Constant.MODE_RESALE) {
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
