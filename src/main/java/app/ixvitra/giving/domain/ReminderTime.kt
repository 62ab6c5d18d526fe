/*
 * Computes epoch-millisecond trigger times for reminders set at a minute of the day in a time
 * zone. reminderTriggerMillis gives the exact moment on one date. The initial and next variants
 * return that moment while it is still ahead of now; otherwise they fall back to
 * nextDailyTriggerMillis, which picks the first matching time after now. Only the initial variant
 * instead fires five seconds from now when the missed date is today.
 */
package app.ixvitra.giving.domain

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * The minute is not clamped here, so a value such as 1500 spills into the following day.
 */
fun reminderTriggerMillis(
    epochDay: Long,
    minuteOfDay: Int,
    zoneId: ZoneId = ZoneId.systemDefault(),
): Long = LocalDate.ofEpochDay(epochDay)
    .atStartOfDay(zoneId)
    .plusMinutes(minuteOfDay.toLong())
    .toInstant()
    .toEpochMilli()

fun nextDailyTriggerMillis(
    nowMillis: Long,
    minuteOfDay: Int,
    zoneId: ZoneId = ZoneId.systemDefault(),
): Long {
    // Out-of-range minutes are clamped, so 1500 becomes 1439 (23:59) and -5 becomes 0.
    val normalizedMinute = minuteOfDay.coerceIn(0, MAX_MINUTE)
    val today = Instant.ofEpochMilli(nowMillis).atZone(zoneId).toLocalDate()
    val todayAtTime = today.atStartOfDay(zoneId).plusMinutes(normalizedMinute.toLong())
    // A time equal to now counts as passed, so the result is strictly later than now.
    val next = if (todayAtTime.toInstant().toEpochMilli() <= nowMillis) {
        todayAtTime.plusDays(1)
    } else {
        todayAtTime
    }
    return next.toInstant().toEpochMilli()
}

fun initialReminderTriggerMillis(
    epochDay: Long,
    minuteOfDay: Int,
    nowMillis: Long,
    zoneId: ZoneId = ZoneId.systemDefault(),
): Long {
    val scheduled = reminderTriggerMillis(epochDay, minuteOfDay, zoneId)
    if (scheduled > nowMillis) return scheduled

    // The time already passed today: fire shortly instead of skipping to tomorrow.
    val today = Instant.ofEpochMilli(nowMillis).atZone(zoneId).toLocalDate()
    return if (epochDay == today.toEpochDay()) {
        nowMillis + IMMEDIATE_DELAY_MILLIS
    } else {
        nextDailyTriggerMillis(nowMillis, minuteOfDay, zoneId)
    }
}

fun nextReminderTriggerMillis(
    epochDay: Long,
    minuteOfDay: Int,
    nowMillis: Long,
    zoneId: ZoneId = ZoneId.systemDefault(),
): Long {
    val thisOccurrence = reminderTriggerMillis(epochDay, minuteOfDay, zoneId)
    return if (thisOccurrence > nowMillis) thisOccurrence else nextDailyTriggerMillis(nowMillis, minuteOfDay, zoneId)
}

private const val MAX_MINUTE = 23 * 60 + 59

private const val IMMEDIATE_DELAY_MILLIS = 5_000L
