/*
 * Holds one set of resale search filters: points and price-per-point bounds, property and
 * use-month lists, and a hide-pending setting, each paired with an enabled flag. equals compares
 * all of these values and flags but skips firebaseId and updated, so the same filter saved twice
 * compares equal. Values are compared even when their flag is off.
 */
package com.mimerix.androidlistings.Objects;

import java.util.ArrayList;
import java.util.List;

public class ResaleFilterObject {
    public int maxPoints;
    public int minPoints;
    public int maxPricePerPoint;
    public int minPricePerPoint;
    public List<String> properties = new ArrayList<>();
    public List<String> useMonths = new ArrayList<>();
    public boolean propertiesEnabled = false;
    public boolean useMonthsEnabled = false;
    /**
     * Unlike the flags below, this has no initializer, but a boolean field starts false anyway.
     */
    public boolean hidePendingListings;




    public boolean minPricePerPointEnabled = false;
    public boolean maxPricePerPointEnabled = false;
    public boolean minPointsEnabled = false;
    public boolean maxPointsEnabled = false;
    public boolean hidePendingListingsEnabled = false;

    public String firebaseId;
    public long updated;

    public boolean equals(Object o) {
        if (o instanceof ResaleFilterObject) {
            ResaleFilterObject rhs = (ResaleFilterObject) o;
            if (rhs.hidePendingListings != this.hidePendingListings) return false;
            if (rhs.hidePendingListingsEnabled != this.hidePendingListingsEnabled) return false;

            if (rhs.minPoints != this.minPoints) return false;
            if (rhs.minPointsEnabled != this.minPointsEnabled) return false;
            if (rhs.maxPoints != this.maxPoints) return false;
            if (rhs.maxPointsEnabled != this.maxPointsEnabled) return false;

            if (rhs.minPricePerPoint != this.minPricePerPoint) return false;
            if (rhs.minPricePerPointEnabled != this.minPricePerPointEnabled) return false;
            if (rhs.maxPricePerPoint != this.maxPricePerPoint) return false;
            if (rhs.maxPricePerPointEnabled != this.maxPricePerPointEnabled) return false;

            // Order matters here: List.equals treats ["Oct","Dec"] and ["Dec","Oct"] as different.
            if (!rhs.useMonths.equals(this.useMonths)) return false;
            if (rhs.useMonthsEnabled != this.useMonthsEnabled) return false;


            if (!rhs.properties.equals(this.properties)) return false;
            if (rhs.propertiesEnabled != this.propertiesEnabled) return false;


            return true;
        }
        return false;
    }
}
