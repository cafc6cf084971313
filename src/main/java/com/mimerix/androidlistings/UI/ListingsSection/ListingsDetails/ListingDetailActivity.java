/*
 * Shows one resale or rental listing, chosen by the "mode" extra, and lets the user mark it a
 * favorite, send an inquiry or open the resort's gallery. onCreate picks the layout by mode, looks
 * the listing up by the "listing_id" extra in the shared Listings instance and fills the views.
 * onCreateOptionsMenu builds the favorite button, and its clicks are routed into
 * onOptionsItemSelected, which updates Listings and the button together. The mode and listingId
 * set in onCreate drive every later handler, and finish hands the incoming selected_row back to
 * the caller as the result.
 */
package com.mimerix.androidlistings.UI.ListingsSection.ListingsDetails;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.mimerix.androidlistings.Objects.FavoriteButton;
import com.mimerix.androidlistings.Objects.RentalListing;
import com.mimerix.androidlistings.Objects.ResaleListing;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.UI.Gallery.GalleryGrid;
import com.mimerix.androidlistings.Utilities.Constant;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.Utilities;

//
// Shows the details of a single listing.  There are two modes possible: 0 or 1.
//
// Mode 0 is for resale listings. The resale detail xml file is inflated and then set with the
// data from a ResaleListing.
//
// Mode 1 is for rental listings. The rental detail xml file is inflated and then set with the
// data from a RentalListing.
//
public class ListingDetailActivity extends AppCompatActivity implements View.OnClickListener
{
    private Toolbar toolbar;
    /**
     * Read once from the intent and reused for the lookup, the toolbar title, the favorite calls
     * and the inquiry intent.
     */
    private String listingId;
    /**
     * Never changed here, only carried from the launching intent back out in finish.
     */
    private int selectedRow;
    /**
     * Compared only against Constant.MODE_RESALE, so any other value is treated as rental
     * throughout.
     */
    private int mode;
    /**
     * Stays null until onCreateOptionsMenu runs, and the favorite branch of onOptionsItemSelected
     * depends on it.
     */
    private FavoriteButton favoriteButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A missing extra defaults to resale, and the selected row defaults to 0.
        mode = intent.getIntExtra("mode", Constant.MODE_RESALE);
        selectedRow = intent.getIntExtra("selected_row", 0);
        // The layout must be set before any findViewById call below, and the two layouts hold
        // different views, so mode-specific views are looked up only inside the matching branch.
        if (mode == Constant.MODE_RESALE)
            setContentView(R.layout.activity_listing_resale_details);
        else
            setContentView(R.layout.activity_listing_rental_details);

        final ConstraintLayout container = (ConstraintLayout)findViewById(R.id.container);
        // If the extra is absent this is null, and the title below then reads "Listing ID null"
        // through string concatenation.
        listingId = intent.getStringExtra("listing_id");
        final ImageView resortImageView = (ImageView)findViewById(R.id.resortImageView);

        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // Safe to call here because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setTitle("Listing ID " + listingId);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final AppCompatButton inquireButton = findViewById(R.id.inquireButton);
        final AppCompatTextView titleTextView = (AppCompatTextView)findViewById(R.id.titleTextView);
        final AppCompatTextView addressTextView = (AppCompatTextView)findViewById(R.id.addressTextView);
        final View divider = findViewById(R.id.divider);

        String resortId;
        String resortName;

        // The activity itself handles the button click in onClick, which checks the view id.
        inquireButton.setOnClickListener(this);

        final Listings listings = Listings.getInstance(MyApp.getContext());

