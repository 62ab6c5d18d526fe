/*
 * Drives the reminder chain on Robolectric. Gifts are planned through the view model, and their
 * AlarmManager alarms are inspected through the shadow. Ringing an alarm sends its PendingIntent
 * to ReminderReceiver, which may post a notification and arm the gift's next alarm. Alarms are
 * matched to gifts by the EXTRA_GIFT_ID extra in each alarm's saved intent. The tests cover
 * trigger times and keeping alarms in step with edits, deletes, undo and marking given. They also
 * cover notification text, gifts that are gone or given before the alarm, missing permission, and
 * rescheduling after boot or app start.
 */
package app.ixvitra.giving.reminders

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import app.ixvitra.giving.AppTest
import app.ixvitra.giving.IxviTraApp
import app.ixvitra.giving.data.AppDatabase
import app.ixvitra.giving.data.GivingRepository
import app.ixvitra.giving.domain.Rhythm
import app.ixvitra.giving.domain.nextDailyTriggerMillis
import app.ixvitra.giving.domain.reminderTriggerMillis
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm

class RemindersTest : AppTest() {
    private val today = LocalDate.now()
    /**
     * These are getters rather than stored values, so each read fetches the system service, its
     * shadow and a repository over AppDatabase.get(app) anew.
     */
    private val alarmManager get() = app.getSystemService(AlarmManager::class.java)!!
    private val alarms get() = shadowOf(alarmManager)
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private val repository get() = GivingRepository(AppDatabase.get(app))

    /** Each scheduled alarm by the id of the gift it reminds of. */
    private fun alarmsByGift(): Map<Long, ScheduledAlarm> = alarms.scheduledAlarms.associateBy {
        // An alarm whose intent lacks the extra is keyed under -1. associateBy keeps the last
        // alarm per id, so each gift is expected to hold one alarm at a time.
        shadowOf(it.operation!!).savedIntent.getLongExtra(ReminderReceiver.EXTRA_GIFT_ID, -1)
    }

    private fun plan(date: LocalDate, minute: Int, recipient: String = "Shelter"): Long {
        // The gift is 1_250 cents, planned, with its reminder at the given minute of the day and
        // the note "Rent help".
        viewModel.addGift(date, 1_250, recipient, Rhythm.NONE, "Rent help", true, minute)
        // This waits for the gift and for at least one alarm. With several gifts planned, that
        // alarm need not yet be this gift's, so callers check the alarm count themselves.
        awaitState { s -> s.gifts.any { it.recipient == recipient } && alarms.scheduledAlarms.isNotEmpty() }
        // first{} picks by recipient, so each gift planned within one test needs a distinct
        // recipient.
        return viewModel.uiState.value.gifts.first { it.recipient == recipient }.id
    }

    /** Lets the alarm ring: its PendingIntent reaches ReminderReceiver as Android would send it. */
    /** Broadcasts wait on the main looper, which compose's waiting does not run. */
    private fun deliverBroadcasts() = shadowOf(Looper.getMainLooper()).idle()

    /** Returns the alarm that rang; the receiver arms its successor on another thread. */
    private fun ring(giftId: Long) = alarmsByGift().getValue(giftId).also {
        // The rung alarm is kept as the return value, so callers can tell by identity (!==) when
        // the receiver has replaced it with a new alarm for the same gift.
        it.operation!!.send()
        deliverBroadcasts()
    }

    /**
     * Needed before any test expects a notification. Without it the receiver posts nothing but
     * still arms the next alarm.
     */
    private fun allowNotifications() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    @Test
    fun planningSetsTheAlarmAtItsMinuteOrSoonOrTheNextDailySlot() {
        // Three cases: minute 600 two days ahead, minute 0 today (already passed), and minute 0
        // yesterday. now is read before planning the passed-today gift, so the 5–8 s window below
        // is measured from just before it is scheduled.
        val later = plan(today.plusDays(2), 600, "Later")
        val now = System.currentTimeMillis()
        val passedToday = plan(today, 0, "Today")
        val yesterday = plan(today.minusDays(1), 0, "Yesterday")
        awaitState { alarms.scheduledAlarms.size == 3 }
        val byGift = alarmsByGift()
        // A future slot uses reminderTriggerMillis of that day and minute directly.
        assertEquals(reminderTriggerMillis(today.plusDays(2).toEpochDay(), 600), byGift.getValue(later).triggerAtMs)
        // Today's minute has passed, so the alarm is set a few seconds out: 5 to 8 s after now.
        assertTrue(byGift.getValue(passedToday).triggerAtMs - now in 5_000..8_000)
        // A past day's alarm goes to the next daily slot at minute 0 from now.
        assertEquals(nextDailyTriggerMillis(now, 0), byGift.getValue(yesterday).triggerAtMs)
    }

