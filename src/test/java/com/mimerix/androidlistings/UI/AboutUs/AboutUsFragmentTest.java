/*
 * Exercises the About tab's contact form through MainActivity: a valid send on the second subject
 * tab, each validation alert in turn, a send that the web stub rejects, and a reply that arrives
 * while the activity is stopped. setUp opens the About tab on a fresh activity. The send helper
 * clicks and then settles, so the web request has run and its alert is showing when alert reads
 * it. Submissions are read back from the web stub and compared as sorted strings.
 */
package com.mimerix.androidlistings.UI.AboutUs;

import android.app.Dialog;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.mimerix.androidlistings.Host;
import com.mimerix.androidlistings.MainActivity;
import com.mimerix.androidlistings.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest {
    /**
     * The order matches the values in fill: first name, last name, email, phone, message.
     */
    private static final int[] FIELDS = {R.id.firstNameTextInput, R.id.lastNameTextInput, R.id.emailTextInput, R.id.phoneTextInput, R.id.messageTextInput};
    /**
     * The controller is kept so that a test can pause, stop and resume the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        main = controller.get();
        main.findViewById(R.id.navigation_about).performClick();
        Host.settle();
    }

    // A valid form on the Rentals subject reaches the stand-in; the form is cleared and thanks shown.
    @Test
    public void sendSucceeds() throws Exception {
        ((TabLayout) main.findViewById(R.id.segmentedControl)).getTabAt(1).select();
        fill();
        send();
        // A TreeMap orders the fields by key, so the string comparison does not depend on map
        // order; input_7 carries the subject chosen by tab 1.
        assertEquals("{form=61, input_10=Lee, input_4_3=Ann, input_4_6=ann@example.com, input_5=(555) 123-4567, input_7=Regarding DVC Rentals, input_9=Call me}",
                new TreeMap<>(Host.web().submissions().get(0)).toString());
        assertEquals("Thank You: " + main.getString(R.string.form_response_success), alert());
        // After a successful send, every field of the form is empty again.
        for (int id : FIELDS) assertEquals("", text(id));
    }

    // Each validation rule in turn stops the send with its alert; blanks pass the app but the stand-in rejects them.
    @Test
    public void validationAndRejection() throws Exception {
        // Three parallel arrays: each send must fail with alerts[i], and only then is ids[i] set
        // to values[i]. For example, "ann@" fills the empty email, and the next send fails with
        // "Email address is invalid."; "555-1234" then fails with "at least 10 digits".
        int[] ids = {R.id.firstNameTextInput, R.id.lastNameTextInput, R.id.emailTextInput, R.id.emailTextInput, R.id.phoneTextInput, R.id.phoneTextInput, R.id.messageTextInput};
        String[] values = {"   ", "Lee", "ann@", "ann@example.com", "555-1234", "5551234567", "Call me"};
        String[] alerts = {"You must enter your First Name.", "You must enter your Last Name.", "You must enter an email address.",
                "Email address is invalid.", "You must enter a phone number.", "Phone number must be at least 10 digits.", "You must enter a message."};
        for (int i = 0; i < ids.length; i++) {
            send();
            assertEquals("Error: " + alerts[i], alert());
            set(ids[i], values[i]);
        }
        // Every failure so far was stopped in the app, so nothing reached the web stub.
        assertTrue(Host.web().submissions().isEmpty());
        // All checks now pass, but the first name is blanks ("   "), which the web stub rejects,
        // so the error alert comes from the reply.
        send();
        assertEquals("Error: " + main.getString(R.string.form_response_error), alert());
        assertTrue(Host.web().submissions().isEmpty());
        // After a rejection the form keeps its text and the send button stays enabled.
        assertEquals("Call me", text(R.id.messageTextInput));
        assertTrue(main.findViewById(R.id.sendButton).isEnabled());
    }

    // A reply that arrives while the app is in the background still unlocks the form.
    @Test
    public void replyWhilePausedUnlocksTheForm() {
        fill();
        // The click is made without settling, so the request stays queued until the activity is
        // stopped.
        main.findViewById(R.id.sendButton).performClick();
        controller.pause().stop();
        // Settling while stopped runs the service, so its reply arrives in the background.
        Host.settle();
        controller.restart().resume();
        // The button's label is "Send" again, so the form left its sending state.
        assertEquals("Send", text(R.id.sendButton));
        assertTrue(main.findViewById(R.id.firstNameTextInput).isEnabled());
        assertEquals("Thank You: " + main.getString(R.string.form_response_success), alert());
    }

    private void fill() {
        for (int i = 0; i < FIELDS.length; i++) {
            set(FIELDS[i], new String[]{"Ann", "Lee", "ann@example.com", "(555) 123-4567", "Call me"}[i]);
        }
    }

    private void set(int id, String value) {
        ((TextView) main.findViewById(id)).setText(value);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void send() {
        main.findViewById(R.id.sendButton).performClick();
        Host.settle();
    }

    private static String alert() {
        // The most recent dialog is read and dismissed; the result has the form "Title: message".
        Dialog d = ShadowDialog.getLatestDialog();
        d.dismiss();
        return ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + ": " + ((TextView) d.findViewById(android.R.id.message)).getText();
    }
}
