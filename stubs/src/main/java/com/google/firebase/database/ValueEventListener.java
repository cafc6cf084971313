// Stands in for the Firebase Realtime Database listener (not served here), written from this app's calls.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
