package com.oblazo.android.commons.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates kept in preferences, as local time text.
 */
object DateUtils {

    /**
     * The pattern has no time zone, so the dates are local time, and getDate must parse with this
     * same pattern.
     */
    private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"

    /**
     * Parses a stored date; null when the text is not one.
     */
    fun getDate(date: String): Date? {
        return try {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date)
        } catch (e: ParseException) {
            null
        }
    }

    fun getDateNow(): Date = Date()

    /**
     * The date that comes the given milliseconds from now, as text.
     */
    fun getDateStringFormatFromCache(cacheMillis: Int): String? {
        // For example, 3,600,000 gives the date one hour from now. As an Int, the offset is at
        // most about 24.8 days.
        return SimpleDateFormat(DATE_FORMAT, Locale.US).format(Date(System.currentTimeMillis() + cacheMillis))
    }
}
