package app.ixvitra.giving.ui

import app.ixvitra.giving.domain.YearSummary

// Maps a list index to the key of the item at that index.
internal class YearsScreenKeyAt(
    private val key: (YearSummary) -> Int,
    private val items: List<YearSummary>,
) : (Int) -> Int {
    /**
     * An index outside items throws; the index must come from the same list.
     */
    override fun invoke(index: Int): Int = key(items[index])
}
