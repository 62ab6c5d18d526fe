/*
 * Handles a fired reminder alarm for one gift by loading it from the database on an IO coroutine,
 * then either clearing its alarm and notification or posting a notification and arming the next
 * alarm through ReminderScheduler. The gift id travels in the broadcast extra, and the same id
 * yields both the notification id and the tap intent's request code, so each gift keeps at most
 * one visible reminder.
 */
package app.ixvitra.giving.reminders

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import app.ixvitra.giving.MainActivity
import app.ixvitra.giving.R
import app.ixvitra.giving.data.AppDatabase
import app.ixvitra.giving.data.GivingRepository
import app.ixvitra.giving.data.UserPrefs
import app.ixvitra.giving.domain.Gift
import app.ixvitra.giving.domain.Money
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Fires when a daily reminder alarm triggers: posts a notification for the gift if its
 * reminder is on, then schedules the next reminder. Cancels the alarm and notification
 * once the gift is gone or its reminder is disabled.
 */
class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra reads as -1, so broadcasts without an id are dropped here before any
        // async work starts.
        val id = intent.getLongExtra(EXTRA_GIFT_ID, -1L)
        if (id < 0) return

        // goAsync keeps the broadcast alive past onReceive, and finish sits in finally so it is
        // released even when deliver throws.
        val pending = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try { deliver(context.applicationContext, id) } finally { pending.finish() }
        }
    }

    private suspend fun deliver(context: Context, giftId: Long) {
        val repo = GivingRepository(AppDatabase.get(context))
        val gift = repo.gift(giftId)

        // Gift deleted or reminder turned off → make sure no alarm lingers in the system
        // queue and stop scheduling.
        if (gift == null || !gift.hasReminder) {
            ReminderScheduler.cancel(context, giftId)
            Notifications.cancel(context, giftId)
            return
        }

        // Without the permission on API 33+, nothing is posted but the next alarm is still armed
        // below, so reminders resume once permission is granted.
        if (canNotify(context)) {
            Notifications.ensureChannel(context)
            postNotification(context, gift)
        }
        // Arm the next reminder; the scheduler cancels it if the gift is no longer planned.
        ReminderScheduler.scheduleNext(context, gift)
    }

    private fun canNotify(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= 33) {
            context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
        } else {
            true
        }

    private fun postNotification(context: Context, gift: Gift) {
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        val currency = UserPrefs(context).currency.value

        val money = Money.formatCompact(gift.amountCents, currency)
        val title = "Planned giving today"
        val text = "$money to ${gift.recipient}"

        val today = LocalDate.now()
        // Only a date strictly before today counts as overdue; a gift dated today gets the plain
        // title and no repeat notice.
        val overdue = gift.date.isBefore(today)

        val body = buildString {
            append(money)
            append(" to ").append(gift.recipient)
            if (gift.note.isNotBlank()) append(" · ").append(gift.note)
            if (overdue) {
                append("\nStill not marked given. Reminds daily at ").append(timeLabel(gift.reminderMinute))
                append(" until marked given.")
            }
        }

        // Tapping opens the app, passing the gift's epoch day.
        val open = Intent(context, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
            // stacking a new copy, and NEW_TASK is needed to start it from outside an activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(MainActivity.EXTRA_EPOCH_DAY, gift.epochDay)
        }
        // The gift's id reduced modulo Int.MAX_VALUE, e.g. 5 stays 5; used as the request code
        // too, so with FLAG_UPDATE_CURRENT a repost replaces this gift's earlier notification and
        // intent extras.
        val nid = Notifications.notificationId(gift.id)
        val contentIntent = PendingIntent.getActivity(
            context,
            nid,
            open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notification = Notification.Builder(context, Notifications.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(if (overdue) "Still planned — give today?" else title)
            .setContentText(text)
            .setStyle(Notification.BigTextStyle().bigText(body))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setCategory(Notification.CATEGORY_REMINDER)
            .build()

        nm.notify(nid, notification)
    }

    /**
     * Splits a minute of the day into hours and minutes, e.g. 545 gives "09:05".
     */
    private fun timeLabel(minuteOfDay: Int): String =
        String.format(Locale.getDefault(), "%02d:%02d", minuteOfDay / 60, minuteOfDay % 60)

    companion object {
        // Key shared with ReminderScheduler, which writes the gift id under it when building the
        // alarm intent.
        const val EXTRA_GIFT_ID = "gift_id"
    }
}
