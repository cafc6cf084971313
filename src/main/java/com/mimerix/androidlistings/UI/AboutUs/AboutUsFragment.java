/*
 * Contact form screen with five text fields, a two-tab subject selector and a send button. A tap
 * on send runs validation, which shows the first problem found or, if every check passes, locks
 * the fields and tabs and submits through WebService.submitGeneralForm. The fields stay locked
 * until a local broadcast on the forms action carries a status, which the receiver registered from
 * onViewCreated to onDestroyView reads. A success status clears the form; success or error both
 * unlock it and show an alert. A broadcast without a status extra is ignored and leaves the form
 * locked.
 */
package com.mimerix.androidlistings.UI.AboutUs;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimerix.androidlistings.MainActivity;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.WebServices.CustomReceiver;
import com.mimerix.androidlistings.Utilities.WebServices.WebService;
import com.google.android.material.tabs.TabLayout;

public class AboutUsFragment extends Fragment implements View.OnClickListener {
    private AppCompatButton sendButton;
    private AppCompatEditText firstNameTextView;
    private AppCompatEditText lastNameTextView;
    private AppCompatEditText emailTextView;
    private AppCompatEditText phoneTextView;
    private AppCompatEditText messageTextView;
    private TabLayout tabLayout;

    /**
     * The status extra is read twice; the null check first keeps equals from throwing on a
     * broadcast that lacks it. Any non-null status other than the success value is treated as an
     * error.
     */
    private CustomReceiver myReceiver = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getStringExtra("com.mimerix.androidlistings.STATUS") != null) {
                if (intent.getStringExtra("com.mimerix.androidlistings.STATUS").equals("com.mimerix.androidlistings.STATUS_SUCCESS")) {
                    // Only success empties the form; on error the typed text stays so it can be
                    // sent again.
                    clearForm();
                    enableFields();
                    showAlert("Thank You", MyApp.getContext().getString(R.string.form_response_success));
                } else {
                    enableFields();
                    showAlert("Error", MyApp.getContext().getString(R.string.form_response_error));
                }
            }
        }
    };

    /**
     * Caches every view the other methods touch. Those methods assume this has run, since the
     * fields are null before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        ((MainActivity)getActivity()).setActionBarTitle("Contact DVC Shop");

        // Making this fragment the click listener routes taps to onClick, which picks the action
        // by view id.
        sendButton = rootView.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(this);

        firstNameTextView = rootView.findViewById(R.id.firstNameTextInput);
        lastNameTextView = rootView.findViewById(R.id.lastNameTextInput);
        emailTextView = rootView.findViewById(R.id.emailTextInput);
        phoneTextView = rootView.findViewById(R.id.phoneTextInput);
        messageTextView = rootView.findViewById(R.id.messageTextInput);
        tabLayout = rootView.findViewById(R.id.segmentedControl);

        //Tap the background to dismiss the keyboard
        ScrollView myScrollView = rootView.findViewById(R.id.myScrollView);
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls while the
        // keyboard is hidden.
        myScrollView.setOnTouchListener((v, event) -> {
            hideKeyboard();
            return false;
        });

        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter("com.mimerix.androidlistings.BROADCAST_ACTION_FORMS");
        // The receiver is registered for as long as the view exists, so a reply that arrives
        // while the fragment is paused still unlocks the fields.
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(myReceiver, filter);
    }

    public void onDestroyView(){
        // Balances the registration in onViewCreated, so the receiver is never left registered
        // after the view is gone.
        super.onDestroyView();

        // Unregister the receiver
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(myReceiver);
    }

    /**
     * Checks fields in order and shows only the first problem. The form is sent only when every
     * check passes. The phone rule counts digits only: "555-123-456" has 9 and fails.
     */
    private void validateFields() {
        if (firstNameTextView.getText().toString().equals("")) {
            showAlert("Error", "You must enter your First Name.");
        }else if (lastNameTextView.getText().toString().equals("")) {
            showAlert("Error", "You must enter your Last Name.");
        }else if (emailTextView.getText().toString().equals("")) {
            showAlert("Error", "You must enter an email address.");

        }else if (!emailTextView.getText().toString().equals("") && !Patterns.EMAIL_ADDRESS.matcher(emailTextView.getText()).matches()) {
            showAlert("Error", "Email address is invalid.");

        }else if (phoneTextView.getText().toString().equals("")) {
            showAlert("Error", "You must enter a phone number.");

        }else if (!phoneTextView.getText().toString().equals("") && phoneTextView.getText().toString().replaceAll("[^0-9]", "").length() < 10) {
            // Non-digits are removed before counting, so "(555) 123-4567" passes with 10 digits
            // while "555-1234" has 7 and fails. No upper limit or layout is checked.
            showAlert("Error", "Phone number must be at least 10 digits.");

        }else if (messageTextView.getText().toString().equals("")) {
            showAlert("Error", "You must enter a message.");
        }else {
            // Locking first disables the send button, so a second tap cannot submit again while a
            // request is pending.
            disableFields();
            sendForm();
        }
    }

    private void disableFields() {
        sendButton.setText("Sending");
        sendButton.setEnabled(false);
        // The cast needs the button background to be a GradientDrawable; recoloring it grays the
        // button while sending.
        GradientDrawable bgShape = (GradientDrawable)sendButton.getBackground();
        bgShape.setColor(MyApp.getContext().getResources().getColor(R.color.colorLightGray));

        firstNameTextView.setEnabled(false);
        lastNameTextView.setEnabled(false);
        emailTextView.setEnabled(false);
        phoneTextView.setEnabled(false);
        messageTextView.setEnabled(false);

        // The TabLayout's first child is the strip holding the tab views. Disabling a parent does
        // not stop its children from taking taps, so each tab is also made unclickable.
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        tabStrip.setEnabled(false);
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setClickable(false);
        }
    }

    private void enableFields() {
        sendButton.setText("Send");
        sendButton.setEnabled(true);
        GradientDrawable bgShape = (GradientDrawable)sendButton.getBackground();
        bgShape.setColor(MyApp.getContext().getResources().getColor(R.color.colorResaleHighlight));

        firstNameTextView.setEnabled(true);
        lastNameTextView.setEnabled(true);
        emailTextView.setEnabled(true);
        phoneTextView.setEnabled(true);
        messageTextView.setEnabled(true);

        // Mirrors disableFields step for step; keep the two in step when adding fields.
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        tabStrip.setEnabled(true);
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setClickable(true);
        }
    }

    private void showAlert(String title,String message) {

        // Uses the fragment's context rather than the application context, since a dialog needs an
        // activity window.
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

        alert.setTitle(title);
        alert.setMessage(message);

        alert.setPositiveButton("OK",(dialog, id) -> {
            dialog.dismiss();
        });

        AlertDialog alertDialog = alert.create();
        // show() throws BadTokenException when the activity's window is no longer valid; the alert
        // is then dropped and only logged.
        try {
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.d("App","could not open alert window");
        }
    }

    private void clearForm() {
        firstNameTextView.setText("");
        lastNameTextView.setText("");
        emailTextView.setText("");
        phoneTextView.setText("");
        messageTextView.setText("");
    }

    /**
     * The subject depends only on the selected tab: position 0 gives the resales subject, and any
     * other position gives the rentals one.
     */
    private void sendForm() {
        String subject = "Regarding DVC Resales";
        if (tabLayout.getSelectedTabPosition() != 0) {
            subject = "Regarding DVC Rentals";
        }
        WebService webService = new WebService();
        // Field texts are sent exactly as typed, untrimmed. Nothing comes back to this method; the
        // form stays locked until the receiver gets a status.
        webService.submitGeneralForm(MyApp.getContext(), firstNameTextView.getText().toString(), lastNameTextView.getText().toString(), emailTextView.getText().toString(), phoneTextView.getText().toString(), subject, messageTextView.getText().toString());

        hideKeyboard();

    }
    private void hideKeyboard() {
        // The focus check keeps getWindowToken from being called when no view has focus. Clearing
        // focus on each field afterwards keeps the cursor out of the last edited box.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus() == null ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        firstNameTextView.clearFocus();
        lastNameTextView.clearFocus();
        emailTextView.clearFocus();
        phoneTextView.clearFocus();
        messageTextView.clearFocus();
    }

    @Override
    public void onClick(View v) {
        // Only the send button is handled; any other id does nothing.
        switch(v.getId())
        {
            case R.id.sendButton:
                validateFields();
                break;

        }
    }

}
