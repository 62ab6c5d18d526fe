/*
 * When called, it passes the held summary's year number to onSelectYear.
 */
package app.ixvitra.giving.ui

import app.ixvitra.giving.domain.YearSummary

internal class YearsScreenSelectYearAction(
    private val onSelectYear: (Int) -> Unit,
    private val year: YearSummary,
) : () -> Unit {
    override fun invoke() {
        onSelectYear(year.year)
    }
}
