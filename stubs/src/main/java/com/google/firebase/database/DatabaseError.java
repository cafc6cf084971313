// Stands in for the Firebase Realtime Database error (not served here), written from this app's calls.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
