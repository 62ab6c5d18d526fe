/*
 * Hosts the app's top-level Compose UI: a saveable screen value switches between month, years and
 * year views inside a Scaffold, and a day sheet, a snackbar host and two dialogs are layered on
 * top. Screens draw from the single UiState passed in, and every user action is forwarded to
 * GivingViewModel, so navigation state lives here while data state lives in the view model. An
 * outside caller can open a given day through pendingEpochDay. Deletions show an undo snackbar
 * that can restore the removed entry.
 */
package app.ixvitra.giving.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.ixvitra.giving.domain.MonthTab

import java.time.LocalDate
import java.time.YearMonth

import kotlinx.coroutines.launch

@Composable
fun GivingApp(
    state: UiState,
    viewModel: GivingViewModel,
    pendingEpochDay: Long? = null,
    onPendingDayConsumed: () -> Unit = {},
) {
    // These four values use rememberSaveable so the current screen, open day and dialog flags
    // survive configuration changes; the snackbar state and coroutine scope are plain remember and
    // are rebuilt.
    var screen by rememberSaveable { mutableStateOf(AppScreen.MONTH) }
    var openEpochDay by rememberSaveable { mutableStateOf<Long?>(null) }
    var showSalary by rememberSaveable { mutableStateOf(false) }
    var showCurrency by rememberSaveable { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Opens the requested day in its month, then reports it as handled.
    LaunchedEffect(pendingEpochDay) {
        // The effect restarts whenever pendingEpochDay changes, and a null value does nothing, so
        // clearing it lets the caller request the same day again later.
        pendingEpochDay?.let {
            screen = AppScreen.MONTH
            // For example, epoch day 19723 is 2024-01-01, so month 2024-01 is selected before that
            // day's sheet opens.
            viewModel.selectMonth(YearMonth.from(LocalDate.ofEpochDay(it)))
            openEpochDay = it
            onPendingDayConsumed()
        }
    }

    // Back is only intercepted away from the month view, stepping YEAR to YEARS and YEARS to
    // MONTH; on MONTH the system handles it.
    BackHandler(enabled = screen != AppScreen.MONTH) {
        screen = if (screen == AppScreen.YEAR) AppScreen.YEARS else AppScreen.MONTH
    }

    Box(Modifier.fillMaxSize()) {
        Scaffold(containerColor = MaterialTheme.colorScheme.background) { padding ->
            val modifier = Modifier.padding(padding)
            when (screen) {
                // On the month screen, the years callback first selects the shown month's year so
                // the years view starts there.
                AppScreen.MONTH -> MonthScreen(
                    state = state,
                    modifier = modifier,
                    onPreviousMonth = viewModel::showPreviousMonth,
                    onNextMonth = viewModel::showNextMonth,
                    onTabSelected = viewModel::setTab,
                    onOpenDay = { openEpochDay = it.toEpochDay() },
                    onMarkGiven = viewModel::markAsGiven,
                    onSalary = { showSalary = true },
                    onYears = {
                        viewModel.selectYear(state.month.year)
                        screen = AppScreen.YEARS
                    },
                    onCurrency = { showCurrency = true },
                )

                // Picking a year selects it in the view model and then drills into that year's
                // view.
                AppScreen.YEARS -> YearsScreen(
                    state = state,
                    modifier = modifier,
                    onBack = { screen = AppScreen.MONTH },
                    onSelectYear = {
                        viewModel.selectYear(it)
                        screen = AppScreen.YEAR
                    },
                )

                // Picking a month in the year view selects it and returns to the month screen,
                // where an open day sheet may reappear.
                AppScreen.YEAR -> YearScreen(
                    state = state,
                    modifier = modifier,
                    onBack = { screen = AppScreen.YEARS },
                    onYears = { screen = AppScreen.YEARS },
                    onPreviousYear = viewModel::showPreviousYear,
                    onNextYear = viewModel::showNextYear,
                    onSelectMonth = { month ->
                        viewModel.selectMonth(month)
                        screen = AppScreen.MONTH
                    },
                )
            }
        }

        // The delegated var is copied into a local so it can be smart-cast to a non-null Long.
        val day = openEpochDay
        // The sheet is only shown on the month screen, but openEpochDay is not cleared when
        // navigating away, so the sheet returns with the month view.
        if (screen == AppScreen.MONTH && day != null) {
            val date = LocalDate.ofEpochDay(day)
            // Gifts and receipts are filtered from the month's lists down to this one day, and the
            // starting entry mode follows the month tab.
            DaySheet(
                date = date,
                gifts = state.gifts.filter { it.epochDay == day },
                receipts = state.receipts.filter { it.epochDay == day },
                recentRecipients = state.recentRecipients,
                recentSources = state.recentSources,
                defaultReminderMinute = state.defaultReminderMinute,
                initialMode = if (state.tab == MonthTab.RECEIVED)
                    EntryMode.RECEIVED else EntryMode.GIVING,
                money = { state.money(it) },
                onDismiss = { openEpochDay = null },
                onAddGift = { amount, recipient, rhythm, note, planned, reminderMinute ->
                    viewModel.addGift(
                        date, amount, recipient, rhythm, note, planned, reminderMinute,
                    )
                },
                onUpdateGift = viewModel::updateGift,
                onDeleteGift = { gift ->
                    viewModel.deleteGift(gift) {
                        // The snackbar runs in the composition's scope, so it is cancelled if
                        // GivingApp leaves composition; showSnackbar suspends until the message is
                        // dismissed or its action is tapped.
                        scope.launch {
                            val result = snackbarHostState.showSnackbar(
                                "Gift removed", actionLabel = "Undo",
                            )
                            // Only tapping Undo restores, passing back the same gift object
                            // captured before deletion.
                            if (result == SnackbarResult.ActionPerformed) viewModel.restoreGift(gift)
                        }
                    }
                },
                onMarkGiven = viewModel::markAsGiven,
                onAddReceipt = { amount, source, note ->
                    viewModel.addReceipt(date, amount, source, note)
                },
                onUpdateReceipt = viewModel::updateReceipt,
                onDeleteReceipt = { receipt ->
                    viewModel.deleteReceipt(receipt) {
                        // Receipts follow the same undo pattern as gifts, with their own message
                        // and restore call.
                        scope.launch {
                            val result = snackbarHostState.showSnackbar(
                                "Received entry removed", actionLabel = "Undo",
                            )
                            if (result == SnackbarResult.ActionPerformed) {
                                viewModel.restoreReceipt(receipt)
                            }
                        }
                    }
                },
                onDefaultReminderMinuteChanged = viewModel::setDefaultReminderMinute,
            )
        }

        // The host is declared last in the Box so it draws above the Scaffold and the day sheet,
        // kept clear of the navigation bar.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(16.dp),
        )
    }

    // The dialog saves against state.month as it is at save time, with the previous month's salary
    // passed for reference.
    if (showSalary) {
        SalaryDialog(
            month = state.month,
            current = state.salaryCents,
            previous = state.previousSalaryCents,
            onDismiss = { showSalary = false },
            onSave = { viewModel.setSalary(state.month, it) },
        )
    }

    // The currency dialog edits the single currency code held in UiState and is closed through its
    // dismiss callback.
    if (showCurrency) {
        CurrencyDialog(
            current = state.currencyCode,
            onDismiss = { showCurrency = false },
            onSave = viewModel::setCurrency,
        )
    }
}
