package app.ixvitra.giving.domain

import java.time.LocalDate

/**
 * A planned gift is never continuous, even with a rhythm set. A reminder counts only for minutes 0
 * to 1439, the span of one day.
 */
data class Gift(
    val id: Long,
    /** Day index from the epoch. */
    val epochDay: Long,
    val amountCents: Long,
    val recipient: String,
    val createdAt: Long,
    /** Auto-giving rhythm. NONE = one-time gift; anything else makes this entry continuous. */
    val rhythm: Rhythm = Rhythm.NONE,
    /** Optional note. */
    val note: String = "",
    /** Planned future gift: counted on its exact [epochDay], not spread by rhythm. Only meaningful on one-time gifts (rhythm NONE). */
    val planned: Boolean = false,
    /** Minutes past local midnight for a planned gift's reminder; negative means no reminder. */
    val reminderMinute: Int = -1,
) {
    /**
     * ofEpochDay counts from 1970-01-01, so epochDay 0 is that date.
     */
    val date: LocalDate get() = LocalDate.ofEpochDay(epochDay)

    /** True for an auto-giving entry: a rhythm other than NONE on a gift that is not planned. */
    val continuous: Boolean get() = rhythm != Rhythm.NONE && !planned

    /** True when this planned gift has a reminder minute within the day. */
    val hasReminder: Boolean get() = planned && reminderMinute in 0..1439
}
