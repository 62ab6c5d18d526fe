/*
 * Draws one row of the years list: a YearRow for years[index], then a divider. The formatter and
 * click objects are remembered, and rebuilt only when the state or the callback and year change,
 * so YearRow receives equal arguments across recompositions. Bars are scaled against the largest
 * givenCents across state.yearSummaries, not across years.
 */
package app.ixvitra.giving.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.ixvitra.giving.domain.YearSummary

@Composable
internal fun YearsScreenItem(
    listScope: LazyItemScope,
    index: Int,
    years: List<YearSummary>,
    state: UiState,
    onSelectYear: (Int) -> Unit,
) {
    // index must be a valid position in years.
    val year = years[index]
    val money = remember(state) { YearsScreenMoneyRef(state) }
    val moneyCompact = remember(state) { YearsScreenMoneyCompactRef(state) }
    // Largest yearly total scales the bars; at least 1 to avoid dividing by zero.
    val maxGiven = state.yearSummaries.maxOf { it.givenCents }.coerceAtLeast(1L)
    // Tapping the row passes this row's year number, for example 2023, to onSelectYear.
    val onSelectYear = remember(onSelectYear, year) {
        YearsScreenSelectYearAction(onSelectYear, year)
    }
    YearRow(
        summary = year,
        money = money,
        moneyCompact = moneyCompact,
        maxGiven = maxGiven,
        onClick = onSelectYear,
    )
    HorizontalDivider(
        color = MaterialTheme.colorScheme.outlineVariant,
    )
}
