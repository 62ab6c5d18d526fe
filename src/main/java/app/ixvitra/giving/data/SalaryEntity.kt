/*
 * Room table month_salaries, storing one cents amount per yearMonth key.
 */
package app.ixvitra.giving.data

import androidx.room3.Entity
import androidx.room3.PrimaryKey

@Entity(tableName = "month_salaries")
data class SalaryEntity(
    @PrimaryKey val yearMonth: String,
    val amountCents: Long,
)
