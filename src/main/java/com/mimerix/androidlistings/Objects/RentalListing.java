/*
 * Public-field holder for one rental listing; most values, including price, nights and sleeps, are
 * strings, while id, expires and count are ints.
 */
package com.mimerix.androidlistings.Objects;

public class RentalListing {
    public int id;
    public String listing_id;
    public String resort_name;
    public String resort_abbr;
    public String resort_id;
    public String address;
    public String unit_type;
    public String price;
    public String check_in_date;
    public String nights;
    public String city;
    public String state;
    public String view;
    public String sleeps;
    public String maintenance;
    public String details;
    public String post_date;
    public String title;
    public int expires;
    public int count;
}
