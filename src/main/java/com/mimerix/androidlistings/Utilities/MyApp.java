package com.mimerix.androidlistings.Utilities;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. Its context is there for code that has none of its own, from onCreate on.
 */
public class MyApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
