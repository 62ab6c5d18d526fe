package app.ixvitra.giving.ui

import app.ixvitra.giving.domain.MonthSummary
import app.ixvitra.giving.domain.YearSummary
import java.time.YearMonth

/**
 * All-zero summary for year; months still holds twelve entries, January through December.
 */
internal fun emptyYearSummary(year: Int): YearSummary = YearSummary(
    year = year,
    givenCents = 0,
    receivedCents = 0,
    tithableCents = 0,
    ixviTraCents = 0,
    givingEntryCount = 0,
    receivedEntryCount = 0,
    months = (1..12).map { m ->
        MonthSummary(YearMonth.of(year, m), 0, null)
    },
)
