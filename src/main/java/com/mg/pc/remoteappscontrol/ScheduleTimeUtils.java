/*
 * Maps an instant to its half-hour slot of the week in a named zone.
 */
package com.mg.pc.remoteappscontrol;

import java.util.Calendar;
import java.util.TimeZone;

public class ScheduleTimeUtils {

    /**
     * The 1-based half-hour slot of the week in the given zone: 48 slots a day, Sunday first, so
     * Sunday 00:00 is slot 1 and Saturday 23:30 is slot 336.
     */
    public static int getHalfHourSlot(long millis, String timeZoneId) {
        // An unknown zone id yields GMT, as TimeZone.getTimeZone does.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        calendar.setTimeInMillis(millis);
        // Example: Monday 09:45 gives (2 - 1) * 48 + 9 * 2 + 45 / 30 + 1 = 48 + 18 + 1 + 1 = 68;
        // minutes divide as integers, so :00 to :29 share a slot.
        return (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) * 48
                + calendar.get(Calendar.HOUR_OF_DAY) * 2 + calendar.get(Calendar.MINUTE) / 30 + 1;
    }
}
