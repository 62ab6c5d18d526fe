/*
 * Lists four fixed tab choices: calendar, giving days, planned and received.
 */
package app.ixvitra.giving.domain

enum class MonthTab {
    CALENDAR,
    GIVING_DAYS,
    PLANNED,
    RECEIVED,
}
