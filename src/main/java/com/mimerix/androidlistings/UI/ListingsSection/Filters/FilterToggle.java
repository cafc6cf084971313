/*
 * Compound view pairing a header title from the toggleTitle XML attribute with a switch that the
 * activity reads and sets through the public toggleSwitch field.
 */
package com.mimerix.androidlistings.UI.ListingsSection.Filters;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.mimerix.androidlistings.R;

public class FilterToggle extends FrameLayout {

    public SwitchCompat toggleSwitch;

    public FilterToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating first attaches the filter_toggle layout, so the lookups below find its header
        // and switch.
        initView();

        AppCompatTextView headerTitle = findViewById(R.id.headerTitle);
        toggleSwitch = findViewById(R.id.myToggleSwitch);


        TypedArray attributesArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.FilterToggle,
                0, 0);
        try {
            String title = attributesArray.getString(R.styleable.FilterToggle_toggleTitle);
            headerTitle.setText(title);

        } finally {
            attributesArray.recycle();
        }
    }

    /**
     * The layout is inflated straight into this view, so its children become children of the
     * toggle itself.
     */
    private void initView() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
        li.inflate(R.layout.filter_toggle, this, true);
    }
}
