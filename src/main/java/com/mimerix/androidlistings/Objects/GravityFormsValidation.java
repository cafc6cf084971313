/*
 * Validation result holder; is_valid is a boxed Boolean, so it may stay null.
 */
package com.mimerix.androidlistings.Objects;

import org.json.JSONObject;

public class GravityFormsValidation {
    public Boolean is_valid;
    public int page_number;
    public JSONObject validation_messages;
    public int source_page_number;
}
