package app.ixvitra.giving.domain

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

object Money {
    /**
     * Parses a user-entered amount into integer cents. Any character other than digits, '.', ','
     * and '-' (currency signs, letters, spaces) is ignored. A single leading '-' makes the amount
     * negative. Returns null when the amount cannot be read.
     */
    fun parseToCents(raw: String): Long? {
        // Keep only digits and separators; currency symbols, letters and spaces are dropped.
        val cleaned = raw.trim().filter { it.isDigit() || it == '.' || it == ',' || it == '-' }
        if (cleaned.isEmpty()) return null
        // A minus sign is accepted only once and only in front, so "12-3" and "--5" are rejected.
        if (cleaned.count { it == '-' } > 1 || (cleaned.contains('-') && !cleaned.startsWith("-"))) return null

        val negative = cleaned.startsWith("-")
        val body = cleaned.removePrefix("-")
        // Nothing but separators (or nothing at all) is not an amount.
        if (body.isEmpty() || body.all { it == '.' || it == ',' }) return null

        // Resolve which separator is the decimal point by standardising the separators.
        val canonical = body.toCanonicalDecimal() ?: return null
        val parts = canonical.split('.')
        if (parts.size > 2) return null

        val whole = parts[0].ifEmpty { "0" }.also {
            if (it.any { ch -> !ch.isDigit() }) return null
        }
        val fraction = if (parts.size == 2) parts[1] else ""
        // More than two fraction digits is refused, not rounded, so "1,000.123" gives null.
        if (fraction.length > 2) return null
        if (fraction.any { !it.isDigit() }) return null

        // A whole part too long for a Long makes toLong throw, and one too long for Long cents makes
        // the exact arithmetic throw; both are reported as null.
        val cents = try {
            Math.addExact(Math.multiplyExact(whole.toLong(), 100L), fraction.padEnd(2, '0').toLong())
        } catch (e: NumberFormatException) {
            return null
        } catch (e: ArithmeticException) {
            return null
        }
        return if (negative) -cents else cents
    }

    /**
     * Converts a digits-only amount string with optional , / . separators into canonical decimal
     * form using '.' as the decimal point. The semantics are locale-independent. When both markers
     * appear, the last one is the decimal point and the other a thousands group. With a single
     * marker type, two segments whose tail has one or two digits form a decimal, a three-digit
     * tail is a thousands group, and more segments must all be three-digit thousands groups.
     * Returns null if the string can't be read that way.
     */
    private fun String.toCanonicalDecimal(): String? {
        val dot = lastIndexOf('.')
        val comma = lastIndexOf(',')

        // Both markers present: the last one is the decimal point, the other is a thousands group.
        if (dot >= 0 && comma >= 0) {
            // For "1.234,56" the comma comes last, so it is the decimal point and the result is
            // "1234.56".
            val decimalSep = if (dot > comma) '.' else ','
            val groupSep = if (decimalSep == '.') ',' else '.'
            val stripped = replace(groupSep.toString(), "")
            // Ensure exactly one decimal separator remains.
            if (stripped.count { it == decimalSep } != 1) return null
            return stripped.replace(decimalSep, '.')
        }

        // Only one marker type present: decide whether it is a decimal point or a thousands group.
        val marker = if (dot >= 0) '.' else if (comma >= 0) ',' else return this

        val segments = split(marker)
        // Empty segments come from a trailing or doubled marker or a lone separator, so "5." and
        // "1,,2" are rejected. A leading one passes only in the ".2" form below.
        if (segments.any { it.isEmpty() || !it.all(Char::isDigit) }) {
            // A bare decimal fraction may use one digit: ".2" means 0.20.
            if (segments.size == 2 && segments[0].isEmpty() && segments[1].length in 1..2 && segments[1].all(Char::isDigit)) {
                return "0." + segments[1]
            }
            return null
        }

        // One marker: a tail of one or two digits is a fraction, three digits a thousands group.
        if (segments.size == 2) {
            val tail = segments[1]
            return when (tail.length) {
                // "12,5" becomes "12.5", but "1.000" becomes 1000, not one.
                1, 2 -> segments[0] + "." + tail
                3 -> segments[0] + tail
                else -> null
            }
        }
        // "1,234,567" becomes "1234567". The first group may have any length, and later groups
        // need exactly three digits.
        if (segments.drop(1).all { it.length == 3 }) return segments.joinToString("")

        return null
    }

