/*
 * Holds three public string fields, all null until assigned, with no behavior.
 */
package com.mimerix.androidlistings.Objects;

public class Favorite {
    public String firebaseId;
    public String status;
    public String id;
}
