package app.ixvitra.giving.domain

import java.time.LocalDate
import java.time.YearMonth

/** Gifts that fall inside a calendar month. */
fun giftsInMonth(gifts: List<Gift>, month: YearMonth): List<Gift> =
    gifts.filter {
        val day = it.epochDay
        // Both bounds are inclusive, so the first and last day of the month count. For example,
        // March 2024 covers its 1st through its 31st.
        day >= month.atDay(1).toEpochDay() && day <= month.atEndOfMonth().toEpochDay()
    }

/** Receipts (incoming money) that fall inside a calendar month. */
fun receiptsInMonth(receipts: List<Receipt>, month: YearMonth): List<Receipt> =
    receipts.filter {
        val day = it.epochDay
        day >= month.atDay(1).toEpochDay() && day <= month.atEndOfMonth().toEpochDay()
    }

/** Total given in a month — planned intentions are not yet given, so excluded. */
fun monthTotalCents(gifts: List<Gift>): Long = gifts.filterNot { it.planned }.sumOf { it.amountCents }

/** Total intended but not yet given in a month. */
fun plannedTotalCents(gifts: List<Gift>): Long = gifts.filter { it.planned }.sumOf { it.amountCents }

/** Total received in a month. */
fun receivedTotalCents(receipts: List<Receipt>): Long = receipts.sumOf { it.amountCents }

/**
 * Builds the calendar's per-day marks. Each day carries up to THREE kinds of
 * entry — gifts given, gifts planned not-yet-given, and money received — plus
 * whether any of that day's gifts is continuous.
 */
fun dayMarks(
    gifts: List<Gift>,
    receipts: List<Receipt> = emptyList(),
): Map<LocalDate, DayMark> {
    // Keyed by LocalDate here, whereas the day lists group by epochDay.
    val giftsPerDay = gifts.groupBy { it.date }
    val receiptsPerDay = receipts.groupBy { it.date }
    // The union of keys means a day with only receipts still gets a mark, with zero given and
    // planned. A day with only gifts gets zero received.
    return (giftsPerDay.keys + receiptsPerDay.keys).associateWith { date ->
        val dayGifts = giftsPerDay[date].orEmpty()
        // The arguments are positional: given, planned, received, continuous. Reordering them
        // would silently swap the totals.
        DayMark(
            dayGifts.filterNot { it.planned }.sumOf { it.amountCents },
            dayGifts.filter { it.planned }.sumOf { it.amountCents },
            receiptsPerDay[date].orEmpty().sumOf { it.amountCents },
            dayGifts.any { it.continuous },
        )
    }
}

/** Giving entries grouped by date, oldest day first. */
fun givingDays(gifts: List<Gift>): List<DayGroup> =
    gifts
        .groupBy { it.epochDay }
        .entries
        .sortedBy { it.key }
        .map { (day, dayGifts) ->
            DayGroup(LocalDate.ofEpochDay(day), dayGifts.sortedBy { it.createdAt })
        }

/** Received entries grouped by date, oldest day first. */
fun receivedDays(receipts: List<Receipt>): List<ReceiptDay> =
    receipts
        .groupBy { it.epochDay }
        .entries
        .sortedBy { it.key }
        .map { (day, dayReceipts) ->
            ReceiptDay(LocalDate.ofEpochDay(day), dayReceipts.sortedBy { it.createdAt })
        }

/**
 * One row per month that has giving, receiving or a recorded salary — newest first.
 */
fun monthSummaries(
    gifts: List<Gift>,
    salaries: Map<YearMonth, Long>,
    receipts: List<Receipt> = emptyList(),
): List<MonthSummary> {
    val giftsByMonth = gifts.groupBy { YearMonth.from(it.date) }
    val receiptsByMonth = receipts.groupBy { YearMonth.from(it.date) }
    // Set union drops duplicate months. A month that only has a salary still gets a row, with all
    // gift and receipt totals at zero.
    val months = (giftsByMonth.keys + receiptsByMonth.keys + salaries.keys).sortedDescending()
    // salaryCents stays null when no salary was recorded for the month, which is distinct from a
    // recorded zero.
    return months.map { month ->
        MonthSummary(
            month = month,
            givenCents = giftsByMonth[month].orEmpty().filterNot { it.planned }.sumOf { it.amountCents },
            salaryCents = salaries[month],
            plannedCents = giftsByMonth[month].orEmpty().filter { it.planned }.sumOf { it.amountCents },
            receivedCents = receiptsByMonth[month].orEmpty().sumOf { it.amountCents },
        )
    }
}

/** A calendar-year report: every month (for the grid) plus yearly totals.
 *  All twelve months of [year] are produced, even with no gifts or salaries at all. */
fun yearSummary(
    gifts: List<Gift>,
    receipts: List<Receipt>,
    salaries: Map<YearMonth, Long>,
    year: Int,
): YearSummary {
    // Always twelve rows. Months without data get zero totals and a null salary.
    val months = (1..12).map { m ->
        val month = YearMonth.of(year, m)
        MonthSummary(
            month = month,
            givenCents = monthTotalCents(gifts.filter { YearMonth.from(it.date) == month }),
            salaryCents = salaries[month],
            plannedCents = plannedTotalCents(gifts.filter { YearMonth.from(it.date) == month }),
            receivedCents = receivedTotalCents(receipts.filter { YearMonth.from(it.date) == month }),
        )
    }
    // The fields are positional like DayMark. A null salary adds zero to the total. The
    // salary-month count only includes salaries above zero, so a recorded zero is not counted.
    return YearSummary(
        year,
        months.sumOf { it.givenCents },
        months.sumOf { it.plannedCents },
        months.sumOf { it.receivedCents },
        months.sumOf { it.salaryCents ?: 0L },
        // Months in this year where a salary was recorded.
        months.count { (it.salaryCents ?: 0L) > 0L },
        // Months in this year with any given (>0).
        months.count { it.givenCents > 0L },
        months,
    )
}

/** All years that have any data (gift, receipt or salary record), newest first. */
fun yearSummaries(
    gifts: List<Gift>,
    receipts: List<Receipt>,
    salaries: Map<YearMonth, Long>,
): List<YearSummary> =
    (gifts.map { it.date.year } + receipts.map { it.date.year } + salaries.keys.map { it.year })
        .distinct()
        .sortedDescending()
        .map { year -> yearSummary(gifts, receipts, salaries, year) }

/**
 * Distinct recipient names used before, most-recent first.
 * Only giving has names; receipts have [Receipt.source] instead.
 */
fun recentRecipients(gifts: List<Gift>, limit: Int = 8): List<String> =
    gifts
        .sortedByDescending { it.createdAt }
        .map { it.recipient.trim() }
        .filter { it.isNotEmpty() }
        .distinctBy { it.lowercase() }
        .take(limit)

/** Distinct sources used before, most-recent first. */
fun recentSources(receipts: List<Receipt>, limit: Int = 8): List<String> =
    receipts
        .sortedByDescending { it.createdAt }
        .map { it.source.trim() }
        .filter { it.isNotEmpty() }
        .distinctBy { it.lowercase() }
        .take(limit)
