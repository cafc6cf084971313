/*
 * Holds one set of rental search filters: night, price and month bounds plus property and room
 * lists, each with its own enabled flag, two month timestamps, an id and an update time. equals
 * compares every filter value, every flag and both timestamps, but skips firebaseId and updated,
 * so the same filter stored at two different times compares equal. Values are compared even while
 * their flag is off, so a disabled bound that differs still makes the objects unequal.
 */
package com.mimerix.androidlistings.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RentalFilterObject {
    public int minMonth;
    public int maxMonth;
    public int minPrice;
    public int maxPrice;
    public int minNights;
    public int maxNights;
    public List<String> properties = new ArrayList<>();
    public List<String> rooms = new ArrayList<>();
    public String minMonthTimeStamp;
    public String maxMonthTimeStamp;
    public boolean minMonthEnabled = false;
    public boolean maxMonthEnabled = false;
    public boolean minPriceEnabled = false;
    public boolean maxPriceEnabled = false;
    public boolean minNightsEnabled = false;
    public boolean maxNightsEnabled = false;
    public boolean propertiesEnabled = false;
    public boolean roomsEnabled = false;
    public String firebaseId;
    public long updated;

    /**
     * Returns false for null or any other type, since instanceof fails on both. Each check returns
     * at the first mismatch, so the order of checks never changes the result.
     */
    public boolean equals(Object o) {
        if (o instanceof RentalFilterObject) {
            RentalFilterObject rhs = (RentalFilterObject)o;
            if (rhs.minNightsEnabled != this.minNightsEnabled) return false;
            if (rhs.minNights != this.minNights) return false;
            if (rhs.maxNightsEnabled != this.maxNightsEnabled) return false;
            if (rhs.maxNights != this.maxNights) return false;

            if (rhs.minPriceEnabled != this.minPriceEnabled) return false;
            if (rhs.minPrice != this.minPrice) return false;
            if (rhs.maxPriceEnabled != this.maxPriceEnabled) return false;
            if (rhs.maxPrice != this.maxPrice) return false;

            if (rhs.minMonthEnabled != this.minMonthEnabled) return false;
            if (rhs.minMonth != this.minMonth) return false;
            if (rhs.maxMonthEnabled != this.maxMonthEnabled) return false;
            if (rhs.maxMonth != this.maxMonth) return false;

            if (rhs.propertiesEnabled != this.propertiesEnabled) return false;
            // List.equals is order-sensitive: ["A","B"] and ["B","A"] are unequal, so callers that
            // build these lists must add items in a stable order.
            if (!rhs.properties.equals(this.properties)) return false;

            if (rhs.roomsEnabled != this.roomsEnabled) return false;
            if (!rhs.rooms.equals(this.rooms)) return false;

            // The timestamps start as null, and two null timestamps are equal.
            if (!Objects.equals(rhs.minMonthTimeStamp, this.minMonthTimeStamp)) return false;
            if (!Objects.equals(rhs.maxMonthTimeStamp, this.maxMonthTimeStamp)) return false;

            return true;
        }
        return false;
    }
}
