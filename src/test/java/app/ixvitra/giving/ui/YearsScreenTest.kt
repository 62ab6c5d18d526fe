/*
 * Tests the Years screen and the year detail reached from it. It covers the empty message, the
 * all-time card, newest-first order, stepping between years, opening a month from the year grid,
 * and back navigation. seedTwoYears gives this year 10_000 cents given plus a 2_000-cent plan. It
 * gives last year 5_000 cents given and three months of 100_000-cent salary.
 */
package app.ixvitra.giving.ui

import androidx.compose.ui.test.onNodeWithText
import androidx.test.espresso.Espresso.pressBack
import androidx.test.espresso.Espresso.pressBackUnconditionally
import app.ixvitra.giving.AppTest
import app.ixvitra.giving.domain.Rhythm
import java.time.YearMonth
import org.junit.Assert.assertTrue
import org.junit.Test

class YearsScreenTest : AppTest() {
    private val year = YearMonth.now().year

    private fun seedTwoYears() {
        viewModel.addGift(YearMonth.of(year, 1).atDay(5), 10_000, "Food bank", Rhythm.NONE, "", false, -1)
        viewModel.addGift(YearMonth.of(year, 2).atDay(5), 2_000, "Shelter", Rhythm.NONE, "", true, -1)
        viewModel.addGift(YearMonth.of(year - 1, 3).atDay(5), 5_000, "Food bank", Rhythm.NONE, "", false, -1)
        listOf(3, 4, 5).forEach { viewModel.setSalary(YearMonth.of(year - 1, it), 100_000) }
        // Waits until both years exist and the older one, listed last, has all three salary
        // months.
        awaitState { it.yearSummaries.size == 2 && it.yearSummaries.last().salaryMonths == 3 }
    }

    @Test
    fun listsEveryYearNewestFirstUnderTheAllTimeCard() {
        click("Years")
        compose.onNodeWithText("No giving recorded yet. Add a gift, a plan or money received.").assertExists()
        seedTwoYears()
        compose.onNodeWithText("All time").assertExists()
        // Given all time is 10_000 + 5_000 = 15_000 cents, shown as $150.00. Against 300_000 cents
        // of salary, that is 5%.
        compose.onNodeWithText("$150.00").assertExists()
        compose.onNodeWithText("5% of recorded salary").assertExists()
        val newer = compose.onNodeWithText("$year").fetchSemanticsNode().boundsInRoot.top
        val older = compose.onNodeWithText("${year - 1}").fetchSemanticsNode().boundsInRoot.top
        // This year's heading sits above last year's.
        assertTrue(newer < older)
    }

    @Test
    fun opensAYearAndStepsBetweenYears() {
        seedTwoYears()
        click("Years")
        click("${year - 1}")
        // Last year has 3 × 100_000 cents = $3,000.00 of salary, and the 5_000 cents given are
        // about 1.7% of it.
        compose.onNodeWithText("$3,000.00 salary · 1.7%").assertExists()
        compose.onNodeWithText("Salary set for 3 of 12 months").assertExists()
        // The grid reaches December even though only March through May hold data.
        compose.onNodeWithText("Dec").assertExists()
        clickIcon("Next year")
        // Next year is this year, whose given total of 10_000 cents shows as $100.00.
        compose.onNodeWithText("$100.00").assertExists()
        clickIcon("Previous year")
        clickIcon("Previous year")
        // Stepping back past the oldest seeded year still opens a year, one that holds no data.
        compose.onNodeWithText("${year - 2}").assertExists()
    }

    @Test
    fun opensAMonthFromTheYearGrid() {
        seedTwoYears()
        click("Years")
        click("${year - 1}")
        click("Mar")
        compose.onNodeWithText("March ${year - 1}").assertExists()
        // March of last year shows its 5_000-cent gift as $50.00.
        compose.onNodeWithText("$50.00").assertExists()
    }

    @Test
    fun backStepsUpToTheMonthAndThenLeaves() {
        seedTwoYears()
        click("Years")
        click("$year")
        pressBack()
        // Back from the year detail returns to the Years overview, a second back reaches the month
        // screen, and a final back finishes the activity.
        compose.onNodeWithText("Overview").assertExists()
        pressBack()
        compose.onNodeWithText("Salary").assertExists()
        val activity = compose.activity
        pressBackUnconditionally()
        assertTrue(activity.isFinishing)
    }
}
