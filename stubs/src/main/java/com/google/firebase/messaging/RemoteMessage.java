// Stands in for Firebase Cloud Messaging's message (not served here), written from this app's calls.
package com.google.firebase.messaging;

public class RemoteMessage {
}
