/*
 * Holds one snapshot of what the screen shows and derives totals and money strings from it. The
 * totals are getters, so each read recomputes them from the current gift and receipt lists and
 * they never go stale after a copy.
 */
package app.ixvitra.giving.ui

import app.ixvitra.giving.domain.Gift
import app.ixvitra.giving.domain.Money
import app.ixvitra.giving.domain.MonthTab
import app.ixvitra.giving.domain.Receipt
import app.ixvitra.giving.domain.YearSummary
import app.ixvitra.giving.domain.monthTotalCents
import app.ixvitra.giving.domain.plannedTotalCents
import app.ixvitra.giving.domain.receivedTotalCents
import java.time.LocalDate
import java.time.YearMonth

/**
 * State rendered by the UI, with derived totals and money formatting.
 */
data class UiState(
    val month: YearMonth,
    val today: LocalDate,
    val gifts: List<Gift>,
    val receipts: List<Receipt>,
    val salaryCents: Long?,            // null if unset
    val previousSalaryCents: Long?,
    val recentRecipients: List<String>,
    val recentSources: List<String>,
    val currencyCode: String,
    val tab: MonthTab,
    val defaultReminderMinute: Int,
    val year: Int,
    val selectedYear: YearSummary,
    val yearSummaries: List<YearSummary>,
) {
    /**
     * Declared in the body, not the constructor, so this and the other derived values stay out of
     * equals, copy and toString.
     */
    val givenCents: Long get() = monthTotalCents(gifts)
    val plannedCents: Long get() = plannedTotalCents(gifts)
    val receivedCents: Long get() = receivedTotalCents(receipts)
    /**
     * The salary passed in is null when unset, so the label is typed nullable.
     */
    val percentLabel: String? get() = Money.formatPercent(givenCents, salaryCents)

    /**
     * Both formatters use this state's currencyCode, so a copy with another code reformats every
     * amount.
     */
    fun money(cents: Long): String = Money.format(cents, currencyCode)
    fun moneyCompact(cents: Long): String = Money.formatCompact(cents, currencyCode)
}
