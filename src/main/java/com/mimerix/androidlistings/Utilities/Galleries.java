/*
 * Caches gallery items per resort id and tells listeners through local broadcasts when a resort's
 * gallery is ready. getGalleryByResortId either answers from galleryData right away or asks
 * WebService to fetch it; the private receiver then hears the result on BROADCAST_ACTION_GALLERY
 * and rebroadcasts GALLERY_LOADED_STATUS on BROADCAST_GALLERY unless the status is STATUS_FAIL.
 * Either way, callers get the same broadcast and then read galleryData themselves.
 */
package com.mimerix.androidlistings.Utilities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimerix.androidlistings.Objects.GalleryItem;
import com.mimerix.androidlistings.Utilities.WebServices.CustomReceiver;
import com.mimerix.androidlistings.Utilities.WebServices.WebService;

import java.util.HashMap;
import java.util.List;

public class Galleries {

    /**
     * Keyed by resort id; getGalleryByResortId checks this map before making any web request.
     */
    public HashMap<String, GalleryItem[]> galleryData = new HashMap<>();
    public Boolean dataLoaded = false;
    private Boolean dataLoading = false;
    private static Galleries instance;
    private Context context;
    private WebService webservice;

    private CustomReceiver myReceiver = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getStringExtra(Constant.EXTENDED_DATA_STATUS) != null) {
                // Every status except STATUS_FAIL counts as success; a failure is only logged, so
                // listeners get no broadcast for it.
                if(!intent.getStringExtra(Constant.EXTENDED_DATA_STATUS).equals(Constant.STATUS_FAIL)) {
                    galleryItemsLoaded();
                } else {
                    galleryItemsFailed();
                }

            }
        }
    };

    public static Galleries getInstance(Context context) {
        if (instance == null) {
            // Stores the application context, so the singleton does not keep an Activity alive.
            instance = new Galleries(context.getApplicationContext());
        }
        return instance;
    }

    private Galleries(Context context) {
        this.context = context;

        webservice = new WebService();

        IntentFilter mStatusIntentFilter = new IntentFilter(Constant.BROADCAST_ACTION_GALLERY);
        LocalBroadcastManager.getInstance(context).registerReceiver(myReceiver, mStatusIntentFilter);

    }

    /**
     * Returns nothing: a cached resort gets an immediate GALLERY_LOADED_STATUS broadcast, and a
     * resort not yet cached starts a fetch whose result arrives later through the receiver.
     */
    public void getGalleryByResortId(String resortId) {
        if (galleryData.containsKey(resortId)) {
            Intent broadcastIntent = new Intent(Constant.BROADCAST_GALLERY);
            broadcastIntent.putExtra(Constant.EXTENDED_DATA_STATUS, Constant.GALLERY_LOADED_STATUS);
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
        } else {
            webservice.getGalleryWithResortId(context, resortId);
        }
    }

    private void galleryItemsLoaded() {

        Intent broadcastIntent = new Intent(Constant.BROADCAST_GALLERY);
        broadcastIntent.putExtra(Constant.EXTENDED_DATA_STATUS, Constant.GALLERY_LOADED_STATUS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    private void galleryItemsFailed() {
        Log.d("App", "Gallery Error");
    }

    /**
     * Works like the article check: any non-Boolean value counts as an image.
     */
    public boolean galleryImageExists(Object imageData) {

        if (imageData.getClass() != Boolean.class) {
            return true;
        }

        return false;
    }

    public String galleryImageUrl(Object imageData) {

        // Stays empty when there is no image, so callers get "" rather than null.
        String imageUrl = "";

        if (galleryImageExists(imageData)) {
            List<Object> imageArr = (List<Object>) imageData;
            imageUrl = imageArr.get(0).toString();
        }

        return imageUrl;
    }

}
