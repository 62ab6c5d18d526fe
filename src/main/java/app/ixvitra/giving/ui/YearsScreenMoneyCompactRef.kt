/*
 * Binds one UiState's moneyCompact as a plain function value.
 */
package app.ixvitra.giving.ui

internal class YearsScreenMoneyCompactRef(private val state: UiState) : (Long) -> String {
    override fun invoke(cents: Long): String =
        state.moneyCompact(cents)
}
