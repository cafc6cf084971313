// Stands in for Firebase Authentication (not served here), written from this app's calls.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        source.setResult(new AuthResult());
        return source.getTask();
    }

    /** Signs the current user out, so tests can start with no one signed in. */
    public static void reset() {
        instance.currentUser = null;
    }
}
