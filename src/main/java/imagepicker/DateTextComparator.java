package imagepicker;

import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;

final class DateTextComparator implements Comparator {
    final DateFormat format;

    /**
     * Returns 1 only when s2 parses to a later date than s, otherwise -1, including on parse
     * failure. Later days sort first.
     */
    public final int compareDates(String s, String s2) {
        try {
            Date parse = format.parse(s);
            if (format.parse(s2).after(parse)) {
                return 1;
            }
        } catch (Exception unused) {
        }
        return -1;
    }

    DateTextComparator(DateFormat dateFormat) {
        this.format = dateFormat;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareDates((String) obj, (String) obj2);
    }
}
