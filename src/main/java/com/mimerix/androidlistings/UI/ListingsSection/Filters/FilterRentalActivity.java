/*
 * Runs the rental search filter screen: two FilterGrids for resorts and room types, and three
 * two-thumb sliders for price, check-in month and nights. onCreate wires each grid's content array
 * into a FilterGridAdapter and tags each slider with an id. loadFilter then pushes either the
 * filter saved across recreation or Listings' current rental filter into the widgets. Every grid
 * tap and thumb move rebuilds tempRentalFilter from the widgets with createRentalFilter, which
 * enables only the bounds moved off their defaults. Save hands a fresh filter to Listings and
 * stays open, Search makes it current and closes, reset loads a blank filter, and
 * onSaveInstanceState keeps tempRentalFilter as JSON.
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

import com.mimerix.androidlistings.Objects.RentalFilterObject;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Constant;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.Utilities;
import com.google.gson.Gson;

import io.apptik.widget.MultiSlider;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FilterRentalActivity extends AppCompatActivity implements
        FilterGridAdapter.ClickListener,
        MultiSlider.OnThumbValueChangeListener,
        View.OnClickListener {

    // Set defaults for sliders
    private static int DEFAULT_MIN_PRICE = 500;
    /**
     * Slider ranges and steps double as the unset values: createRentalFilter enables a bound only
     * when its thumb is off these defaults. For example, price thumbs at 500 and 8000 give only
     * maxPriceEnabled, with maxPrice 8000.
     */
    private static int DEFAULT_MAX_PRICE = 10000;
    private static int DEFAULT_PRICE_STEP = 100;

    private static int DEFAULT_MIN_NIGHTS = 2;
    private static int DEFAULT_MAX_NIGHTS = 25;
    private static int DEFAULT_NIGHTS_STEP = 1;

    /**
     * Month values are offsets from the current month, turned into dates by timeStampFromVal, so 0
     * to 13 spans this month through thirteen months ahead.
     */
    private static int DEFAULT_MIN_MONTH = 0;
    private static int DEFAULT_MAX_MONTH = 13;
    private static int DEFAULT_MONTH_STEP = 1;


    /**
     * Assigned as view ids to the sliders so onValueChanged can tell which one fired.
     */
    private static final int SLIDER_PRICE = 0;
    private static final int SLIDER_CHECK_IN = 1;
    private static final int SLIDER_NIGHTS = 2;

    /**
     * Passed to each adapter and handed back in onGridItemClick to pick the grid.
     */
    private static final int GRID_RESORT = 0;
    private static final int GRID_ROOM_TYPE = 1;

    private Toolbar toolbar;
    private FilterSlider priceSlider;
    private FilterSlider nightsSlider;
    private FilterSlider monthSlider;
    private FilterGrid resortGrid;
    private FilterGrid roomTypeGrid;
    private FilterGridAdapter resortAdapter;
    private FilterGridAdapter roomTypeAdapter;

    /**
     * Working values: loadFilter sets them from the defaults, then from the enabled fields of the
     * filter it loads, and then moves the thumbs to them.
     */
    private int minPrice = DEFAULT_MIN_PRICE;
    private int maxPrice = DEFAULT_MAX_PRICE;
    private int minNights = DEFAULT_MIN_NIGHTS;
    private int maxNights = DEFAULT_MAX_NIGHTS;
    private int minMonth = DEFAULT_MIN_MONTH;
    private int maxMonth = DEFAULT_MAX_MONTH;

    // Need to keep temp filter in case the app is rotated while editing it
    private RentalFilterObject tempRentalFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with the rental style.
        setTheme( R.style.rentalStyle );
        setContentView( R.layout.activity_filter_rental);

        // Setup Toolbar
        toolbar = (Toolbar) findViewById( R.id.my_toolbar );
        setSupportActionBar( toolbar );
        getSupportActionBar().setTitle( getResources().getString(R.string.title_rental_filters) );
        getSupportActionBar().setHomeButtonEnabled( true );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        // Setup Save and Search Buttons
        AppCompatButton saveButton = findViewById(R.id.saveButton);
        AppCompatButton searchButton = findViewById(R.id.searchButton);

        // Set colors
        GradientDrawable saveButtonBgGradientDrawable = (GradientDrawable) saveButton.getBackground();
        saveButtonBgGradientDrawable.setColor( MyApp.getContext().getResources().getColor( R.color.colorRentalHighlight ) );

        GradientDrawable searchButtonBgGradientDrawable = (GradientDrawable) searchButton.getBackground();
        searchButtonBgGradientDrawable.setColor( MyApp.getContext().getResources().getColor( R.color.colorWhite ) );

        // Both buttons share onClick, which switches on the view id.
        saveButton.setOnClickListener( this );
        searchButton.setOnClickListener( this );


        // Setup resort grid
        resortGrid = findViewById(R.id.resortGrid);
        // The adapter wraps resortGrid's own content array, so the flags toggled in
        // onGridItemClick and set by FilterGrid are exactly what the cells draw.
        resortAdapter = new FilterGridAdapter( resortGrid.content, Constant.MODE_RENTAL, GRID_RESORT, this );
        // The span count comes from the grid's gridColumns attribute.
        resortGrid.mRecyclerView.setLayoutManager( new GridLayoutManager( MyApp.getContext(), resortGrid.numColumns ) );
        // Adapters must be attached here, before loadFilter, because setSelectedItems notifies
        // each item through getAdapter().
        resortGrid.mRecyclerView.setAdapter( resortAdapter );
        resortAdapter.setOnItemClickListener( this );

        // Setup room type grid
        roomTypeGrid = findViewById(R.id.roomTypeGrid);
        roomTypeAdapter = new FilterGridAdapter( roomTypeGrid.content, Constant.MODE_RENTAL, GRID_ROOM_TYPE, this );
        roomTypeGrid.mRecyclerView.setLayoutManager( new GridLayoutManager( MyApp.getContext(), roomTypeGrid.numColumns ) );
        roomTypeGrid.mRecyclerView.setAdapter( roomTypeAdapter );
        roomTypeAdapter.setOnItemClickListener( this );

        priceSlider = findViewById( R.id.priceSlider );
        // setId replaces the slider's layout id with SLIDER_PRICE so onValueChanged can route on
        // getId().
        priceSlider.slider.setId( SLIDER_PRICE );
        priceSlider.slider.setOnThumbValueChangeListener( this );

        monthSlider = findViewById( R.id.checkInSlider );
        monthSlider.slider.setId( SLIDER_CHECK_IN );
        monthSlider.slider.setOnThumbValueChangeListener( this );

        nightsSlider = findViewById( R.id.nightsSlider );
        nightsSlider.slider.setId( SLIDER_NIGHTS );
        nightsSlider.slider.setOnThumbValueChangeListener( this );


        // If coming back from a config change, don't use current filter, but use the temp filter which
        // had been saved, so the user doesn't lose their work. Otherwise, use current
        Listings listings = Listings.getInstance( MyApp.getContext() );
        if( savedInstanceState != null ) {
            // The key must match the one written in onSaveInstanceState.
            String tempFilterJSON = savedInstanceState.getString("TEMP_FILTER" );
            if( !tempFilterJSON.isEmpty() ) {
                Gson gson = new Gson();
                tempRentalFilter = gson.fromJson( tempFilterJSON, RentalFilterObject.class );
            }
            loadFilter( tempRentalFilter );
        }
        else {
            // tempRentalFilter starts as the same object as the current filter. The first edit
            // replaces it with a new object from createRentalFilter, so edits leave the current
            // filter untouched until Search is pressed.
            tempRentalFilter = listings.currentRentalFilterObject;
            loadFilter( listings.currentRentalFilterObject );
        }
    }

    @Override
    public void onGridItemClick(int position, int id) {

        // Set visual
        FilterGrid grid;
        FilterGridAdapter adapter;
        // Any id other than GRID_RESORT is treated as the room type grid.
        if( id == GRID_RESORT ) {
            grid = resortGrid;
            adapter = resortAdapter;
        }
        else {      // id == GRID_ROOM_TYPE
            grid = roomTypeGrid;
            adapter = roomTypeAdapter;
        }

        // Toggle value of selected item
        if( grid.content[position].selected ) {
            grid.content[position].selected = false;
        }
        else {
            grid.content[position].selected = true;
        }

        // Update RentalFilterObject
        tempRentalFilter = createRentalFilter();

        // Recolors the grid's select-all button by whether every item is now selected.
        grid.updateUI();

        // Notify the adapter
        adapter.notifyItemChanged( position );
    }


    @Override
    public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
        // Get slider that triggered the update
        FilterSlider dataSlider;

        // Routes on the ids set in onCreate; any id other than price or check-in is treated as the
        // nights slider.
        if( multiSlider.getId() == SLIDER_PRICE ) {
            dataSlider = priceSlider;
        } else if( multiSlider.getId() == SLIDER_CHECK_IN ) {
            dataSlider = monthSlider;
        } else {    // multiSlider.getId() == SLIDER_NIGHTS
            dataSlider = nightsSlider;
        }

        // If thumbIndex==0 then its min slider, most left value on slider
        if (thumbIndex == 0) {
            // At the slider's minimum, a date slider still shows the date while other formats show
            // the no-minimum label. Off the minimum, the label follows the slider's format: date,
            // currency or the plain number.
            if (value == dataSlider.slider.getMin()) {
                if( dataSlider.format == Constant.SLIDER_DATE_MODE ) {
                    dataSlider.minTextView.setText( Utilities.getFormattedDateFromValue( value ) );
                }
                else {
                    dataSlider.minTextView.setText(MyApp.getContext().getResources().getString(R.string.label_no_min));
                }
            } else {
                if( dataSlider.format == Constant.SLIDER_DATE_MODE ) {
                    dataSlider.minTextView.setText( Utilities.getFormattedDateFromValue( value ) );
                }
                else if( dataSlider.format == Constant.SLIDER_CURRENCY_MODE ) {
                    dataSlider.minTextView.setText(Utilities.getCurrencyFormatFromValue(value));
                }
                else {      // plain number
                    // String.format with %s prints the boxed int, so 7 becomes "7".
                    dataSlider.minTextView.setText(String.format("%s", value ) );
                }
            }
        }
        // thumbIndex==1 means max thumb slider, most right on the slider
        if (thumbIndex == 1) {
            // Same rule for the right thumb: at the slider's maximum, a non-date slider shows the
            // no-maximum label. For example, a non-date slider whose max is 25 shows that label
            // rather than "25".
            if (value == dataSlider.slider.getMax()) {
                if( dataSlider.format == Constant.SLIDER_DATE_MODE ) {
                    dataSlider.maxTextView.setText( Utilities.getFormattedDateFromValue( value ) );
                }
                else {
                    dataSlider.maxTextView.setText(MyApp.getContext().getResources().getString(R.string.label_no_max));
                }
            } else {
                if( dataSlider.format == Constant.SLIDER_DATE_MODE ) {
                    dataSlider.maxTextView.setText( Utilities.getFormattedDateFromValue( value ) );
                }
                else if( dataSlider.format == Constant.SLIDER_CURRENCY_MODE ) {
                    dataSlider.maxTextView.setText(Utilities.getCurrencyFormatFromValue(value));
                }
                else {      // plain number
                    dataSlider.maxTextView.setText(String.format("%s", value ) );
                }
            }
        }

        // Update RentalFilterObject
        tempRentalFilter = createRentalFilter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_menu_clear_filters, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The up button closes the screen without passing the edits to Listings.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_clear_filter) {
            // Reset goes through a confirmation dialog rather than clearing at once.
            showResetFiltersRequest();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores all six working bounds; loadFilter calls this first so any bound a filter leaves
     * disabled shows at its default position.
     */
    private void setDefaults() {
        minPrice = DEFAULT_MIN_PRICE;
        maxPrice = DEFAULT_MAX_PRICE;
        minMonth = DEFAULT_MIN_MONTH;
        maxMonth = DEFAULT_MAX_MONTH;
        minNights = DEFAULT_MIN_NIGHTS;
        maxNights = DEFAULT_MAX_NIGHTS;
    }

    private void loadFilter( RentalFilterObject rentalFilter ) {

        setDefaults();

        // Only enabled bounds override the defaults; the stored number of a disabled bound is
        // ignored.
        if( rentalFilter.minPriceEnabled ) {
            minPrice = rentalFilter.minPrice;
        }
        if( rentalFilter.maxPriceEnabled ) {
            maxPrice = rentalFilter.maxPrice;
        }
        if( rentalFilter.minMonthEnabled ) {
            minMonth = rentalFilter.minMonth;
        }
        if( rentalFilter.maxMonthEnabled ) {
            maxMonth = rentalFilter.maxMonth;
        }
        if( rentalFilter.minNightsEnabled ) {
            minNights = rentalFilter.minNights;
        }
        if( rentalFilter.maxNightsEnabled ) {
            maxNights = rentalFilter.maxNights;
        }

        // Update selected resorts and room types in the grids
        resortGrid.setSelectedItems( rentalFilter.properties );
        roomTypeGrid.setSelectedItems( rentalFilter.rooms );

        // Price Slider
        priceSlider.slider.setMax( DEFAULT_MAX_PRICE );
        priceSlider.slider.setMin( DEFAULT_MIN_PRICE );
        priceSlider.slider.setStep( DEFAULT_PRICE_STEP );
        priceSlider.slider.getThumb(1).setValue( maxPrice );
        priceSlider.slider.getThumb(0).setValue( minPrice );

        // Month Slider
        monthSlider.slider.setMax( DEFAULT_MAX_MONTH );
        monthSlider.slider.setMin( DEFAULT_MIN_MONTH );
        monthSlider.slider.setStep( DEFAULT_MONTH_STEP );
        monthSlider.slider.getThumb(1).setValue( maxMonth );
        monthSlider.slider.getThumb(0).setValue( minMonth );

        nightsSlider.slider.setMax( DEFAULT_MAX_NIGHTS );
        nightsSlider.slider.setMin( DEFAULT_MIN_NIGHTS );
        nightsSlider.slider.setStep( DEFAULT_NIGHTS_STEP );
        nightsSlider.slider.getThumb(1).setValue( maxNights );
        nightsSlider.slider.getThumb(0).setValue( minNights );
    }


    /**
     * Builds a new filter from the widgets on each call rather than editing tempRentalFilter, so
     * earlier filter objects, including the current one in Listings, stay as they were.
     */
    private RentalFilterObject createRentalFilter() {

        RentalFilterObject rentalFilter = new RentalFilterObject();

        // Only set min price if it was changed from the default value
        if( priceSlider.slider.getThumb( 0 ).getValue() != DEFAULT_MIN_PRICE ) {
            rentalFilter.minPriceEnabled = true;
            rentalFilter.minPrice = priceSlider.slider.getThumb( 0 ).getValue();
        }

        // Only set max price if it was changed from the default value
        if( priceSlider.slider.getThumb( 1 ).getValue() != DEFAULT_MAX_PRICE ) {
            rentalFilter.maxPriceEnabled = true;
            rentalFilter.maxPrice = priceSlider.slider.getThumb( 1 ).getValue();
        }


        // Only set min month if it was changed from the default value
        if( monthSlider.slider.getThumb( 0 ).getValue() != DEFAULT_MIN_MONTH ) {
            rentalFilter.minMonthEnabled = true;
            rentalFilter.minMonth = monthSlider.slider.getThumb( 0 ).getValue();
        }

        // Only set max month if it was changed from the default value
        if( monthSlider.slider.getThumb( 1 ).getValue() != DEFAULT_MAX_MONTH ) {
            rentalFilter.maxMonthEnabled = true;
            rentalFilter.maxMonth = monthSlider.slider.getThumb( 1 ).getValue();
        }


        // Only set min nights if it was changed from the default value
        if( nightsSlider.slider.getThumb( 0 ).getValue() != DEFAULT_MIN_NIGHTS ) {
            rentalFilter.minNightsEnabled = true;
            rentalFilter.minNights = nightsSlider.slider.getThumb( 0 ).getValue();
        }

        // Only set max nights if it was changed from the default value
        if( nightsSlider.slider.getThumb( 1 ).getValue() != DEFAULT_MAX_NIGHTS ) {
            rentalFilter.maxNightsEnabled = true;
            rentalFilter.maxNights = nightsSlider.slider.getThumb( 1 ).getValue();
        }


        // Get selected resorts and save to rentalFilter object
        if( resortGrid.getSelectedItems().size() > 0 ) {
            // Lists are attached only when non-empty, so with no selection propertiesEnabled stays
            // false.
            rentalFilter.propertiesEnabled = true;
            rentalFilter.properties = resortGrid.getSelectedItems();
        }

        // Get selected Room Types
        if( roomTypeGrid.getSelectedItems().size() > 0 ) {
            rentalFilter.roomsEnabled = true;
            rentalFilter.rooms = roomTypeGrid.getSelectedItems();
        }

        // Store min and max month timestamps
        rentalFilter.minMonthTimeStamp = timeStampFromVal( monthSlider.slider.getThumb( 0 ).getValue(), "First" );
        // Both timestamps are written even when the month bounds are disabled. For example, thumbs
        // at 0 and 13 give the first day of this month and the last day of the month thirteen
        // months ahead.
        rentalFilter.maxMonthTimeStamp = timeStampFromVal( monthSlider.slider.getThumb( 1 ).getValue(), "Last" );


        return rentalFilter;
    }


    // Get time stamp from passed in val
    private String timeStampFromVal( int val, String caller ) {
        // Dates are formatted as month/day/year without zero padding.
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");

        // Add val months to today's date, to get check in date that user is looking at
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls the year over when needed; if the target month is shorter, the day is
        // clamped, and the set below replaces it anyway.
        calendar.add( Calendar.MONTH, val );

        // Set to first or last day of month being looked at, depending on what called this
        if( caller.equals("First") ) {
            // Only the exact string "First" picks day 1; any other caller string picks the month's
            // last day from getActualMaximum, such as 29 for a leap-year February.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum( Calendar.DAY_OF_MONTH ));
        }

        sdf.format( calendar.getTime() );

        return sdf.format( calendar.getTime() );
    }

    // Shows an alert dialog which confirms that the user wants to reset
    private void showResetFiltersRequest() {
        // OK resets the filters and closes the dialog; Cancel only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle("Reset Filters?");
        builder.setMessage("Are you sure you want to reset your filters?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                resetFilters();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    // Shows an alert dialog which tells the user that the search was saved
    private void showFilterSaved() {
        // Informational only; dismissing it leaves the screen open.
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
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
    public void onClick(View v) {

        Listings listings = Listings.getInstance( MyApp.getContext() );

        // Save stores a freshly built filter and stays here; Search makes a fresh filter current
        // and closes; any other id does nothing.
        switch( v.getId() ) {
            case R.id.saveButton:
                listings.saveRentalFilter( createRentalFilter() );
                showFilterSaved();
                break;
            case R.id.searchButton:
                listings.updateCurrentRentalFilter( createRentalFilter() );
                finish();
                break;
        }

    }

    // Reset all filters
    private void resetFilters() {

        // Create a blank filter
        Listings listings = Listings.getInstance( MyApp.getContext() );
        // The blank filter becomes Listings' current filter right away, not only when Search is
        // pressed.
        listings.currentRentalFilterObject = new RentalFilterObject();
        // tempRentalFilter shares that object, so a rotation before the next edit restores the
        // blank filter.
        tempRentalFilter = listings.currentRentalFilterObject;

        // Load it up with default filter, updating the view
        loadFilter(listings.currentRentalFilterObject);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Need to save this for rotation issues
        Gson gson = new Gson();
        // Stored as a JSON string under the key that onCreate reads back and parses with Gson on
        // recreation.
        String tempFilterJSON = gson.toJson( tempRentalFilter );
        outState.putString("TEMP_FILTER", tempFilterJSON);
    }
}
