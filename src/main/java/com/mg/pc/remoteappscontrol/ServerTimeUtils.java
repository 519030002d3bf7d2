/*
 * Compares two instants by calendar date in a named zone.
 */
package com.mg.pc.remoteappscontrol;

import java.util.Calendar;
import java.util.TimeZone;

public class ServerTimeUtils {

    /** Whether the two times fall on different calendar days in the given zone. */
    public static boolean isDifferentDay(long previousMillis, long newMillis, String timeZoneId) {
        // An unknown zone id yields GMT, as TimeZone.getTimeZone does.
        TimeZone zone = TimeZone.getTimeZone(timeZoneId);
        Calendar previous = Calendar.getInstance(zone);
        previous.setTimeInMillis(previousMillis);
        Calendar current = Calendar.getInstance(zone);
        current.setTimeInMillis(newMillis);
        // Year is compared as well because day of year repeats each year; 23:59 and 00:01 the next
        // day differ in DAY_OF_YEAR and give true, two times on the same date give false.
        return previous.get(Calendar.YEAR) != current.get(Calendar.YEAR)
                || previous.get(Calendar.DAY_OF_YEAR) != current.get(Calendar.DAY_OF_YEAR);
    }
}