    /** Formats integer cents as a locale currency string, e.g. 12345 -> "$123.45". */
    fun format(cents: Long, currencyCode: String, locale: Locale = Locale.getDefault()): String =
        formatScaled(cents, currencyCode, locale, fractionDigits = 2)

    /**
     * Like [format] but drops the cents when they are zero ("$1,000" rather than "$1,000.00"),
     * while keeping any real fraction ("$3.40").
     */
    fun formatCompact(cents: Long, currencyCode: String, locale: Locale = Locale.getDefault()): String =
        formatScaled(cents, currencyCode, locale, fractionDigits = if (cents % 100 == 0L) 0 else 2)

    private fun formatScaled(cents: Long, currencyCode: String, locale: Locale, fractionDigits: Int): String {
        val formatter = NumberFormat.getCurrencyInstance(locale).apply {
            // Fixing both fraction bounds overrides the locale's default digits, so the output
            // always shows exactly fractionDigits places.
            currency = currencyOrUsd(currencyCode)
            minimumFractionDigits = fractionDigits
            maximumFractionDigits = fractionDigits
        }
        // valueOf(cents, 2) reads the Long with scale 2 (12345 → 123.45) and involves no
        // floating-point rounding.
        return formatter.format(BigDecimal.valueOf(cents, 2))
    }

    /** Formats integer cents as an editable plain amount (no currency symbol), e.g. 12345 -> "123.45". */
    fun formatEditable(cents: Long): String {
        val negative = cents < 0
        // abs(Long.MIN_VALUE) overflows back to itself, so this value is returned as its raw
        // digits.
        if (cents == Long.MIN_VALUE) return cents.toString()
        val magnitude = kotlin.math.abs(cents)
        val whole = magnitude / 100
        val fraction = (magnitude % 100).toInt()
        // 12305 gives "123.05", and 12300 gives "123".
        val base = if (fraction == 0) "$whole" else "$whole.${fraction.toString().padStart(2, '0')}"
        return if (negative) "-$base" else base
    }

    /**
     * Share of [givenCents] in [salaryCents], as a compact percent like "6.3%" or "10%", or null
     * when there's no positive salary to measure against. The value is computed in tenths of a
     * percent and rendered by [formatPercentTenths].
     */
    fun formatPercent(givenCents: Long, salaryCents: Long?): String? {
        if (salaryCents == null || salaryCents <= 0) return null
        // percent × 10, rounded half-up to the nearest tenth.
        val tenths = BigDecimal.valueOf(givenCents).multiply(BigDecimal(1000))
            .divide(BigDecimal.valueOf(salaryCents), 0, RoundingMode.HALF_UP).longValueExact()
        return formatPercentTenths(tenths)
    }

    /**
     * Renders a percentage stored in tenths (63 = 6.3 %) as a string with one decimal place
     * (e.g. "6.3%", "0.4%"). A zero fraction is dropped ([formatPercentTenths] of 10 → "1%").
     */
    fun formatPercentTenths(tenths: Long): String {
        val sign = if (tenths < 0) "-" else ""
        // Division truncates toward zero, so -5 tenths gives a whole part of 0. The sign is added
        // separately to render "-0.5%".
        val whole = kotlin.math.abs(tenths / 10)
        val fraction = kotlin.math.abs(tenths % 10)
        return if (fraction == 0L) "$sign$whole%" else "$sign$whole.$fraction%"
    }

    /** The currency for [code], or US dollars when the code is not a known currency. */
    fun currencyOrUsd(code: String): Currency = try {
        Currency.getInstance(code)
    } catch (e: IllegalArgumentException) {
        // Currency.getInstance throws IllegalArgumentException for a code that is not a known ISO
        // 4217 currency.
        Currency.getInstance("USD")
    }
}
