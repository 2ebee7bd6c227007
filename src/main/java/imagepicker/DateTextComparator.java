package imagepicker;

import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;

final class DateTextComparator implements Comparator {
    final DateFormat format;

    /**
     * Returns 1 when s2 parses to a later date than s, -1 when earlier, 0 when the same.
     * Later days sort first; strings that fail to parse sort last.
     */
    public final int compareDates(String s, String s2) {
        Date parse = parseDate(s);
        Date parse2 = parseDate(s2);
        if (parse == null || parse2 == null) {
            return (parse == null ? 1 : 0) - (parse2 == null ? 1 : 0);
        }
        return parse2.compareTo(parse);
    }

    private Date parseDate(String s) {
        try {
            return format.parse(s);
        } catch (Exception unused) {
            return null;
        }
    }

    DateTextComparator(DateFormat dateFormat) {
        this.format = dateFormat;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareDates((String) obj, (String) obj2);
    }
}