        if (mode == Constant.MODE_RESALE)
        {
            final AppCompatTextView maintenanceTextView = (AppCompatTextView)findViewById(R.id.maintenanceTextView);
            final AppCompatTextView expirationTextView = (AppCompatTextView)findViewById(R.id.expirationTextView);
            final AppCompatTextView pointsTextView = (AppCompatTextView)findViewById(R.id.pointsTextView);
            final AppCompatTextView useMonthTextView = (AppCompatTextView)findViewById(R.id.useMonthTextView);
            final AppCompatTextView pricePerPointTextView = (AppCompatTextView)findViewById(R.id.pricePerPointTextView);
            final AppCompatTextView pointsAvailableTextView = (AppCompatTextView)findViewById(R.id.pointsAvailableTextView);
            final AppCompatTextView statusTextView = (AppCompatTextView)findViewById(R.id.statusTextView);
            final AppCompatTextView priceTextView = (AppCompatTextView)findViewById(R.id.priceTextView);

            // The cast assumes the inquire button's background drawable is a GradientDrawable, and
            // setColor recolours it to the resale highlight.
            container.setBackgroundColor(getResources().getColor(R.color.colorResaleBackground));
            ((GradientDrawable)inquireButton.getBackground()).setColor(MyApp.getContext().
                    getResources().getColor(R.color.colorResaleHighlight));
            // The result is used without a check, so listingId must match a resale listing held by
            // Listings.
            final ResaleListing resaleListing = listings.resaleListingById(listingId);
            titleTextView.setText(resaleListing.resort_name);
            addressTextView.setText(resaleListing.address + " " + resaleListing.city);
            divider.setBackgroundColor(getResources().getColor(R.color.colorResaleBackground));
            maintenanceTextView.setText(resaleListing.maintenance);
            // "%s" turns the value into text whatever its type, so setText always receives a
            // string.
            expirationTextView.setText(String.format("%s", resaleListing.expires));
            pointsTextView.setText(String.format("%s", resaleListing.points));
            useMonthTextView.setText(resaleListing.use_month);
            pricePerPointTextView.setText(resaleListing.price_per_point);
            pointsAvailableTextView.setText(resaleListing.banked_points);
            statusTextView.setText(resaleListing.status);
            priceTextView.setText(resaleListing.price);

            // The picture is found by resource name, built from the abbreviation of the resort id.
            resortImageView.setImageResource(Utilities.getImageResourceByName(Utilities.abbreviationFromResortId(resaleListing.resort_id)));

            // Both branches leave the resort id and name for the gallery click handler.
            resortId = resaleListing.resort_id;
            resortName = resaleListing.resort_name;
        }
        else
        {
            final AppCompatTextView unitTextView = (AppCompatTextView)findViewById(R.id.unitTextView);
            final AppCompatTextView viewTextView = (AppCompatTextView)findViewById(R.id.viewTextView);
            final AppCompatTextView checkInTextView = (AppCompatTextView)findViewById(R.id.checkInTextView);
            final AppCompatTextView nightsTextView = (AppCompatTextView)findViewById(R.id.nightsTextView);
            final AppCompatTextView reservationPriceTextView = (AppCompatTextView)findViewById(R.id.reservationPriceTextView);
            final AppCompatTextView additionalDetailsTextView = (AppCompatTextView)findViewById(R.id.additionalDetailsTextView);
            final AppCompatTextView sleepsTextView = (AppCompatTextView)findViewById(R.id.sleepsTextView);

            container.setBackgroundColor(getResources().getColor(R.color.colorRentalBackground));
            ((GradientDrawable)inquireButton.getBackground()).setColor(MyApp.getContext().
                    getResources().getColor(R.color.colorRentalHighlight));
            // As with resale, listingId must match a rental listing or the field reads below fail.
            final RentalListing rentalListing = listings.rentalListingById(listingId);
            titleTextView.setText(rentalListing.resort_name);
            addressTextView.setText(rentalListing.address + " " + rentalListing.city);
            divider.setBackgroundColor(getResources().getColor(R.color.colorRentalBackground));
            unitTextView.setText(rentalListing.unit_type);
            viewTextView.setText(rentalListing.view);
            checkInTextView.setText(rentalListing.check_in_date);
            nightsTextView.setText(rentalListing.nights);
            reservationPriceTextView.setText(rentalListing.price);
            additionalDetailsTextView.setText(rentalListing.details);
            sleepsTextView.setText(rentalListing.sleeps);

            resortImageView.setImageResource(Utilities.getImageResourceByName(Utilities.abbreviationFromResortId(rentalListing.resort_id)));

            resortId = rentalListing.resort_id;
            resortName = rentalListing.resort_name;
        }

        final String resortIdFinal = resortId;
        final String resortNameFinal = resortName;

        // Tapping the resort picture opens the gallery for the same resort.
        resortImageView.setOnClickListener( v -> onResortImageClicked(resortIdFinal, resortNameFinal));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Clearing first keeps items from being added twice if the menu is built again.
        menu.clear();

