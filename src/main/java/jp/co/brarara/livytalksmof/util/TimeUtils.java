/*
 * Formats Calendar values and epoch milliseconds into display strings using the device's default
 * locale. It also provides a process-wide tap-throttling check. The throttle works through one
 * public static timestamp that every isDoubleClick call reads and overwrites, so all callers share
 * a single debounce window.
 */
package jp.co.brarara.livytalksmof.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.co.brarara.core.util.LogUtils;

public class TimeUtils {

    public static final int MAX_HOUR = 24;
    protected static final String TAG = TimeUtils.class.getSimpleName();
    /**
     * Shared by every caller of isDoubleClick. It starts at 0, so the first call always reports
     * false.
     */
    public static long lastClickTime = 0;//To prevent user double click event
    public static final long DOUBLE_CLICK_DURATION = 500; //in millisecond

    /**
     * A time from today gives "h:mm" plus an AM/PM marker picked from HOUR_OF_DAY, so 13:05 gives
     * "1:05 PM" and 00:30 gives "12:30 AM". Any other day gives "yyyy/MM/dd". Both day-of-year and
     * year must match, so the same calendar day in another year is not treated as today. The
     * marker is always the English text, whatever the locale.
     */
    public static String formatDateTime(Calendar calendar) {
        String strResult;
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)
                && now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm", Locale.getDefault());
            String amPm = "AM";
            if (calendar.get(Calendar.HOUR_OF_DAY) >= 12)
                amPm = "PM";
            strResult = sdf.format(calendar.getTime()) + " " + amPm;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            strResult = sdf.format(calendar.getTime());
        }
        return strResult;
    }

    public static String format24hDateTime(Calendar calendar) {
        // Two spaces separate the 24-hour time from the date.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  yyyy/MM/dd", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    /**
     * An invalid pattern throws inside the try. It is logged and an empty string is returned.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        String strDate = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSeconds);
            strDate = formatter.format(calendar.getTime());
        } catch (Exception ex) {
            LogUtils.error(TAG, ex.toString());
        }
        return strDate;
    }

    /**
     * Not zero-padded, so the fifth gives "5". Returns null if the lookup fails.
     */
    public static String getDayOfMonth() {
        String strDayOfMonth = null;
        try {
            int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            strDayOfMonth = String.valueOf(dayOfMonth);
        } catch (Exception ex) {
            LogUtils.error(TAG, ex.toString());
        }
        return strDayOfMonth;
    }

    /**
     * To check whether double click event happened or not
     * @return true if there is double click event otherwise false
     */
    public static boolean isDoubleClick() {
        //To prevent user double click event
        long clickTime = System.currentTimeMillis();
        // Each call compares against the previous call, not the first tap, and updates the
        // timestamp either way. Calls at 1000, 1300, 1700 and 2300 ms give false, true, true,
        // false.
        if (clickTime - lastClickTime < DOUBLE_CLICK_DURATION) {
            lastClickTime = clickTime;
            return true;
        }
        lastClickTime = clickTime;
        return false;
    }
}
