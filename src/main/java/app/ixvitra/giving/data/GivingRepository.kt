package app.ixvitra.giving.data

import app.ixvitra.giving.domain.Gift
import app.ixvitra.giving.domain.Receipt
import app.ixvitra.giving.domain.Rhythm
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GivingRepository(private val db: AppDatabase) {

    // --- Gift queries ---

    val gifts: Flow<List<Gift>> = db.gifts().observeAll().map { rows -> rows.map { it.toDomain() } }

    suspend fun gift(id: Long): Gift? = db.gifts().findById(id)?.toDomain()

    /**
     * Returns what the DAO insert returns. The reminder is kept only when planned is true;
     * otherwise it is stored as -1, so an unplanned gift never carries a reminder.
     */
    suspend fun addGift(
        date: LocalDate,
        amountCents: Long,
        recipient: String,
        rhythm: Rhythm,
        note: String,
        planned: Boolean,
        reminderMinute: Int = -1,
    ): Long = db.gifts().insert(
        GiftEntity(
            epochDay = date.toEpochDay(),
            amountCents = amountCents,
            recipient = recipient.trim(),
            createdAt = System.currentTimeMillis(),
            rhythm = rhythm.storage(),
            note = note.trim(),
            planned = planned,
            reminderMinute = if (planned) reminderMinute else -1,
        )
    )

    suspend fun markAsGiven(gift: Gift) {
        // Clears planned and resets the reminder to -1, the same state addGift writes for an
        // unplanned gift.
        db.gifts().update(gift.copy(planned = false, reminderMinute = -1).toEntity())
    }

    suspend fun updateGift(gift: Gift) {
        db.gifts().update(gift.toEntity())
    }

    suspend fun deleteGift(gift: Gift) {
        db.gifts().delete(gift.toEntity())
    }

    suspend fun restoreGift(gift: Gift) {
        // Reinserts the entity with all its existing fields, so an undo after deleteGift brings
        // back the same record.
        db.gifts().insert(gift.toEntity())
    }

    // --- Receipt queries ---

    val receipts: Flow<List<Receipt>> =
        db.receipts().observeAll().map { rows -> rows.map { it.toDomain() } }

    /**
     * Trims source and note, and stamps the creation time, as addGift does.
     */
    suspend fun addReceipt(date: LocalDate, amountCents: Long, source: String, note: String): Long =
        db.receipts().insert(
            ReceiptEntity(
                epochDay = date.toEpochDay(),
                amountCents = amountCents,
                source = source.trim(),
                note = note.trim(),
                createdAt = System.currentTimeMillis(),
            )
        )

    suspend fun updateReceipt(receipt: Receipt) {
        db.receipts().update(receipt.toEntity())
    }

    suspend fun deleteReceipt(receipt: Receipt) {
        db.receipts().delete(receipt.toEntity())
    }

    suspend fun restoreReceipt(receipt: Receipt) {
        db.receipts().insert(receipt.toEntity())
    }

    // --- Salary queries ---

    /** Salary by month, live. */
    val salaries: Flow<Map<YearMonth, Long>> =
        db.salaries().observeAll().map { rows ->
            rows.associate { YearMonth.parse(it.yearMonth) to it.amountCents }
        }

    /** A null or non-positive amount clears the month's salary. */
    suspend fun setSalary(month: YearMonth, amountCents: Long?) {
        // The key is YearMonth's ISO text, which the salaries flow reads back with
        // YearMonth.parse.
        val key = month.toString()
        // An amount of zero or -500 removes the row instead of storing it, so the salaries map
        // holds only positive amounts.
        if (amountCents == null || amountCents <= 0L) {
            db.salaries().delete(key)
        } else {
            // Upsert replaces any salary already stored for that month.
            db.salaries().upsert(SalaryEntity(key, amountCents))
        }
    }

}
