/*
 * A two-way choice between giving and received entries, with no data attached.
 */
package app.ixvitra.giving.ui

enum class EntryMode { GIVING, RECEIVED }
