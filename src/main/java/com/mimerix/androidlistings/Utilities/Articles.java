/*
 * Keeps one app-wide store of articles that loads them through WebService and reports the outcome
 * by local broadcast. refreshArticles starts a request unless one is already running; the private
 * receiver hears the web service's result on BROADCAST_ACTION_ARTICLES and either marks the data
 * loaded and rebroadcasts ARTICLES_LOADED_STATUS on BROADCAST_ARTICLES, or clears the loading
 * flag. Readers use the articles array through list and id lookups, and the image helpers decode
 * an image value that is either a Boolean or a list of URL, width and height.
 */
package com.mimerix.androidlistings.Utilities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimerix.androidlistings.Objects.Article;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.WebServices.CustomReceiver;
import com.mimerix.androidlistings.Utilities.WebServices.WebService;

import java.util.ArrayList;
import java.util.List;

public class Articles {

    /**
     * Null until filled; allArticles and getArticleById both treat null as no articles.
     */
    public Article[] articles;
    public Boolean dataLoaded = false;
    /**
     * Guards against overlapping requests; set in refreshArticles and cleared by either outcome.
     */
    private Boolean dataLoading = false;
    private static Articles instance;
    private Context context;
    private WebService webservice;

    private CustomReceiver myReceiver = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast with no status is ignored; any status other than the service_articles
            // string counts as failure.
            if (intent.getStringExtra(Constant.EXTENDED_DATA_STATUS) != null) {
                if(intent.getStringExtra(Constant.EXTENDED_DATA_STATUS).equals(context.getString(R.string.service_articles))) {
                    articlesLoaded();
                } else {
                    articlesFailed();
                    Log.d("App", "Articles Error");
                }

            }
        }
    };

    /**
     * Stores the application context, so the singleton does not keep an Activity alive; the first
     * caller's context is the one used.
     */
    public static Articles getInstance(Context context) {
        if (instance == null) {
            instance = new Articles(context.getApplicationContext());
        }
        return instance;
    }

    private Articles(Context context) {
        this.context = context;

        webservice = new WebService();

        IntentFilter mStatusIntentFilter = new IntentFilter(Constant.BROADCAST_ACTION_ARTICLES);
        // Registered once, in the constructor, so the singleton hears every articles result for
        // the life of the process.
        LocalBroadcastManager.getInstance(context).registerReceiver(myReceiver, mStatusIntentFilter);

    }

    /**
     * A call made while a request is running is dropped, not queued.
     */
    public void refreshArticles() {
        if (!dataLoading) {
            dataLoading = true;
            getArticles();
        }
    }

    private void getArticles() {
        webservice.getArticles(context);
    }

    private void articlesLoaded() {

        dataLoading = false;
        dataLoaded = true;

        // Listeners on BROADCAST_ARTICLES learn of new data only through this broadcast.
        Intent broadcastIntent = new Intent(Constant.BROADCAST_ARTICLES);
        broadcastIntent.putExtra(Constant.EXTENDED_DATA_STATUS, Constant.ARTICLES_LOADED_STATUS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    private void articlesFailed() {
        dataLoading = false;
    }

    public List<Article> allArticles() {

        List<Article> articlesList = new ArrayList<>();

        if (articles != null) {
            for (int i = 0; i < articles.length; i++) {
                articlesList.add(articles[i]);
            }
        }

        return articlesList;
    }

    /**
     * Never returns null: an unknown id, or no articles yet, yields a new empty Article.
     */
    public Article getArticleById(int articleId) {

        if (articles != null) {
            for (int i = 0; i < articles.length; i++) {
                if (articles[i].id == articleId) {
                    return articles[i];
                }
            }
        }

        return new Article();
    }

    /**
     * Any value that is not a Boolean counts as an image, so false or true both mean none.
     */
    public boolean articleImageExists(Object imageData) {

        if (imageData.getClass() != Boolean.class) {
            return true;
        }

        return false;
    }

    public String articleImageUrl(Object imageData) {

        String imageUrl = "";

        if (articleImageExists(imageData)) {
            List<Object> imageArr = (List<Object>) imageData;
            imageUrl = imageArr.get(0).toString();
        }

        return imageUrl;
    }

    public int articleImageWidth(Object imageData) {

        int imageWidth = 0;

        if (articleImageExists(imageData)) {
            List<Object> imageArr = (List<Object>) imageData;
            // Index 1 holds the width as a Double, and intValue truncates it, so 640.0 becomes
            // 640; a value that is not a Double throws ClassCastException.
            Double imageDouble = (Double) imageArr.get(1);
            imageWidth = imageDouble.intValue();
        }

        return imageWidth;
    }

    public int articleImageHeight(Object imageData) {

        int imageHeight = 0;

        if (articleImageExists(imageData)) {
            List<Object> imageArr = (List<Object>) imageData;
            // Index 2 holds the height and is read the same way as the width.
            Double imageDouble = (Double) imageArr.get(2);
            imageHeight = imageDouble.intValue();
        }

        return imageHeight;
    }
}
