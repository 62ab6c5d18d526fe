package app.ixvitra.giving.ui

import app.ixvitra.giving.domain.YearSummary

// Maps a list index to the content type of the item at that index.
internal class YearsScreenContentTypeAt(
    private val contentType: (YearSummary) -> Any?,
    private val items: List<YearSummary>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; the index must come from the same list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
