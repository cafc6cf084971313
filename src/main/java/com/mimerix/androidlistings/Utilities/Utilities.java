/*
 * Static helpers shared across the app: loading JSON text from bundled assets, turning month
 * offsets, amounts and timestamp strings into display text, composing min/max range labels, sizing
 * and looking up images, mapping resort ids to abbreviations through the Resorts.json asset, and
 * opening a browser or mail app. Several helpers take their context from MyApp.getContext() rather
 * than a parameter, so that context must be available when they run.
 */
package com.mimerix.androidlistings.Utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.mimerix.androidlistings.Objects.MenuDataObject;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utilities {

    /**
     * Reads the whole asset in one read into a buffer sized by available() and decodes it as
     * UTF-8; an IOException is printed and null is returned.
     */
    public static String loadJSONFromAsset(Context context, String filename){
        String json = null;
        try {

            InputStream is = context.getAssets().open(filename);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public static String getFormattedDateFromValue(int value){
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM yyyy", Locale.US);

        Calendar cal = Calendar.getInstance();
        // A negative value moves back: -1 gives the previous month as a three-letter US month name
        // and a four-digit year.
        cal.add(Calendar.MONTH, value);
        outputFormat.format(cal.getTime());

        String result = outputFormat.format(cal.getTime());

        return result;
    }

    public static String getCurrencyFormatFromValue(int value){

        NumberFormat format = NumberFormat.getCurrencyInstance();
        // Whole units only; the symbol and grouping come from the default locale, so 250000 shows
        // as $250,000 under a US locale.
        format.setMaximumFractionDigits(0);
        format.setCurrency(Currency.getInstance( "USD") );
        String result = format.format(value);

        return result;
    }

    public static Date dateFromCheckInTimeStamp(String timeStamp){
        SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy", Locale.US);
        // Pre-set to the current time, so an unparsable string returns now instead of null.
        Date newDate = new Date();
        try {
            newDate = format.parse(timeStamp);
            System.out.println(newDate);
            return newDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    public static String dateStringFromArticleTimeStamp(String timeStamp){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Same fallback, so a bad timestamp prints the current date; the output uses the full
        // month name and a two-digit day, so day 5 prints as 05.
        Date newDate = new Date();
        try {
            newDate = format.parse(timeStamp);
            System.out.println(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        String theData = outputFormat.format(newDate);
        return theData;
    }

    private static String dateStringFromCheckInTimeStamp(String timeStamp){
        // Reuses the check-in parser, so a bad input shows the current month.
        Date newDate = dateFromCheckInTimeStamp(timeStamp);
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM yyyy", Locale.US);
        String theData = outputFormat.format(newDate);
        return theData;
    }

    public static Date dateFromListingTimeStamp(String timeStamp){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm:ss", Locale.US);
        // Single-digit months and days are accepted; a failure again returns the current time.
        Date newDate = new Date();
        try {
            newDate = format.parse(timeStamp);
            return newDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    public static String getMinMaxString(Boolean hasMin, int min, String minDate,
                                  Boolean hasMax, int max, String maxDate,
                                  Boolean isCurrency, Boolean isDate){
        String minString;
        String maxString;
        // Both bounds are formatted before the flags are checked, and currency wins over date if
        // both flags are set; the Boolean arguments are unboxed, so a null one throws.
        if (isCurrency){
            minString = getCurrencyFormatFromValue(min);
            maxString = getCurrencyFormatFromValue(max);

        }else if (isDate){
            minString = dateStringFromCheckInTimeStamp(minDate);
            maxString = dateStringFromCheckInTimeStamp(maxDate);

        }else{
            minString = String.valueOf(min);
            maxString = String.valueOf(max);
        }

        // With no bounds the result is Any; min 2 and max 4 give 2 to 4; only max 4 gives up to 4;
        // only min 2 gives 2+.
        if(!hasMin && !hasMax){
            return "Any";
        }
        String result = "";
        if(hasMin && hasMax){
            result += minString;
            result += " to ";
            result += maxString;
        }
        if(!hasMin && hasMax){
            result += "up to ";
            result += maxString;
        }

        if(hasMin && !hasMax){
            result += minString;
            result += "+";
        }
        return result;
    }

    public static Bitmap getCachedBitmap(String urlString) {
        // A cached bitmap of any size matches the URI; the first match is returned, or null when
        // the image is not in memory.
        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(urlString, ImageLoader.getInstance().getMemoryCache());
        if (bitmaps != null && bitmaps.size() > 0) {

            return bitmaps.get(0);
        }
        return null;
    }

    public static int getImageHeight(int originalWidth, int newWidth, int originalHeight){
        // Keeps the aspect ratio: an 800x600 image shown 400 wide gives 0.5 × 600 = 300.
        float widthPercentage = (float)newWidth / (float)originalWidth;
        int newHeight = Math.round( originalHeight * widthPercentage );

        return newHeight;
    }

    public static int getImageResourceByName(String resortID){
        // An id of ABC looks up @drawable/resort_abc_1; getIdentifier returns 0 when no such
        // drawable exists.
        String drawingId = "@drawable/resort_" + resortID.toLowerCase() + "_1";
        int imageResource = MyApp.getContext().getResources().getIdentifier(drawingId, null, MyApp.getContext().getPackageName());
        return imageResource;
    }

    public static String abbreviationFromResortId(String resortId){

        // The asset is read and parsed on every call; the first entry whose data equals resortId
        // supplies the abbreviation, and an unmatched id yields an empty string.
        String json = Utilities.loadJSONFromAsset(MyApp.getContext(),"Resorts.json");
        Gson gson = new Gson();
        MenuDataObject[] resorts = gson.fromJson(json, MenuDataObject[].class);
        String abbreviation = "";
        for(int i = 0; i < resorts.length; i++) {
            MenuDataObject resort = resorts[i];
            if(resortId.equals( resort.data)){
                abbreviation = resort.abbreviation;
                break;
            }
        }
        return abbreviation;
    }

    public static String getResortAbbreviationsFromIds(List<String> resortIds){
        List<String> abbreviations = new ArrayList<String>();
        for (int i = 0; i < resortIds.size(); i++){
            // Each id triggers a full asset parse, and unmatched ids leave empty entries in the
            // comma-separated result.
            abbreviations.add(Utilities.abbreviationFromResortId(resortIds.get(i)));
        }
        String finalResult = TextUtils.join(", ", abbreviations);
        return finalResult;
    }

    public static void goToWebSite(String url){
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(url));
        // NEW_TASK is required because the activity is started from a non-Activity context.
        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getContext().startActivity(webIntent);
    }

    /**
     * SENDTO with a mailto: URI limits the handlers to mail apps, and EXTRA_EMAIL takes an array,
     * so the single recipient is wrapped; NEW_TASK is needed for the non-Activity context.
     */
    public static void sendEmail(String recipient, String subject, String body){
        /* Create the Intent */
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

        /* Fill it with Data */
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        /* Send it off to the mail app */
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getContext().startActivity(emailIntent);
    }
}
