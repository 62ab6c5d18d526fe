/*
 * Holds one month's given, planned and received totals in cents, with an optional salary.
 */
package app.ixvitra.giving.domain

import java.time.YearMonth

data class MonthSummary(
    val month: YearMonth,
    val givenCents: Long,
    val salaryCents: Long?,
    val plannedCents: Long = 0,
    val receivedCents: Long = 0
)
