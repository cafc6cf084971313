/*
 * Shows a summary of an inquiry passed in through the launching Intent: it reads the mode, listing
 * id and contact fields from the extras, looks the listing up through the Listings singleton, and
 * fills one of two layouts with listing and contact details. Resale mode also shows the inquiry
 * reason and the offer, closing cost and maintenance fee values, hiding those three rows when the
 * reason id is 1 or 2; any other mode is shown as a rental. The toolbar is set up only after a
 * layout has been chosen, and the toolbar home button, the close menu item and back all end in
 * finish.
 */
package com.mimerix.androidlistings.UI.ListingsSection.ListingsDetails;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.mimerix.androidlistings.Objects.RentalListing;
import com.mimerix.androidlistings.Objects.ResaleListing;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Constant;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;

public class ListingInquiryConfirmationActivity extends AppCompatActivity {

    /**
     * Read from the "mode" extra; it picks both the layout and which listing lookup runs, and
     * falls back to Constant.MODE_RESALE when the extra is absent.
     */
    private int mode;
    /**
     * Taken from the "listing_id" extra and passed to the resale or rental lookup that the mode
     * selects; it is null when the extra is missing.
     */
    private String listingId;
    /**
     * Assigned only after a layout is set, because both layouts supply the R.id.my_toolbar view it
     * refers to.
     */
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait only when the portrait_only boolean resource is true;
        // otherwise the default orientation handling applies.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", Constant.MODE_RESALE);
        listingId = intent.getStringExtra("listing_id");

        Listings listingManager = Listings.getInstance(MyApp.getContext());
        // The contact fields are read once here because both the resale and rental branches show
        // the same five values.
        String firstName = intent.getStringExtra("first_name");
        String lastName = intent.getStringExtra("last_name");
        String email = intent.getStringExtra("email");
        String phone = intent.getStringExtra("phone");
        String message = intent.getStringExtra("message");

