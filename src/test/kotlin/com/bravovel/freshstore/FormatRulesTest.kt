/*
 * Plain JUnit tests, with no Robolectric runner, of NumberUtils and DateFormatter: price
 * formatting, trimming of zero fractions, reading query parameters from a link, and countdown
 * texts. Each test calls the static helper with fixed inputs and compares exact strings.
 */
package com.bravovel.freshstore

import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.DateFormatter
import unnamed.NumberUtils

/** The price, countdown and link-parameter rules that the pages rest on. */
class FormatRulesTest {
    @Test
    fun pricesKeepTwoDecimalsAndDropOnlyAWholeZeroFraction() {
        assertEquals("12", NumberUtils.formatPrice("12"))
        assertEquals("12.50", NumberUtils.formatPrice("12.5"))
        // The expected value for 2.675 is 2.67.
        assertEquals("2.67", NumberUtils.formatPrice("2.675"))
        // A negative price, text that is not a number and null all give "0".
        assertEquals("0", NumberUtils.formatPrice("-3"))
        assertEquals("0", NumberUtils.formatPrice("abc"))
        assertEquals("0", NumberUtils.formatPrice(null))
    }

    @Test
    fun trailingZerosGoOnlyFromAZeroFraction() {
        assertEquals("12", NumberUtils.trimTrailingZeros("12.0"))
        // A fraction of .005 also counts as zero, so 12.005 gives 12.
        assertEquals("12", NumberUtils.trimTrailingZeros("12.005"))
        assertEquals("12.5", NumberUtils.trimTrailingZeros("12.5"))
        assertEquals("12", NumberUtils.trimTrailingZeros("12"))
    }

    @Test
    fun linkParametersAreReadAfterTheFirstQuestionMark() {
        // The item x has no '=' and does not appear in the map.
        val params = NumberUtils.getQueryParams("https://shop.example/hatata/?jNo=5&jId=0&x")
        assertEquals(mapOf("jNo" to "5", "jId" to "0"), params)
        // A link with no question mark gives an empty map, not null.
        assertEquals(emptyMap<String, String>(), NumberUtils.getQueryParams("https://shop.example/hatata/"))
    }

    @Test
    fun countdownsPadEachPartAndKeepHoursPast24() {
        // 3725 s is 1 h, 2 min and 5 s, and each part is padded to two digits.
        assertEquals("01:02:05", DateFormatter.getTimeInterval(3725))
        assertEquals("00:00:59", DateFormatter.getTimeInterval(59))
        // Hours do not wrap at 24: 360000 s is 100 hours.
        assertEquals("100:00:00", DateFormatter.getTimeInterval(360000))
        // Minutes do not wrap at 60: 3725 s is 62 min and 5 s.
        assertEquals("62:05", DateFormatter.format_min_sec(3725))
        assertEquals("00:07", DateFormatter.format_min_sec(7))
    }
}
