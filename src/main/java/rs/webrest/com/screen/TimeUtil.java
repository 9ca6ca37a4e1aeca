package rs.webrest.com.screen;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns a UTC time stamp from the news service into local display text. hourFmt is the hour
 * letter of the output: "h" gives a 12-hour clock with AM/PM, "H" a 24-hour clock.
 */
public class TimeUtil {

    /**
     * Local time of day, e.g. "3:05 PM". Text that does not match inFmt gives "".
     */
    public static String utcFormatter(String time, String inFmt, String hourFmt) {
        try {
            return format(parseUtc(time, inFmt), timePattern(hourFmt));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Local date and time, e.g. "17 Dec 2024, 3:05 PM". Throws when the text does not match inFmt.
     */
    public static String utcFormatterTimeDate(String time, String inFmt, String hourFmt) throws ParseException {
        return format(parseUtc(time, inFmt), "dd MMM yyyy, " + timePattern(hourFmt));
    }

    private static Date parseUtc(String time, String inFmt) throws ParseException {
        SimpleDateFormat in = new SimpleDateFormat(inFmt, Locale.ENGLISH);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        return in.parse(time.trim());
    }

    private static String timePattern(String hourFmt) {
        if (hourFmt.startsWith("h"))
            return hourFmt + ":mm a";
        return hourFmt + ":mm";
    }

    private static String format(Date date, String pattern) {
        SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.ENGLISH);
        out.setTimeZone(TimeZone.getDefault());
        return out.format(date);
    }
}
