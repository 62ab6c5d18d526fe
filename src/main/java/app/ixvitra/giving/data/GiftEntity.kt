package app.ixvitra.giving.data

import androidx.room3.Entity
import androidx.room3.PrimaryKey

@Entity(tableName = "gifts")
data class GiftEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val epochDay: Long,
    val amountCents: Long,
    val recipient: String,
    val createdAt: Long,
    val rhythm: String = "",
    val note: String = "",
    val planned: Boolean = false,
    // Reminder minute for the gift, or -1 when there is no reminder.
    val reminderMinute: Int = -1,
)
