/*
 * Binds one UiState's money formatter as a plain function value.
 */
package app.ixvitra.giving.ui

internal class YearsScreenMoneyRef(private val state: UiState) : (Long) -> String {
    override fun invoke(cents: Long): String =
        state.money(cents)
}
