package app.ixvitra.giving.data

import android.content.Context
import android.content.SharedPreferences
import app.ixvitra.giving.domain.MonthTab
import java.util.Currency
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Device-local preferences: the selected currency, the month tab and the
 * default reminder time.
 */
class UserPrefs(context: Context) {

    /**
     * The application context keeps this object from holding an Activity alive.
     */
    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences("ixvitra", Context.MODE_PRIVATE)

    /**
     * These initializers read prefs, so prefs must stay declared above them.
     */
    private val currencyFlow = MutableStateFlow(readCurrency())
    private val monthTabFlow = MutableStateFlow(readMonthTab())

    val currency: StateFlow<String> = currencyFlow.asStateFlow()

    val monthTab: StateFlow<MonthTab> = monthTabFlow.asStateFlow()

    /** Defaults to the device locale's currency, falling back to USD. */
    private fun readCurrency(): String {
        prefs.getString(KEY_CURRENCY, null)?.let {
            try {
                return Currency.getInstance(it).currencyCode
            } catch (_: IllegalArgumentException) {
                // unknown code stored somehow; fall through to the locale default
            }
        }
        return try {
            // Catching any Exception also covers a locale with no usable currency, which then gets
            // USD.
            Currency.getInstance(Locale.getDefault()).currencyCode
        } catch (_: Exception) {
            "USD"
        }
    }

    fun setCurrency(code: String) {
        val resolved = try {
            Currency.getInstance(code).currencyCode
        } catch (_: IllegalArgumentException) {
            // An unknown code leaves both the stored value and the flow unchanged.
            return // reject unknown codes
        }
        // apply writes to disk in the background, while the flow updates at once.
        prefs.edit().putString(KEY_CURRENCY, resolved).apply()
        currencyFlow.value = resolved
    }

    /**
     * Falls back to the `giving_days_only` flag when no tab is stored;
     * otherwise opens on the calendar.
     */
    private fun readMonthTab(): MonthTab {
        prefs.getString(KEY_MONTH_TAB, null)?.let { stored ->
            // An unknown name falls back to the calendar, not the saved tab.
            return runCatching { MonthTab.valueOf(stored) }.getOrDefault(MonthTab.CALENDAR)
        }
        // The flag is read only while month_tab is absent; after setMonthTab stores a tab it no
        // longer matters.
        if (prefs.getBoolean(KEY_GIVING_DAYS, false)) return MonthTab.GIVING_DAYS
        return MonthTab.CALENDAR
    }

    fun setMonthTab(tab: MonthTab) {
        prefs.edit().putString(KEY_MONTH_TAB, tab.name).apply()
        monthTabFlow.value = tab
    }

    private val reminderMinuteFlow =
        MutableStateFlow(prefs.getInt(KEY_REMINDER_MINUTE, DEFAULT_REMINDER_MINUTE).coerceIn(0, MAX_MINUTE))

    /** Minutes since midnight; defaults to 9:00 AM. */
    val defaultReminderMinute: StateFlow<Int> = reminderMinuteFlow.asStateFlow()

    fun setDefaultReminderMinute(minute: Int) {
        // Clamps to 0..1439, so 1500 becomes 1439 (23:59) and -5 becomes 0.
        val clamped = minute.coerceIn(0, MAX_MINUTE)
        prefs.edit().putInt(KEY_REMINDER_MINUTE, clamped).apply()
        reminderMinuteFlow.value = clamped
    }

    private companion object {
        const val KEY_CURRENCY = "currency"
        const val KEY_GIVING_DAYS = "giving_days_only"
        const val KEY_MONTH_TAB = "month_tab"
        const val KEY_REMINDER_MINUTE = "reminder_minute"
        const val DEFAULT_REMINDER_MINUTE = 9 * 60
        const val MAX_MINUTE = 23 * 60 + 59
    }
}
