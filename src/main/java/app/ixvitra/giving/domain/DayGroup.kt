package app.ixvitra.giving.domain

import java.time.LocalDate

/** One day of the calendar: its gifts plus the day's totals. */
data class DayGroup(
    val date: LocalDate,
    val gifts: List<Gift>,
) {
    /** Sum of the day's gifts that are not planned. */
    val totalCents: Long get() = gifts.filter { !it.planned }.sumOf { it.amountCents }

    /** Sum of the day's planned gifts. */
    val plannedCents: Long get() = gifts.filter { it.planned }.sumOf { it.amountCents }
}
