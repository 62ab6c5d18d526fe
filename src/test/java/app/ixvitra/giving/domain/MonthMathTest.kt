/*
 * Tests the date-based arithmetic over gifts, receipts and salaries. It covers which entries fall
 * in a month, the per-day marks, day lists, month and year summaries, recent names, and averages.
 * The gift and receipt helpers take each id from a counter so equal-looking entries stay distinct,
 * and they store dates as epoch days, as the entities do.
 */
package app.ixvitra.giving.domain

import java.time.LocalDate
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MonthMathTest {
    /**
     * JUnit creates a new instance for each test, so ids restart at 1 in each test.
     */
    private var nextId = 1L

    private fun gift(date: String, cents: Long, planned: Boolean = false, rhythm: Rhythm = Rhythm.NONE, createdAt: Long = 0, to: String = "R") =
        Gift(nextId++, LocalDate.parse(date).toEpochDay(), cents, to, createdAt, rhythm, planned = planned)

    private fun receipt(date: String, cents: Long, createdAt: Long = 0, from: String = "S") =
        Receipt(nextId++, LocalDate.parse(date).toEpochDay(), cents, from, createdAt = createdAt)

    @Test
    fun aMonthHoldsItsFirstToItsLastDayAndGivenLeavesPlansOut() {
        // 2024 is a leap year, so February 29 is March's neighbour. Entries on both sides of the
        // month are left out.
        val gifts = listOf(gift("2024-02-29", 1), gift("2024-03-01", 10), gift("2024-03-31", 100, planned = true), gift("2024-04-01", 1_000))
        val march = giftsInMonth(gifts, YearMonth.of(2024, 3))
        assertEquals(listOf(10L, 100L), march.map { it.amountCents })
        // The given total counts only the unplanned 10; the planned 100 is totalled separately.
        assertEquals(10, monthTotalCents(march))
        assertEquals(100, plannedTotalCents(march))
        assertEquals(listOf(7L), receiptsInMonth(listOf(receipt("2024-03-31", 7), receipt("2024-04-01", 9)), YearMonth.of(2024, 3)).map { it.amountCents })
    }

    @Test
    fun dayMarksCoverReceiptOnlyDaysAndOnlyUnplannedRhythmsAreContinuous() {
        val marks = dayMarks(
            listOf(gift("2024-03-02", 500, rhythm = Rhythm.WEEKLY), gift("2024-03-02", 300, planned = true),
                gift("2024-03-05", 200, planned = true, rhythm = Rhythm.MONTHLY)),
            listOf(receipt("2024-03-09", 900)),
        )
        // On March 2 the weekly gift is 500 given and 300 is planned. The day is continuous
        // because a given gift has a rhythm. On March 5 the monthly gift is planned, so that day
        // is not continuous.
        assertEquals(DayMark(500, 300, 0, true), marks[LocalDate.of(2024, 3, 2)])
        assertEquals(DayMark(0, 200, 0, false), marks[LocalDate.of(2024, 3, 5)])
        // A day with only a receipt still gets a mark.
        assertEquals(DayMark(0, 0, 900, false), marks[LocalDate.of(2024, 3, 9)])
    }

    @Test
    fun dayListsRunFromTheOldestDayWithEntriesInTheOrderTheyWereMade() {
        // Days run oldest first, and gifts within a day run by createdAt. On March 9, createdAt 1
        // (amount 3, planned) comes before createdAt 5 (amount 1), giving a total of 1 and a
        // planned sum of 3.
        val days = givingDays(listOf(gift("2024-03-09", 1, createdAt = 5), gift("2024-03-02", 2, createdAt = 9), gift("2024-03-09", 3, createdAt = 1, planned = true)))
        assertEquals(listOf(LocalDate.of(2024, 3, 2), LocalDate.of(2024, 3, 9)), days.map { it.date })
        assertEquals(listOf(3L, 1L), days[1].gifts.map { it.amountCents })
        assertEquals(listOf(1L, 3L), listOf(days[1].totalCents, days[1].plannedCents))
        val received = receivedDays(listOf(receipt("2024-03-09", 1, createdAt = 5), receipt("2024-03-09", 2, createdAt = 1), receipt("2024-03-01", 4)))
        // Receipts follow the same order. March 1 comes first, then March 9 with createdAt 1
        // (amount 2) before createdAt 5 (amount 1), for a total of 3.
        assertEquals(listOf(listOf(4L), listOf(2L, 1L)), received.map { day -> day.receipts.map { it.amountCents } })
        assertEquals(3, received[1].totalCents)
    }

    @Test
    fun monthSummariesListEveryMonthWithDataNewestFirst() {
        val summaries = monthSummaries(
            listOf(gift("2024-01-05", 100), gift("2024-01-06", 50, planned = true)),
            mapOf(YearMonth.of(2024, 3) to 5_000L),
            listOf(receipt("2024-02-01", 70)),
        )
        // A month with only a salary, one with only a receipt, and one with gifts each get a row,
        // newest first. Where there is no salary, salaryCents is null.
        assertEquals(
            listOf(
                MonthSummary(YearMonth.of(2024, 3), 0, 5_000),
                MonthSummary(YearMonth.of(2024, 2), 0, null, receivedCents = 70),
                MonthSummary(YearMonth.of(2024, 1), 100, null, plannedCents = 50),
            ),
            summaries,
        )
    }

    @Test
    fun aYearHasTwelveMonthsAndCountsOnlyPaidAndGivingMonths() {
        val year = yearSummary(
            listOf(gift("2024-01-05", 1_000), gift("2024-03-05", 500), gift("2024-03-06", 200, planned = true), gift("2023-12-31", 9)),
            listOf(receipt("2024-02-01", 70)),
            mapOf(YearMonth.of(2024, 1) to 10_000L, YearMonth.of(2024, 2) to 0L, YearMonth.of(2024, 3) to 20_000L),
            2024,
        )
        // All twelve months are present even though only three have data, and the 2023 gift is
        // left out.
        assertEquals(12, year.months.size)
        // Given is 1_000 + 500, planned is 200, and the salary sum is 10_000 + 0 + 20_000.
        assertEquals(listOf(1_500L, 200L, 70L, 30_000L), listOf(year.givenCents, year.plannedCents, year.receivedCents, year.salaryCents))
        // February's salary of 0 does not count, so two months are paid. January and March are the
        // two months with given gifts.
        assertEquals(listOf(2, 2), listOf(year.salaryMonths, year.givingMonths))
        // 1_500 of 30_000 is exactly 5%, shown without a decimal.
        assertEquals("5%", year.percentLabel)
    }

    @Test
    fun everyYearWithDataIsSummedNewestFirst() {
        val years = yearSummaries(listOf(gift("2022-05-01", 1)), listOf(receipt("2024-05-01", 1)), mapOf(YearMonth.of(2023, 1) to 1L))
        // A year appears if it has any gift, receipt or salary, and years are listed newest first.
        assertEquals(listOf(2024, 2023, 2022), years.map { it.year })
    }

    @Test
    fun recentNamesAreTheLatestDistinctOnes() {
        val gifts = listOf(gift("2024-01-01", 1, createdAt = 1, to = "Food bank"), gift("2024-01-01", 1, createdAt = 3, to = " food BANK "),
            gift("2024-01-01", 1, createdAt = 2, to = "Shelter"), gift("2024-01-01", 1, createdAt = 4, to = "  "))
        // Names are trimmed and compared ignoring case. The latest entry by createdAt decides both
        // the order and the spelling, blank names are dropped, and limit caps how many are
        // returned.
        assertEquals(listOf("food BANK", "Shelter"), recentRecipients(gifts))
        assertEquals(listOf("food BANK"), recentRecipients(gifts, limit = 1))
        val receipts = listOf(receipt("2024-01-01", 1, createdAt = 1, from = "Gran"), receipt("2024-01-01", 1, createdAt = 2, from = "Work"))
        assertEquals(listOf("Work", "Gran"), recentSources(receipts))
    }

    @Test
    fun yearAveragesTruncateAndWeighEverySalaryMonthAlike() {
        val months = listOf(
            MonthSummary(YearMonth.of(2024, 1), 1_234, 10_000),
            MonthSummary(YearMonth.of(2024, 2), 100, 100_000),
            MonthSummary(YearMonth.of(2024, 3), 0, null),
        )
        // The arguments are positional, with 2 salary months and 3 giving months. Average given is
        // 1_000 / 3, truncated to 333. Average salary is 110_000 / 2 = 55_000. The percent
        // averages the two paid months' shares, (12.34% + 0.1%) / 2 = 6.22%, rather than dividing
        // the sums.
        val year = YearSummary(2024, 1_000, 0, 0, 110_000, 2, 3, months)
        assertEquals(333, year.averageGivenCents)
        assertEquals(55_000, year.averageSalaryCents)
        assertEquals("6.2%", year.averagePercentLabel)
        val unpaid = YearSummary(2024, 1_000, 0, 0, 0, 0, 0, months.map { it.copy(salaryCents = null) })
        // With zero counts the averages come out as 0 instead of dividing by zero, and both
        // percent labels are null.
        assertEquals(listOf(0L, 0L), listOf(unpaid.averageGivenCents, unpaid.averageSalaryCents))
        assertNull(unpaid.averagePercentLabel)
        assertNull(unpaid.percentLabel)
    }
}
