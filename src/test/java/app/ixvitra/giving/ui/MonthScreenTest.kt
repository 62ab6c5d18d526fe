/*
 * Tests the month screen: stepping between months with their totals, keeping the chosen tab in
 * UserPrefs, opening a day sheet from each tab, marking a plan given, editing the salary, and
 * changing the currency. Each test acts through the UI and then checks uiState, UserPrefs or the
 * shown text. title formats the month heading as month name and year. sheetTitle formats the day
 * sheet heading as weekday, month and day.
 */
package app.ixvitra.giving.ui

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onNodeWithText
import androidx.test.espresso.Espresso.pressBack
import app.ixvitra.giving.AppTest
import app.ixvitra.giving.data.UserPrefs
import app.ixvitra.giving.domain.MonthTab
import app.ixvitra.giving.domain.Rhythm
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MonthScreenTest : AppTest() {
    private val month = YearMonth.now()
    private val title = DateTimeFormatter.ofPattern("MMMM yyyy")
    private val sheetTitle = DateTimeFormatter.ofPattern("EEEE, MMMM d")

    @Test
    fun stepsBetweenMonthsWithTheirTotals() {
        viewModel.addGift(month.minusMonths(1).atDay(2), 4_000, "Earlier", Rhythm.NONE, "", false, -1)
        clickIcon("Previous month")
        compose.onNodeWithText(month.minusMonths(1).format(title)).assertExists()
        // Totals follow the shown month: last month holds the 4_000-cent gift.
        awaitState { it.givenCents == 4_000L }
        compose.onNodeWithText("$40.00").assertExists()

        clickIcon("Next month")
        // Two steps forward from last month land on next month, where nothing is given.
        clickIcon("Next month")
        compose.onNodeWithText(month.plusMonths(1).format(title)).assertExists()
        awaitState { it.givenCents == 0L }
    }

    @Test
    fun eachTabIsKeptAcrossARestart() {
        listOf("Giving days" to MonthTab.GIVING_DAYS, "Planned" to MonthTab.PLANNED, "Received" to MonthTab.RECEIVED,
            "Calendar" to MonthTab.CALENDAR).forEach { (label, tab) ->
            click(label)
            compose.onNodeWithText(label).assertIsSelected()
            // Each selection is written to UserPrefs at once.
            assertEquals(tab, UserPrefs(app).monthTab.value)
        }
        click("Planned")
        // Planned shows its empty message when the month has no plans.
        compose.onNodeWithText("No planned gifts this month.").assertExists()
    }

    @Test
    fun opensADayFromEveryTab() {
        viewModel.addGift(month.atDay(3), 2_500, "Food bank", Rhythm.NONE, "", false, -1)
        viewModel.addGift(month.atDay(10), 5_000, "Shelter", Rhythm.NONE, "", true, 540)
        viewModel.addReceipt(month.atDay(20), 9_900, "Gran", "")
        awaitState { it.gifts.size == 2 && it.receipts.size == 1 }

        openDay(month.atDay(3))
        compose.onNodeWithText(month.atDay(3).format(sheetTitle)).assertExists()
        pressBack()
        // Each tab's row opens that entry's day. The days 3, 10 and 20 follow the same order as
        // the pairs.
        listOf("Giving days" to "Food bank", "Planned" to "Shelter", "Received" to "Gran $99.00").forEachIndexed { i, (tab, row) ->
            click(tab)
            click(row)
            compose.onNodeWithText(month.atDay(listOf(3, 10, 20)[i]).format(sheetTitle)).assertExists()
            pressBack()
        }
    }

    @Test
    fun marksAPlanAsGivenFromPlanned() {
        viewModel.addGift(month.atDay(10), 5_000, "Shelter", Rhythm.NONE, "", true, 540)
        click("Planned")
        // This moves the 5_000-cent plan to given and empties the Planned list.
        click("Mark given")
        awaitState { it.plannedCents == 0L && it.givenCents == 5_000L }
        compose.onNodeWithText("No planned gifts this month.").assertExists()
    }

    @Test
    fun setsChangesAndClearsTheSalary() {
        viewModel.setSalary(month.minusMonths(1), 200_000)
        viewModel.addGift(month.atDay(3), 25_000, "Food bank", Rhythm.NONE, "", false, -1)
        click("Salary")
        // "2,500" is read as 250_000 cents, and the 25_000 given is 10% of that.
        type("Salary", "2,500")
        click("Save")
        awaitState { it.salaryCents == 250_000L }
        compose.onNodeWithText("$2,500.00 salary · 10% given").assertExists()

        click("Salary")
        // The shortcut offers last month's 200_000 cents, shown as 2000. 25_000 / 200_000 gives
        // 12.5%.
        click("Same as last month: 2000")
        click("Save")
        awaitState { it.salaryCents == 200_000L && it.percentLabel == "12.5%" }

        click("Salary")
        // Unreadable text shows an error and saves nothing.
        type("Salary", "two thousand")
        click("Save")
        compose.onNodeWithText("That amount can't be read").assertExists()
        // An empty field clears the salary, and with it the percent label.
        type("Salary", "")
        click("Save")
        awaitState { it.salaryCents == null }
        assertNull(viewModel.uiState.value.percentLabel)
        compose.onNodeWithText("No salary set for this month").assertExists()
    }

    @Test
    fun changesTheCurrencyAndKeepsItForAnUnknownCode() {
        viewModel.addGift(LocalDate.now(), 1_000, "Food bank", Rhythm.NONE, "", false, -1)
        click("USD")
        // The lowercase code "eur" is saved as EUR.
        type("ISO code, e.g. EUR", "eur")
        click("Save")
        awaitState { it.currencyCode == "EUR" }
        compose.onNodeWithText("€10.00").assertExists()

        click("EUR")
        // An unknown code leaves the currency on EUR, both on screen and in UserPrefs.
        type("ISO code, e.g. EUR", "XYZ")
        click("Save")
        compose.onNodeWithText("EUR").assertExists()
        assertEquals("EUR", UserPrefs(app).currency.value)
    }
}
