/*
 * Keeps the signed-in user's push messaging token in the Realtime Database: whenever Firebase
 * issues a new token, it is written under users/<uid>/token and replaces any earlier value.
 */
package com.mimerix.androidlistings.Utilities.Firebase;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
    @Override
    public void onNewToken(String s) {
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user, the new token is not stored anywhere.
        if(user != null) {
            Log.d("App", "updating token within onNewToken");
            mDatabase.child("users").child(user.getUid()).child("token").setValue(s);
        }
    }

}
