/*
 * Runs GivingRepository against the real AppDatabase under Robolectric. The tests cover trimming
 * of text fields on insert, which gifts keep a reminder, marking a plan as given, replacing and
 * clearing salaries, and putting deleted rows back unchanged. The repository is built from
 * AppDatabase.get when the test class is created, and the shared instance is closed after each
 * test, so the next test opens a new one.
 */
package app.ixvitra.giving.data

import androidx.test.core.app.ApplicationProvider
import app.ixvitra.giving.closeDatabase
import app.ixvitra.giving.domain.Rhythm
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GivingRepositoryTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets a repository over
     * the database instance opened for it.
     */
    private val repository = GivingRepository(AppDatabase.get(ApplicationProvider.getApplicationContext()))
    private val day = LocalDate.of(2026, 3, 10)

    @After
    fun tearDown() = closeDatabase()

    @Test
    fun giftsAreTrimmedAndOnlyPlansKeepAReminder() = runBlocking {
        // Both gifts pass reminder minute 600. Only the planned one, whose sixth argument is true,
        // is expected to keep it; the given one stores -1. Recipient and note come back trimmed.
        val given = repository.addGift(day, 100, "  Food bank ", Rhythm.MONTHLY, " winter ", false, 600)
        val planned = repository.addGift(day, 100, "Shelter", Rhythm.NONE, "", true, 600)
        val gift = repository.gift(given)!!
        assertEquals(listOf("Food bank", "winter", -1, Rhythm.MONTHLY), listOf(gift.recipient, gift.note, gift.reminderMinute, gift.rhythm))
        assertEquals(600, repository.gift(planned)!!.reminderMinute)
    }

    @Test
    fun markingAsGivenClearsThePlanAndItsReminder() = runBlocking {
        val id = repository.addGift(day, 100, "Shelter", Rhythm.NONE, "", true, 600)
        // markAsGiven takes the loaded entity, not its id. The gift is then reloaded to see what
        // was stored.
        repository.markAsGiven(repository.gift(id)!!)
        val gift = repository.gift(id)!!
        assertEquals(listOf(false, -1, false), listOf(gift.planned, gift.reminderMinute, gift.hasReminder))
    }

    @Test
    fun aSalaryIsReplacedAndCleared() = runBlocking {
        val march = YearMonth.of(2026, 3)
        repository.setSalary(march, 1_000)
        // A second call for the same month replaces the first, so March holds 2_000 and not 3_000.
        repository.setSalary(march, 2_000)
        repository.setSalary(YearMonth.of(2026, 4), 500)
        assertEquals(mapOf(march to 2_000L, YearMonth.of(2026, 4) to 500L), repository.salaries.first())
        // Both 0 and null clear a month, so neither month is left in the map.
        repository.setSalary(march, 0)
        repository.setSalary(YearMonth.of(2026, 4), null)
        assertEquals(emptyMap<YearMonth, Long>(), repository.salaries.first())
    }

    @Test
    fun restoringPutsBackTheSameRows() = runBlocking {
        val gift = repository.gift(repository.addGift(day, 100, "Shelter", Rhythm.WEEKLY, "n", true, 60))!!
        repository.addReceipt(day, 900, " Gran ", " birthday ")
        // single() also checks that exactly one receipt exists; its source and note come back
        // trimmed.
        val receipt = repository.receipts.first().single()
        assertEquals(listOf("Gran", "birthday"), listOf(receipt.source, receipt.note))
        repository.deleteGift(gift)
        repository.deleteReceipt(receipt)
        assertEquals(listOf(0, 0), listOf(repository.gifts.first().size, repository.receipts.first().size))
        // The deleted objects are restored as they were, and the lists must compare equal, so ids
        // and every field have to come back the same.
        repository.restoreGift(gift)
        repository.restoreReceipt(receipt)
        assertEquals(listOf(gift), repository.gifts.first())
        assertEquals(listOf(receipt), repository.receipts.first())
    }
}
