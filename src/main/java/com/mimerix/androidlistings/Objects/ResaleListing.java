/*
 * Public-field holder for one resale listing; price and price_per_point are strings, while points,
 * id, expires and count are ints.
 */
package com.mimerix.androidlistings.Objects;

public class ResaleListing {
    public int id;
    public String internal_listing_id;
    public String listing_id;
    public String resort_name;
    public String resort_abbr;
    public String resort_id;
    public String address;
    public String price;
    public String price_per_point;
    public int points;
    public String maintenance;
    public String status;
    public String city;
    public String state;
    public String post_date;
    public String title;
    public String banked_points;
    public String use_month;
    public int expires;
    public int count;
}
