// Stands in for Firebase Authentication's sign-in result (not served here), written from this app's calls.
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
