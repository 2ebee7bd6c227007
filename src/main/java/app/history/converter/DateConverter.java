package app.history.converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stores dates as fixed-width UTC text, so ordering the column as text orders it by time.
 */
public final class DateConverter {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public String fromDate(Date date) {
        return date == null ? null : format().format(date);
    }

    /** Text that doesn't parse reads back as null. */
    public Date toDate(String value) {
        if (value == null) {
            return null;
        }
        try {
            return format().parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
