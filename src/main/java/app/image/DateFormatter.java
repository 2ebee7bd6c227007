package app.image;

/**
 * Holds the order in which the date stamp prints day, month and year. The index is what analytics
 * and the preference store use: 0 is MDY, 1 is YMD and 2 is DMY.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    public enum DateOrder {
        MDY(0),
        YMD(1),
        DMY(2);

        private final int index;

        DateOrder(int index) {
            this.index = index;
        }

        public final int getIndex() {
            return index;
        }

        /**
         * Unknown indexes fall back to YMD, the first choice the settings dialog offers.
         */
        public static DateOrder fromIndex(int index) {
            for (DateOrder order : values()) {
                if (order.index == index) {
                    return order;
                }
            }
            return YMD;
        }
    }
}
