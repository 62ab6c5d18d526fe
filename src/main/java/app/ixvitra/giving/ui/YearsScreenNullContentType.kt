package app.ixvitra.giving.ui

// Default content type for the year list items: none.
internal object YearsScreenNullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(ignored: Any?): Nothing? = null
}
