/*
 * Shows an inquiry form for one resale or rental listing, with the kind chosen by the "mode"
 * intent extra and the listing by "listing_id". onCreate picks the matching layout, binds the
 * views and fills the contact fields from the "UserInfo" preferences. Tapping Send or the Done key
 * on the message field runs validateForm, which saves or blanks the stored contact data, locks the
 * form and hands the values to WebService. The outcome comes back as a local broadcast: success
 * opens the confirmation screen, whose return closes this one, while any other status shows an
 * error and unlocks the form.
 */
package com.mimerix.androidlistings.UI.ListingsSection.ListingsDetails;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimerix.androidlistings.Objects.RentalListing;
import com.mimerix.androidlistings.Objects.ResaleListing;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Constant;
import com.mimerix.androidlistings.Utilities.Listings;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.WebServices.CustomReceiver;
import com.mimerix.androidlistings.Utilities.WebServices.WebService;
import com.google.android.material.tabs.TabLayout;

public class ListingInquiryActivity extends AppCompatActivity {

    /**
     * Passed to startActivityForResult, but onActivityResult ignores the request code and finishes
     * on any result.
     */
    private int REQUEST_CODE = 0;
    /**
     * segmentedControl and the four closing-cost and maintenance-fee views, plus offer, are only
     * bound in the resale layout and stay null in rental mode, which is why later code null-checks
     * them.
     */
    private TabLayout segmentedControl;
    private SwitchCompat toggleSwitch;
    private TabLayout closingCostControl;
    private TabLayout maintenanceFeesControl;
    private AppCompatEditText offer;
    private AppCompatTextView offerHeader;
    private AppCompatTextView closingCostHeader;
    private AppCompatTextView maintenanceFeesHeader;
    private AppCompatEditText firstName;
    private AppCompatEditText lastName;
    private AppCompatEditText email;
    private AppCompatEditText phone;
    private AppCompatEditText message;
    private Toolbar toolbar;
    /**
     * Read from the intent and defaulting to Constant.MODE_RESALE; it decides the layout, which
     * fields are checked and which submit method runs.
     */
    private int mode;
    /**
     * Cleared while a submission is in flight so the toolbar home button cannot close the screen
     * before the result broadcast arrives.
     */
    private boolean backButtonEnabled = true;
    private String listingId;
    /**
     * Set by onCreateOptionsMenu; disableFields and enableFields call findItem on it, so neither
     * may run before the menu has been created.
     */
    private Menu optionsMenu;
    /**
     * These three positions must match the tab order of segmentedControl in the resale layout;
     * only position 0 reveals the offer fields.
     */
    private final int tabMakeOffer = 0;
    private final int tabSellProperty = 1;
    private final int tabAskQuestion = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Listings listings = Listings.getInstance(this);

        // The resource flag lets some screen configurations stay unlocked while others are forced
        // to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent extras = getIntent();
        mode = extras.getIntExtra("mode", Constant.MODE_RESALE);
        listingId = extras.getStringExtra("listing_id");

