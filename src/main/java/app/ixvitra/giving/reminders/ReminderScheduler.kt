package app.ixvitra.giving.reminders

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.ixvitra.giving.data.AppDatabase
import app.ixvitra.giving.data.GivingRepository
import app.ixvitra.giving.domain.Gift
import app.ixvitra.giving.domain.initialReminderTriggerMillis
import app.ixvitra.giving.domain.nextReminderTriggerMillis
import kotlinx.coroutines.flow.first

/**
 * Schedules one repeating daily reminder per planned gift.
 *
 * Exactness falls back to an inexact alarm when exact alarms can't be scheduled; the daily
 * repeat is re-armed by [ReminderReceiver] each time it fires.
 */
object ReminderScheduler {

    /** Schedule the first reminder for [gift] (planned + reminder on). Cancels if not applicable. */
    fun schedule(context: Context, gift: Gift) {
        // Same guard as scheduleNext: an alarm is only kept while the gift is planned and has its
        // reminder on.
        if (!gift.planned || !gift.hasReminder) {
            cancel(context, gift.id)
            return
        }
        val trigger = initialReminderTriggerMillis(
            gift.epochDay,
            gift.reminderMinute,
            System.currentTimeMillis(),
        )
        scheduleAt(context, gift, trigger)
    }

    /** Schedule the NEXT reminder (used by the receiver after firing, and on boot). */
    fun scheduleNext(context: Context, gift: Gift) {
        if (!gift.planned || !gift.hasReminder) {
            cancel(context, gift.id)
            return
        }
        val trigger = nextReminderTriggerMillis(
            gift.epochDay,
            gift.reminderMinute,
            System.currentTimeMillis(),
        )
        scheduleAt(context, gift, trigger)
    }

    private fun scheduleAt(context: Context, gift: Gift, triggerMillis: Long) {
        val pending = pendingIntent(context, gift)
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        // Below API 31 exact alarms need no special access, and canScheduleExactAlarms only exists
        // from 31.
        val exact = Build.VERSION.SDK_INT < 31 || am.canScheduleExactAlarms()
        try {
            if (exact) {
                // AllowWhileIdle lets the alarm fire during Doze; setting an alarm with an equal
                // PendingIntent replaces the earlier one, so each gift keeps one alarm.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMillis, pending)
            } else {
                // Exact alarms not allowed → fall back to an inexact alarm (may drift).
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMillis, pending)
            }
        } catch (_: SecurityException) {
            // Defensive: exact alarm refused → inexact so we still fire.
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMillis, pending)
        }
    }

    /** Cancel any reminder alarm for [giftId]. */
    fun cancel(context: Context, giftId: Long) {
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        am.cancel(cancelIntent(context, giftId))
    }

    /**
     * Arm the next reminder for every planned gift that still wants one. Called on boot to
     * restore alarms the system dropped.
     */
    suspend fun rescheduleAll(context: Context) {
        val appContext = context.applicationContext
        val repo = GivingRepository(AppDatabase.get(appContext))
        // first() takes one snapshot instead of collecting forever, so this returns and the boot
        // receiver can finish.
        repo.gifts.first()
            .filter { it.planned && it.hasReminder }
            .forEach { scheduleNext(appContext, it) }
    }

    // --- Intents -------------------------------------------------------------

    private fun pendingIntent(context: Context, gift: Gift): PendingIntent {
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            putExtra(ReminderReceiver.EXTRA_GIFT_ID, gift.id)
        }
        return PendingIntent.getBroadcast(context, requestCode(gift.id), intent, PI_FLAGS)
    }

    private fun cancelIntent(context: Context, giftId: Long): PendingIntent {
        val intent = Intent(context, ReminderReceiver::class.java)
        // PendingIntent matching ignores extras, so this matches the scheduled intent by receiver
        // and request code alone.
        return PendingIntent.getBroadcast(context, requestCode(giftId), intent, PI_FLAGS)
    }

    // One alarm per gift → a single request code per id.
    private fun requestCode(giftId: Long): Int = (giftId % Int.MAX_VALUE).toInt()

    /**
     * FLAG_IMMUTABLE states mutability, which API 31+ requires; both intent builders must use the
     * same flags and request code to match.
     */
    private const val PI_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
}
