/*
 * Pairs an integer status with a nested validation object, with no logic.
 */
package com.mimerix.androidlistings.Objects;

public class GravityFormsResponse {
    public int status;
    public GravityFormsValidation response;
}