        // setTheme must come before setContentView so the inflated views pick up the resale or
        // rental style.
        if (mode == Constant.MODE_RESALE) {
            setTheme(R.style.resaleStyle);
            setContentView(R.layout.activity_inquiry_resale);
            // The listing is read straight from the shared Listings instance by id; its fields are
            // dereferenced without a check, so the id must name a loaded listing of the matching
            // kind.
            ResaleListing listing =  listings.resaleListingById(listingId);

            segmentedControl = findViewById(R.id.segmentedControl);
            toggleSwitch = findViewById(R.id.toggleSwitch);
            offer = findViewById(R.id.form_offer_input);
            offerHeader = findViewById(R.id.form_offer_header);
            closingCostHeader = findViewById(R.id.form_closing_cost_header);
            maintenanceFeesHeader = findViewById(R.id.form_maintenance_fees_header);
            closingCostControl = findViewById(R.id.form_closing_cost_control);
            maintenanceFeesControl = findViewById(R.id.form_maintenance_fees_control);
            TextView listingIdTextView = findViewById(R.id.listingIdTextView);
            TextView resortTitleTextView = findViewById(R.id.resortTitleTextView);
            listingIdTextView.setText("Listing ID # " + listing.listing_id);
            resortTitleTextView.setText(listing.resort_name);
            TextView priceTextView = findViewById(R.id.priceTextView);
            priceTextView.setText(listing.price);
            TextView pointsTextView = findViewById(R.id.pointsTextView);
            // points is an int, and TextView.setText(int) would treat it as a string resource id,
            // hence the conversion to a string first.
            pointsTextView.setText(Integer.toString(listing.points));
            firstName = findViewById(R.id.firstNameTextInput);
            lastName = findViewById(R.id.lastNameTextInput);
            email = findViewById(R.id.emailTextInput);
            phone = findViewById(R.id.phoneTextInput);
            message = findViewById(R.id.messageTextInput);

            // Visibility changes only when the selection changes, so until the user picks another
            // tab the offer fields show whatever the layout declares.
            segmentedControl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    howCanWeHelpYouTabChanged(tab.getPosition());
                }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        } else {
            // In rental mode no tab or offer views are looked up, so the form collects only
            // contact details and a message.
            setTheme(R.style.rentalStyle);
            setContentView(R.layout.activity_inquiry_rental);

            toggleSwitch = findViewById(R.id.toggleSwitch);
            RentalListing listing =  listings.rentalListingById(listingId);
            TextView listingIdTextView = findViewById(R.id.listingIdTextView);
            TextView resortTitleTextView = findViewById(R.id.resortTitleTextView);
            listingIdTextView.setText("Reservation ID # " + listing.listing_id);
            resortTitleTextView.setText(listing.resort_name);
            TextView unitTextView = findViewById(R.id.unitTextView);
            unitTextView.setText(listing.unit_type);
            TextView checkInTextView = findViewById(R.id.checkInTextView);
            checkInTextView.setText(listing.check_in_date);
            TextView nightsTextView = findViewById(R.id.nightsTextView);
            nightsTextView.setText(listing.nights);
            firstName = findViewById(R.id.firstNameTextInput);
            lastName = findViewById(R.id.lastNameTextInput);
            email = findViewById(R.id.emailTextInput);
            phone = findViewById(R.id.phoneTextInput);
            message = findViewById(R.id.messageTextInput);
        }

        // Returning false even after validating lets the keyboard still carry out its own Done
        // handling.
        message.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateForm();
                }
                return handled;
            }
        });

        ScrollView scrollView = findViewById(R.id.myScrollView);
        // Any touch on the scroll area hides the keyboard; returning false leaves the event to the
        // ScrollView so scrolling still works.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_inquiry));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Missing keys fall back to empty strings, so a first visit, or one after the save switch
        // was off, shows blank fields.
        SharedPreferences sharedPrefs = MyApp.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        firstName.setText(sharedPrefs.getString("first_name", ""));
        lastName.setText(sharedPrefs.getString("last_name", ""));
        email.setText(sharedPrefs.getString("email", ""));
        phone.setText(sharedPrefs.getString("phone", ""));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The action string must match the one the web service broadcasts on, or no result will
        // ever reach myReceiver.
        IntentFilter newFilter = new IntentFilter("com.mimerix.androidlistings.BROADCAST_ACTION_FORMS");
        // The receiver is registered from creation to onDestroy, so a form result broadcast while
        // paused is still delivered here.
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(myReceiver, newFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(myReceiver);
    }

    /**
     * Created as a field initializer, so it already exists when onPostCreate registers it and when
     * onDestroy unregisters it.
     */
    private CustomReceiver myReceiver = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no status extra is ignored; any status other than the success
            // value, not only an explicit failure, shows the error alert.
            if (intent.getStringExtra("com.mimerix.androidlistings.STATUS") != null) {
                if (intent.getStringExtra("com.mimerix.androidlistings.STATUS").equals("com.mimerix.androidlistings.STATUS_SUCCESS")) {
                    Log.d("App2", "STILL RECEIVING!!!!!!!!!");
                    showConfirmation();
                } else {
                    showAlert(MyApp.getContext().getString(R.string.form_response_error));
                }
            }
        }
    };

    /**
     * Make Offer (position 0) shows the offer amount and both cost choices; Sell Property and Ask
     * a Question hide them all with GONE so they take no space.
     */
    private void howCanWeHelpYouTabChanged(int position) {
        if (position == tabMakeOffer) {
            offer.setVisibility(View.VISIBLE);
            offerHeader.setVisibility(View.VISIBLE);
            closingCostHeader.setVisibility(View.VISIBLE);
            maintenanceFeesHeader.setVisibility(View.VISIBLE);
            closingCostControl.setVisibility(View.VISIBLE);
            maintenanceFeesControl.setVisibility(View.VISIBLE);
        } else {
            offer.setVisibility(View.GONE);
            offerHeader.setVisibility(View.GONE);
            closingCostHeader.setVisibility(View.GONE);
            maintenanceFeesHeader.setVisibility(View.GONE);
            closingCostControl.setVisibility(View.GONE);
            maintenanceFeesControl.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with an alert; only a fully valid
     * form reaches the save, lock and submit steps at the end.
     */
    private void validateForm() {
        // The test is for an exactly empty string, so a field holding only spaces passes.
        if (firstName.getText().toString().equals("")) {
            showAlert("You must enter your First Name.");
            return;
        }

        if (lastName.getText().toString().equals("")) {
            showAlert("You must enter your Last Name.");
            return;
        }

        if (email.getText().toString().equals("")) {
            showAlert("You must enter an email address.");
            return;
        }

        if (!email.getText().toString().equals("")) {
            // The address is matched against the platform EMAIL_ADDRESS pattern; the earlier empty
            // check means this only sees non-empty input.
            if (!(Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches())) {
                showAlert("Email address is invalid.");
                return;
            }
        }

        if (phone.getText().toString().equals("")) {
            showAlert("You must enter a phone number.");
            return;
        }

        if (!phone.getText().toString().equals("")) {
            // Only digits count, not separators.
            if (phone.getText().toString().replaceAll("[^0-9]", "").length() < 10) {
                showAlert("Phone number must be at least 10 digits.");
                return;
            }
        }

        // Only the resale form has per-reason rules; with Sell Property selected neither a message
        // nor an offer is required, and rental mode skips this block entirely.
        if (mode == Constant.MODE_RESALE) {
            if (segmentedControl.getSelectedTabPosition() == tabAskQuestion) {
                // Message is required if Ask a Question is selected for resale listings
                if (message.getText().toString().equals("")) {
                    showAlert("You must enter a message.");
                    return;
                }
            } else if (segmentedControl.getSelectedTabPosition() == tabMakeOffer) {
                // Offer is required if Make an Offer is selected
                if (offer.getText().toString().equals("")) {
                    showAlert("You must enter an offer amount.");
                    return;
                }
            }
        }

        SharedPreferences sharedPrefs = MyApp.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // The store is wiped first, so exactly the four contact keys remain; with the switch off
        // they are written as empty strings, which blanks the next prefill.
        editor.clear();
        if (toggleSwitch.isChecked()) {
            editor.putString("first_name", firstName.getText().toString());
            editor.putString("last_name", lastName.getText().toString());
            editor.putString("phone", phone.getText().toString());
            editor.putString("email", email.getText().toString());
            editor.apply();
        } else {
            editor.putString("first_name", "");
            editor.putString("last_name", "");
            editor.putString("phone", "");
            editor.putString("email", "");
            editor.apply();
        }
        // Locking happens before the request is sent so a second tap on Send cannot submit twice
        // while waiting for the broadcast.
        disableFields();
        if (mode == Constant.MODE_RESALE) {
            submitResaleForm();
        } else {
            submitRentalForm();
        }
    }

    /**
     * Puts the form in its sending state: the Send item reads "Sending...", inputs and the save
     * switch are disabled and the home button is blocked until enableFields undoes each step.
     */
    private void disableFields() {
        MenuItem sendButton = optionsMenu.findItem(R.id.action_send);
        sendButton.setTitle("Sending...");
        sendButton.setEnabled(false);
        firstName.setEnabled(false);
        lastName.setEnabled(false);
        email.setEnabled(false);
        phone.setEnabled(false);
        message.setEnabled(false);
        toggleSwitch.setEnabled(false);
        backButtonEnabled = false;
        if (offer != null) offer.setEnabled(false);

        // The tab controls only exist in the resale layout
        LinearLayout vg;
        if (segmentedControl != null) {
            // The cast relies on the TabLayout's first child being the strip that holds the tab
            // views; each tab is made unclickable because disabling the strip alone does not stop
            // taps.
            vg = (LinearLayout) segmentedControl.getChildAt(0);
            vg.setEnabled(false);
            for (int i=0; i < vg.getChildCount(); i++) {
                (vg.getChildAt(i)).setClickable(false);
            }
        }
        if (closingCostControl != null) {
            vg = (LinearLayout) closingCostControl.getChildAt(0);
            vg.setEnabled(false);
            for (int i=0; i < vg.getChildCount(); i++) {
                (vg.getChildAt(i)).setClickable(false);
            }
        }
        if (maintenanceFeesControl != null) {
            vg = (LinearLayout) maintenanceFeesControl.getChildAt(0);
            vg.setEnabled(false);
            for (int i=0; i < vg.getChildCount(); i++) {
                (vg.getChildAt(i)).setClickable(false);
            }
        }
    }

    /**
     * Exact mirror of disableFields, restoring the Send title, every input, the switch, the home
     * button and tab clicks.
     */
    private void enableFields() {
        MenuItem sendButton = optionsMenu.findItem(R.id.action_send);
        sendButton.setTitle("Send");
        sendButton.setEnabled(true);
        firstName.setEnabled(true);
        lastName.setEnabled(true);
        email.setEnabled(true);
        phone.setEnabled(true);
        message.setEnabled(true);
        toggleSwitch.setEnabled(true);
        backButtonEnabled = true;
        if (offer != null) offer.setEnabled(true);

        // The tab controls only exist in the resale layout
        LinearLayout vg;
        if (segmentedControl != null) {
            vg = (LinearLayout) segmentedControl.getChildAt(0);
            vg.setEnabled(true);
            for (int i=0; i < vg.getChildCount(); i++) {
                (vg.getChildAt(i)).setClickable(true);
            }
        }
        if (closingCostControl != null) {
            vg = (LinearLayout) closingCostControl.getChildAt(0);
            vg.setEnabled(true);
            for (int i=0; i < vg.getChildCount(); i++) {
                (vg.getChildAt(i)).setClickable(true);
            }
        }
        if (maintenanceFeesControl != null) {
            vg = (LinearLayout) maintenanceFeesControl.getChildAt(0);
            vg.setEnabled(true);
            for (int i=0; i < vg.getChildCount(); i++) {
                (vg.getChildAt(i)).setClickable(true);
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus can be null when no view holds focus, so the token is only read when a
        // focused view exists.
        imm.hideSoftInputFromWindow(getCurrentFocus() == null ? null : getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Clearing focus on every text field removes the cursor as well as the keyboard.
        firstName.clearFocus();
        lastName.clearFocus();
        email.clearFocus();
        phone.clearFocus();
        message.clearFocus();
    }

    private void submitResaleForm() {
        WebService webService = new WebService();
        // The reason sent is the visible label of the selected tab, not its index.
        String howCanWeHelpYou = segmentedControl.getTabAt(segmentedControl.getSelectedTabPosition()).getText().toString();
        // The listing is looked up again here only to supply its resort_id with the request.
        ResaleListing listing =  Listings.getInstance(MyApp.getContext()).resaleListingById(listingId);
        String closingCost = "";
        String maintenanceFees = "";
        // Cost choices are sent only for Make Offer and stay empty otherwise; the offer text is
        // sent in every case, even when its field is hidden.
        if (segmentedControl.getSelectedTabPosition() == tabMakeOffer) {
            closingCost = closingCostControl.getTabAt(closingCostControl.getSelectedTabPosition()).getText().toString();
            maintenanceFees = maintenanceFeesControl.getTabAt(maintenanceFeesControl.getSelectedTabPosition()).getText().toString();
        }

        webService.submitResaleListingInquiry(MyApp.getContext(), firstName.getText().toString(), lastName.getText().toString(),
                email.getText().toString(), phone.getText().toString(), howCanWeHelpYou, message.getText().toString(),
                offer.getText().toString(), closingCost, maintenanceFees, listing.resort_id, listingId);
    }

    private void submitRentalForm() {
        // Rental inquiries carry no reason, offer or cost fields, just contact details, the
        // message and the listing id.
        WebService webService = new WebService();
        webService.submitRentalReservationInquiry(MyApp.getContext(), firstName.getText().toString(), lastName.getText().toString(),
                email.getText().toString(), phone.getText().toString(), message.getText().toString(), listingId);
    }

    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Every alert unlocks the form, covering both a failed server response and a validation
        // error raised before the form was locked.
        enableFields();
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Passes the entered values on so the confirmation screen can show them without reading this
     * activity's views.
     */
    private void showConfirmation() {
        Intent intent = new Intent(ListingInquiryActivity.this, ListingInquiryConfirmationActivity.class);
        intent.putExtra("listing_id", listingId);
        intent.putExtra("mode", mode);
        intent.putExtra("first_name", firstName.getText().toString());
        intent.putExtra("last_name", lastName.getText().toString());
        intent.putExtra("email", email.getText().toString());
        intent.putExtra("phone", phone.getText().toString());
        intent.putExtra("message", message.getText().toString());
        if (offer != null) intent.putExtra("offer", offer.getText().toString());
        // Unlike submitResaleForm, the cost choices are passed whenever the controls exist,
        // whatever reason tab is selected.
        if (closingCostControl != null) {
            intent.putExtra("closing_costs", closingCostControl.getTabAt(closingCostControl.getSelectedTabPosition()).getText().toString());
        }
        if (maintenanceFeesControl != null) {
            intent.putExtra("maintenance_fees", maintenanceFeesControl.getTabAt(maintenanceFeesControl.getSelectedTabPosition()).getText().toString());
        }
        // reason_id is the selected tab position (0, 1 or 2), not the label that was sent to the
        // server.
        if (segmentedControl != null) intent.putExtra("reason_id", segmentedControl.getSelectedTabPosition());

        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(R.anim.view_enter, R.anim.view_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the confirmation screen, whatever its result, closes this form as well,
        // so the user lands back on the screen before the inquiry.
        super.onActivityResult( requestCode, resultCode, data);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.action_menu_send, menu);
        // Kept so disableFields and enableFields can change the Send item's title and enabled
        // state later.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // While sending, the home press is still consumed by returning true, so nothing else
            // handles it.
            if (backButtonEnabled) finish();
            return true;
        } else if (id == R.id.action_send) {
            validateForm();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
