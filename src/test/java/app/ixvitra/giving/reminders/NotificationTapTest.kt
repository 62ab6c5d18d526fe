/*
 * Checks that tapping a posted reminder brings up the day sheet for the gift's date in two cases:
 * when the tap intent starts MainActivity fresh, and when it arrives through onNewIntent on an
 * activity already running. reminderTap seeds one planned gift in the database and fires
 * ReminderReceiver for it. It then waits for the notification and returns the intent saved in the
 * notification's content PendingIntent. Both tests therefore feed MainActivity exactly what a tap
 * would send. The database is closed after each test.
 */
package app.ixvitra.giving.reminders

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.test.core.app.ApplicationProvider
import app.ixvitra.giving.MainActivity
import app.ixvitra.giving.closeDatabase
import app.ixvitra.giving.data.AppDatabase
import app.ixvitra.giving.data.GivingRepository
import app.ixvitra.giving.domain.Rhythm
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tap on a reminder opens the app on that gift's day, whether the app runs already or not. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class NotificationTapTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A day two months back, on the 7th. The assertion formats this same date, so the sheet must
     * open on it rather than on today.
     */
    private val day = LocalDate.now().minusMonths(2).withDayOfMonth(7)

    @After
    fun tearDown() = closeDatabase()

    /** Posts the gift's reminder through ReminderReceiver and returns the intent its tap sends. */
    private fun reminderTap(): Intent {
        // Without this permission the receiver posts nothing, and the wait for a notification
        // below would time out.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val id = runBlocking {
            // The gift is 1_000 cents, planned, with a reminder at minute 600. The returned id is
            // what the receiver reads from EXTRA_GIFT_ID.
            GivingRepository(AppDatabase.get(app)).addGift(day, 1_000, "Shelter", Rhythm.NONE, "", true, 600)
        }
        app.sendBroadcast(Intent(app, ReminderReceiver::class.java).putExtra(ReminderReceiver.EXTRA_GIFT_ID, id))
        // The broadcast waits on the main looper and only reaches ReminderReceiver once the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification may not be posted yet when idle returns, so this polls for up to 5
        // seconds.
        compose.waitUntil(5_000) { notifications.allNotifications.isNotEmpty() }
        // single() fails if more than one notification was posted. savedIntent is the Intent
        // packed into the content PendingIntent, which is what a tap delivers.
        return shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
    }

    private fun assertSheetShowsTheDay() {
        // This is the pattern of the sheet's title, e.g. a 7th falling on a Monday in March reads
        // "Monday, March 7".
        val title = day.format(DateTimeFormatter.ofPattern("EEEE, MMMM d"))
        compose.waitUntil(5_000) { compose.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }
        // The Mark-as-given button ties the open sheet to the seeded planned gift, not just to its
        // date.
        compose.onNodeWithContentDescription("Mark Shelter as given").assertExists()
    }

    @Test
    fun aTapStartsTheAppOnTheGiftsDay() {
        // Cold start: the tap intent is the activity's launch intent.
        Robolectric.buildActivity(MainActivity::class.java, reminderTap()).setup()
        assertSheetShowsTheDay()
    }

    @Test
    fun aTapReachesTheRunningAppOnTheGiftsDay() {
        // The package's ordinary launcher intent, so the activity first comes up on its default
        // screen before the tap arrives.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val running = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        // Warm path: the tap intent reaches the existing activity through onNewIntent instead of
        // creating another one.
        running.newIntent(reminderTap())
        assertSheetShowsTheDay()
    }
}
