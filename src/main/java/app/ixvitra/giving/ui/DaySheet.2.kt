package app.ixvitra.giving.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.ixvitra.giving.domain.Gift
import app.ixvitra.giving.domain.Receipt
import app.ixvitra.giving.domain.Rhythm
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay

/**
 * This chooses which entry form the sheet shows. The amount and note fields are shared by both.
 */
enum class EntryMode { Gift, Receipt }

/**
 * This is the bottom sheet for one date. It adds and edits that day's gifts and receipts, and
 * every change is handed to the callbacks. The lists passed in are shown as given.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DaySheet(
    date: LocalDate,
    gifts: List<Gift>,
    receipts: List<Receipt>,
    recent: List<String>,
    recentSources: List<String>,
    defaultReminderMinute: Int,
    initialMode: EntryMode,
    money: (Long) -> String,
    onDismiss: () -> Unit,
    onAddGift: (amountMinor: Long, note: String, rhythm: Rhythm, day: String, notify: Boolean, reminderMinute: Int) -> Unit,
    onUpdateGift: (Gift) -> Unit,
    onDeleteGift: (Gift) -> Unit,
    onMarkGiven: (Gift) -> Unit,
    onAddReceipt: (amountMinor: Long, source: String, kind: String) -> Unit,
    onUpdateReceipt: (Receipt) -> Unit,
    onDeleteReceipt: (Receipt) -> Unit,
    onReminderMinutePicked: (Int) -> Unit,
) {
    // The sheet opens fully expanded, with no half-height stop, so the form fields are visible at
    // once.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val context = LocalContext.current
    val colors = SegmentedButtonDefaults.colors(
        activeContainerColor = MaterialTheme.colorScheme.primaryContainer,
        activeContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
        activeBorderColor = MaterialTheme.colorScheme.primary,
    )

    @Suppress("AssignedValueIsNeverRead")
    var entryMode by rememberSaveable(date) { mutableStateOf(initialMode) }
    var amountText by rememberSaveable(date) { mutableStateOf("") }
    var noteText by rememberSaveable(date) { mutableStateOf("") }
    var rhythmText by rememberSaveable(date) { mutableStateOf("") }
    var sourceText by rememberSaveable(date) { mutableStateOf("") }
    var remind by rememberSaveable(date) { mutableStateOf(false) }
    var triedSave by rememberSaveable(date) { mutableStateOf(false) }
    var reminderMinute by rememberSaveable(date) { mutableStateOf(defaultReminderMinute) }
    // -1L means no gift is being edited. A single id allows only one gift editor open at a time.
    var editingGiftId by rememberSaveable(date) { mutableStateOf(-1L) }
    var editAmountText by rememberSaveable(date) { mutableStateOf("") }
    var editNote by rememberSaveable(date) { mutableStateOf("") }
    var editSource by rememberSaveable(date) { mutableStateOf("") }
    var editingReceiptId by rememberSaveable(date) { mutableStateOf(-1L) }
    // An empty value stands for Receipt.KIND_TEXT wherever the kind is read.
    var receiptKind by rememberSaveable(date) { mutableStateOf("") }
    // This is a short lock against double taps on either save button. It is saved state, so a
    // rotation during the 400 ms keeps the buttons disabled until the effect below clears it.
    var submitting by rememberSaveable(date) { mutableStateOf(false) }
    var showTimePicker by rememberSaveable(date) { mutableStateOf(false) }
    var showNotifDialog by rememberSaveable(date) { mutableStateOf(false) }
    var notificationsDenied by rememberSaveable(date) { mutableStateOf(false) }
    // The rhythm is saved as its enum name text, because that survives saved state, and is turned
    // back into a Rhythm on every recomposition. It starts as an empty string, so the first
    // selection depends on what Rhythm.fromStorage returns for that.
    val rhythm = Rhythm.fromStorage(rhythmText)

    // The launcher's callback sets notificationsDenied from the grant result, including clearing
    // it after a later grant.
    val notifyPermission = ActivityResultContracts.RequestPermission()
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        notifyPermission,
    ) { granted ->
        // Remembers a denial so the sheet can point at the system setting.
        notificationsDenied = !granted
    }

    // Releases the submit lock 400 ms after it was taken.
    LaunchedEffect(submitting) {
        // The effect restarts whenever submitting flips. The run started by the flip back to false
        // does nothing, and only a true value schedules the release.
        if (submitting) {
            delay(400)
            submitting = false
        }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
    ) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp)) {
            Text(date.format(LongDateFormatter), style = MaterialTheme.typography.titleMedium)
            Text(
                "Ixvitra for this day",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Amount and note are shared by both entry modes.
            val amountError = when {
                // A blank field shows no error, so an untouched form is not red. Saving still
                // refuses it, because toLongOrNull gives null.
                amountText.isBlank() -> null
                // "1.50", "1,50" and digit strings past the Long range all parse to null and land
                // here. Whole cents are expected, so 150 means $1.50.
                amountText.toLongOrNull() == null -> "Enter whole cents (150 for $1.50)"
                // toLong cannot throw here, because the branch above already proved the text
                // parses. This catches 0 and negatives such as "-5".
                amountText.toLong() <= 0L -> "Enter an amount above zero"
                else -> null
            }
            OutlinedTextField(
                value = amountText,
                onValueChange = { amountText = it },
                label = { Text("Amount (whole cents, e.g. 150)") },
                isError = amountError != null,
                supportingText = if (amountError != null) { { Text(amountError) } } else null,
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            )
            OutlinedTextField(
                value = noteText,
                onValueChange = { noteText = it },
                label = { Text("Note (optional)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            )
            // itemShape(index, count) rounds only the outer corners, and the index and count must
            // match the button positions.
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                SegmentedButton(
                    selected = entryMode == EntryMode.Gift,
                    onClick = { entryMode = EntryMode.Gift },
                    shape = SegmentedButtonDefaults.itemShape(0, 2),
                    colors = colors,
                ) { Text("First Fruit") }
                SegmentedButton(
                    selected = entryMode == EntryMode.Receipt,
                    onClick = { entryMode = EntryMode.Receipt },
                    shape = SegmentedButtonDefaults.itemShape(1, 2),
                    colors = colors,
                ) { Text("Receipt") }
            }

            // The amount and note above stay filled when the mode changes, so a value typed for
            // one mode carries over to the other.
            if (entryMode == EntryMode.Gift) {
                Text(
                    "A pledge is a reminder, not a promise you've kept. " +
                        "Nothing here verifies where the money actually goes.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                    // There is one segment per Rhythm entry, in declaration order. itemShape needs
                    // the full count so only the outer ends are rounded.
                    Rhythm.entries.forEachIndexed { index, r ->
                        SegmentedButton(
                            selected = r == rhythm,
                            onClick = { rhythmText = r.name },
                            shape = SegmentedButtonDefaults.itemShape(index, Rhythm.entries.size),
                            colors = colors,
                        ) { Text(r.label) }
                    }
                }

                // A previously used note is one tap to repeat.
                if (recent.isNotEmpty()) {
                    Text("Before", style = MaterialTheme.typography.labelLarge)
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    ) {
                        // Tapping a chip replaces the whole note rather than appending to it.
                        items(recent) { before ->
                            SuggestionChip(
                                onClick = { noteText = before },
                                label = { Text(before) },
                            )
                        }
                    }
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                ) {
                    Text("Remind me", Modifier.weight(1f))
                    Switch(
                        checked = remind,
                        onCheckedChange = { on ->
                            remind = on
                            // From Android 13 on, notifications need a runtime grant.
                            if (on &&
                                VERSION.SDK_INT >= VERSION_CODES.TIRAMISU &&
                                context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                                PackageManager.PERMISSION_GRANTED
                            ) {
                                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        },
                    )
                }
                if (remind) {
                    // reminderMinute counts minutes since midnight, so 570 becomes 9:30.
                    // LocalTime.of throws unless the hour is 0..23, so the value must stay within
                    // 0..1439. That holds for defaultReminderMinute too, not only for picked
                    // values.
                    val time = java.time.LocalTime.of(reminderMinute / 60, reminderMinute % 60)
                    OutlinedButton(
                        onClick = { showTimePicker = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // The label is 12-hour, so 570 shows as "9:30 AM", with the marker
                        // depending on the locale.
                        Text(
                            "Remind me a day or two before · " +
                                time.format(DateTimeFormatter.ofPattern("h:mm a")),
                        )
                    }
                    // This hint appears only after a refusal seen by this sheet for this date. A
                    // denial made elsewhere does not show it.
                    if (notificationsDenied) {
                        TextButton(onClick = { showNotifDialog = true }) {
                            Text("Notifications are off")
                        }
                    }
                }
                Button(
                    onClick = {
                        val cents = amountText.toLongOrNull()
                        if (!submitting && cents != null && cents > 0L) {
                            submitting = true
                            // The date goes out in ISO form from LocalDate.toString. The note is
                            // trimmed and is an empty string when none was typed.
                            onAddGift(cents, noteText.trim(), rhythm, date.toString(), remind, reminderMinute)
                            // Only amount and note are cleared. Rhythm, the reminder switch and
                            // the reminder time stay, so several pledges in a row reuse them.
                            amountText = ""
                            noteText = ""
                        }
                    },
                    enabled = !submitting,
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                ) { Text("Save pledge") }
            } else {
                Text(
                    "A receipt records money already moved. It does not count " +
                        "toward your giving — only a gift does. Nothing here verifies " +
                        "the destination: you report it, you don't prove it.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                    // The pairs are kind value and label. Order fixes the segment position, and
                    // the text kind is first.
                    listOf(Receipt.KIND_TEXT to "Reported by text", Receipt.KIND_PHOTO to "Photo")
                        .forEachIndexed { index, (k, label) ->
                            SegmentedButton(
                                selected = k == receiptKind.ifEmpty { Receipt.KIND_TEXT },
                                onClick = { receiptKind = k },
                                shape = SegmentedButtonDefaults.itemShape(index, 2),
                                colors = colors,
                            ) { Text(label) }
                        }
                }

                if (recentSources.isNotEmpty()) {
                    Text("Recently given to", style = MaterialTheme.typography.labelLarge)
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    ) {
                        items(recentSources) { label ->
                            SuggestionChip(onClick = { sourceText = label }, label = { Text(label) })
                        }
                    }
                }
                // The error stays hidden until a save has been tried, so a fresh form is not red.
                val sourceError = if (triedSave && sourceText.isBlank()) "Who you gave this to" else null
                OutlinedTextField(
                    value = sourceText,
                    onValueChange = { sourceText = it },
                    label = { Text("Who you gave this to") },
                    isError = sourceError != null,
                    supportingText = if (sourceError != null) { { Text(sourceError) } } else null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                )

                Row(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                    Button(
                        onClick = {
                            triedSave = true
                            val cents = amountText.toLongOrNull()
                            if (!submitting && cents != null && cents > 0L && sourceText.isNotBlank()) {
                                submitting = true
                                onAddReceipt(
                                    cents,
                                    sourceText.trim(),
                                    receiptKind.ifEmpty { Receipt.KIND_TEXT },
                                )
                                amountText = ""
                                sourceText = ""
                                noteText = ""
                                // This resets so the field emptied just above does not show its
                                // error right away.
                                triedSave = false
                            }
                        },
                        enabled = !submitting,
                        modifier = Modifier.weight(1f),
                    ) { Text("Save receipt") }
                    // Clear leaves the receipt kind and the submit lock as they are.
                    TextButton(
                        onClick = {
                            amountText = ""
                            sourceText = ""
                            noteText = ""
                            triedSave = false
                        },
                        modifier = Modifier.weight(1f),
                    ) { Text("Clear") }
                }
            }

            if (gifts.isNotEmpty()) {
                Text("Already, this day", style = MaterialTheme.typography.labelLarge)
                gifts.forEach { g ->
                    Card(
                        Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.secondaryContainer,
                        ),
                    ) {
                        // The mark button text follows the gift's current state, and the same
                        // label feeds its accessibility description.
                        val markLabel = app.ixvitra.giving.domain.pledgeMarkLabel(g.state)
                        // Only the gift whose id matches editingGiftId swaps its row for the
                        // editor. Every other card keeps its normal row.
                        if (editingGiftId == g.id) {
                            Column(Modifier.padding(12.dp)) {
                                OutlinedTextField(
                                    value = editAmountText,
                                    onValueChange = { editAmountText = it },
                                    label = { Text("Amount") },
                                    singleLine = true,
                                    modifier = Modifier.fillMaxWidth(),
                                )
                                OutlinedTextField(
                                    value = editNote,
                                    onValueChange = { editNote = it },
                                    label = { Text("Note") },
                                    singleLine = true,
                                    modifier = Modifier.fillMaxWidth(),
                                )
                                Row(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                                    Button(
                                        onClick = {
                                            app.ixvitra.giving.domain.amountCentsFromInput(
                                                editAmountText,
                                            )?.let { cents ->
                                                onUpdateGift(
                                                    g.copy(
                                                        amountCents = cents,
                                                        note = editNote.trim().ifEmpty { null },
                                                    ),
                                                )
                                            }
                                            editingGiftId = -1L
                                        },
                                        modifier = Modifier.weight(1f),
                                    ) { Text("Save") }
                                    TextButton(
                                        onClick = { editingGiftId = -1L },
                                        modifier = Modifier.weight(1f),
                                    ) { Text("Cancel") }
                                }
                            }
                        } else {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.padding(start = 12.dp, end = 4.dp),
                            ) {
                                Text(
                                    buildString {
                                        append(money(g.amountCents))
                                        append(" — ")
                                        // A gift with no note shows a title derived from its state
                                        // instead.
                                        append(g.note ?: app.ixvitra.giving.domain.gentleTitle(g.state))
                                    },
                                    Modifier.padding(vertical = 12.dp).weight(1f),
                                )
                                TextButton(
                                    onClick = {
                                        editingGiftId = g.id
                                        editAmountText =
                                            app.ixvitra.giving.domain
                                                .amountInputFromCents(g.amountCents)
                                        editNote = g.note ?: ""
                                    },
                                    modifier = Modifier.semantics { contentDescription = "Edit pledge" },
                                ) { Text("Edit") }
                                TextButton(
                                    onClick = { onMarkGiven(g) },
                                    modifier = Modifier.semantics {
                                        // The label is included so a screen reader announces which
                                        // mark action the button performs.
                                        contentDescription = "Mark this pledge: $markLabel"
                                    },
                                ) { Text(markLabel) }
                                TextButton(
                                    onClick = { onDeleteGift(g) },
                                    modifier = Modifier.semantics { contentDescription = "Delete pledge" },
                                ) { Text("Delete") }
                            }
                        }
                    }
                }
            }

            if (receipts.isNotEmpty()) {
                Text("Receipts, this day", style = MaterialTheme.typography.labelLarge)
                receipts.forEach { r ->
                    Card(
                        Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.secondaryContainer,
                        ),
                    ) {
                        if (editingReceiptId == r.id) {
                            Column(Modifier.padding(12.dp)) {
                                OutlinedTextField(
                                    value = editAmountText,
                                    onValueChange = { editAmountText = it },
                                    label = { Text("Amount") },
                                    singleLine = true,
                                    modifier = Modifier.fillMaxWidth(),
                                )
                                OutlinedTextField(
                                    value = editSource,
                                    onValueChange = { editSource = it },
                                    label = { Text("Given to") },
                                    singleLine = true,
                                    modifier = Modifier.fillMaxWidth(),
                                )
                                Row(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                                    Button(
                                        onClick = {
                                            app.ixvitra.giving.domain.amountCentsFromInput(
                                                editAmountText,
                                            )?.let { cents ->
                                                onUpdateReceipt(
                                                    r.copy(
                                                        amountCents = cents,
                                                        sourceLabel = editSource.trim()
                                                            .ifEmpty { r.sourceLabel },
                                                    ),
                                                )
                                            }
                                            editingReceiptId = -1L
                                        },
                                        modifier = Modifier.weight(1f),
                                    ) { Text("Save") }
                                    TextButton(
                                        onClick = { editingReceiptId = -1L },
                                        modifier = Modifier.weight(1f),
                                    ) { Text("Cancel") }
                                }
                            }
                        } else {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.padding(start = 12.dp, end = 4.dp),
                            ) {
                                // The row shows the kind, not the source. The source appears only
                                // in the editor.
                                Text(
                                    "${money(r.amountCents)} — ${Receipt.kindLabelFor(r.kind)}",
                                    Modifier.padding(vertical = 12.dp).weight(1f),
                                )
                                TextButton(
                                    onClick = {
                                        editingReceiptId = r.id
                                        editAmountText =
                                            app.ixvitra.giving.domain
                                                .amountInputFromCents(r.amountCents)
                                        editSource = r.sourceLabel
                                    },
                                    modifier = Modifier.semantics { contentDescription = "Edit receipt" },
                                ) { Text("Edit") }
                                TextButton(
                                    onClick = { onDeleteReceipt(r) },
                                    modifier = Modifier.semantics {
                                        contentDescription = "Delete receipt"
                                    },
                                ) { Text("Delete") }
                            }
                        }
                    }
                }
            }

            // Day total at the foot of the sheet.
            receiptsDaySummaryLine(gifts, receipts, money)?.let { summary ->
                Text(
                    summary,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            Spacer(Modifier.height(24.dp))
        }
    }

    if (showTimePicker) {
        // The picker opens on the current reminder time, split back into hour and minute.
        val pickerState = rememberTimePickerState(
            initialHour = reminderMinute / 60,
            initialMinute = reminderMinute % 60,
            is24Hour = true,
        )
        AlertDialog(
            onDismissRequest = { showTimePicker = false },
            title = { Text("Remind me at") },
            text = { TimePicker(state = pickerState) },
            confirmButton = {
                TextButton(
                    onClick = {
                        val minute = pickerState.hour * 60 + pickerState.minute
                        reminderMinute = minute
                        onReminderMinutePicked(minute)
                        showTimePicker = false
                    },
                ) { Text("Pick") }
            },
            dismissButton = {
                TextButton(onClick = { showTimePicker = false }) { Text("Cancel") }
            },
        )
    }

    if (showNotifDialog) {
        AlertDialog(
            onDismissRequest = { showNotifDialog = false },
            title = { Text("Notifications are off") },
            text = {
                Text(
                    "Reminders can't appear until notifications are allowed " +
                        "for this app in system settings.",
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    showNotifDialog = false
                    context.startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName),
                    )
                }) { Text("Open settings") }
            },
            dismissButton = {
                TextButton(onClick = { showNotifDialog = false }) { Text("Not now") }
            },
        )
    }
}
