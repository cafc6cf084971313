/*
 * Tests the Articles tab and ArticleDetailActivity under Robolectric: the list and pull to
 * refresh, an article's body, header height, comment link and contact form, an article without
 * images, a send that the web stub rejects, a reply that arrives while stopped, and a recycled row
 * whose image is still loading. setUp starts the app from Host.reset and opens the Articles tab.
 * The opened helper clicks a list row and builds the details activity from the intent that the
 * click started. Each send is followed by Host.settle, so the web reply has been handled before
 * the dialog is read.
 */
package com.mimerix.androidlistings.UI.ArticlesSection;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimerix.androidlistings.Host;
import com.mimerix.androidlistings.MainActivity;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Articles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        main = Host.start();
        main.findViewById(R.id.navigation_notifications).performClick();
        Host.settle();
        list = main.findViewById(R.id.recyclerView);
    }

    // The list, pull to refresh, an article's body, header, comment link and contact form.
    @Test
    public void articles() throws Exception {
        // Six rows for five articles: as the image test's URLs show, article i sits at position i
        // + 1.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Renting Points for a Winter Trip", text(row(2), R.id.articleTitleTextView));
        SwipeRefreshLayout pull = main.findViewById(R.id.pullToRefresh);
        pull.setRefreshing(true);
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // on it stands for the pull gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(pull)).onRefresh();
        Host.settle();
        // Once the reload has settled, the spinner has been turned off.
        assertFalse(pull.isRefreshing());

        ArticleDetailActivity article = open(1);
        assertEquals("How Resale Points Work", text(article.getWindow().getDecorView(), R.id.articleTitleTextView));
        // The shadow records the HTML that was last passed to loadDataWithBaseURL, which is how
        // the article body is checked.
        String html = shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h2>What you get</h2>"));
        View header = article.findViewById(R.id.articleImageView);
        // The header's minimum height is its width times 90/160, rounded; for example, a 320-wide
        // header gives 180.
        assertEquals(Math.round(header.getMeasuredWidth() * 90 / 160f), header.getMinimumHeight());

        article.findViewById(R.id.commentButton).performClick();
        Intent browser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The comment button opens the article's page at its #comments anchor in the browser.
        assertEquals("https://www.listings.example/articles/301/#comments", browser.getDataString());

        View send = article.findViewById(R.id.sendButton);
        int colour = ((GradientDrawable) send.getBackground()).getColor().getDefaultColor();
        // The send button's background is a GradientDrawable tinted with the resale highlight
        // colour; the check after the send shows that the colour does not change.
        assertEquals(main.getResources().getColor(R.color.colorResaleHighlight), colour);
        type(article, "Ann", "Lee", "ann@example.com", "5551234567", "Is 301 still open?");
        send.performClick();
        Host.settle();
        // This article's form sends the Resales subject in input_7, with the phone number exactly
        // as typed.
        assertEquals("{form=61, input_10=Lee, input_4_3=Ann, input_4_6=ann@example.com, input_5=5551234567, input_7=Regarding DVC Resales, input_9=Is 301 still open?}",
                new TreeMap<>(Host.web().submissions().get(0)).toString());
        assertEquals("Thank You", alertTitle());
        // Only a successful send empties the message field.
        assertEquals("", text(article.getWindow().getDecorView(), R.id.messageTextInput));
        assertEquals(colour, ((GradientDrawable) send.getBackground()).getColor().getDefaultColor());
    }

    // An article without images (image data false) lists and opens with a header of no height.
    @Test
    public void articleWithoutImages() {
        // Position 3 is the third article, whose image data is false.
        assertEquals("Closing Costs Explained", text(row(3), R.id.articleTitleTextView));
        ArticleDetailActivity article = open(3);
        // An article without images gets a header of no height, not a 90/160 one.
        assertEquals(0, article.findViewById(R.id.articleImageView).getMinimumHeight());
    }

    // A field of blanks passes the app's checks; the stand-in rejects it: Error, and the form stays filled and usable.
    @Test
    public void rejectedSend() throws Exception {
        ArticleDetailActivity article = open(4);
        // A message of spaces passes the app's checks, so the request is made and the web stub
        // rejects it.
        type(article, "Ann", "Lee", "ann@example.com", "5551234567", "   ");
        article.findViewById(R.id.sendButton).performClick();
        Host.settle();
        assertEquals("Error", alertTitle());
        // The rejected send left no submission behind.
        assertTrue(Host.web().submissions().isEmpty());
        assertEquals("Ann", text(article.getWindow().getDecorView(), R.id.firstNameTextInput));
        assertTrue(article.findViewById(R.id.messageTextInput).isEnabled());
        assertTrue(article.findViewById(R.id.sendButton).isEnabled());
    }

    // A reply that arrives while the article is in the background still unlocks the form.
    @Test
    public void replyWhilePausedUnlocksTheForm() {
        // The controller is kept so that the article can be paused, stopped and resumed around the
        // send.
        ActivityController<ArticleDetailActivity> c = opened(1);
        type(c.get(), "Ann", "Lee", "ann@example.com", "(555) 123-4567", "Is 301 still open?");
        // The click is made without settling, so the reply is handled only after the stop below.
        c.get().findViewById(R.id.sendButton).performClick();
        c.pause().stop();
        Host.settle();
        c.restart().resume();
        assertTrue(c.get().findViewById(R.id.sendButton).isEnabled());
        assertEquals("Thank You", alertTitle());
    }

    // A row recycled while its image loads keeps the image of the article it shows now.
    @Test
    public void recycledRowKeepsItsOwnImage() throws Exception {
        Articles articles = Articles.getInstance(main);
        // Thumbnail URLs of articles 0 and 1, which the list shows at positions 1 and 2.
        String[] urls = {articles.articleImageUrl(articles.articles[0].thumbnail_image), articles.articleImageUrl(articles.articles[1].thumbnail_image)};
        Bitmap[] shown = Host.rebindWhileLoading(list, 1, 2, R.id.articleImageView, urls[0], urls[1]);
        // assertSame: the holder shows the very bitmap loaded for position 2, so the late load for
        // position 1 did not overwrite it.
        assertSame(shown[1], shown[0]);
    }

    private View row(int position) {
        return Host.row(list, position);
    }

    private ArticleDetailActivity open(int position) {
        return opened(position).get();
    }

    private ActivityController<ArticleDetailActivity> opened(int position) {
        row(position).performClick();
        // The intent that the row click started is what builds the details activity;
        // windowFocusChanged(true) is reported after setup.
        return Robolectric.buildActivity(ArticleDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().windowFocusChanged(true);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(ArticleDetailActivity a, String... values) {
        // The values are taken in this order: first name, last name, email, phone, message.
        int[] ids = {R.id.firstNameTextInput, R.id.lastNameTextInput, R.id.emailTextInput, R.id.phoneTextInput, R.id.messageTextInput};
        for (int i = 0; i < ids.length; i++) ((TextView) a.findViewById(ids[i])).setText(values[i]);
    }

    private static String alertTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the title is compared (Thank You or Error); the message text is not checked here.
        return text(d.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle);
    }
}
