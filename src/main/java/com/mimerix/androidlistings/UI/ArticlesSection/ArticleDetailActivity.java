/*
 * Shows one article, chosen by the integer id in the launching intent, with its title, date, a
 * header image and its HTML body in a WebView, plus a contact form whose topic comes from a tab
 * control. The header image is sized and loaded once, on the first window focus, after layout has
 * given the view a width. Sending runs validateFields; disableFields then locks the form and
 * sendForm submits it. The form stays locked until myReceiver gets a forms broadcast with a
 * status, which unlocks it and shows a success or error alert, and clears the fields only on
 * success. The receiver is registered in onPostCreate and unregistered in onDestroy.
 */
package com.mimerix.androidlistings.UI.ArticlesSection;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimerix.androidlistings.Objects.Article;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Articles;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.Utilities;
import com.mimerix.androidlistings.Utilities.WebServices.CustomReceiver;
import com.mimerix.androidlistings.Utilities.WebServices.WebService;
import com.google.android.material.tabs.TabLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ArticleDetailActivity extends AppCompatActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private Articles articles;
    private Article article;
    private RoundedImageView articleImageView;
    private WebView webView;
    private AppCompatEditText firstNameTextView;
    private AppCompatEditText lastNameTextView;
    private AppCompatEditText emailTextView;
    private AppCompatEditText phoneTextView;
    private AppCompatEditText messageTextView;
    private TabLayout tabLayout;
    private AppCompatButton sendButton;

    /**
     * Set to false after the first window focus change, so the header image is sized and loaded
     * only once even though focus changes again whenever a dialog opens or the activity comes
     * back.
     */
    private boolean firstRun = true;

    /***** receiver to catch form replies *****/
    private CustomReceiver myReceiver = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a status extra is ignored and leaves the form as it is. Any
            // status other than the success value counts as an error, which unlocks the fields but
            // keeps what the user typed so they can send again.
            if(intent.getStringExtra("com.mimerix.androidlistings.STATUS") != null) {
                if(intent.getStringExtra("com.mimerix.androidlistings.STATUS").equals("com.mimerix.androidlistings.STATUS_SUCCESS")) {
                    clearForm();
                    enableFields();
                    showAlert("Thank You", MyApp.getContext().getString(R.string.form_response_success));
                }
                else {
                    enableFields();
                    showAlert("Error", MyApp.getContext().getString(R.string.form_response_error));
                }
            }
        }
    };

    /***** Life Cycle *****/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_article_details);

        articles = Articles.getInstance(MyApp.getContext());

        // A missing extra gives id 0; the article looked up here then supplies the title, date,
        // header image, web content and comment link.
        int articleId = getIntent().getIntExtra("article_id",0);
        article = articles.getArticleById(articleId);

        articleImageView = (RoundedImageView) findViewById(R.id.articleImageView);

        ScrollView scrollView = (ScrollView) findViewById(R.id.myScrollView);
        // Returning false lets the ScrollView still handle the touch, so scrolling keeps working
        // while any touch on it also dismisses the keyboard.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("DVC Shop Articles");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppCompatTextView titleTextView = (AppCompatTextView) findViewById(R.id.articleTitleTextView);
        titleTextView.setText(article.title);

        AppCompatTextView dateTextView = (AppCompatTextView) findViewById(R.id.articleTimestampTextView);
        dateTextView.setText(Utilities.dateStringFromArticleTimeStamp(article.post_date));

        webView = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        loadWebView();

        AppCompatButton button = (AppCompatButton) findViewById(R.id.commentButton);
        button.setOnClickListener(this);

        sendButton = (AppCompatButton) findViewById(R.id.sendButton);
        sendButton.setOnClickListener(this);
        // The cast needs the button backgrounds to be shape drawables; disableFields and
        // enableFields later recolour this same send-button drawable grey and back.
        GradientDrawable drawable = (GradientDrawable) button.getBackground();
        drawable.setColor(MyApp.getContext().getResources().getColor(R.color.colorResaleHighlight));
        drawable = (GradientDrawable) sendButton.getBackground();
        drawable.setColor(MyApp.getContext().getResources().getColor(R.color.colorResaleHighlight));

        firstNameTextView = findViewById(R.id.firstNameTextInput);
        lastNameTextView = findViewById(R.id.lastNameTextInput);
        emailTextView = findViewById(R.id.emailTextInput);
        phoneTextView = findViewById(R.id.phoneTextInput);
        messageTextView = findViewById(R.id.messageTextInput);

        tabLayout = (TabLayout) findViewById(R.id.segmentedControl);

        // prefill contact fields from saved user info
        SharedPreferences sharedPreferences = MyApp.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Missing preferences fall back to empty text, which validateFields then rejects for the
        // required fields.
        firstNameTextView.setText(sharedPreferences.getString("first_name", ""));
        lastNameTextView.setText(sharedPreferences.getString("last_name", ""));
        emailTextView.setText(sharedPreferences.getString("email", ""));
        phoneTextView.setText(sharedPreferences.getString("phone", ""));

        messageTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key on the message field runs the same validation as the Send button;
                // returning false leaves the default Done handling to the system.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateFields();
                    return false;
                }
                return false;
            }
        });
    }


    /***** Broadcast Receiver Methods *****/
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The receiver is registered from creation to onDestroy, so a form reply broadcast that
        // arrives while the activity is paused is still received here.
        IntentFilter filter = new IntentFilter("com.mimerix.androidlistings.BROADCAST_ACTION_FORMS");
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(myReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(myReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // The view's measured width is only known after layout, which has happened by the first
        // focus; firstRun keeps later focus changes from reloading the image.
        if(firstRun) {
            setHeaderImageSize();
            loadHeaderImage();
            firstRun = false;
        }
    }

    private void setHeaderImageSize() {
        int w = articles.articleImageWidth(article.large_image);
        int h = articles.articleImageHeight(article.large_image);
        // Passes the image's stored width and height along with the view's laid-out width; setting
        // the result as both maximum and minimum height pins the view to that one height.
        int height = Utilities.getImageHeight(w, articleImageView.getMeasuredWidth(), h);
        articleImageView.setMaxHeight(height);
        articleImageView.setMinimumHeight(height);
    }

    private void loadHeaderImage() {
        String url = articles.articleImageUrl(article.large_image);
        // emulator host loopback
        url = url.replace("localhost", "10.0.2.2");
        ImageLoader.getInstance().displayImage(url, articleImageView);
    }

    private void loadWebView() {

        // A fixed stylesheet is prepended to the article HTML. It sets zero body margins and fixed
        // font sizes, turns off text selection and callouts, and centres images, tables, figures
        // and iframes capped at the page width.
        String style = "<header><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'>" +
                "<style type='text/css'>" +
                "body {" +
                    "margin-left: 0px;" +
                    "margin-top: 0px;" +
                    "margin-right: 0px;" +
                    "margin-bottom: 0px;" +
                "}" +
                "body,td,th {" +
                    "font-size:13pt;" +
                    "line-height:19pt; " +
                    "font-family:-apple-system; " +
                    "color:#111111; " +
                    "-webkit-touch-callout:none; " +
                    "-webkit-user-select:none;" +
                "}" +
                "h1 {" +
                    "font-size:20px; " +
                    "font-family:-apple-system; " +
                    "color:#000000; " +
                    "-webkit-touch-callout:none; " +
                    "-webkit-user-select:none;" +
                "}" +
                "h2 {" +
                    "font-size:15pt;" +
                    "font-family:-apple-system; " +
                    "color:#000000; " +
                    "-webkit-touch-callout:none; " +
                    "-webkit-user-select:none;" +
                "}" +
                "h3 {" +
                    "font-size:13pt; " +
                    "font-family:-apple-system; " +
                    "color:#000000; " +
                    "-webkit-touch-callout:none; " +
                    "-webkit-user-select:none;" +
                "}" +
                "img,table,figure{" +
                    "display: block;" +
                    "margin-left:auto; " +
                    "margin-right:auto; " +
                    "text-align:center; " +
                    "max-width:100%; " +
                    "min-width:50%; " +
                    "height:auto;" +
                "}" +
                "figcaption{" +
                    "margin-top:5px;" +
                    "line-height:110%;" +
                    "text-align:center;" +
                    "font-size:15px; " +
                    "font-family:-apple-system; " +
                    "color:#111111; " +
                    "-webkit-touch-callout:none; " +
                    "-webkit-user-select:none;" +
                "}" +
                "iframe{" +
                    "display:block;" +
                    "margin-left:auto; " +
                    "margin-right:auto;" +
                    "min-width:50%;" +
                    "max-width:100%;" +
                "}" +
                "</style></header>";
        String content = article.content;
        // Line breaks and every backslash are removed before display, including any backslash that
        // belongs to the article text itself.
        content = content.replace("\n","");
        content = content.replace("\r","");
        content = content.replace("\\","");
        // The page is loaded with a null base URL, so a scheme-relative script address has no page
        // scheme to inherit; this gives the embed script an explicit http scheme.
        content = content.replace("//www.instagram.com/embed.js","http://www.instagram.com/embed.js");
        // Drops the font-weight 400 declaration from inline span styles and keeps the rest of each
        // span's style.
        content = content.replace("span style=\"font-weight: 400;","span style=\"");
        content = content.replace("min-width", "test");
        String html = style + content;

        // With a null base URL, relative links and image paths in the body have no page address to
        // resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private void commentClicked() {
        // Opens the article's link in whatever app handles ACTION_VIEW for that URI, usually a
        // browser.
        Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(article.link));
        startActivity(httpIntent);
    }

    /**
     * Runs only after a successful reply, so the prefill from saved preferences done in onCreate
     * is not restored for a second message.
     */
    private void clearForm() {
        firstNameTextView.setText("");
        lastNameTextView.setText("");
        emailTextView.setText("");
        phoneTextView.setText("");
        messageTextView.setText("");
    }

    private void sendForm() {
        String topic = "Regarding DVC Rentals";
        // Tab position 0 selects the resales topic; any other position, including -1 when no tab
        // is selected, keeps the rentals topic.
        if(tabLayout.getSelectedTabPosition() == 0)
            topic = "Regarding DVC Resales";

        WebService service = new WebService();
        // No result comes back from this call; the form is unlocked only when myReceiver gets a
        // status broadcast.
        service.submitGeneralForm(
                MyApp.getContext(),
                firstNameTextView.getText().toString(),
                lastNameTextView.getText().toString(),
                emailTextView.getText().toString(),
                phoneTextView.getText().toString(),
                topic,
                messageTextView.getText().toString());
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view in the window has focus, so the ternary avoids
        // dereferencing it.
        inputMethodManager.hideSoftInputFromWindow((getCurrentFocus() == null) ? null : getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Clear the focus!
        firstNameTextView.clearFocus();
        lastNameTextView.clearFocus();
        emailTextView.clearFocus();
        phoneTextView.clearFocus();
        messageTextView.clearFocus();
    }

    private void validateFields() {

        // Checks run in a fixed order and stop at the first failure, so only one alert shows at a
        // time; the fields are locked and the form sent only when every check passes.
        if(firstNameTextView.getText().toString().equals("")) {
            showAlert("Error", "You must enter your First Name.");
            return;
        }

        if(lastNameTextView.getText().toString().equals("")) {
            showAlert("Error", "You must enter your Last Name.");
            return;
        }

        if(emailTextView.getText().toString().equals("")) {
            showAlert("Error", "You must enter an email address.");
            return;
        }

        // The address is matched against the platform's email pattern; the empty case was already
        // rejected above, so only the pattern decides here.
        if(!emailTextView.getText().toString().equals("") && !Patterns.EMAIL_ADDRESS.matcher(emailTextView.getText()).matches()) {
            showAlert("Error", "Email address is invalid.");
            return;
        }

        if(phoneTextView.getText().toString().equals("")) {
            showAlert("Error", "You must enter a phone number.");
            return;
        }

        // Only digits count toward the 10, not dashes, spaces or brackets.
        if(!phoneTextView.getText().toString().equals("") && phoneTextView.getText().toString().replaceAll("[^0-9]", "").length() < 10) {
            // For example "(123) 456-7890" keeps the ten digits 1234567890 and passes, while
            // "456-7890" keeps seven and fails; letters are stripped as well, so they neither
            // count nor cause a rejection.
            showAlert("Error", "Phone number must be at least 10 digits.");
            return;
        }

        if(messageTextView.getText().toString().equals("")) {
            showAlert("Error", "You must enter a message.");
            return;
        }

        // Locking first stops a second tap or Done key from submitting the same form again while
        // the first submission is pending.
        disableFields();
        sendForm();
    }

    private void disableFields() {
        sendButton.setText("Sending");
        sendButton.setEnabled(false);
        GradientDrawable drawable = (GradientDrawable) sendButton.getBackground();
        drawable.setColor(MyApp.getContext().getResources().getColor(R.color.colorLightGray));

        firstNameTextView.setEnabled(false);
        lastNameTextView.setEnabled(false);
        emailTextView.setEnabled(false);
        phoneTextView.setEnabled(false);
        messageTextView.setEnabled(false);

        // The TabLayout's first child is taken as the strip that holds one view per tab; making
        // each tab unclickable stops the topic from changing while a submission is pending.
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        tabStrip.setEnabled(false);
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setClickable(false);
        }
    }

    /**
     * Undoes exactly what disableFields changed: the button text, enabled state and highlight
     * colour, the five fields, and the tab clicks.
     */
    private void enableFields() {
        sendButton.setText("Send");
        sendButton.setEnabled(true);
        GradientDrawable drawable = (GradientDrawable) sendButton.getBackground();
        drawable.setColor(MyApp.getContext().getResources().getColor(R.color.colorResaleHighlight));

        firstNameTextView.setEnabled(true);
        lastNameTextView.setEnabled(true);
        emailTextView.setEnabled(true);
        phoneTextView.setEnabled(true);
        messageTextView.setEnabled(true);

        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        tabStrip.setEnabled(true);
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setClickable(true);
        }
    }

    private void showAlert(String title, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());

        final AlertDialog alert = builder.create();

        // If the activity's window token is no longer valid, for example when a reply arrives
        // while the activity is finishing, show throws BadTokenException and the alert is only
        // logged.
        try {
            alert.show();
        } catch (WindowManager.BadTokenException e) {
            Log.d("App", "could not open alert window");
        }
    }


    /***** Navigation Methods *****/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the reverse slide transition on leaving; the Up button in onOptionsItemSelected
        // does the same.
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            return true;
        }
        // Only the Up/home item is handled; any other item returns false and is left unconsumed.
        return false;
    }


    /***** Button Methods *****/
    @Override
    public void onClick(View view) {
        // Both buttons share this listener and are told apart by view id; clicks from any other
        // view do nothing.
        switch(view.getId()) {
            case R.id.commentButton:
                commentClicked();
                break;
            case R.id.sendButton:
                validateFields();
                break;
            default:
                break;
        }
    }
}
