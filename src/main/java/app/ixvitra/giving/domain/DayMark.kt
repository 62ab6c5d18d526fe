package app.ixvitra.giving.domain

/** A day's giving summary. */
data class DayMark(
    val givenCents: Long,
    /** One-time future gifts, dated on their exact day. */
    val plannedCents: Long,
    /** Planned gifts that actually arrived. */
    val receivedCents: Long = 0L,
    /** True when this day's activity comes from an auto-giving rhythm. */
    val continuous: Boolean,
)
