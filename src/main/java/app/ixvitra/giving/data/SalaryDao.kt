/*
 * Room access to monthly salaries, listed by yearMonth descending, with writes and deletes done
 * per yearMonth.
 */
package app.ixvitra.giving.data

import androidx.room3.Dao
import androidx.room3.Insert
import androidx.room3.OnConflictStrategy
import androidx.room3.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SalaryDao {

    @Query("SELECT * FROM month_salaries ORDER BY yearMonth DESC")
    fun observeAll(): Flow<List<SalaryEntity>>

    /**
     * REPLACE makes a row whose key already exists overwrite the old one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(salary: SalaryEntity)

    @Query("DELETE FROM month_salaries WHERE yearMonth = :yearMonth")
    suspend fun delete(yearMonth: String)
}
