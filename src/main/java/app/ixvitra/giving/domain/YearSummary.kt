/*
 * Aggregates a year of given, planned, received and salary totals with per-month detail, and
 * derives display values from them.
 */
package app.ixvitra.giving.domain

import java.math.BigDecimal
import java.math.RoundingMode

data class YearSummary(
    val year: Int,
    val givenCents: Long,
    val plannedCents: Long,
    val receivedCents: Long,
    val salaryCents: Long,
    val salaryMonths: Int,
    val givingMonths: Int,
    val months: List<MonthSummary>,
) {
    val percentLabel: String?
        get() = Money.formatPercent(givenCents, salaryCents.takeIf { it > 0 })

    /**
     * Integer division truncates, and zero months gives zero instead of dividing by zero.
     */
    val averageGivenCents: Long get() = if (givingMonths == 0) 0 else givenCents / givingMonths

    val averageSalaryCents: Long get() = if (salaryMonths == 0) 0 else salaryCents / salaryMonths

    // Average of the per-month percentages, in tenths of a percent.
    val averagePercentLabel: String?
        get() {
            // Months with a null or zero salary are left out, so they neither add a percentage nor
            // count in the divisor.
            val salaryMonthsWithData = months.filter { (it.salaryCents ?: 0) > 0 }
            if (salaryMonthsWithData.isEmpty()) return null
            // For example, 12345 given over a salary of 100000 is 123.45, which rounds to 123
            // tenths (12.3%).
            val tenthsSum = salaryMonthsWithData.sumOf { month ->
                BigDecimal.valueOf(month.givenCents)
                    .multiply(BigDecimal(1000))
                    .divide(BigDecimal.valueOf(month.salaryCents!!), 0, RoundingMode.HALF_UP)
                    .longValueExact()
            }
            val averageTenths = BigDecimal.valueOf(tenthsSum)
                .divide(BigDecimal.valueOf(salaryMonthsWithData.size.toLong()), 0, RoundingMode.HALF_UP)
                .longValueExact()
            return Money.formatPercentTenths(averageTenths)
        }
}
