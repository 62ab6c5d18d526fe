/*
 * Room access to gifts: a live newest-first list, lookup by id, and writes, where insert returns
 * the new row id.
 */
package app.ixvitra.giving.data

import androidx.room3.Dao
import androidx.room3.Delete
import androidx.room3.Insert
import androidx.room3.Query
import androidx.room3.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface GiftDao {

    /**
     * Gifts on the same day fall back to id, so later inserts come first.
     */
    @Query("SELECT * FROM gifts ORDER BY epochDay DESC, id DESC")
    fun observeAll(): Flow<List<GiftEntity>>

    @Query("SELECT * FROM gifts WHERE id = :id")
    suspend fun findById(id: Long): GiftEntity?

    @Insert
    suspend fun insert(gift: GiftEntity): Long

    @Update
    suspend fun update(gift: GiftEntity)

    @Delete
    suspend fun delete(gift: GiftEntity)
}
