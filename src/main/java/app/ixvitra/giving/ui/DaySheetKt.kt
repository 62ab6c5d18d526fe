package app.ixvitra.giving.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonColors
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.ixvitra.giving.domain.Gift
import app.ixvitra.giving.domain.Money
import app.ixvitra.giving.domain.Receipt
import app.ixvitra.giving.domain.Rhythm
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Heading date of the sheet. */
private val sheetDate = DateTimeFormatter.ofPattern("EEEE, MMMM d")

/** Date used in the reminder hint. */
private val shortDate = DateTimeFormatter.ofPattern("MMM d")

/** Content of the day's bottom sheet: switches between the gifts given and the
 *  receipts received that day, each with a form to add or edit an entry. */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun ColumnScope.daySheetContent(
    date: LocalDate,
    gifts: List<Gift>,
    amountText: MutableState<String>,
    formError: MutableState<String>,
    recipient: MutableState<String>,
    busy: MutableState<Boolean>,
    planned: MutableState<Boolean>,
    hasReminder: MutableState<Boolean>,
    reminderMinute: MutableState<Int>,
    editingGiftId: MutableState<Long>,
    rhythm: Rhythm,
    giftNote: MutableState<String>,
    rhythmStorage: MutableState<String>,
    recipients: List<String>,
    receipts: List<Receipt>,
    receiptAmountText: MutableState<String>,
    receiptSource: MutableState<String>,
    editingReceiptId: MutableState<Long>,
    receiptNote: MutableState<String>,
    sourceSuggestions: List<String>,
    entryMode: MutableState<EntryMode>,
    segmentColors: SegmentedButtonColors,
    defaultReminderMinute: Int,
    formatMoney: (Long) -> String,
    onMarkGiftGiven: (Gift) -> Unit,
    onDeleteGift: (Gift) -> Unit,
    onDeleteReceipt: (Receipt) -> Unit,
    showReminderTimePicker: MutableState<Boolean>,
    notificationsDenied: MutableState<Boolean>,
    submitGift: () -> Unit,
    submitReceipt: () -> Unit,
    setPlanned: (Boolean) -> Unit,
    askForReminderPermissions: () -> Unit,
    resetGiftForm: () -> Unit,
    resetReceiptForm: () -> Unit,
) {
    // imePadding comes before verticalScroll so the scrollable area shrinks above the keyboard and
    // the lower fields can still be scrolled into view.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(bottom = 28.dp),
    ) {
        // The pattern fixes which fields appear. The locale is read from the device each time this
        // is drawn, so day and month names follow the current language.
        Text(date.format(sheetDate.withLocale(Locale.getDefault())), style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(12.dp))
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
            // Both forms share one formError. Switching modes clears it so a message from one form
            // never shows under the other.
            SegmentedButton(
                selected = entryMode.value == EntryMode.GIVING,
                onClick = {
                    entryMode.value = EntryMode.GIVING
                    formError.value = ""
                },
                shape = SegmentedButtonDefaults.itemShape(0, 2),
                colors = segmentColors,
                label = { Text("Given") },
            )
            SegmentedButton(
                selected = entryMode.value == EntryMode.RECEIVED,
                onClick = {
                    entryMode.value = EntryMode.RECEIVED
                    formError.value = ""
                },
                shape = SegmentedButtonDefaults.itemShape(1, 2),
                colors = segmentColors,
                label = { Text("Received") },
            )
        }
        Spacer(Modifier.height(12.dp))

        // The list and the form switch together. Only the form that matches entryMode is composed.
        if (entryMode.value == EntryMode.GIVING) {
            if (gifts.isEmpty()) {
                Text("Nothing given this day.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                gifts.forEach { gift ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clickable {
                                    // Load the tapped gift into the form for editing.
                                    editingGiftId.value = gift.id
                                    // Loading a gift replaces every gift form field, including the
                                    // note, rhythm and planned flags. Otherwise values from a
                                    // previous edit would carry into this one.
                                    amountText.value = Money.formatEditable(gift.amountCents)
                                    recipient.value = gift.recipient
                                    rhythmStorage.value = gift.rhythm.storage()
                                    giftNote.value = gift.note
                                    planned.value = gift.planned
                                    hasReminder.value = gift.hasReminder
                                    // A gift without a reminder keeps whatever reminderMinute it
                                    // stored. Falling back to defaultReminderMinute makes the time
                                    // picker start from the default instead of that value.
                                    reminderMinute.value =
                                        if (gift.hasReminder) gift.reminderMinute else defaultReminderMinute
                                    formError.value = ""
                                }
                                .padding(vertical = 8.dp),
                        ) {
                            Text(gift.recipient, style = MaterialTheme.typography.titleMedium)
                            if (gift.note.isNotBlank()) {
                                Text(
                                    gift.note,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                            // Order matters. A planned gift shows its plan status even when it is
                            // also continuous, and the reminder time is added only when a planned
                            // gift has one.
                            val statusLabel = if (gift.planned && gift.hasReminder) {
                                "Plan to give · Reminder ${reminderLabel(gift.reminderMinute)}"
                            } else if (gift.planned) {
                                "Plan to give"
                            } else if (gift.continuous) {
                                "✓ ${gift.rhythm.label}"
                            } else {
                                gift.rhythm.label
                            }
                            // Colour follows the same precedence as the label: planned first, then
                            // continuous, then neutral.
                            val rhythmColor = if (gift.planned) {
                                MaterialTheme.colorScheme.tertiary
                            } else if (gift.continuous) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            }
                            Text(
                                statusLabel,
                                color = rhythmColor,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                        Text(
                            formatMoney(gift.amountCents),
                            color = if (gift.planned) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        // Only planned gifts get the mark-as-given action. Gifts already given
                        // have nothing to confirm.
                        if (gift.planned) {
                            IconButton(onClick = { onMarkGiftGiven(gift) }) {
                                Icon(Icons.Filled.Check, contentDescription = "Mark ${gift.recipient} as given")
                            }
                        }
                        IconButton(onClick = { onDeleteGift(gift) }) {
                            Icon(Icons.Filled.Delete, contentDescription = "Delete ${gift.recipient}")
                        }
                    }
                }
            }

            Spacer(Modifier.height(8.dp))
            // Input is filtered as typed. Only digits, '.' and ',' are kept, and the result is
            // capped at 14 characters. The cap is applied after filtering, so "12a.50" becomes
            // "12.50" and removed letters do not count toward the limit. Separators are not
            // checked for count or position here.
            OutlinedTextField(
                value = amountText.value,
                onValueChange = { text ->
                    amountText.value = text
                        .filter { it.isDigit() || it == '.' || it == ',' }
                        .take(14)
                    formError.value = ""
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Amount") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next),
                singleLine = true,
            )
            Spacer(Modifier.height(8.dp))
            // Only the recipient field shows the error text, but every gift field clears formError
            // on change, so the message disappears as soon as the user edits anything.
            OutlinedTextField(
                value = recipient.value,
                onValueChange = {
                    recipient.value = it.take(80)
                    formError.value = ""
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Gave to") },
                supportingText = if (formError.value.isNotEmpty()) {
                    { Text(formError.value) }
                } else null,
                isError = formError.value.isNotEmpty(),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true,
            )
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = giftNote.value,
                onValueChange = {
                    giftNote.value = it.take(120)
                    formError.value = ""
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Purpose / intention (optional)") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { submitGift() }),
                singleLine = true,
            )
            FlowRow {
                RhythmTick("One off", rhythm == Rhythm.NONE) { rhythmStorage.value = "" }
                // Tapping the rhythm that is already selected clears the stored rhythm to the same
                // value "One off" writes. Weekly and Monthly therefore act as toggles rather than
                // plain radio choices.
                RhythmTick("Weekly", rhythm == Rhythm.WEEKLY) {
                    rhythmStorage.value = if (rhythm == Rhythm.WEEKLY) "" else Rhythm.WEEKLY.storage()
                }
                RhythmTick("Monthly", rhythm == Rhythm.MONTHLY) {
                    rhythmStorage.value = if (rhythm == Rhythm.MONTHLY) "" else Rhythm.MONTHLY.storage()
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both the checkbox and its label go through setPlanned rather than writing
                // planned directly, so any side effects of changing the plan flag apply to either
                // tap.
                Checkbox(checked = planned.value, onCheckedChange = { setPlanned(it) })
                Text(
                    "Plan to give (not counted yet)",
                    modifier = Modifier
                        .clickable { setPlanned(!planned.value) }
                        .padding(end = 8.dp),
                    color = if (planned.value) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.onSurface,
                )
            }
            if (planned.value) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Permissions are requested only when the reminder is switched on, never when
                    // it is switched off.
                    Checkbox(
                        checked = hasReminder.value,
                        onCheckedChange = {
                            hasReminder.value = it
                            if (it) askForReminderPermissions()
                        },
                    )
                    Text(
                        "Remind me",
                        modifier = Modifier
                            .clickable {
                                // The flag is flipped first and then read, so the request fires
                                // only when the new state is on, matching the checkbox.
                                hasReminder.value = !hasReminder.value
                                if (hasReminder.value) askForReminderPermissions()
                            }
                            .padding(end = 8.dp),
                    )
                    // The time can be changed before the reminder is enabled. The chosen minute is
                    // kept in reminderMinute either way.
                    TextButton(onClick = { showReminderTimePicker.value = true }) {
                        Text(reminderLabel(reminderMinute.value))
                    }
                }
                // The hint uses the sheet's date, not today's date, because the reminder belongs
                // to the day this sheet shows.
                if (hasReminder.value) {
                    Text(
                        "Remind at ${reminderLabel(reminderMinute.value)} on " +
                            "${date.format(shortDate.withLocale(Locale.getDefault()))}, then daily until marked given.",
                        modifier = Modifier.padding(start = 4.dp, bottom = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The warning sits inside the planned branch, so it only appears while a plan with
                // reminder options is on screen.
                if (notificationsDenied.value) {
                    Text(
                        "Notifications are off. Allow them in system settings to see reminders.",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // The name already typed, compared trimmed and case-insensitively, is dropped from the
            // chips, so choosing a chip hides it. When nothing is left, neither the spacer nor the
            // row is drawn.
            val suggestions = recipients.filter { !it.equals(recipient.value.trim(), ignoreCase = true) }
            if (suggestions.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    suggestions.forEach { name ->
                        SuggestionChip(onClick = { recipient.value = name }, label = { Text(name) })
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            // The button is disabled while busy so a second tap cannot submit the same form twice.
            Button(
                onClick = submitGift,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = !busy.value,
            ) {
                // A non-negative editingGiftId means an existing gift is loaded into the form, and
                // the button saves it. A negative value means the form adds a new entry, labelled
                // by the planned flag.
                val label = if (editingGiftId.value >= 0L) {
                    "Save"
                } else if (planned.value) {
                    "Add plan"
                } else {
                    "Add gift"
                }
                Text(label)
            }
            // Cancel appears only while editing. A new entry has nothing to revert to.
            if (editingGiftId.value >= 0L) {
                TextButton(onClick = resetGiftForm, modifier = Modifier.fillMaxWidth()) {
                    Text("Cancel")
                }
            }
        } else {
            if (receipts.isEmpty()) {
                Text("Nothing received this day.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                receipts.forEach { receipt ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clickable {
                                    // Loading a receipt touches only the receipt fields and
                                    // formError. The gift form keeps its own state across mode
                                    // switches.
                                    editingReceiptId.value = receipt.id
                                    receiptAmountText.value = Money.formatEditable(receipt.amountCents)
                                    receiptSource.value = receipt.source
                                    receiptNote.value = receipt.note
                                    formError.value = ""
                                }
                                .padding(vertical = 8.dp),
                        ) {
                            Text(receipt.source, style = MaterialTheme.typography.titleMedium)
                            if (receipt.note.isNotBlank()) {
                                Text(receipt.note, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                        Text(
                            formatMoney(receipt.amountCents),
                            color = MaterialTheme.colorScheme.secondary,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        IconButton(onClick = { onDeleteReceipt(receipt) }) {
                            Icon(Icons.Filled.Delete, contentDescription = "Delete ${receipt.source}")
                        }
                    }
                }
            }

            Spacer(Modifier.height(8.dp))
            // Same filtering and 14-character cap as the gift amount, so both forms accept the
            // same input.
            OutlinedTextField(
                value = receiptAmountText.value,
                onValueChange = { text ->
                    receiptAmountText.value = text
                        .filter { it.isDigit() || it == '.' || it == ',' }
                        .take(14)
                    formError.value = ""
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Amount received") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next),
                singleLine = true,
            )
            Spacer(Modifier.height(8.dp))
            // Source and note are capped at 80 and 120 characters, matching the recipient and gift
            // note fields.
            OutlinedTextField(
                value = receiptSource.value,
                onValueChange = { receiptSource.value = it.take(80); formError.value = "" },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Received from") },
                supportingText = if (formError.value.isNotEmpty()) {
                    {
                        Text(formError.value)
                    }
                } else null,
                isError = formError.value.isNotEmpty(),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true,
            )
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = receiptNote.value,
                onValueChange = { receiptNote.value = it.take(120); formError.value = "" },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Purpose / intention (optional)") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { submitReceipt() }),
                singleLine = true,
            )
            // The same filtering as the recipient chips applies to receipt sources.
            val visibleSourceSuggestions = sourceSuggestions.filter {
                !it.equals(receiptSource.value.trim(), ignoreCase = true)
            }
            if (visibleSourceSuggestions.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    visibleSourceSuggestions.forEach { source ->
                        SuggestionChip(onClick = { receiptSource.value = source }, label = { Text(source) })
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            Button(
                onClick = submitReceipt,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = !busy.value,
            ) {
                // As with gifts, a non-negative editingReceiptId means an existing receipt is
                // being saved.
                val label = if (editingReceiptId.value >= 0L) {
                    "Save"
                } else {
                    "Add received"
                }
                Text(label)
            }
            if (editingReceiptId.value >= 0L) {
                TextButton(onClick = resetReceiptForm, modifier = Modifier.fillMaxWidth()) {
                    Text("Cancel")
                }
            }
        }
    }
}