        // Only an exact match with MODE_RESALE takes this branch; every other mode value, known or
        // not, falls through to the rental layout.
        if(mode == Constant.MODE_RESALE) { //resale

            // Must come before the findViewById calls below, which look their ids up in this
            // resale layout.
            setContentView(R.layout.activity_inquiry_confirmation_resale);
            ResaleListing listing = listingManager.resaleListingById(listingId);

            AppCompatTextView listingIdTextView = (AppCompatTextView) findViewById(R.id.listingIdTextView);
            AppCompatTextView resortTitleTextView = (AppCompatTextView) findViewById(R.id.resortTitleTextView);
            AppCompatTextView priceTextView = (AppCompatTextView) findViewById(R.id.priceTextView);
            AppCompatTextView pointsTextView = (AppCompatTextView) findViewById(R.id.pointsTextView);
            AppCompatTextView reasonTextView = (AppCompatTextView) findViewById(R.id.reasonTextInput);
            AppCompatTextView offerTextView = (AppCompatTextView) findViewById(R.id.offerTextInput);
            AppCompatTextView closingCostTextView = (AppCompatTextView) findViewById(R.id.closingCostTextInput);
            AppCompatTextView maintenanceFeesTextView = (AppCompatTextView) findViewById(R.id.maintenanceFeesTextInput);
            AppCompatTextView firstNameTextView = (AppCompatTextView) findViewById(R.id.firstNameTextInput);
            AppCompatTextView lastNameTextView = (AppCompatTextView) findViewById(R.id.lastNameTextInput);
            AppCompatTextView emailTextView = (AppCompatTextView) findViewById(R.id.emailTextInput);
            AppCompatTextView phoneTextView = (AppCompatTextView) findViewById(R.id.phoneTextInput);
            AppCompatTextView messageTextView = (AppCompatTextView) findViewById(R.id.messageTextInput);

            LinearLayoutCompat offerContainer = (LinearLayoutCompat) findViewById(R.id.offerContainer);
            LinearLayoutCompat closingCostsContainer = (LinearLayoutCompat) findViewById(R.id.closingCostsContainer);
            LinearLayoutCompat maintenanceFeesContainer = (LinearLayoutCompat) findViewById(R.id.maintenanceFeesContainer);

            listingIdTextView.setText("Listing ID # " + listing.listing_id);
            resortTitleTextView.setText(listing.resort_name);
            priceTextView.setText(listing.price);
            // points is an int and is turned into a String first, because setText with an int
            // argument would be taken as a string resource id.
            pointsTextView.setText(Integer.toString(listing.points));

            firstNameTextView.setText(firstName);
            lastNameTextView.setText(lastName);
            emailTextView.setText(email);
            phoneTextView.setText(phone);
            messageTextView.setText(message);

            // These three come straight from extras; a missing extra gives null, and a TextView
            // shows null as empty text.
            offerTextView.setText(intent.getStringExtra("offer"));
            closingCostTextView.setText(intent.getStringExtra("closing_costs"));
            maintenanceFeesTextView.setText(intent.getStringExtra("maintenance_fees"));

            // A reason_id of 0 (also the value when the extra is absent) shows the make-offer
            // label with all offer rows visible. A value of 1 or 2 sets its own label and hides
            // the offer, closing cost and maintenance fee rows. Any other value matches no case,
            // leaving the reason text unset and the rows visible.
            int reasonId = intent.getIntExtra("reason_id", 0);
            if(reasonId != 0) {
                switch (reasonId) {
                    case 1: { //sell property
                        reasonTextView.setText(getResources().getString(R.string.button_title_sell_property));
                        offerContainer.setVisibility(View.GONE);
                        closingCostsContainer.setVisibility(View.GONE);
                        maintenanceFeesContainer.setVisibility(View.GONE);
                        break;
                    }
                    case 2: { //ask question
                        reasonTextView.setText(getResources().getString(R.string.button_title_ask_question));
                        offerContainer.setVisibility(View.GONE);
                        closingCostsContainer.setVisibility(View.GONE);
                        maintenanceFeesContainer.setVisibility(View.GONE);
                        break;
                    }
                }
            } else {
                reasonTextView.setText(getResources().getString(R.string.button_title_make_offer));
            }

        } else { //rental

            // Same order as the resale branch: the rental layout is set first so the lookups below
            // resolve against it.
            setContentView(R.layout.activity_inquiry_confirmation_rental);
            RentalListing listing = listingManager.rentalListingById(listingId);

            AppCompatTextView listingIdTextView = (AppCompatTextView) findViewById(R.id.listingIdTextView);
            AppCompatTextView resortTitleTextView = (AppCompatTextView) findViewById(R.id.resortTitleTextView);
            AppCompatTextView checkInTextView = (AppCompatTextView) findViewById(R.id.checkInTextView);
            AppCompatTextView nightCountTextView = (AppCompatTextView) findViewById(R.id.nightsTextView);
            AppCompatTextView unitTypeTextView = (AppCompatTextView) findViewById(R.id.unitTextView);

            AppCompatTextView firstNameTextView = (AppCompatTextView) findViewById(R.id.firstNameTextInput);
            AppCompatTextView lastNameTextView = (AppCompatTextView) findViewById(R.id.lastNameTextInput);
            AppCompatTextView emailTextView = (AppCompatTextView) findViewById(R.id.emailTextInput);
            AppCompatTextView phoneTextView = (AppCompatTextView) findViewById(R.id.phoneTextInput);
            AppCompatTextView messageTextView = (AppCompatTextView) findViewById(R.id.messageTextInput);

            // The rental layout labels the id as a reservation, so a listing_id of 123 shows as
            // "Reservation ID # 123".
            listingIdTextView.setText("Reservation ID # " + listing.listing_id);
            resortTitleTextView.setText(listing.resort_name);
            checkInTextView.setText(listing.check_in_date);
            nightCountTextView.setText(listing.nights);
            unitTypeTextView.setText(listing.unit_type);

            firstNameTextView.setText(firstName);
            lastNameTextView.setText(lastName);
            emailTextView.setText(email);
            phoneTextView.setText(phone);
            messageTextView.setText(message);
        }

        // Runs after either branch, so both layouts must contain R.id.my_toolbar;
        // getSupportActionBar returns the bar only once setSupportActionBar has installed it.
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_inquiry));
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finish ends this screen, like the two toolbar actions
        // below.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Adds the item with id action_close, which onOptionsItemSelected handles by finishing.
        inflater.inflate(R.menu.action_menu_close, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle toolbar action items here
        switch (item.getItemId()) {
            // android.R.id.home is the toolbar's navigation button; it and the close action both
            // finish, returning to the activity beneath.
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.action_close: {
                finish();
                return true;
            }
            default:

                // Items not handled here go to the default handling, whose result is returned.
                return super.onOptionsItemSelected(item);
        }
    }

}
