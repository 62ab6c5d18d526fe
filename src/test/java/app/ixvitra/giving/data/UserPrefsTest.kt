/*
 * Tests how UserPrefs reads and writes the "ixvitra" shared preferences. The currency defaults
 * from the locale and ignores unknown codes. The month tab falls back through an older boolean
 * flag. The reminder minute is clamped to one day. New UserPrefs instances are built after writes
 * to show that values were stored, not only held in memory.
 */
package app.ixvitra.giving.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.ixvitra.giving.domain.MonthTab
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserPrefsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Written directly with commit so values are already on disk before the next UserPrefs reads
     * them.
     */
    private val stored = context.getSharedPreferences("ixvitra", Context.MODE_PRIVATE)

    @Test
    fun theCurrencyStartsFromTheLocaleAndKeepsOnlyKnownCodes() {
        val locale = Locale.getDefault()
        try {
            // The default locale is process-wide, so the original is restored in finally to keep
            // it from leaking into other tests.
            Locale.setDefault(Locale.GERMANY)
            assertEquals("EUR", UserPrefs(context).currency.value)
            Locale.setDefault(Locale.ENGLISH)
            val prefs = UserPrefs(context)
            assertEquals("USD", prefs.currency.value)
            // An unknown code is ignored, and the currency stays USD.
            prefs.setCurrency("XYZ")
            assertEquals("USD", prefs.currency.value)
            prefs.setCurrency("GBP")
            assertEquals("GBP", UserPrefs(context).currency.value)
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun theMonthTabFallsBackToTheGivingDaysFlagThenTheCalendar() {
        assertEquals(MonthTab.CALENDAR, UserPrefs(context).monthTab.value)
        // With no month_tab stored, the older giving_days_only flag decides the tab.
        stored.edit().putBoolean("giving_days_only", true).commit()
        assertEquals(MonthTab.GIVING_DAYS, UserPrefs(context).monthTab.value)
        // An unrecognised month_tab value falls back to CALENDAR, even though the flag is still
        // set.
        stored.edit().putString("month_tab", "WEEKLY").commit()
        assertEquals(MonthTab.CALENDAR, UserPrefs(context).monthTab.value)
        UserPrefs(context).setMonthTab(MonthTab.PLANNED)
        assertEquals(MonthTab.PLANNED, UserPrefs(context).monthTab.value)
    }

    @Test
    fun theDefaultReminderMinuteStaysWithinTheDay() {
        val prefs = UserPrefs(context)
        assertEquals(540, prefs.defaultReminderMinute.value)
        // 1_500 is clamped to 1_439, which is 23:59, and -5 is clamped to 0. A stored 5_000 is
        // clamped when read as well.
        prefs.setDefaultReminderMinute(1_500)
        assertEquals(1_439, UserPrefs(context).defaultReminderMinute.value)
        prefs.setDefaultReminderMinute(-5)
        assertEquals(0, prefs.defaultReminderMinute.value)
        stored.edit().putInt("reminder_minute", 5_000).commit()
        assertEquals(1_439, UserPrefs(context).defaultReminderMinute.value)
    }
}
