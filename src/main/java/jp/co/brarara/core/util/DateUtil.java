package jp.co.brarara.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between the device's time (milliseconds) and the server's time (seconds since the
 * epoch, UTC).
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * @param localTimeMillis a device time in milliseconds
     * @return the same instant as server time, in seconds
     */
    public static long convertDateLocalToServer(long localTimeMillis) {
        // Integer division truncates: 1500 ms gives 1 s.
        return localTimeMillis / 1000;
    }

    /**
     * @param serverTime a server time in seconds
     * @return a calendar of the device's time zone at that instant
     */
    public static Calendar convertDateServerToLocal(long serverTime) {
        Calendar calendar = Calendar.getInstance();
        // Seconds become milliseconds: 1 gives 1000 ms.
        calendar.setTimeInMillis(serverTime * 1000);
        return calendar;
    }

    /**
     * Formats a date with a SimpleDateFormat pattern
     */
    public static String formatDate(String pattern, Date date, Locale locale) {
        // A new format is made on each call, since SimpleDateFormat is not thread-safe and cannot
        // be shared.
        return new SimpleDateFormat(pattern, locale).format(date);
    }
}
