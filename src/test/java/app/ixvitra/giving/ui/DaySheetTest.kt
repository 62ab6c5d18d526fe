/*
 * Exercises the day sheet through its UI. It covers opening the sheet from a date or from the
 * Received tab, and adding gifts and receipts with their validation messages. It also covers
 * planning with a picked reminder time, editing and cancelling, deleting with undo, marking a plan
 * as given, and filling names from recent chips. Each test acts by clicking and typing, then waits
 * on the view model's uiState, or reads UserPrefs, to see what was stored. Typed amounts are
 * checked in cents, e.g. "12.50" becomes 1_250.
 */
package app.ixvitra.giving.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso.pressBack
import app.ixvitra.giving.AppTest
import app.ixvitra.giving.data.UserPrefs
import app.ixvitra.giving.domain.Rhythm
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DaySheetTest : AppTest() {
    private val today = LocalDate.now()

    /**
     * Matches the label only on a node with the RadioButton role. This picks the sheet's segment
     * rather than other text with the same words, such as the Received tab.
     */
    private fun segment(label: String) =
        compose.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton)).performClick()

    /** The entry's row in the sheet's list (a chip with the same name follows it). */
    private fun row(name: String) = compose.onAllNodesWithText(name).onFirst().performClick()

    /**
     * A text field currently holding this text, used to check whether a form was reset or filled.
     */
    private fun field(text: String) = compose.onNode(hasSetTextAction() and hasText(text))

    @Test
    fun opensTheDayOnReceivedFromTheReceivedTab() {
        // Day 5 of the current month holds both a gift and a receipt, so the sheet opened from
        // either route is the same day.
        val day = today.withDayOfMonth(5)
        viewModel.addGift(day, 2_500, "Food bank", Rhythm.NONE, "", false, -1)
        viewModel.addReceipt(day, 9_900, "Gran", "")
        awaitState { it.receipts.size == 1 }
        openDay(day)
        compose.onNodeWithText(day.format(DateTimeFormatter.ofPattern("EEEE, MMMM d"))).assertExists()
        compose.onNodeWithContentDescription("Delete Food bank").assertExists()
        pressBack()

        click("Received")
        // The Received tab's row shows source and amount: 9_900 cents as $99.00.
        click("Gran $99.00")
        // Opened from a receipt, the sheet is on its Received side, as shown by the Add received
        // button and the receipt's delete icon.
        compose.onNodeWithText("Add received").assertExists()
        compose.onNodeWithContentDescription("Delete Gran").assertExists()
    }

    @Test
    fun addsAGiftOnlyWithAnAmountAndARecipient() {
        openDay(today)
        // The form is still empty here, so the missing amount is reported first.
        click("Add gift")
        compose.onNodeWithText("Enter an amount").assertExists()
        type("Amount", "12.50")
        click("Add gift")
        compose.onNodeWithText("Say who received it").assertExists()
        // The missing recipient still blocks saving.
        assertTrue(viewModel.uiState.value.gifts.isEmpty())

        // The spaces around the recipient are trimmed before saving.
        type("Gave to", " Food bank ")
        type("Purpose / intention (optional)", "Winter appeal")
        click("Weekly")
        click("Add gift")
        awaitState { it.gifts.size == 1 }
        val gift = viewModel.uiState.value.gifts.single()
        // "12.50" became 1_250 cents, Weekly became Rhythm.WEEKLY, and a gift not marked as a plan
        // is stored with planned false.
        assertEquals(listOf(1_250L, "Food bank", "Winter appeal", Rhythm.WEEKLY, false),
            listOf(gift.amountCents, gift.recipient, gift.note, gift.rhythm, gift.planned))
        // After saving, no field holds 12.50, so the form was reset.
        field("12.50").assertDoesNotExist()
    }

    @Test
    fun plansAGiftAtAPickedTimeThatBecomesTheDefault() {
        openDay(today)
        type("Amount", "40")
        type("Gave to", "Shelter")
        click("Plan to give (not counted yet)")
        // 09:00 is the reminder time shown before any default was changed. Tapping it opens the
        // picker.
        click("09:00")
        // Hour 14 gives 14 × 60 = 840 minutes.
        clickIcon("14 hours")
        click("Pick")
        click("Add plan")
        // The picked minute also becomes the default for later plans, and UserPrefs stores it too.
        awaitState { it.gifts.size == 1 && it.defaultReminderMinute == 840 }
        val gift = viewModel.uiState.value.gifts.single()
        assertEquals(listOf(true, 840, 0L, 4_000L),
            listOf(gift.planned, gift.reminderMinute, viewModel.uiState.value.givenCents, viewModel.uiState.value.plannedCents))
        assertEquals(840, UserPrefs(app).defaultReminderMinute.value)
    }

    @Test
    fun keepsNoReminderMinuteWhenTheReminderIsOff() {
        openDay(today)
        type("Amount", "5")
        type("Gave to", "Shelter")
        click("Plan to give (not counted yet)")
        // Turns the reminder off, which the gift stores as minute -1.
        click("Remind me")
        click("Add plan")
        awaitState { it.gifts.size == 1 }
        assertEquals(-1, viewModel.uiState.value.gifts.single().reminderMinute)
    }

    @Test
    fun editsAGiftAndCancelLeavesItAsItWas() {
        viewModel.addGift(today, 2_500, "Food bank", Rhythm.NONE, "", false, -1)
        openDay(today)
        // Tapping the row loads the gift into the form for editing, with Save and Cancel.
        row("Food bank")
        type("Amount", "30")
        click("Save")
        awaitState { it.gifts.single().amountCents == 3_000L }

        row("Food bank")
        type("Gave to", "Someone else")
        // Cancel drops the typed recipient and puts the form back to adding.
        click("Cancel")
        compose.onNodeWithText("Add gift").assertExists()
        assertEquals("Food bank", viewModel.uiState.value.gifts.single().recipient)
    }

    @Test
    fun deletesAGiftAndUndoBringsItBack() {
        viewModel.addGift(today, 2_500, "Food bank", Rhythm.NONE, "", false, -1)
        awaitState { it.gifts.size == 1 }
        val id = viewModel.uiState.value.gifts.single().id
        openDay(today)
        clickIcon("Delete Food bank")
        awaitState { it.gifts.isEmpty() }
        click("Undo")
        // Undo restores the same id, not a new row.
        awaitState { it.gifts.singleOrNull()?.id == id }
    }

    @Test
    fun marksAPlannedGiftAsGivenFromTheSheet() {
        viewModel.addGift(today, 5_000, "Shelter", Rhythm.NONE, "", true, 540)
        openDay(today)
        clickIcon("Mark Shelter as given")
        // The 5_000 cents move from plannedCents to givenCents.
        awaitState { it.plannedCents == 0L && it.givenCents == 5_000L }
    }

    @Test
    fun addsEditsAndDeletesMoneyReceived() {
        openDay(today)
        segment("Received")
        type("Amount received", "99")
        click("Add received")
        // An amount alone is not enough: a source is required too.
        compose.onNodeWithText("Say who it came from").assertExists()
        type("Received from", "Gran")
        click("Add received")
        awaitState { it.receipts.singleOrNull()?.amountCents == 9_900L }

        row("Gran")
        type("Amount received", "100")
        click("Save")
        // Editing the amount leaves the source as it was.
        awaitState { it.receipts.single().amountCents == 10_000L && it.receipts.single().source == "Gran" }

        clickIcon("Delete Gran")
        awaitState { it.receipts.isEmpty() }
        click("Undo")
        awaitState { it.receipts.size == 1 }
    }

    @Test
    fun fillsNamesFromRecentChips() {
        // A gift and a receipt from last month feed the recent name lists, so chips show on
        // today's sheet though today has no entries.
        val earlier = today.minusMonths(1)
        viewModel.addGift(earlier, 1_000, "Food bank", Rhythm.NONE, "", false, -1)
        viewModel.addReceipt(earlier, 1_000, "Gran", "")
        awaitState { it.recentRecipients.isNotEmpty() && it.recentSources.isNotEmpty() }
        openDay(today)
        // Tapping a chip fills the name field. The recipient chips show on the gift side and the
        // source chips on the Received side.
        click("Food bank")
        field("Food bank").assertExists()
        segment("Received")
        click("Gran")
        field("Gran").assertExists()
    }
}
