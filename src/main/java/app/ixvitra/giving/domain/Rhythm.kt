/*
 * Maps a repeat cadence to a display label and a stored string. fromStorage reverses storage() and
 * turns any unrecognised string into NONE.
 */
package app.ixvitra.giving.domain

enum class Rhythm {
    NONE,
    WEEKLY,
    MONTHLY,
    ;

    val label: String
        get() = when (this) {
            NONE -> "One off"
            WEEKLY -> "Weekly"
            MONTHLY -> "Monthly"
        }

    fun storage(): String = when (this) {
        NONE -> ""
        WEEKLY -> "weekly"
        MONTHLY -> "monthly"
    }

    companion object {
        fun fromStorage(raw: String): Rhythm = when (raw) {
            "weekly" -> WEEKLY
            "monthly" -> MONTHLY
            else -> NONE
        }
    }
}
