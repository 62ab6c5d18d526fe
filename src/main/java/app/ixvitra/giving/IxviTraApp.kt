/*
 * Prepares process-wide reminder support at startup: the notification channel is ensured
 * synchronously, then all reminders are rescheduled on a background IO coroutine, so onCreate
 * returns without waiting.
 */
package app.ixvitra.giving

import android.app.Application
import app.ixvitra.giving.reminders.Notifications
import app.ixvitra.giving.reminders.ReminderScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class IxviTraApp : Application() {
    /**
     * SupervisorJob stops one failed child from cancelling the scope, and nothing here cancels it,
     * so it lasts as long as the process.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        Notifications.ensureChannel(this)
        scope.launch {
            // Failures while rescheduling are swallowed so startup is never affected
            runCatching { ReminderScheduler.rescheduleAll(this@IxviTraApp) }
        }
    }
}
