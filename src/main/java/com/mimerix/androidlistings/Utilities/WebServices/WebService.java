/*
 * Builds HTTP requests and hands them to the WebServiceClient service as intents. The request URL
 * goes in the intent data, and extras carry the method, a Service name from string resources that
 * identifies the request, and optional ExtraData or PostData. GET requests fetch resale and rental
 * listings, articles, and a resort's image gallery. POST requests submit three contact forms as
 * JSON, each to a URL signed by an HMAC over the public key, method, route and an expiry one hour
 * ahead. Nothing is returned to the caller; the started service performs the request.
 */
package com.mimerix.androidlistings.Utilities.WebServices;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.mimerix.androidlistings.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class WebService {

    public void getResaleListings(Context context){
        // Create an intent to request this list from the server
        Intent requestService = new Intent( context, WebServiceClient.class);
        // Every request built here uses these same extra keys, with the method as the literal GET
        // or POST.
        requestService.putExtra("HttpMethod", "GET");
        requestService.putExtra("Service", context.getString(R.string.service_resale));
        requestService.setData(Uri.parse("https://resales.listings.example/wp-json/wp/v2/resalelistings"));
        context.startService(requestService);
    }

    public void getRentalListings(Context context){
        // Create an intent to request this list from the server
        Intent requestService = new Intent( context, WebServiceClient.class);
        requestService.putExtra("HttpMethod", "GET");
        requestService.putExtra("Service", context.getString(R.string.service_rental));
        requestService.setData(Uri.parse("https://rentals.listings.example/wp-json/wp/v2/rentalreservations"));
        context.startService(requestService);
    }

    public void getArticles(Context context){
        // Create an intent to request this list from the server
        Intent requestService = new Intent( context, WebServiceClient.class);
        requestService.putExtra("HttpMethod", "GET");
        requestService.putExtra("Service", context.getString(R.string.service_articles));
        requestService.setData(Uri.parse("https://www.listings.example/wp-json/wp/v2/articles"));
        context.startService(requestService);
    }

    public void getGalleryWithResortId(Context context, String resortId){
        // resortId goes into the query string as given and is also sent separately as ExtraData.
        String url = "https://resales.listings.example/wp-json/wp/v2/image_gallery?resortId=" + resortId;
        // Create an intent to request this list from the server
        Intent requestService = new Intent( context, WebServiceClient.class);
        requestService.putExtra("HttpMethod", "GET");
        requestService.putExtra("Service", context.getString(R.string.service_gallery));
        requestService.putExtra("ExtraData", resortId);
        requestService.setData(Uri.parse(url));
        context.startService(requestService);
        Log.d("App2","service called");
    }

    public void submitGeneralForm(Context context, String firstName, String lastName, String email, String phone, String subject, String message){
        String path = "https://www.listings.example";
        String pathCall = "forms/61/submissions";
        String publicKey = "YOUR_API_KEY";
        String privateKey = "YOUR_PRIVATE_KEY";

        // The expiry is computed once and used in both the signed text and the URL, so the two
        // match; the signed text reads publicKey:POST:forms/61/submissions:expiry.
        String expiresTime = getExpiration();
        String salt = publicKey + ":POST:" + pathCall + ":" + expiresTime;
        String signature = null;
        try {
            signature = createSignature(salt, privateKey);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The signature is already URL-encoded by createSignature, so it is appended directly.
        String url = path + "/gravityformsapi/" + pathCall + "?api_key=" + publicKey + "&signature=" + signature + "&expires=" + expiresTime;
        JSONObject theData = new JSONObject();
        JSONObject theInputValues = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null argument leaves that field out
            // of the body.
            theInputValues.put("input_4_3", firstName);
            theInputValues.put("input_10", lastName);
            theInputValues.put("input_4_6", email);
            theInputValues.put("input_7", subject);
            theInputValues.put("input_5", phone);
            theInputValues.put("input_9", message);
            // The fields are nested under "input_values", giving a body like
            // {"input_values":{"input_4_3":firstName,...}}.
            theData.put("input_values",theInputValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Create an intent to request this list from the server
        Intent requestService = new Intent( context, WebServiceClient.class);
        requestService.putExtra("HttpMethod", "POST");
        requestService.putExtra("Service", context.getString(R.string.service_general_form));
        // The JSON body travels as a string in PostData, while the URL carries the signed query.
        requestService.putExtra("PostData", theData.toString());
        requestService.setData(Uri.parse(url));
        context.startService(requestService);
    }

    /**
     * Same signing and dispatch as submitGeneralForm, but for form 22 on the resales host, with
     * the inquiry fields plus resortId and listingId nested under input_values.
     */
    public void submitResaleListingInquiry(Context context, String firstName, String lastName, String email, String phone, String reason, String message,
                                           String offer, String closingCost, String maintenanceFees, String resortId, String listingId){
        String path = "https://resales.listings.example";
        String pathCall = "forms/22/submissions";
        String publicKey = "YOUR_API_KEY";
        String privateKey = "YOUR_PRIVATE_KEY";

        String expiresTime = getExpiration();
        String salt = publicKey + ":POST:" + pathCall + ":" + expiresTime;
        String signature = null;
        try {
            signature = createSignature(salt, privateKey);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = path + "/gravityformsapi/" + pathCall + "?api_key=" + publicKey + "&signature=" + signature + "&expires=" + expiresTime;
        JSONObject theData = new JSONObject();
        JSONObject theInputValues = new JSONObject();
        try {
            theInputValues.put("input_17", firstName);
            theInputValues.put("input_18", lastName);
            theInputValues.put("input_2_6", email);
            theInputValues.put("input_3", phone);
            theInputValues.put("input_5",resortId);
            theInputValues.put("input_1", listingId);
            theInputValues.put("input_11", message);

            theInputValues.put("input_20", reason);
            theInputValues.put("input_21", offer);
            theInputValues.put("input_22", closingCost);
            theInputValues.put("input_23", maintenanceFees);

            theData.put("input_values",theInputValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Create an intent to request this list from the server
        Intent requestService = new Intent( context, WebServiceClient.class);
        requestService.putExtra("HttpMethod", "POST");
        requestService.putExtra("Service", context.getString(R.string.service_resale_form));
        requestService.putExtra("PostData", theData.toString());
        requestService.setData(Uri.parse(url));
        context.startService(requestService);
    }

    /**
     * Same pattern for form 8 on the rentals host; input_4_3 and input_4_6 reuse the first-name
     * and email keys of the general form, while the other keys differ.
     */
    public void submitRentalReservationInquiry(Context context, String firstName, String lastName, String email, String phone, String message,String listingId){
        String path = "https://rentals.listings.example";
        String pathCall = "forms/8/submissions";
        String publicKey = "YOUR_API_KEY";
        String privateKey = "YOUR_PRIVATE_KEY";

        String expiresTime = getExpiration();
        String salt = publicKey + ":POST:" + pathCall + ":" + expiresTime;
        String signature = null;
        try {
            signature = createSignature(salt, privateKey);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = path + "/gravityformsapi/" + pathCall + "?api_key=" + publicKey + "&signature=" + signature + "&expires=" + expiresTime;
        JSONObject theData = new JSONObject();
        JSONObject theInputValues = new JSONObject();
        try {
            theInputValues.put("input_4_3", firstName);
            theInputValues.put("input_19", lastName);
            theInputValues.put("input_4_6", email);
            theInputValues.put("input_7", phone);
            theInputValues.put("input_20", message);
            theInputValues.put("input_21", listingId);

            theData.put("input_values",theInputValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Create an intent to request this list from the server
        Intent requestService = new Intent( context, WebServiceClient.class);
        requestService.putExtra("HttpMethod", "POST");
        requestService.putExtra("Service", context.getString(R.string.service_rental_form));
        requestService.putExtra("PostData", theData.toString());
        requestService.setData(Uri.parse(url));
        context.startService(requestService);
    }

    private String getExpiration(){
        // Whole seconds since the epoch plus one hour: if currentTimeMillis were 10,500, integer
        // division gives 10 and the result is 3610.
        long seconds = (System.currentTimeMillis() / 1000) + 3600;
        String theExpiration = Long.toString(seconds);
        return theExpiration;
    }

    private String createSignature(String stringToSign, String privateKey) throws GeneralSecurityException, UnsupportedEncodingException {
        // Both the key and the signed text are turned into bytes with the platform default
        // charset.
        byte[] keyBytes = privateKey.getBytes();
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(stringToSign.getBytes());
        // A 20-byte SHA-1 HMAC encodes to 28 Base64 characters ending in one '='; trim removes the
        // trailing newline that Base64.DEFAULT adds.
        String base64EncodedHash = Base64.encodeToString(rawHmac, Base64.DEFAULT).trim();
        // URL-encoding turns '+', '/' and '=' into percent escapes, so the trailing '=' becomes
        // %3D and the value can sit in a query string.
        String doubleEncodedHash = URLEncoder.encode(base64EncodedHash, "utf-8");
        return doubleEncodedHash;

    }
}
