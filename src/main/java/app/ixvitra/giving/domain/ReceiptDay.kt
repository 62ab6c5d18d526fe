/*
 * Groups receipts under one date and sums their amounts on every read.
 */
package app.ixvitra.giving.domain

import java.time.LocalDate

data class ReceiptDay(
    val date: LocalDate,
    val receipts: List<Receipt>,
) {
    val totalCents: Long get() = receipts.sumOf { it.amountCents }
}
