/*
 * Room row for a receipt, indexed on epochDay; the 3-to-4 migration builds the same table and
 * index for upgraded installs.
 */
package app.ixvitra.giving.data

import androidx.room3.Entity
import androidx.room3.Index
import androidx.room3.PrimaryKey

@Entity(
    tableName = "receipts",
    indices = [Index("epochDay")],
)
data class ReceiptEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val epochDay: Long,
    val amountCents: Long,
    val source: String,
    val note: String = "",
    val createdAt: Long,
)
