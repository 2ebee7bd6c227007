/*
 * Turns dates into strings: UTC stamps in one fixed pattern for the cloud API, and the current
 * time in a caller-given pattern. Each call builds its own SimpleDateFormat and shares none.
 */
package app.image

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Date strings: local time stamps for file names and UTC times for the cloud API. */
class DateUtils2 private constructor() {

    /**
     * T and Z are quoted literals, so the zone comes only from the UTC zone that each format sets.
     */
    private val utcPattern = "yyyy-MM-dd'T'HH:mm:ss'Z'"

    fun formatUtcDate(date: Date): String {
        val format = SimpleDateFormat(utcPattern, Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(date)
    }

    fun parseUtcDate(text: String): Date? {
        val format = SimpleDateFormat(utcPattern, Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            format.parse(text)
        } catch (e: ParseException) {
            null
        }
    }

    companion object {
        @JvmStatic
        val instance = DateUtils2()

        /**
         * No zone is set here, so the result is in the device's default zone.
         */
        @JvmStatic
        fun formatNow(pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(Date())
    }
}
