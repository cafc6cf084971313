/*
 * Lets the user edit the resale listing filter with a resort grid, a use-month grid, two range
 * sliders for price per point and points, and a toggle for hiding pending listings. onCreate wires
 * the views, then fills them through loadFilter from either the saved instance state or the shared
 * Listings current filter. Each grid tap or slider move rebuilds tempResaleFilter through
 * createResaleFilter, so in-progress edits can be serialized when the activity is recreated.
 * Search commits the filter to Listings and closes the screen, Save stores it as a saved search
 * and keeps the screen open, and the confirmed clear action resets the controls.
 */
package com.mimerix.androidlistings.UI.ListingsSection.Filters;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.mimerix.androidlistings.Objects.ResaleFilterObject;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Constant;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.Utilities;
import com.google.gson.Gson;

import io.apptik.widget.MultiSlider;

public class FilterResaleActivity extends AppCompatActivity implements FilterGridAdapter.ClickListener,
        MultiSlider.OnThumbValueChangeListener, View.OnClickListener {

    /**
     * Grid type tags passed to each FilterGridAdapter and handed back in onGridItemClick to tell
     * the two grids apart.
     */
    private static final int GRID_RESORT = 0;
    private static final int GRID_MONTH = 1;

    /**
     * Set as view ids on the two sliders so onValueChanged can tell which slider fired.
     */
    private static final int SLIDER_PRICE_PER_POINT = 0;
    private static final int SLIDER_POINTS = 1;

    /**
     * Slider ranges and steps applied in loadFilter; a thumb left at one of these bounds is
     * treated by createResaleFilter as no limit, so that bound stays disabled in the filter.
     */
    private static int DEFAULT_MIN_PRICE_PER_POINT = 0;
    private static int DEFAULT_MAX_PRICE_PER_POINT = 300;
    private static int DEFAULT_PRICE_PER_POINT_STEP = 5;
    private static int DEFAULT_MIN_POINTS = 100;
    private static int DEFAULT_MAX_POINTS = 500;
    private static int DEFAULT_POINT_STEP = 50;

    private static boolean DEFAULT_HIDE_PENDING_LISTINGS = false;

    private FilterGrid resortGrid;
    private FilterGridAdapter resortAdapter;

    private FilterGrid monthGrid;
    private FilterGridAdapter monthAdapter;

    /**
     * Mirror of the current UI state, rebuilt after grid and slider changes and written to the
     * saved instance state; it reaches Listings only when Search or Save builds a new filter from
     * the controls.
     */
    private ResaleFilterObject tempResaleFilter;

    private FilterSlider pricePerPointSlider;
    private FilterSlider pointsSlider;

    private FilterToggle hidePendingListingToggle;

    private Toolbar toolbar;

    /**
     * Working values that loadFilter pushes into the sliders and toggle; setDefaults restores them
     * before each load.
     */
    private int minPricePerPoint = DEFAULT_MIN_PRICE_PER_POINT;
    private int maxPricePerPoint = DEFAULT_MAX_PRICE_PER_POINT;

    private int minPoints = DEFAULT_MIN_POINTS;
    private int maxPoints = DEFAULT_MAX_POINTS;

    private boolean hidePendingListings = DEFAULT_HIDE_PENDING_LISTINGS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the views inflated from the layout pick it up.
        setTheme(R.style.resaleStyle);

        setContentView(R.layout.activity_filter_resale);

        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_resale_filters));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppCompatButton saveButton = findViewById(R.id.saveButton);
        AppCompatButton searchButton = findViewById(R.id.searchButton);

        // The button backgrounds must be GradientDrawable shapes for these casts to succeed; only
        // their fill colour is changed, so the shape from the layout is kept.
        GradientDrawable shape_saveButton = (GradientDrawable) saveButton.getBackground();
        shape_saveButton.setColor(MyApp.getContext().getResources().getColor(R.color.colorResaleHighlight));

        GradientDrawable shape_searchButton = (GradientDrawable) searchButton.getBackground();
        shape_searchButton.setColor(MyApp.getContext().getResources().getColor(R.color.colorWhite));

        saveButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        hidePendingListingToggle = findViewById(R.id.toggleSwitch);

        resortGrid = findViewById(R.id.resortGrid);
        // The adapter is built on the grid's own content array, so toggling an item's selected
        // flag in onGridItemClick is seen by both the grid and the adapter.
        resortAdapter = new FilterGridAdapter(resortGrid.content, Constant.MODE_RESALE, GRID_RESORT, this);
        resortGrid.mRecyclerView.setLayoutManager(new GridLayoutManager(MyApp.getContext(), resortGrid.numColumns));
        resortGrid.mRecyclerView.setAdapter(resortAdapter);
        resortAdapter.setOnItemClickListener(this);

        monthGrid = findViewById(R.id.useYearGrid);
        monthAdapter = new FilterGridAdapter(monthGrid.content, Constant.MODE_RESALE, GRID_MONTH, this);
        monthGrid.mRecyclerView.setLayoutManager(new GridLayoutManager(MyApp.getContext(), monthGrid.numColumns));
        monthGrid.mRecyclerView.setAdapter(monthAdapter);
        monthAdapter.setOnItemClickListener(this);

        pricePerPointSlider = findViewById(R.id.pricePerPointSlider);
        pricePerPointSlider.slider.setId(SLIDER_PRICE_PER_POINT);
        pricePerPointSlider.slider.setOnThumbValueChangeListener(this);

        pointsSlider = findViewById(R.id.pointsSlider);
        pointsSlider.slider.setId(SLIDER_POINTS);
        pointsSlider.slider.setOnThumbValueChangeListener(this);

        Listings listings = Listings.getInstance(MyApp.getContext());

        // After recreation the in-progress filter is restored from the JSON written by
        // onSaveInstanceState, so unsaved edits survive; on a fresh start the shared current
        // filter from Listings is used.
        if (savedInstanceState != null) {
            String savedFilter = savedInstanceState.getString("TEMP_FILTER");
            if (!savedFilter.isEmpty()) {
                Gson gson = new Gson();
                tempResaleFilter = gson.fromJson(savedFilter, ResaleFilterObject.class);
            }

            loadFilter(tempResaleFilter);
        } else {
            // tempResaleFilter starts as the same object as listings.currentResaleFilterObject
            // until the first edit replaces it with a newly built filter.
            tempResaleFilter = listings.currentResaleFilterObject;
            loadFilter(listings.currentResaleFilterObject);
        }
    }

    @Override
    public void onGridItemClick(int position, int gridType) {
        FilterGrid grid;
        FilterGridAdapter adapter;

        // Any grid type other than GRID_MONTH is handled as the resort grid.
        if (gridType == GRID_MONTH) {
            grid = monthGrid;
            adapter = this.monthAdapter;
        } else {
            grid = resortGrid;
            adapter = this.resortAdapter;
        }

        // Flips the tapped item's selection in place; for example a selected resort becomes
        // unselected and drops out of the next createResaleFilter result.
        if (grid.content[position].selected) {
            grid.content[position].selected = false;
        } else {
            grid.content[position].selected = true;
        }

        tempResaleFilter = createResaleFilter();
        // The grid refreshes its own state and the adapter redraws only the tapped cell rather
        // than the whole list.
        grid.updateUI();
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
        FilterSlider filterSlider;

        // Any slider id other than SLIDER_PRICE_PER_POINT is taken to be the points slider.
        if (multiSlider.getId() == SLIDER_PRICE_PER_POINT) {
            filterSlider = pricePerPointSlider;
        } else {
            filterSlider = pointsSlider;
        }

        // format 2 shows dates, format 1 shows currency, anything else plain numbers
        if (thumbIndex == 0) {
            if (value == filterSlider.slider.getMin()) {
                if (filterSlider.format == Constant.SLIDER_DATE_MODE) {
                    filterSlider.minTextView.setText(Utilities.getFormattedDateFromValue(value));
                } else {
                    filterSlider.minTextView.setText(MyApp.getContext().getResources().getString(R.string.label_no_min));
                }
            } else {
                if (filterSlider.format == Constant.SLIDER_DATE_MODE) {
                    filterSlider.minTextView.setText(Utilities.getFormattedDateFromValue(value));
                } else if (filterSlider.format == Constant.SLIDER_CURRENCY_MODE) {
                    filterSlider.minTextView.setText(Utilities.getCurrencyFormatFromValue(value));
                } else {
                    filterSlider.minTextView.setText(String.format("%s", value));
                }
            }
        }

        // Thumb 1 follows the same rules for the maximum label, showing the no-maximum string at
        // the slider's highest value, such as 500 on the points slider or 300 on the
        // price-per-point slider.
        if (thumbIndex == 1) {

            if (value == filterSlider.slider.getMax()) {
                if (filterSlider.format == Constant.SLIDER_DATE_MODE) {
                    filterSlider.maxTextView.setText(Utilities.getFormattedDateFromValue(value));
                } else {
                    filterSlider.maxTextView.setText(MyApp.getContext().getResources().getString(R.string.label_no_max));
                }
            } else {
                if (filterSlider.format == Constant.SLIDER_DATE_MODE) {
                    filterSlider.maxTextView.setText(Utilities.getFormattedDateFromValue(value));
                } else if (filterSlider.format == Constant.SLIDER_CURRENCY_MODE) {
                    filterSlider.maxTextView.setText(Utilities.getCurrencyFormatFromValue(value));
                } else {
                    filterSlider.maxTextView.setText(String.format("%s", value));
                }
            }
        }

        // Rebuilt on every thumb move so the state saved on recreation matches what the sliders
        // show.
        tempResaleFilter = createResaleFilter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu_clear_filters, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_clear_filter) {
            showResetFiltersRequest();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores the working values so a field whose enabled flag is false in the next filter falls
     * back to its default instead of keeping a value from an earlier load.
     */
    private void setDefaults() {
        minPricePerPoint = DEFAULT_MIN_PRICE_PER_POINT;
        maxPricePerPoint = DEFAULT_MAX_PRICE_PER_POINT;
        minPoints = DEFAULT_MIN_POINTS;
        maxPoints = DEFAULT_MAX_POINTS;
        hidePendingListings = DEFAULT_HIDE_PENDING_LISTINGS;
    }

    /**
     * Pushes a filter into every control: enabled fields override the defaults, the grids take the
     * filter's selection lists, and both sliders get their fixed range and step before their
     * thumbs are placed. The filter must not be null because its fields are read directly.
     */
    private void loadFilter(ResaleFilterObject filter) {
        setDefaults();
        Listings.getInstance(MyApp.getContext());

        if (filter.hidePendingListingsEnabled) {
            hidePendingListings = filter.hidePendingListings;
        }

        if (filter.maxPointsEnabled) {
            maxPoints = filter.maxPoints;
        }
        if (filter.minPointsEnabled) {
            minPoints = filter.minPoints;
        }

        if (filter.minPricePerPointEnabled) {
            minPricePerPoint = filter.minPricePerPoint;
        }
        if (filter.maxPricePerPointEnabled) {
            maxPricePerPoint = filter.maxPricePerPoint;
        }

        // Grid selections are taken from the lists whatever the propertiesEnabled and
        // useMonthsEnabled flags hold.
        resortGrid.setSelectedItems(filter.properties);

        monthGrid.setSelectedItems(filter.useMonths);

        // Range and step are set again on every load: points run 100 to 500 in steps of 50, price
        // per point 0 to 300 in steps of 5.
        pointsSlider.slider.setMax(DEFAULT_MAX_POINTS);
        pointsSlider.slider.setMin(DEFAULT_MIN_POINTS);
        pointsSlider.slider.setStep(DEFAULT_POINT_STEP);
        pointsSlider.slider.getThumb(1).setValue(maxPoints);
        pointsSlider.slider.getThumb(0).setValue(minPoints);

        pricePerPointSlider.slider.setMax(DEFAULT_MAX_PRICE_PER_POINT);
        pricePerPointSlider.slider.setMin(DEFAULT_MIN_PRICE_PER_POINT);
        pricePerPointSlider.slider.setStep(DEFAULT_PRICE_PER_POINT_STEP);
        pricePerPointSlider.slider.getThumb(1).setValue(maxPricePerPoint);
        pricePerPointSlider.slider.getThumb(0).setValue(minPricePerPoint);

        hidePendingListingToggle.toggleSwitch.setChecked(hidePendingListings);
    }

    /**
     * Builds a new filter from the controls, enabling only what differs from the defaults.
     * Price-per-point thumbs at 0 and 300 produce no price limit, while a lower thumb moved to 25
     * sets minPricePerPointEnabled with minPricePerPoint 25. Empty grid selections leave the lists
     * and their flags unset.
     */
    private ResaleFilterObject createResaleFilter() {
        ResaleFilterObject filter = new ResaleFilterObject();

        if (pricePerPointSlider.slider.getThumb(0).getValue() != DEFAULT_MIN_PRICE_PER_POINT) {
            filter.minPricePerPointEnabled = true;
            filter.minPricePerPoint = pricePerPointSlider.slider.getThumb(0).getValue();
        }

        if (pricePerPointSlider.slider.getThumb(1).getValue() != DEFAULT_MAX_PRICE_PER_POINT) {
            filter.maxPricePerPointEnabled = true;
            filter.maxPricePerPoint = pricePerPointSlider.slider.getThumb(1).getValue();
        }

        if (pointsSlider.slider.getThumb(0).getValue() != DEFAULT_MIN_POINTS) {
            filter.minPointsEnabled = true;
            filter.minPoints = pointsSlider.slider.getThumb(0).getValue();
        }
        if (pointsSlider.slider.getThumb(1).getValue() != DEFAULT_MAX_POINTS) {
            filter.maxPointsEnabled = true;
            filter.maxPoints = pointsSlider.slider.getThumb(1).getValue();
        }

        if (resortGrid.getSelectedItems().size() > 0) {
            filter.propertiesEnabled = true;
            filter.properties = resortGrid.getSelectedItems();
        }

        if (monthGrid.getSelectedItems().size() > 0) {
            filter.useMonthsEnabled = true;
            filter.useMonths = monthGrid.getSelectedItems();
        }

        // Unlike the other fields, the toggle writes both flags in either state, so an unchecked
        // toggle yields hidePendingListingsEnabled false.
        if (hidePendingListingToggle.toggleSwitch.isChecked()) {
            filter.hidePendingListingsEnabled = true;
            filter.hidePendingListings = true;
        } else {
            filter.hidePendingListingsEnabled = false;
            filter.hidePendingListings = false;
        }

        return filter;
    }

    /**
     * Asks for confirmation before resetting; only OK calls resetFilters, while Cancel just closes
     * the dialog.
     */
    private void showResetFiltersRequest () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Reset Filters?");
        builder.setMessage("Are you sure you want to reset your filters?");


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                resetFilters();
                dialog.dismiss();
            }
        });


        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Confirms a save without closing the screen, so the user can keep editing or press Search.
     */
    private void showFilterSaved () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Saved Search");
        builder.setMessage("Your search has been saved in My Searches");


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onClick(View view) {
        Listings listings = Listings.getInstance(MyApp.getContext());

        // Each button builds its filter anew from the controls. Search makes it the current filter
        // and closes; Save stores it as a saved search and leaves the screen open.
        switch (view.getId()) {
            case R.id.searchButton:
                listings.updateCurrentResaleFilter(createResaleFilter());
                finish();

                break;
            case R.id.saveButton:
                listings.saveResaleFilter(createResaleFilter());
                showFilterSaved();

                break;
        }
    }

    /**
     * Replaces the shared current filter in Listings with a newly constructed ResaleFilterObject
     * right away, before any Search, then points tempResaleFilter at it and reloads the controls
     * from it.
     */
    private void resetFilters() {
        Listings listings = Listings.getInstance(MyApp.getContext());

        listings.currentResaleFilterObject = new ResaleFilterObject();
        tempResaleFilter = listings.currentResaleFilterObject;
        loadFilter(listings.currentResaleFilterObject);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Only tempResaleFilter is kept, as JSON under the key that onCreate reads back.
        Gson gson = new Gson();
        String json = gson.toJson(tempResaleFilter);

        savedInstanceState.putString("TEMP_FILTER", json);
    }
}
