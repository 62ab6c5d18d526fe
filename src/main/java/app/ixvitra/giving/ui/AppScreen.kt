/*
 * Three screen values with no data attached: a single month, the list of years, or a single year.
 */
package app.ixvitra.giving.ui

enum class AppScreen { MONTH, YEARS, YEAR }
