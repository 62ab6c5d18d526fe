package app.ixvitra.giving.reminders

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/** Notification channel + id helpers for giving reminders. */
object Notifications {

    /**
     * Changing this id creates a separate channel, and settings the user chose for the old channel
     * don't carry over.
     */
    const val CHANNEL_ID = "giving_reminders"

    /** Create the channel if missing (safe to call repeatedly). */
    fun ensureChannel(context: Context) {
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Giving reminders",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Reminders to give on a planned day, repeated daily until marked given"
        }
        // Re-creating an existing channel doesn't change its importance; only name and description
        // update.
        nm.createNotificationChannel(channel)
    }

    /** Stable, int-safe notification id for a gift (one active reminder per gift). */
    fun notificationId(giftId: Long): Int = (giftId % Int.MAX_VALUE).toInt()

    /** Dismiss the gift's notification. */
    fun cancel(context: Context, giftId: Long) {
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        // Same id formula used when posting, so this dismisses the gift's posted reminder.
        nm.cancel(notificationId(giftId))
    }
}
