/*
 * Checks that a database file in the first version's schema is upgraded when the app opens it. The
 * app's own start opens the database first; the test then closes and deletes it and writes a
 * version-1 file by hand, with one gift and one salary for the current month. After launching
 * MainActivity it waits for the month to show the salary and the gift. It then reads the rows back
 * through AppDatabase to check the added columns' defaults and the empty receipts table.
 */
package app.ixvitra.giving.data

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.ixvitra.giving.MainActivity
import app.ixvitra.giving.closeDatabase
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A database written by the first version of the app opens at version 4 and shows in the app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class MigrationTest {
    /**
     * Empty rule: ActivityScenario starts the activity, and the rule only queries its nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() = closeDatabase()

    /** The app's start opened the database already: let it, then put a version-1 file in its place. */
    private fun writeVersion1Database() {
        // Reads the private instance field by reflection. Waiting until it is set means the app's
        // first open has finished before its file is closed and replaced.
        compose.waitUntil(5_000) { AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null) != null }
        closeDatabase()
        app.deleteDatabase("ixvitra.db")
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("ixvitra.db"), null).use { db ->
            db.execSQL("CREATE TABLE gifts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, epochDay INTEGER NOT NULL, amountCents INTEGER NOT NULL, recipient TEXT NOT NULL, createdAt INTEGER NOT NULL)")
            // Only these two tables, and only these gift columns, exist in the version-1 file;
            // opening it has to add everything else.
            db.execSQL("CREATE TABLE month_salaries (yearMonth TEXT NOT NULL, amountCents INTEGER NOT NULL, PRIMARY KEY(yearMonth))")
            // Today's date and the current month are used so the rows fall in the month the app
            // shows on launch.
            db.execSQL("INSERT INTO gifts (epochDay, amountCents, recipient, createdAt) VALUES (?, 2500, 'Food bank', 1)", arrayOf(LocalDate.now().toEpochDay()))
            db.execSQL("INSERT INTO month_salaries VALUES (?, 50000)", arrayOf(YearMonth.now().toString()))
            // Records version 1 in the file, so the app's next open starts its upgrade from that
            // version.
            db.version = 1
        }
    }

    @Test
    fun aVersion1DatabaseOpensWithItsRowsInTheApp() {
        writeVersion1Database()
        ActivityScenario.launch(MainActivity::class.java).use {
            // 2_500 of 50_000 cents is 5%, and 50_000 cents shows as $500.00, so this text only
            // appears once both migrated rows are read.
            compose.waitUntil(5_000) { compose.onAllNodes(hasText("$500.00 salary · 5% given")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("$25.00").assertExists()
        }
        val db = AppDatabase.get(app)
        val gift = runBlocking { db.gifts().observeAll().first().single() }
        // The columns missing in version 1 are expected to hold their defaults: two empty strings,
        // false and -1.
        assertEquals(GiftEntity(1, LocalDate.now().toEpochDay(), 2_500, "Food bank", 1, "", "", false, -1), gift)
        // The receipts table must exist after the upgrade, even though it holds no rows.
        assertEquals(emptyList<ReceiptEntity>(), runBlocking { db.receipts().observeAll().first() })
    }
}
