/*
 * A titled, bordered grid of selectable filter options built as a FrameLayout. The constructor
 * inflates filter_grid, reads the title, JSON asset name, column count and mode from XML
 * attributes, colors the divider and grid border by mode, and parses the asset into the content
 * array. Selection state lives only in each content element's selected flag, and the host sets the
 * RecyclerView's layout manager and an adapter over this same array. setSelectedItems and
 * selectAll notify that adapter item by item, so it must be attached first, and updateUI greys the
 * select-all button once every item is selected.
 */
package com.mimerix.androidlistings.UI.ListingsSection.Filters;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.MenuDataObject;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Constant;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.Utilities;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FilterGrid extends FrameLayout {

    private View divider;
    private AppCompatTextView selectAllButton;
    /**
     * Public so the host can attach a GridLayoutManager and an adapter; this class only calls
     * notifyItemChanged on whatever adapter is set.
     */
    public RecyclerView mRecyclerView;
    private String contentSrc;
    /**
     * Parsed from the gridContent asset and stays null when that attribute is absent; every
     * selection method loops over it, so it must be set before they run.
     */
    public MenuDataObject[] content;
    /**
     * The host reads this as its GridLayoutManager span count; it is 2 when the attribute is
     * omitted.
     */
    public int numColumns;
    private int mode;             // 0=resale, 1=rental


    public FilterGrid(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // Inflation must come first, since the child views looked up below exist only after
        // filter_grid is attached to this layout.
        initView();

        divider = findViewById( R.id.divider );
        AppCompatTextView headerTitle = findViewById( R.id.headerTitle );

        mRecyclerView = findViewById(R.id.recyclerView);
        selectAllButton = findViewById( R.id.selectButton );

        // Create and initialize the view from the content attributes
        TypedArray a = ctx.getTheme().obtainStyledAttributes( attrs, R.styleable.FilterGrid, 0, 0 );
        try {
            String title = a.getString( R.styleable.FilterGrid_gridTitle );
            contentSrc = a.getString( R.styleable.FilterGrid_gridContent );
            numColumns = a.getInt( R.styleable.FilterGrid_gridColumns, 2 );
            mode = a.getInt( R.styleable.FilterGrid_gridMode, Constant.MODE_RESALE );
            headerTitle.setText( title );
        }
        finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }

        // Set colors
        if( mode == Constant.MODE_RESALE ) {
            divider.setBackgroundColor( getResources().getColor( R.color.colorResaleBackground ) );
            mRecyclerView.setBackground( getResources().getDrawable( R.drawable.grid_border_resale ) );
        }
        else {
            // Any mode value other than MODE_RESALE gets the rental colors.
            divider.setBackgroundColor( getResources().getColor( R.color.colorRentalBackground ) );
            mRecyclerView.setBackground( getResources().getDrawable( R.drawable.grid_border_rental ) );
        }


        // Get content
        if( contentSrc != null ) {
            // The asset text must be a JSON array whose elements map onto MenuDataObject fields.
            String json = Utilities.loadJSONFromAsset( MyApp.getContext(), contentSrc );
            Gson gson = new Gson();
            content = gson.fromJson( json, MenuDataObject[].class );
        }

        selectAllButton.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
            }
        });
    }

    private void initView() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService( infService );
        li.inflate( R.layout.filter_grid, this, true );
    }


    public List<String> getSelectedItems() {
        List<String> selectedItems = new ArrayList<>();

        // Collects the data strings of flagged items in array order, or returns an empty list when
        // none are flagged.
        for( int i=0; i< content.length; i++ ) {
            if( content[i].selected ) {
                selectedItems.add( content[i].data );
            }
        }

        return selectedItems;
    }

    // Set the select all button to a color, indicating if all were selected or not
    public void updateUI() {
        List<String> selectedItems = getSelectedItems();
        // Counting against content.length means an empty content array also shows the disabled
        // color, since 0 == 0.
        if (selectedItems.size() == content.length) {
            // Select all is disabled in this state
            selectAllButton.setTextColor(getResources().getColor(R.color.colorMainDisabledTextColor));
        } else {
            // All were not selected
            selectAllButton.setTextColor(getResources().getColor(R.color.colorMainTextColor));
        }
    }

    // Pass in an array of selected items and automatically update the view
    public void setSelectedItems( List<String> selected ) {
        // Clearing first makes any item absent from the list end up unselected; strings in the
        // list that match no item's data are ignored.
        resetSelectedItems();

        // Select relevant items and update UI
        for( int i=0; i< content.length; i++ ) {
            // List.contains compares the data strings with equals.
            if (selected.contains( content[i].data ) ) {
                content[i].selected = true;
            }
        }

        updateUI();
    }

    // Unselect all items
    private void resetSelectedItems() {
        for( int i=0; i< content.length; i++ ) {
            content[i].selected = false;
            // Needs an adapter already attached, because getAdapter() returns null otherwise.
            mRecyclerView.getAdapter().notifyItemChanged( i );
        }
    }

    private void selectAll() {
        for( int i=0; i< content.length; i++ ) {
            // Only sets the flags and redraws the cells; no ClickListener callback fires for these
            // changes.
            content[i].selected = true;
            mRecyclerView.getAdapter().notifyItemChanged( i );
        }

        updateUI();
    }
}