    @Test
    fun editingDeletingUndoAndGivingKeepTheAlarmInStep() {
        allowNotifications()
        // Tomorrow at minute 600 keeps the alarm in the future, so it rings only when the test
        // sends it.
        val id = plan(today.plusDays(1), 600)
        val gift = viewModel.uiState.value.gifts.single()
        // Moving the minute from 600 to 660 must reschedule to reminderTriggerMillis(epochDay,
        // 660).
        viewModel.updateGift(gift.copy(reminderMinute = 660))
        awaitState { alarmsByGift()[id]?.triggerAtMs == reminderTriggerMillis(gift.epochDay, 660) }
        // Unplanning removes the alarm. Saving the original copy again below puts it back.
        viewModel.updateGift(gift.copy(planned = false))
        awaitState { s -> alarms.scheduledAlarms.isEmpty() && !s.gifts.single().planned }
        viewModel.updateGift(gift)
        awaitState { alarms.scheduledAlarms.size == 1 }

        var rung = ring(id)
        // This waits until the notification is up and the receiver has put a new alarm object in
        // place for the gift. The identity check tells that successor from the alarm that rang.
        compose.waitUntil(5_000) { notifications.size == 1 && alarmsByGift()[id] !== rung }
        viewModel.deleteGift(gift)
        // Deleting clears the gift, its alarm and its posted notification together.
        awaitState { it.gifts.isEmpty() && alarms.scheduledAlarms.isEmpty() && notifications.isEmpty() }
        // Undo brings the gift back under the same id, which ring(id) below relies on to find its
        // alarm.
        viewModel.restoreGift(gift)
        awaitState { it.gifts.size == 1 && alarms.scheduledAlarms.size == 1 }

        rung = ring(id)
        compose.waitUntil(5_000) { notifications.size == 1 && alarmsByGift()[id] !== rung }
        viewModel.markAsGiven(gift)
        // Marking given moves the 1_250 cents out of plannedCents, down to 0, and clears both the
        // alarm and the notification.
        awaitState { it.plannedCents == 0L && alarms.scheduledAlarms.isEmpty() && notifications.isEmpty() }
    }

    @Test
    fun theAlarmPostsTodaysOrAnOverdueReminderAndArmsTheNext() {
        allowNotifications()
        // With EUR, 1_250 cents formats as €12.50 in the texts checked below.
        viewModel.setCurrency("EUR")
        // Minute 1439 is the last minute of today, so the gift is due today rather than overdue.
        val id = plan(today, 1439)
        ring(id)
        compose.waitUntil(5_000) { notifications.size == 1 }
        val posted = notifications.single().extras
        assertEquals("Planned giving today", posted.getString(Notification.EXTRA_TITLE))
        assertEquals("€12.50 to Shelter", posted.getString(Notification.EXTRA_TEXT))
        // The expanded text appends the note after a middle dot.
        assertEquals("€12.50 to Shelter · Rent help", posted.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        // After ringing, the gift holds a new alarm set in the future.
        assertTrue(alarmsByGift().getValue(id).triggerAtMs > System.currentTimeMillis())

        // A gift from yesterday is overdue. Its notification gets its own title and a footer
        // naming the daily 09:00 slot, which is minute 540.
        val overdue = plan(today.minusDays(1), 540, "Late")
        ring(overdue)
        compose.waitUntil(5_000) { notifications.size == 2 }
        // The late notification is found by its text, so nothing depends on the order of
        // allNotifications.
        val late = notifications.first { it.extras.getString(Notification.EXTRA_TEXT) == "€12.50 to Late" }.extras
        assertEquals("Still planned — give today?", late.getString(Notification.EXTRA_TITLE))
        assertTrue(late.getCharSequence(Notification.EXTRA_BIG_TEXT)!!.endsWith("Reminds daily at 09:00 until marked given."))
    }

    @Test
    fun aGiftThatIsGoneOrGivenGetsNoNotificationAndLosesItsAlarm() {
        allowNotifications()
        val given = plan(today.plusDays(1), 600, "Given")
        val gone = plan(today.plusDays(1), 600, "Gone")
        val gifts = viewModel.uiState.value.gifts
        // These are changed straight in the repository, and the alarms are still there to ring
        // below. When they ring, the gifts no longer qualify.
        runBlocking {
            repository.markAsGiven(gifts.first { it.id == given })
            repository.deleteGift(gifts.first { it.id == gone })
        }
        ring(given)
        ring(gone)
        // The receiver arms no successor for either gift, and no alarm is left.
        awaitState { alarms.scheduledAlarms.isEmpty() }
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun withoutPermissionNothingIsPostedButTheNextAlarmIsArmed() {
        val id = plan(today, 1439)
        val alarm = alarmsByGift().getValue(id)
        // The alarm is cancelled first, so the single alarm counted below can only be the
        // successor the receiver arms.
        alarmManager.cancel(alarm.operation!!)
        alarm.operation!!.send()
        deliverBroadcasts()
        awaitState { alarms.scheduledAlarms.size == 1 }
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun bootAndTheAppsStartBringEveryPlannedReminderBack() {
        runBlocking {
            // Only the first gift qualifies: the second has reminder minute -1 and the third is
            // not planned.
            repository.addGift(today.plusDays(1), 1_000, "Shelter", Rhythm.NONE, "", true, 600)
            repository.addGift(today.plusDays(1), 1_000, "No reminder", Rhythm.NONE, "", true, -1)
            repository.addGift(today.plusDays(1), 1_000, "Given", Rhythm.NONE, "", false, 600)
        }
        // The explicit package lets the boot broadcast reach the app's own receiver.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        deliverBroadcasts()
        compose.waitUntil(5_000) { alarms.scheduledAlarms.size == 1 }

        // The boot-time alarm is wiped, so the count below comes from onCreate alone.
        alarms.scheduledAlarms.forEach { alarmManager.cancel(it.operation!!) }
        (app as IxviTraApp).onCreate()
        compose.waitUntil(5_000) { alarms.scheduledAlarms.size == 1 }
        // The restored alarm is tomorrow at minute 600.
        assertEquals(reminderTriggerMillis(today.plusDays(1).toEpochDay(), 600), alarms.scheduledAlarms.single().triggerAtMs)
    }
}
