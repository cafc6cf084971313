/*
 * Runs one HTTP request for each queued intent, stores the parsed JSON reply in shared singletons
 * and then announces the outcome with a local broadcast. The intent supplies the URL, the HTTP
 * method, an optional JSON body, a service name and an extra key. The service name picks both the
 * broadcast action and how the reply is parsed. Listing, article and gallery data are written into
 * the Listings, Articles and Galleries singletons before the broadcast goes out, so receivers can
 * read them when it arrives. Timeouts, I/O failures and JSON parse failures send the same action
 * with the status "Error".
 */
package com.mimerix.androidlistings.Utilities.WebServices;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimerix.androidlistings.Objects.Article;
import com.mimerix.androidlistings.Objects.GalleryItem;
import com.mimerix.androidlistings.Objects.GravityFormsResponse;
import com.mimerix.androidlistings.Objects.RentalListing;
import com.mimerix.androidlistings.Objects.ResaleListing;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Articles;
import com.mimerix.androidlistings.Utilities.Galleries;
import com.mimerix.androidlistings.Utilities.Listings;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * As an IntentService, it handles queued intents one at a time on a single worker thread, so
 * requests never run concurrently here.
 */
public class WebServiceClient extends IntentService {

    public WebServiceClient() {
        // The name passed to the superclass names the worker thread.
        super("WebServiceClient");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("App", "intent started");
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String url = intent.getDataString();
        // The system property listings.server, when set, takes the place of the scheme and host.
        String server = System.getProperty("listings.server");
        if (server != null) {
            // The pattern matches a lowercase scheme, "://" and everything up to the first slash,
            // so the path and query are kept. A URL with an uppercase scheme does not match and is
            // left unchanged.
            url = url.replaceFirst("^[a-z]+://[^/]+", server);
        }
        String method = intent.getStringExtra("HttpMethod");
        String jsonData = intent.getStringExtra("PostData");
        // The "Service" extra is required, because every branch below calls equals on it.
        String callback = intent.getStringExtra("Service");
        String id = intent.getStringExtra("ExtraData");

        // If the service name matches none of the cases below, this action-less intent is
        // broadcast, and receivers that filter by action will not get it.
        Intent broadcastIntent = new Intent(); // creates an intent for future use by BroadcastReceiver.

        // Resale and rental share the listings action, and all three form services share the forms
        // action, so receivers tell them apart by the STATUS extra.
        if (callback.equals(getString(R.string.service_resale))) {
            broadcastIntent = new Intent("com.mimerix.androidlistings.BROADCAST_ACTION_LISTINGS");
        } else if (callback.equals(getString(R.string.service_rental))) {
            broadcastIntent = new Intent("com.mimerix.androidlistings.BROADCAST_ACTION_LISTINGS");
        } else if (callback.equals(getString(R.string.service_articles))) {
            broadcastIntent = new Intent("com.mimerix.androidlistings.BROADCAST_ACTION_ARTICLES");
        } else if (callback.equals(getString(R.string.service_general_form))) {
            broadcastIntent = new Intent("com.mimerix.androidlistings.BROADCAST_ACTION_FORMS");
        } else if (callback.equals(getString(R.string.service_resale_form))) {
            broadcastIntent = new Intent("com.mimerix.androidlistings.BROADCAST_ACTION_FORMS");
        } else if (callback.equals(getString(R.string.service_rental_form))) {
            broadcastIntent = new Intent("com.mimerix.androidlistings.BROADCAST_ACTION_FORMS");
        } else if (callback.equals(getString(R.string.service_gallery))) {
            broadcastIntent = new Intent("com.mimerix.androidlistings.BROADCAST_ACTION_GALLERY");
        }
        try {
            URL addr = new URL(url);
            urlConnection = (HttpURLConnection) addr.openConnection();
            urlConnection.setRequestMethod(method);
            // Both timeouts are 3000 ms, and hitting either one raises the SocketTimeoutException
            // handled below.
            urlConnection.setConnectTimeout(3000);//3 seconds
            urlConnection.setReadTimeout(3000);//3 seconds

            //send a JSON body when post data is given
            if (jsonData != null) {
                // setDoOutput must be set before getOutputStream. Opening the output stream also
                // opens the connection, so in that case the later connect() does nothing.
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Content-Length", "" + jsonData.getBytes().length);
                OutputStream outputClient = urlConnection.getOutputStream();
                outputClient.write(jsonData.getBytes("UTF-8"));
                outputClient.close();
            }
            urlConnection.connect();

            // For an HTTP error status, getInputStream throws an IOException, so such replies end
            // in the "Error" broadcast.
            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();

            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last included, gets a trailing newline, which the JSON parsing
                // ignores.
                buffer.append(line + "\n");
            }
            String results = buffer.toString();
            Listings listings = Listings.getInstance(this);
            // By default the status is the service name itself. The gallery and form branches
            // overwrite it.
            broadcastIntent.putExtra("com.mimerix.androidlistings.STATUS", callback);

            Gson gson = new Gson();

            if (callback.equals(getString(R.string.service_resale))) {
                ResaleListing[] returnedListings = gson.fromJson(results, ResaleListing[].class);
                // checks data to make sure it's complete
                listings.resaleListings = listings.validateResaleListings(returnedListings);
            } else if (callback.equals(getString(R.string.service_rental))) {
                RentalListing[] returnedListings = gson.fromJson(results, RentalListing[].class);
                // checks data to make sure it's complete
                listings.rentalListings = listings.validateRentalListings(returnedListings);
            } else if (callback.equals(getString(R.string.service_articles))) {
                Articles articles = Articles.getInstance(this);
                articles.articles = gson.fromJson(results, Article[].class);
            } else if (callback.equals(getString(R.string.service_gallery))) {
                Galleries galleries = Galleries.getInstance(this);
                GalleryItem[] galleryItems = gson.fromJson(results, GalleryItem[].class);
                // Results are keyed by the "ExtraData" value, and the status carries that same key
                // so a receiver knows which gallery has loaded.
                galleries.galleryData.put(id, galleryItems);
                broadcastIntent.putExtra("com.mimerix.androidlistings.STATUS", id);
            } else if (callback.equals(getString(R.string.service_general_form)) | callback.equals(getString(R.string.service_resale_form)) | callback.equals(getString(R.string.service_rental_form))) {
                // The form reply is one object, not an array, and its own status field is checked
                // instead of the HTTP code.
                GravityFormsResponse gravityFormsResponse = gson.fromJson(results, GravityFormsResponse.class);
                // A form counts as sent only when the reply status is 200 and the response is
                // valid. Anything else, an empty reply included, reports STATUS_FAIL.
                if (gravityFormsResponse != null && gravityFormsResponse.status == 200) {
                    if (gravityFormsResponse.response != null && gravityFormsResponse.response.is_valid) {
                        broadcastIntent.putExtra("com.mimerix.androidlistings.STATUS", "com.mimerix.androidlistings.STATUS_SUCCESS");
                    } else {
                        broadcastIntent.putExtra("com.mimerix.androidlistings.STATUS", "com.mimerix.androidlistings.STATUS_FAIL");
                    }
                } else {
                    broadcastIntent.putExtra("com.mimerix.androidlistings.STATUS", "com.mimerix.androidlistings.STATUS_FAIL");
                }
            }

            // This is sent only after the singleton has been updated, so a receiver reading that
            // data on arrival sees the new values.
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            Log.d("App", "SocketTimeoutException:" + e.toString());
            broadcastIntent.putExtra("com.mimerix.androidlistings.STATUS", "Error");
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

        } catch (IOException e) {
            Log.d("App", "IOException:" + e.toString());
            broadcastIntent.putExtra("com.mimerix.androidlistings.STATUS", "Error");
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        } catch (JsonParseException e) {
            // A reply that is not the expected JSON ends in the same "Error" broadcast.
            Log.d("App", "JsonParseException:" + e.toString());
            broadcastIntent.putExtra("com.mimerix.androidlistings.STATUS", "Error");
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        } finally {
            // The connection is released and the reader closed whether or not the request
            // succeeded. The reader is still null if the failure came before the reply was read.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    Log.e("App", "Error closing stream", e);
                }
            }
        }
    }
}
