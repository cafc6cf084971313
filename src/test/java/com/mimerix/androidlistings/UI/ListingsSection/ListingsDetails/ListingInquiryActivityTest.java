/*
 * Robolectric tests of the inquiry form reached from a listing's details screen. form builds
 * ListingDetailActivity from its own intent with a listing id and a mode (0 resale, 1 rental),
 * taps Inquire and builds the form through next. type fills FIELDS in order, tab clicks a
 * TabLayout tab, and send taps the Send action and returns the message of any new alert. sent
 * gives the last submission recorded by Host.web, with its keys sorted. The tests cover the
 * submitted fields for each resale reason, the alert for each rule, and contact details that carry
 * over between forms unless the switch is toggled.
 */
package com.mimerix.androidlistings.UI.ListingsSection.ListingsDetails;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.mimerix.androidlistings.Host;
import com.mimerix.androidlistings.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.mimerix.androidlistings.UI.ListingsSection.ListingsActivityTest.next;
import static com.mimerix.androidlistings.UI.ListingsSection.ListingsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The inquiry form, its validation, the forms stand-in, the confirmation and the remembered contact details. */
@RunWith(RobolectricTestRunner.class)
public class ListingInquiryActivityTest {

    /**
     * type relies on this order: first name, last name, email, phone, message.
     */
    static final int[] FIELDS = {R.id.firstNameTextInput, R.id.lastNameTextInput, R.id.emailTextInput, R.id.phoneTextInput, R.id.messageTextInput};

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.start();
    }

    /** Opens the listing's details and taps Inquire. */
    static ListingInquiryActivity form(String listingId, int mode) {
        Intent details = new Intent(RuntimeEnvironment.getApplication(), ListingDetailActivity.class).putExtra("listing_id", listingId).putExtra("mode", mode);
        Activity d = Robolectric.buildActivity(ListingDetailActivity.class, details).setup().get();
        d.findViewById(R.id.inquireButton).performClick();
        return next(d, ListingInquiryActivity.class);
    }

    static void type(Activity a, String... values) {
        // Only as many fields as values given are set, so type(form, "   ") changes the first name
        // alone.
        for (int i = 0; i < values.length; i++) ((TextView) a.findViewById(FIELDS[i])).setText(values[i]);
    }

    static void tab(Activity a, int control, int index) {
        ((TabLayout) a.findViewById(control)).getTabAt(index).view.performClick();
    }

    /** Taps Send and gives the message of the alert it shows, or null. */
    static String send(Activity a) {
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(a).clickMenuItem(R.id.action_send);
        Host.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        // The same latest dialog before and after means Send showed no new alert, reported as
        // null.
        return d == before ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static String sent() throws Exception {
        List<Map<String, String>> s = Host.web().submissions();
        // A TreeMap sorts the keys as strings, so "input_11" comes before "input_17" and
        // "input_2_6" after "input_23", giving a stable text to compare.
        return new TreeMap<>(s.get(s.size() - 1)).toString();
    }

    @Test
    public void resaleInquiryOfEachReasonReachesTheFormAndTheConfirmation() throws Exception {
        String[] reasons = {"Make an Offer", "Sell Property", "Ask a Question"};
        for (int r = 0; r < 3; r++) {
            ListingInquiryActivity form = form("10003", 0);
            tab(form, R.id.segmentedControl, r);
            // "Sell Property" (r == 1) sends an empty message and still passes, while "Ask a
            // Question" with no message gets an alert in the next test.
            type(form, "Ann", "Lee", "ann@example.com", "555-123-4567", r == 1 ? "" : "Question " + r);
            if (r == 0) {
                ((TextView) form.findViewById(R.id.form_offer_input)).setText("25000");
                // Closing cost tab 1 is sent as "Seller" and maintenance fees tab 2 as "Split".
                tab(form, R.id.form_closing_cost_control, 1);
                tab(form, R.id.form_maintenance_fees_control, 2);
            }
            assertNull(send(form));
            // Resale forms send form=22; the offer keys stay empty for every reason but "Make an
            // Offer".
            assertEquals("{form=22, input_1=10003, input_11=" + (r == 1 ? "" : "Question " + r) + ", input_17=Ann, input_18=Lee, input_20=" + reasons[r]
                    + ", input_21=" + (r == 0 ? "25000" : "") + ", input_22=" + (r == 0 ? "Seller" : "") + ", input_23=" + (r == 0 ? "Split" : "")
                    + ", input_2_6=ann@example.com, input_3=555-123-4567, input_5=11}", sent());
            Activity confirmation = next(form, ListingInquiryConfirmationActivity.class);
            assertEquals("Listing ID # 10003 Harbor Point Villas " + reasons[r] + " Ann Lee ann@example.com 555-123-4567", text(confirmation, R.id.listingIdTextView) + " "
                    + text(confirmation, R.id.resortTitleTextView) + " " + text(confirmation, R.id.reasonTextInput) + " " + text(confirmation, R.id.firstNameTextInput) + " "
                    + text(confirmation, R.id.lastNameTextInput) + " " + text(confirmation, R.id.emailTextInput) + " " + text(confirmation, R.id.phoneTextInput));
            // The offer block of the confirmation is shown only for the offer reason.
            assertEquals(r == 0 ? View.VISIBLE : View.GONE, confirmation.findViewById(R.id.offerContainer).getVisibility());
            if (r == 0) assertEquals("25000 Seller Split", text(confirmation, R.id.offerTextInput) + " "
                    + text(confirmation, R.id.closingCostTextInput) + " " + text(confirmation, R.id.maintenanceFeesTextInput));
        }
    }

    @Test
    public void eachRuleShowsItsAlertAndARejectedFormTheError() throws Exception {
        ListingInquiryActivity form = form("10011", 0);
        tab(form, R.id.segmentedControl, 2);
        // The rules fire in the order of these asserts; each step fills one more field to reach
        // the next alert.
        assertEquals("You must enter your First Name.", send(form));
        type(form, "Ann");
        assertEquals("You must enter your Last Name.", send(form));
        type(form, "Ann", "Lee");
        assertEquals("You must enter an email address.", send(form));
        type(form, "Ann", "Lee", "ann@example");
        assertEquals("Email address is invalid.", send(form));
        type(form, "Ann", "Lee", "ann@example.com");
        assertEquals("You must enter a phone number.", send(form));
        type(form, "Ann", "Lee", "ann@example.com", "555-1234");
        // "555-1234" holds 7 digits and is refused; "5551234567" holds 10 and passes.
        assertEquals("Phone number must be at least 10 digits.", send(form));
        type(form, "Ann", "Lee", "ann@example.com", "5551234567");
        assertEquals("You must enter a message.", send(form));
        // Switching to "Make an Offer" adds the offer-amount rule after the message rule.
        tab(form, R.id.segmentedControl, 0);
        type(form, "Ann", "Lee", "ann@example.com", "5551234567", "Hi");
        assertEquals("You must enter an offer amount.", send(form));
        ((TextView) form.findViewById(R.id.form_offer_input)).setText("9000");
        type(form, "   ");
        // A first name of three spaces gets past the first-name rule, but the form is still
        // rejected with form_response_error.
        assertEquals(form.getString(R.string.form_response_error), send(form));
        assertEquals(0, Host.web().submissions().size());
        assertNull(shadowOf(form).getNextStartedActivity());
        // After the rejection nothing was submitted, no screen opened, and the fields are enabled
        // again.
        assertEquals(true, form.findViewById(R.id.firstNameTextInput).isEnabled());
    }

    @Test
    public void rentalInquiryIsSentAndTheSwitchKeepsOrClearsTheContactDetails() throws Exception {
        ListingInquiryActivity form = form("20001", 1);
        type(form, "Bob", "Ray", "bob@example.com", "5559876543", "Late check-in?");
        assertNull(send(form));
        // Rental forms send form=8, with their own input keys.
        assertEquals("{form=8, input_19=Ray, input_20=Late check-in?, input_21=20001, input_4_3=Bob, input_4_6=bob@example.com, input_7=5559876543}", sent());
        Activity confirmation = next(form, ListingInquiryConfirmationActivity.class);
        assertEquals("Reservation ID # 20001 Studio 1/15/2027 5 Bob Ray bob@example.com 5559876543 Late check-in?", text(confirmation, R.id.listingIdTextView) + " "
                + text(confirmation, R.id.unitTextView) + " " + text(confirmation, R.id.checkInTextView) + " " + text(confirmation, R.id.nightsTextView) + " "
                + text(confirmation, R.id.firstNameTextInput) + " " + text(confirmation, R.id.lastNameTextInput) + " " + text(confirmation, R.id.emailTextInput) + " "
                + text(confirmation, R.id.phoneTextInput) + " " + text(confirmation, R.id.messageTextInput));

        form = form("20002", 1);
        // The next form opens with the last sender's four contact fields; the message stays empty,
        // which leaves the trailing space.
        assertEquals("Bob Ray bob@example.com 5559876543 ", text(form, FIELDS[0]) + " " + text(form, FIELDS[1]) + " " + text(form, FIELDS[2]) + " "
                + text(form, FIELDS[3]) + " " + text(form, FIELDS[4]));
        form.findViewById(R.id.toggleSwitch).performClick();
        assertNull(send(form));
        assertEquals(2, Host.web().submissions().size());
        form = form("20002", 1);
        // Toggling the switch before the second send clears the remembered details, so the four
        // empty fields join to three spaces.
        assertEquals("   ", text(form, FIELDS[0]) + " " + text(form, FIELDS[1]) + " " + text(form, FIELDS[2]) + " " + text(form, FIELDS[3]));
    }
}
