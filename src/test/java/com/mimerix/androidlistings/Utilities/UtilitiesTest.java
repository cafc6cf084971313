/*
 * Tests for the static helpers in Utilities: reading the app's date formats, turning month offsets
 * into labels, formatting currency and min/max ranges, looking up resort abbreviations and images,
 * and scaling image height.
 */
package com.mimerix.androidlistings.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void datesAreReadAndWrittenInTheAppsFormats() {
        // GregorianCalendar months start at 0, so 0 is January and 11 is December; the listing
        // format also accepts a one-digit day.
        assertEquals(new GregorianCalendar(2027, 0, 5).getTime(), Utilities.dateFromCheckInTimeStamp("1/5/2027"));
        assertEquals(new GregorianCalendar(2026, 11, 2, 9, 5, 7).getTime(), Utilities.dateFromListingTimeStamp("2026-12-2 09:05:07"));
        long before = System.currentTimeMillis();
        // An unreadable listing stamp yields a time no earlier than just before the call.
        assertTrue(Utilities.dateFromListingTimeStamp("soon").getTime() >= before);
        assertEquals("December 04, 2026", Utilities.dateStringFromArticleTimeStamp("2026-12-04 09:30:00"));
        // The argument counts months from now: 12 gives the same "Mmm yyyy" label with the year
        // one higher, and 1 gives a different label.
        String now = Utilities.getFormattedDateFromValue(0);
        String inAYear = Utilities.getFormattedDateFromValue(12);
        assertTrue(now.matches("[A-Z][a-z]{2} \\d{4}"));
        assertEquals(now.substring(0, 4) + (Integer.parseInt(now.substring(4)) + 1), inAYear);
        assertNotEquals(now, Utilities.getFormattedDateFromValue(1));
    }

    @Test
    public void minMaxStringsShowEachRangeInItsUnit() {
        assertEquals("$1,500", Utilities.getCurrencyFormatFromValue(1500));
        // Both flags off gives "Any". Both on, with the first trailing flag, gives "$500 to
        // $1,000". Only the minimum with the last flag shows the min timestamp as month and year
        // plus "+", and only the maximum gives "up to 300".
        assertEquals("Any", Utilities.getMinMaxString(false, 1, "", false, 2, "", false, false));
        assertEquals("$500 to $1,000", Utilities.getMinMaxString(true, 500, "", true, 1000, "", true, false));
        assertEquals("Feb 2027+", Utilities.getMinMaxString(true, 0, "2/1/2027", false, 0, "7/31/2027", false, true));
        assertEquals("up to 300", Utilities.getMinMaxString(false, 100, "", true, 300, "", false, false));
    }

    @Test
    public void resortAbbreviationsAndImagesComeFromTheResortId() {
        // The unknown id 99 leaves an empty entry between the separators, and an empty list gives
        // "".
        assertEquals("PRL, , HPV", Utilities.getResortAbbreviationsFromIds(Arrays.asList("12", "99", "11")));
        assertEquals("", Utilities.getResortAbbreviationsFromIds(Collections.<String>emptyList()));
        assertNotEquals(0, Utilities.getImageResourceByName("HPV"));
        assertEquals(0, Utilities.getImageResourceByName("XYZ"));
    }

    @Test
    public void imageHeightKeepsTheAspectRatio() {
        // Height is scaled by the width ratio: 400 × 600 / 800 = 300, and 200 × 700 / 300 =
        // 466.67, which rounds to 467 rather than truncating.
        assertEquals(300, Utilities.getImageHeight(800, 400, 600));
        assertEquals(467, Utilities.getImageHeight(300, 200, 700));
    }
}
