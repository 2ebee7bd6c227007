package imagepicker;

import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;

final class DateTextComparator implements Comparator {
    final DateFormat format;

    /**
     * Returns 1 when second parses to a later date than first, -1 when earlier, 0 when the same.
     * Later days sort first; strings that fail to parse sort last.
     */
    public final int compareDates(String first, String second) {
        Date firstDate = parseDate(first);
        Date secondDate = parseDate(second);
        if (firstDate == null || secondDate == null) {
            return (firstDate == null ? 1 : 0) - (secondDate == null ? 1 : 0);
        }
        return secondDate.compareTo(firstDate);
    }

    private Date parseDate(String text) {
        try {
            return format.parse(text);
        } catch (Exception unused) {
            return null;
        }
    }

    DateTextComparator(DateFormat dateFormat) {
        this.format = dateFormat;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareDates((String) first, (String) second);
    }
}
