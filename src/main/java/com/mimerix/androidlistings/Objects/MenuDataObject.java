/*
 * Public-field holder of three strings plus a boxed selected flag that starts false.
 */
package com.mimerix.androidlistings.Objects;

public class MenuDataObject {
    public String title;
    public String data;
    public String abbreviation;
    public Boolean selected = false;
}
