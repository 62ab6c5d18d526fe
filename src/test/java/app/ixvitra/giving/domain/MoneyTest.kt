/*
 * Pins down how Money reads typed amounts into cents and how it formats cents back. Parsing
 * accepts a dot or a comma as the decimal mark, along with thousands groups, and refuses anything
 * ambiguous or too large. Formatting uses the currency's symbol, while the editable and percent
 * forms follow fixed rules.
 */
package app.ixvitra.giving.domain

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class MoneyTest {
    @Test
    fun readsAmountsWithEitherSeparatorAndThousandsGroups() {
        // A single separator followed by exactly three digits is read as a thousands group, so
        // "1.000" is 100_000 cents, while "12.5" and "12,50" are decimals. When both separators
        // appear, the last one is the decimal mark.
        mapOf(
            "12" to 1_200L, "12.5" to 1_250L, "12,50" to 1_250L, "1.000" to 100_000L, "1,234,567" to 123_456_700L,
            "1.234,56" to 123_456L, "1,000.25" to 100_025L, "$ 7.05" to 705L, ".2" to 20L, "-5" to -500L,
        ).forEach { (raw, cents) -> assertEquals(raw, cents, Money.parseToCents(raw)) }
    }

    @Test
    fun refusesWhatItCannotRead() {
        // Refused cases include a trailing separator ("5."), more than two decimals ("1,000.123"),
        // groups that are not three digits, and values beyond a Long's range of cents.
        listOf("", "abc", ".", "--5", "12-3", "5.", "1,,2", "1.23.4", "1,000.123", "1234,5678",
            "99999999999999999999", "100000000000000000", "92233720368547758.08",
        ).forEach { raw -> assertEquals(raw, null, Money.parseToCents(raw)) }
    }

    @Test
    fun formatsWithTheCurrencyAndDropsOnlyZeroCentsWhenCompact() {
        assertEquals("$1,234.56", Money.format(123_456, "USD", Locale.US))
        assertEquals("€1,000.00", Money.format(100_000, "EUR", Locale.US))
        // In this test an unknown code formats with the dollar sign.
        assertEquals("$1.00", Money.format(100, "XYZ", Locale.US))
        assertEquals("$1,000", Money.formatCompact(100_000, "USD", Locale.US))
        assertEquals("$3.40", Money.formatCompact(340, "USD", Locale.US))
    }

    @Test
    fun editsAmountsAsPlainNumbers() {
        assertEquals(listOf("123.45", "123", "123.05", "-0.05"), listOf(12_345L, 12_300L, 12_305L, -5L).map(Money::formatEditable))
    }

    @Test
    fun roundsTheShareHalfUpToATenthAndHasNoneWithoutASalary() {
        // 1_234 of 10_000 is 12.34%, shown as 12.3%. 1 of 2_000 is 0.05%, which rounds half up to
        // 0.1%. A whole number drops ".0", and a zero or null salary gives null.
        assertEquals("12.3%", Money.formatPercent(1_234, 10_000))
        assertEquals("0.1%", Money.formatPercent(1, 2_000))
        assertEquals("100%", Money.formatPercent(10_000, 10_000))
        assertEquals(null, Money.formatPercent(1_000, 0))
        assertEquals(null, Money.formatPercent(1_000, null))
    }
}
