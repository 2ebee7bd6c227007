package util;

import java.util.List;

/** First and last element of a list (kotlin.collections' first/last for Java callers). */
public final class ListUtils {
    private ListUtils() {
    }

    public static Object first(List<?> list) {
        if (list.isEmpty()) {
            throw new java.util.NoSuchElementException("List is empty.");
        }
        return list.get(0);
    }

    public static Object last(List<?> list) {
        if (list.isEmpty()) {
            throw new java.util.NoSuchElementException("List is empty.");
        }
        return list.get(list.size() - 1);
    }
}
