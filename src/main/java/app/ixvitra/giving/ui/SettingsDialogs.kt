/*
 * Two dialogs edit a setting and report it through callbacks. SalaryDialog keeps the typed text
 * and an error flag in saveable state and parses the text only when Save is pressed. It calls
 * onSave and then onDismiss only when the text is blank or readable. CurrencyDialog normalizes
 * each keystroke and passes the code on as typed. In both dialogs, Cancel and a tap outside call
 * onDismiss only, so closing is always left to the caller.
 */
package app.ixvitra.giving.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType

import app.ixvitra.giving.domain.Money

import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Edits one month's salary. An empty amount clears it; input that Money.parseToCents cannot read
 * is refused with a message and nothing is saved.
 */
@Composable
fun SalaryDialog(
    month: YearMonth,
    current: Long?,
    previous: Long?,
    onDismiss: () -> Unit,
    onSave: (Long?) -> Unit,
) {
    // Keyed on month, so showing the dialog for another month starts again from that month's
    // salary instead of an old draft. A current of 12_345 cents starts as "123.45", and null
    // starts empty.
    var text by rememberSaveable(month) { mutableStateOf(current?.let(Money::formatEditable) ?: "") }
    // Also keyed on month. Any edit resets it in onValueChange, so the message only ever refers to
    // the text that was last refused.
    var error by rememberSaveable(month) { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Salary for ${month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault()))}") },
        text = {
            Column {
                OutlinedTextField(
                    value = text,
                    onValueChange = {
                        text = it
                        error = false
                    },
                    label = { Text("Salary") },
                    isError = error,
                    supportingText = { Text(if (error) "That amount can't be read" else "Leave empty to clear") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                // Shown only when the previous month has a salary. It fills the field with that
                // amount in editable form but saves nothing, so Save is still needed.
                if (previous != null) {
                    TextButton(onClick = { text = Money.formatEditable(previous) }) {
                        Text("Same as last month: ${Money.formatEditable(previous)}")
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val cents = if (text.isBlank()) null else Money.parseToCents(text)
                    if (text.isNotBlank() && cents == null) {
                        // Reached only for non-blank text that parseToCents returns null for.
                        // Blank text skips parsing and means "clear". The dialog stays open so the
                        // text can be corrected.
                        error = true
                    } else {
                        // onSave runs before onDismiss, so the caller gets the value while the
                        // dialog is still shown. A null value asks for the month's salary to be
                        // cleared.
                        onSave(cents)
                        onDismiss()
                    }
                },
            ) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** Chooses the currency by its ISO code; UserPrefs keeps only codes that it knows. */
@Composable
fun CurrencyDialog(
    current: String,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // Unlike the salary dialog this state has no key, so a change to current while the dialog is
    // open does not replace what was typed.
    var code by rememberSaveable { mutableStateOf(current) }
    // Each edit is trimmed, upper-cased with Locale.ROOT so the device language cannot change
    // letters, and cut to three characters. Save does not check the code, so a short, empty or
    // unknown code still reaches onSave; UserPrefsTest shows "XYZ" being ignored there.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Currency") },
        text = {
            OutlinedTextField(
                value = code,
                onValueChange = { code = it.trim().uppercase(Locale.ROOT).take(3) },
                label = { Text("ISO code, e.g. EUR") },
                singleLine = true,
            )
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onSave(code)
                    onDismiss()
                },
            ) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
