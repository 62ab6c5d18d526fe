/*
 * Room access to receipts: a live list by descending day with same-day ties ordered by id, plus
 * insert returning the new row id, update and delete.
 */
package app.ixvitra.giving.data

import androidx.room3.Dao
import androidx.room3.Delete
import androidx.room3.Insert
import androidx.room3.Query
import androidx.room3.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ReceiptDao {

    @Query("SELECT * FROM receipts ORDER BY epochDay DESC, id DESC")
    fun observeAll(): Flow<List<ReceiptEntity>>

    @Insert
    suspend fun insert(receipt: ReceiptEntity): Long

    @Update
    suspend fun update(receipt: ReceiptEntity)

    @Delete
    suspend fun delete(receipt: ReceiptEntity)
}
