/*
 * Gives toDate minus fromDate in units, truncated, so 90,000 ms in MINUTES is 1.
 */
package com.bradalio.radio.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
    public static long getTimeDifference(Date fromDate, Date toDate, TimeUnit units) {
        return units.convert(toDate.getTime() - fromDate.getTime(), TimeUnit.MILLISECONDS) ;
    }
}
