/*
 * The view model keeps two pieces of selection, the shown month and the overview year, in its own
 * state flows. It merges them with the repository's gifts, receipts and salaries and with the user
 * prefs into a single UiState. It also turns user actions into repository writes in
 * viewModelScope. For planned gifts, each write is paired with reminder scheduling or cancelling
 * through ReminderScheduler and Notifications, so alarms follow the stored data.
 */
package app.ixvitra.giving.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ixvitra.giving.data.GivingRepository
import app.ixvitra.giving.data.UserPrefs
import app.ixvitra.giving.domain.Gift
import app.ixvitra.giving.domain.MonthSummary
import app.ixvitra.giving.domain.MonthTab
import app.ixvitra.giving.domain.Receipt
import app.ixvitra.giving.domain.Rhythm
import app.ixvitra.giving.domain.YearSummary
import app.ixvitra.giving.domain.giftsInMonth
import app.ixvitra.giving.domain.receiptsInMonth
import app.ixvitra.giving.domain.recentRecipients
import app.ixvitra.giving.domain.recentSources
import app.ixvitra.giving.domain.yearSummaries
import app.ixvitra.giving.domain.yearSummary
import app.ixvitra.giving.reminders.Notifications
import app.ixvitra.giving.reminders.ReminderScheduler
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class GivingViewModel(
    private val repository: GivingRepository,
    private val prefs: UserPrefs,
    private val context: Context,
    initialCurrency: String,
    initialTab: MonthTab,
    initialReminderMinute: Int,
) : ViewModel() {

    /**
     * Starts on the current month; only the navigation methods below change it.
     */
    private val month = MutableStateFlow(YearMonth.now())
    private val overviewYear = MutableStateFlow(LocalDate.now().year)
    /**
     * Pairing the sources first keeps the main combine at five flows, the most its typed overload
     * takes, so each value keeps its own type when destructured.
     */
    private val monthAndYear = combine(month, overviewYear) { m, y -> m to y }
    private val giftsAndReceipts = combine(repository.gifts, repository.receipts) { g, r -> g to r }
    private val settings = combine(prefs.currency, prefs.defaultReminderMinute) { c, r -> c to r }

    /**
     * Every change in any source rebuilds the whole state, and today is read again on each
     * rebuild. Until the first rebuild, the initial value is used: empty lists, with the currency,
     * tab and reminder minute the factory read from prefs. WhileSubscribed(5_000) keeps the
     * sources collected for five seconds after the last collector leaves.
     */
    val uiState: StateFlow<UiState> = combine(
        monthAndYear,
        giftsAndReceipts,
        repository.salaries,
        prefs.monthTab,
        settings,
    ) { (m, year), (gifts, receipts), salaries, tab, (currency, reminderMin) ->
        val today = LocalDate.now()
        // Entries are sorted by day, then by createdAt, so entries on the same day keep the order
        // they were made in. A salary is null when the map has no entry for that month;
        // previousSalaryCents for January 2024 looks up December 2023.
        UiState(
            month = m,
            today = today,
            gifts = giftsInMonth(gifts, m).sortedWith(compareBy({ it.epochDay }, { it.createdAt })),
            receipts = receiptsInMonth(receipts, m).sortedWith(compareBy({ it.epochDay }, { it.createdAt })),
            salaryCents = salaries[m],
            previousSalaryCents = salaries[m.minusMonths(1)],
            recentRecipients = recentRecipients(gifts),
            recentSources = recentSources(receipts),
            currencyCode = currency,
            tab = tab,
            defaultReminderMinute = reminderMin,
            year = year,
            selectedYear = yearSummary(gifts, receipts, salaries, year),
            yearSummaries = yearSummaries(gifts, receipts, salaries),
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UiState(
        month = YearMonth.now(), today = LocalDate.now(), gifts = emptyList(), receipts = emptyList(),
        salaryCents = null, previousSalaryCents = null, recentRecipients = emptyList(), recentSources = emptyList(),
        currencyCode = initialCurrency, tab = initialTab, defaultReminderMinute = initialReminderMinute,
        year = LocalDate.now().year, selectedYear = emptyYearSummary(LocalDate.now().year), yearSummaries = emptyList(),
    ))

    /**
     * YearMonth handles the year change, so going back from January 2024 gives December 2023; the
     * overview year is left alone.
     */
    fun showPreviousMonth() { month.value = month.value.minusMonths(1) }
    fun showNextMonth() { month.value = month.value.plusMonths(1) }
    /**
     * Unlike the arrows, picking a month also moves the overview year to that month's year.
     */
    fun selectMonth(value: YearMonth) {
        month.value = value
        overviewYear.value = value.year
    }
    /**
     * There is no bound, so the year can go below or above any stored data.
     */
    fun showPreviousYear() { overviewYear.value = overviewYear.value - 1 }
    fun showNextYear() { overviewYear.value = overviewYear.value + 1 }
    fun selectYear(year: Int) { overviewYear.value = year }
    /**
     * Only writes the pref; the new tab reaches uiState through the prefs.monthTab flow.
     */
    fun setTab(value: MonthTab) { prefs.setMonthTab(value) }

    fun setCurrency(code: String) { prefs.setCurrency(code) }
    fun setDefaultReminderMinute(minute: Int) { prefs.setDefaultReminderMinute(minute) }

    fun addGift(
        date: LocalDate,
        amountCents: Long,
        recipient: String,
        rhythm: Rhythm,
        note: String,
        planned: Boolean,
        reminderMinute: Int,
    ) {
        // createdAt is taken here only for the Gift passed to the scheduler; the repository is not
        // given it.
        viewModelScope.launch {
            val createdAt = System.currentTimeMillis()
            val id = repository.addGift(date, amountCents, recipient, rhythm, note, planned, reminderMinute)
            if (planned) {
                // The Gift is built from the arguments and the new id, with recipient and note
                // trimmed here, so the scheduler needs no read back from the database.
                ReminderScheduler.schedule(
                    context,
                    Gift(
                        id,
                        date.toEpochDay(),
                        amountCents,
                        recipient.trim(),
                        createdAt,
                        rhythm,
                        note.trim(),
                        true,
                        reminderMinute,
                    ),
                )
            }
        }
    }

    /**
     * The old reminder is cancelled first, so a changed date, or a gift that is no longer planned,
     * leaves no stale alarm; a new one is scheduled only if the gift is still planned.
     */
    fun updateGift(gift: Gift) {
        viewModelScope.launch {
            ReminderScheduler.cancel(context, gift.id)
            repository.updateGift(gift)
            if (gift.planned) ReminderScheduler.schedule(context, gift)
        }
    }

    /**
     * Both the pending reminder and any notification already shown are cancelled before the row
     * goes; afterDelete runs only once the delete has returned.
     */
    fun deleteGift(gift: Gift, afterDelete: () -> Unit = {}) {
        viewModelScope.launch {
            ReminderScheduler.cancel(context, gift.id)
            Notifications.cancel(context, gift.id)
            repository.deleteGift(gift)
            afterDelete()
        }
    }

    /**
     * Counterpart of deleteGift: the reminder that deleteGift cancelled is scheduled again if the
     * gift is planned.
     */
    fun restoreGift(gift: Gift) {
        viewModelScope.launch {
            repository.restoreGift(gift)
            if (gift.planned) ReminderScheduler.schedule(context, gift)
        }
    }

    /**
     * Reminder and notification are cleared before the repository records the gift as given.
     */
    fun markAsGiven(gift: Gift) {
        viewModelScope.launch {
            ReminderScheduler.cancel(context, gift.id)
            Notifications.cancel(context, gift.id)
            repository.markAsGiven(gift)
        }
    }

    /**
     * Receipts carry no reminders, so these methods only forward to the repository.
     */
    fun addReceipt(date: LocalDate, amountCents: Long, source: String, note: String) {
        viewModelScope.launch {
            repository.addReceipt(date, amountCents, source, note)
        }
    }

    fun updateReceipt(receipt: Receipt) {
        viewModelScope.launch { repository.updateReceipt(receipt) }
    }

    fun deleteReceipt(receipt: Receipt, afterDelete: () -> Unit = {}) {
        viewModelScope.launch {
            repository.deleteReceipt(receipt)
            afterDelete()
        }
    }

    fun restoreReceipt(receipt: Receipt) {
        viewModelScope.launch { repository.restoreReceipt(receipt) }
    }

    /**
     * A null amount is passed on to the repository as it is.
     */
    fun setSalary(month: YearMonth, amountCents: Long?) {
        viewModelScope.launch { repository.setSalary(month, amountCents) }
    }
}

/**
 * A placeholder with all totals zero and twelve month entries, January to December, each with 0
 * and null. It is used only in the initial UiState before real data arrives.
 */
internal fun emptyYearSummary(year: Int): YearSummary = YearSummary(
    year = year,
    givenCents = 0,
    receivedCents = 0,
    plannedCents = 0,
    salaryCents = 0,
    salaryMonths = 0,
    givingMonths = 0,
    months = (1..12).map { m ->
        MonthSummary(YearMonth.of(year, m), 0, null)
    },
)

