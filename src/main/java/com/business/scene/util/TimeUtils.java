/*
 * Gives the current local time of day as one integer: the hour times 100 plus the minutes.
 */
package com.business.scene.util;

import java.util.Calendar;

public class TimeUtils {

    /**
     * The time of day as hours * 100 + minutes, e.g. 2130 at half past nine in the evening.
     */
    public static int getCurrentTime() {
        Calendar now = Calendar.getInstance();
        // Uses a 24-hour clock: 07:05 gives 705 with no leading zero, and midnight gives 0.
        return now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
    }
}
