/*
 * Checks reminder trigger times in epoch milliseconds, always computed in UTC so results do not
 * depend on the machine's zone. Minutes count from midnight, so 540 is 09:00. The tests cover a
 * reminder's own time, the next daily slot, the first trigger after saving, and later triggers.
 */
package app.ixvitra.giving.domain

import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Test

class ReminderTimeTest {
    private val utc = ZoneOffset.UTC
    private val day = LocalDate.of(2026, 3, 10)

    private fun at(date: LocalDate, hour: Int, minute: Int) = date.atTime(hour, minute).toInstant(utc).toEpochMilli()

    @Test
    fun aReminderIsItsMinuteOfItsDay() {
        // 545 minutes is 09:05 on the given day.
        assertEquals(at(day, 9, 5), reminderTriggerMillis(day.toEpochDay(), 545, utc))
    }

    @Test
    fun theNextDailySlotIsLaterTodayOrElseTomorrowWithinTheDay() {
        assertEquals(at(day, 9, 0), nextDailyTriggerMillis(at(day, 8, 0), 540, utc))
        // A slot equal to now counts as passed, so it moves to tomorrow. A minute of 5_000 is
        // clamped to 23:59 within the same day.
        assertEquals(at(day.plusDays(1), 9, 0), nextDailyTriggerMillis(at(day, 9, 0), 540, utc))
        assertEquals(at(day, 23, 59), nextDailyTriggerMillis(at(day, 8, 0), 5_000, utc))
    }

    @Test
    fun theFirstReminderRingsOnTimeSoonTodayOrAtTheNextSlotForAnotherDay() {
        val now = at(day, 10, 0)
        assertEquals(at(day.plusDays(2), 9, 0), initialReminderTriggerMillis(day.plusDays(2).toEpochDay(), 540, now, utc))
        // For today with its time already passed, the first trigger fires 5_000 ms after now. For
        // a past day it waits for the next daily slot, which here is tomorrow at 09:00.
        assertEquals(now + 5_000, initialReminderTriggerMillis(day.toEpochDay(), 540, now, utc))
        assertEquals(at(day.plusDays(1), 9, 0), initialReminderTriggerMillis(day.minusDays(1).toEpochDay(), 540, now, utc))
    }

    @Test
    fun aLaterReminderNeverRingsAtOnce() {
        val now = at(day, 10, 0)
        // Unlike the first trigger, a time already passed today moves to tomorrow's slot. 660,
        // which is 11:00, is still ahead, so it stays today.
        assertEquals(at(day.plusDays(1), 9, 0), nextReminderTriggerMillis(day.toEpochDay(), 540, now, utc))
        assertEquals(at(day, 11, 0), nextReminderTriggerMillis(day.toEpochDay(), 660, now, utc))
    }
}
