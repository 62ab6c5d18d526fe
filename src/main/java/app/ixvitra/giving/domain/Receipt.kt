/*
 * Records one received amount in cents with its source, keyed by epoch day.
 */
package app.ixvitra.giving.domain

import java.time.LocalDate

data class Receipt(
    val id: Long,
    val epochDay: Long,
    val amountCents: Long,
    val source: String,
    val note: String = "",
    val createdAt: Long = 0,
) {
    val date: LocalDate get() = LocalDate.ofEpochDay(epochDay)
}
