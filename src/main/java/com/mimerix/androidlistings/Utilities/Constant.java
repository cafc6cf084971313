/*
 * Holds the shared keys for local broadcasts and small int codes for modes, animations and slider
 * types. Each data area has a pair of actions: BROADCAST_ACTION_* is what the Articles and
 * Galleries stores listen on for web service results, and BROADCAST_* is what they send on to the
 * rest of the app, with EXTENDED_DATA_STATUS as the extra that carries a status string.
 */
package com.mimerix.androidlistings.Utilities;

public class Constant {

    public static final String BROADCAST_ACTION_LISTINGS = "com.mimerix.androidlistings.BROADCAST_ACTION_LISTINGS";
    public static final String BROADCAST_LISTINGS = "com.mimerix.androidlistings.BROADCAST_LISTINGS";

    public static final String BROADCAST_ACTION_ARTICLES = "com.mimerix.androidlistings.BROADCAST_ACTION_ARTICLES";
    public static final String BROADCAST_ARTICLES = "com.mimerix.androidlistings.BROADCAST_ARTICLES";

    public static final String BROADCAST_ACTION_GALLERY = "com.mimerix.androidlistings.BROADCAST_ACTION_GALLERY";
    public static final String BROADCAST_GALLERY = "com.mimerix.androidlistings.BROADCAST_GALLERY";

    /**
     * Forms has only the incoming action; no outgoing BROADCAST_FORMS exists.
     */
    public static final String BROADCAST_ACTION_FORMS = "com.mimerix.androidlistings.BROADCAST_ACTION_FORMS";


    /**
     * Extra key, not a value: receivers read it with getStringExtra and compare the result with
     * one of the status strings below.
     */
    public static final String EXTENDED_DATA_STATUS = "com.mimerix.androidlistings.STATUS";
    public static final String LISTINGS_LOADED_STATUS = "com.mimerix.androidlistings.LISTINGS_LOADED";
    public static final String ARTICLES_LOADED_STATUS = "com.mimerix.androidlistings.ARTICLES_LOADED";
    public static final String GALLERY_LOADED_STATUS = "com.mimerix.androidlistings.GALLERY_LOADED";
    public static final String SIGNED_IN_STATUS = "com.mimerix.androidlistings.SIGNED_IN";
    public static final String LISTINGS_FAVORITES_UPDATED = "com.mimerix.androidlistings.FAVORITES_UPDATED";
    public static final String STATUS_FAIL = "com.mimerix.androidlistings.STATUS_FAIL";
    public static final String STATUS_SUCCESS = "com.mimerix.androidlistings.STATUS_SUCCESS";
    /**
     * Each int group counts up from 0, so values from two groups can be equal and only mean
     * something within their own group.
     */
    public static final int MODE_RESALE = 0;
    public static final int MODE_RENTAL = 1;

    public static final int ANIMATION_TYPE_PUSH = 0;
    public static final int ANIMATION_TYPE_MODAL = 1;

    public static final int SLIDER_NORMAL_MODE = 0;
    public static final int SLIDER_CURRENCY_MODE = 1;
    public static final int SLIDER_DATE_MODE = 2;

}