        final Listings listings = Listings.getInstance(MyApp.getContext());

        getMenuInflater().inflate(R.menu.action_menu_favorite, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_favorite);
        // The favorite item uses a custom action view, which holds the FavoriteButton.
        final View actionView = MenuItemCompat.getActionView(menuItem);
        favoriteButton = actionView.findViewById(R.id.favoriteButton);

        if (mode == Constant.MODE_RESALE)
        {
            // The stored favorite state seeds the button, with false as the second argument where
            // clicks pass true.
            favoriteButton.setSelected(listings.isResaleFavorite(listingId), false);
            favoriteButton.setSupportImageTintList(ContextCompat.getColorStateList(this, R.color.colorResaleHighlight));
        }
        else
        {
            favoriteButton.setSelected(listings.isRentalFavorite(listingId), false);
            favoriteButton.setSupportImageTintList(ContextCompat.getColorStateList(this, R.color.colorRentalHighlight));
        }

        // A menu item with its own action view does not get item clicks on its own, so the button
        // forwards them to onOptionsItemSelected.
        favoriteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOptionsItemSelected(menuItem);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed()
    {
        // If the user physically presses the device's back button, call finish() to invoke
        // the same logic, then exit with the right-to-left animation

        super.onBackPressed();

        // finish is overridden below, so leaving this way still sets the selected_row result.
        finish();
        // Called after finish so the closing transition uses these animations instead of the
        // default.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // The Up arrow closes the activity the same way as Back, with the same result and
        // animation.
        if (item.getItemId() == android.R.id.home)
        {
            // Intercept the Up button and call finish() to invoke the same logic then exit
            // with the right-to-left animation

            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            return true;
        }
        else if (item.getItemId() == R.id.action_favorite)
        {
            final Listings listings = Listings.getInstance(MyApp.getContext());

            // The toggle follows the button's current state rather than querying Listings again,
            // so button and stored favorites move together, for example unselected leads to an add
            // and then a selected button.
            if (!favoriteButton.isSelected())
            {
                if (mode == Constant.MODE_RESALE)
                    listings.addResaleFavorite(listingId);
                else
                    listings.addRentalFavorite(listingId);

                favoriteButton.setSelected(true, true);
            }
            else
            {
                if (mode == Constant.MODE_RESALE)
                    listings.removeResaleFavorite(listingId);
                else
                    listings.removeRentalFavorite(listingId);

                favoriteButton.setSelected( false, true);
            }
            return true;
        }
        // Any other item is reported as unhandled.
        return false;
    }

    /**
     * Called with the resort id and name captured at the end of onCreate, never before the listing
     * is loaded.
     */
    public void onResortImageClicked( String resortId, String resortName)
    {
        // Launch the resort image gallery activity
        // What's sent as extras in the intent:
        // 1. The resort name for the title of the activity
        // 2. The mode, either 0 or 1
        // 3. The resort id

        final Intent intent = new Intent(this, GalleryGrid.class);

        intent.putExtra("resort_name", resortName);
        // The gallery receives the same mode value this activity was started with.
        intent.putExtra("mode", mode);
        intent.putExtra("resort_id", resortId);

        startActivity(intent);
        // Applied right after startActivity so the gallery opens with the enter and exit
        // animations.
        overridePendingTransition(R.anim.view_enter, R.anim.view_exit);
    }

    @Override
    public void onClick(final View view)
    {
        // The inquire button is the only view registered with this listener, but the id is still
        // checked.
        if (view.getId() == R.id.inquireButton)
        {
            // The inquiry screen gets the same listing_id and mode keys this activity reads, with
            // no custom animation.
            final Intent intent = new Intent(this, ListingInquiryActivity.class);
            intent.putExtra("listing_id", listingId);
            intent.putExtra("mode", mode);
            startActivity(intent);
        }
    }

    @Override
    public void finish()
    {
        // Pass back the position of the selected listing

        final Intent intent = new Intent();

        // The row arrives unchanged from the caller, so it can restore its list position from the
        // result.
        intent.putExtra("selected_row", selectedRow);

        // RESULT_OK is set every time finish runs, whether from Back or from Up.
        setResult(RESULT_OK, intent);

        super.finish();
    }
}
