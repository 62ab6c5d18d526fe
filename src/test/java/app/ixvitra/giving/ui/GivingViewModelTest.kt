/*
 * Checks that a month's gifts, receipts and salary reach the view model's state. Only the current
 * month's entries are listed, names are trimmed, and totals split given from planned. 12_500 given
 * against a 250_000 salary yields the 5% label, while last month's 99_900 gift is not listed or
 * counted in these totals.
 */
package app.ixvitra.giving.ui

import androidx.compose.ui.test.onNodeWithText
import app.ixvitra.giving.AppTest
import app.ixvitra.giving.domain.Rhythm
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Test

class GivingViewModelTest : AppTest() {
    @Test
    fun giftReceiptAndSalaryReachTheShownMonth() {
        val month = YearMonth.now()
        viewModel.addGift(month.atDay(3), 12_500, " Food bank ", Rhythm.NONE, "", false, -1)
        viewModel.addGift(month.atDay(4), 5_000, "Shelter", Rhythm.NONE, "", true, 600)
        viewModel.addGift(month.minusMonths(1).atDay(1), 99_900, "Last month", Rhythm.NONE, "", false, -1)
        viewModel.addReceipt(month.atDay(5), 20_000, "Gran", "")
        viewModel.setSalary(month, 250_000)

        awaitState { it.gifts.size == 2 && it.receipts.size == 1 && it.salaryCents == 250_000L }
        val state = viewModel.uiState.value
        assertEquals(listOf("Food bank", "Shelter"), state.gifts.map { it.recipient })
        assertEquals(12_500, state.givenCents)
        assertEquals(5_000, state.plannedCents)
        assertEquals(20_000, state.receivedCents)
        assertEquals("5%", state.percentLabel)
        // The 12_500 cents given are shown as $125.00.
        compose.onNodeWithText("$125.00").assertExists()
    }
}
