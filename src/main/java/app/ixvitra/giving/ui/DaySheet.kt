/*
 * Shows a modal bottom sheet for one date, where gifts given and money received that day are
 * listed, added, corrected and deleted, and planned gifts can be marked given. DaySheet keeps
 * every form field as saved state keyed on the date and passes those holders to daySheetContent,
 * which draws them and writes back into them. Its buttons call submitGift, submitReceipt,
 * setPlanned and the reset helpers; these check the typed text, call the caller's callbacks and
 * then clear the form. After each successful submit, a shared busy flag blocks another one until a
 * LaunchedEffect releases it 400 ms later. Planning a gift turns its reminder on and asks for
 * notification and exact-alarm access, and the reminder time chosen in a time-picker dialog is
 * reported back as the new default.
 */
package app.ixvitra.giving.ui

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonColors
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.ixvitra.giving.domain.Gift
import app.ixvitra.giving.domain.Money
import app.ixvitra.giving.domain.Receipt
import app.ixvitra.giving.domain.Rhythm
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay

// ---------------------------------------------------------------------------
// Day sheet — log or amend a single date.
// ---------------------------------------------------------------------------

private val sheetDate = DateTimeFormatter.ofPattern("EEEE, MMMM d")
/**
 * Formats a date as the short month name and day number. It is used in the reminder hint under a
 * planned gift, with the default locale applied where it is used.
 */
private val shortDate = DateTimeFormatter.ofPattern("MMM d")

// Checkbox with a label; tapping either the box or the label fires onClick.
@Composable
private fun RhythmTick(label: String, checked: Boolean, onClick: () -> Unit) {
    // The row packs the box and its label at the start, so several ticks can sit next to each
    // other in a FlowRow.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // The new checked value is ignored and onClick decides the next state. This lets the
        // caller toggle, as the Weekly tick does, or always set, as One off does.
        Checkbox(checked = checked, onCheckedChange = { onClick() })
        Text(label, modifier = Modifier.clickable(onClick = onClick).padding(end = 8.dp))
    }
}

/** A reminder minute as the time of day it stands for, e.g. 545 -> "09:05". */
internal fun reminderLabel(minute: Int): String = LocalTime.of(minute / 60, minute % 60).toString()

/**
 * Hosts the sheet for one date. It creates the form state and the permission launcher here, so
 * they outlive recompositions and restore after process death, and draws the time picker as a
 * separate dialog on top of the sheet. The caller supplies the day's lists and callbacks. The
 * sheet never changes the lists itself and only reports adds, updates, deletes and reminder-minute
 * changes back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DaySheet(
    date: LocalDate,
    gifts: List<Gift>,
    receipts: List<Receipt>,
    recentRecipients: List<String>,
    recentSources: List<String>,
    defaultReminderMinute: Int,
    initialMode: EntryMode,
    money: (Long) -> String,
    onDismiss: () -> Unit,
    onAddGift: (amountCents: Long, recipient: String, rhythm: Rhythm, note: String, planned: Boolean, reminderMinute: Int) -> Unit,
    onUpdateGift: (Gift) -> Unit,
    onDeleteGift: (Gift) -> Unit,
    onMarkGiven: (Gift) -> Unit,
    onAddReceipt: (amountCents: Long, source: String, note: String) -> Unit,
    onUpdateReceipt: (Receipt) -> Unit,
    onDeleteReceipt: (Receipt) -> Unit,
    onDefaultReminderMinuteChanged: (Int) -> Unit,
) {
    // Skipping the partial state opens the sheet at full height, so the form fields are not hidden
    // below a half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val context = LocalContext.current
    // Both segments share these colours. The selected segment takes the primary container colour
    // and a primary border.
    val colors = SegmentedButtonDefaults.colors(
        activeContainerColor = MaterialTheme.colorScheme.primaryContainer,
        activeContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
        activeBorderColor = MaterialTheme.colorScheme.primary,
    )

    // Every saved value below uses the date as its key, so opening the sheet for another date
    // starts with a fresh form. The initial mode is read only when the value is first created for
    // a date, so a later change to initialMode does not switch the segments.
    val entryMode = rememberSaveable(date) { mutableStateOf(initialMode) }
    val amountText = rememberSaveable(date) { mutableStateOf("") }
    val recipient = rememberSaveable(date) { mutableStateOf("") }
    val giftNote = rememberSaveable(date) { mutableStateOf("") }
    // Holds the storage text of a Rhythm, not the Rhythm itself. The rhythm ticks and the edit
    // loader write it, and reset sets it back to empty.
    val rhythmStorage = rememberSaveable(date) { mutableStateOf("") }
    val planned = rememberSaveable(date) { mutableStateOf(false) }
    val hasReminder = rememberSaveable(date) { mutableStateOf(false) }
    // Starts from the caller's default reminder minute, counted from midnight. It is not cleared
    // on reset, and loading a gift without a reminder sets it back to the default.
    val reminderMinute = rememberSaveable(date) { mutableStateOf(defaultReminderMinute) }
    // -1 means the form is adding a new entry. Any value of 0 or more switches the button to Save
    // and shows Cancel.
    val editingGiftId = rememberSaveable(date) { mutableStateOf(-1L) }
    val receiptAmountText = rememberSaveable(date) { mutableStateOf("") }
    val receiptSource = rememberSaveable(date) { mutableStateOf("") }
    val receiptNote = rememberSaveable(date) { mutableStateOf("") }
    val editingReceiptId = rememberSaveable(date) { mutableStateOf(-1L) }
    // One error text is shared by both forms. Switching segments, typing in any field and either
    // reset clear it.
    val formError = rememberSaveable(date) { mutableStateOf("") }
    // Set to true only by a submit that passed validation. A submit that fails validation leaves
    // the button enabled.
    val busy = rememberSaveable(date) { mutableStateOf(false) }
    val showTimePicker = rememberSaveable(date) { mutableStateOf(false) }
    val notificationsDenied = rememberSaveable(date) { mutableStateOf(false) }
    val needsExactAlarm = rememberSaveable(date) { mutableStateOf(false) }
    // The rhythm is saved as its storage text, because that survives saved state, and is turned
    // back into a Rhythm on every recomposition.
    val rhythm = Rhythm.fromStorage(rhythmStorage.value)

    // The launcher is registered once per composition of this sheet and is passed down to
    // setPlanned and askForReminderPermissions, which launch it only when notification permission
    // is missing.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        // Remembers a denial so the sheet can point at the system setting.
        notificationsDenied.value = !granted
    }

    // Releases the submit lock 400 ms after it was taken.
    LaunchedEffect(busy.value) {
        // The effect restarts whenever busy flips. The run started by the flip back to false
        // does nothing, and only a true value schedules the release.
        if (busy.value) {
            // Example: a submit at time t disables both buttons, and they come back at about t +
            // 400 ms. If the sheet leaves composition first, the effect is cancelled.
            delay(400)
            // Writing false restarts the effect, which then finds false and ends.
            busy.value = false
        }
    }

    // A swipe down or a tap outside hands the dismiss to the caller, which decides whether the
    // sheet goes away.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
    ) {
        // The state holders are passed as they are, not their values, so edits in the content
        // write straight into DaySheet's saved state. The lambdas below bind the same holders to
        // the private helpers, so the content only has to call them without arguments.
        daySheetContent(
            date, gifts, amountText, formError, recipient, busy, planned, hasReminder, reminderMinute,
            editingGiftId, rhythm, giftNote, rhythmStorage, recentRecipients, receipts, receiptAmountText,
            receiptSource, editingReceiptId, receiptNote, recentSources, entryMode, colors,
            defaultReminderMinute, money, onMarkGiven, onDeleteGift, onDeleteReceipt, showTimePicker,
            notificationsDenied,
            // The view model schedules a planned gift's alarm; the reminder minute it was filed
            // with becomes the default for the next plan.
            submitGift = {
                submitGift(
                    gifts, onAddGift, rhythm, onUpdateGift, onDefaultReminderMinuteChanged, busy, amountText,
                    recipient, formError, planned, hasReminder, reminderMinute, editingGiftId, giftNote, rhythmStorage,
                )
            },
            submitReceipt = {
                submitReceipt(
                    receipts, onAddReceipt, onUpdateReceipt, busy, receiptAmountText, receiptSource, formError,
                    editingReceiptId, receiptNote,
                )
            },
            setPlanned = {
                setPlanned(planned, hasReminder, context, notificationPermissionLauncher, needsExactAlarm, it)
            },
            askForReminderPermissions = {
                askForReminderPermissions(context, notificationPermissionLauncher, needsExactAlarm)
            },
            resetGiftForm = {
                resetGiftForm(editingGiftId, amountText, recipient, rhythmStorage, giftNote, planned, hasReminder, formError)
            },
            resetReceiptForm = {
                resetReceiptForm(editingReceiptId, receiptAmountText, receiptSource, receiptNote, formError)
            },
        )
    }

    // The dialog is drawn outside the sheet's content lambda and shown whenever the reminder time
    // button sets the flag.
    if (showTimePicker.value) {
        // The picker state is remembered inside this if block, so it is dropped when the dialog
        // closes. Each opening therefore starts from the current reminder minute. Example: 545
        // opens at hour 9, minute 5.
        val pickerState = rememberTimePickerState(
            initialHour = reminderMinute.value / 60,
            initialMinute = reminderMinute.value % 60,
            is24Hour = true,
        )
        // Pick turns the picker back into minutes since midnight, stores them in the form and
        // reports them as the new default at once, even before the gift is submitted. Example:
        // 18:30 gives 18 * 60 + 30 = 1110. Cancel and dismiss only close the dialog.
        AlertDialog(
            onDismissRequest = { showTimePicker.value = false },
            title = { Text("Remind me at") },
            text = { TimePicker(state = pickerState) },
            confirmButton = {
                TextButton(
                    onClick = {
                        val minute = pickerState.hour * 60 + pickerState.minute
                        reminderMinute.value = minute
                        onDefaultReminderMinuteChanged(minute)
                        showTimePicker.value = false
                    },
                ) { Text("Pick") }
            },
            dismissButton = {
                TextButton(onClick = { showTimePicker.value = false }) { Text("Cancel") }
            },
        )
    }
}

/**
 * Each accessor below only reads or writes the value of the holder passed in and keeps no state of
 * its own. Submit and reset go through them instead of touching .value directly.
 */
private fun readEntryMode(state: MutableState<EntryMode>): EntryMode = state.value

private fun readGiftAmount(state: MutableState<String>): String = state.value

private fun setGiftAmount(state: MutableState<String>, value: String) { state.value = value }

private fun readGiftRecipient(state: MutableState<String>): String = state.value

private fun setGiftRecipient(state: MutableState<String>, value: String) { state.value = value }

private fun readGiftRhythm(state: MutableState<String>): String = state.value

private fun setGiftRhythm(state: MutableState<String>, value: String) { state.value = value }

private fun readGiftNotes(state: MutableState<String>): String = state.value

private fun setGiftNotes(state: MutableState<String>, value: String) { state.value = value }

private fun readGiftPlanned(state: MutableState<Boolean>): Boolean = state.value

private fun setGiftPlanned(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readReminderEnabled(state: MutableState<Boolean>): Boolean = state.value

private fun setReminderEnabled(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readReminderMinute(state: MutableState<Int>): Int = state.value

private fun setReminderMinute(state: MutableState<Int>, value: Int) { state.value = value }

private fun readGiftId(state: MutableState<Long>): Long = state.value

private fun setGiftId(state: MutableState<Long>, value: Long) { state.value = value }

private fun readReceiptAmount(state: MutableState<String>): String = state.value

private fun setReceiptAmount(state: MutableState<String>, value: String) { state.value = value }

private fun readReceiptFrom(state: MutableState<String>): String = state.value

private fun setReceiptFrom(state: MutableState<String>, value: String) { state.value = value }

private fun readReceiptNote(state: MutableState<String>): String = state.value

private fun setReceiptNote(state: MutableState<String>, value: String) { state.value = value }

private fun readReceiptId(state: MutableState<Long>): Long = state.value

private fun setReceiptId(state: MutableState<Long>, value: Long) { state.value = value }

private fun readError(state: MutableState<String>): String = state.value

private fun setError(state: MutableState<String>, value: String) { state.value = value }

private fun readSubmitted(state: MutableState<Boolean>): Boolean = state.value

private fun setSubmitted(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readBannerVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setBannerVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readExactAlarmNeeded(state: MutableState<Boolean>): Boolean = state.value

private fun setExactAlarmNeeded(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readSheetVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setSheetVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/** The one question a "planned gift" pauses for: notifications, and on Android 12+ whether exact alarms may ring at that hour. */
private fun askForReminderPermissions(
  context: Context,
  permLauncher: ManagedActivityResultLauncher<String, Boolean>,
  needsExactAlarm: MutableState<Boolean>,
) {
  // POST_NOTIFICATIONS is a runtime permission from API 33 (TIRAMISU) onwards, so older versions
  // skip the request. The request also runs only while the permission is not granted, so
  // re-ticking does not prompt again once access is allowed.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
    context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
  ) {
    // The result comes back later through the launcher callback in DaySheet, which sets or clears
    // the denied flag.
    permLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
  }
  // canScheduleExactAlarms exists from API 31 (S) onwards, so older versions never set the flag.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
    val mgr = context.getSystemService(AlarmManager::class.java)
    // If the service comes back null, null == false is false and the flag stays unchanged. Only a
    // definite false sets it.
    if (mgr?.canScheduleExactAlarms() == false) setExactAlarmNeeded(needsExactAlarm, true)
  }
}

/** Mark the gift as planned, turning its reminder on and asking for permissions, or turn both off again. */
private fun setPlanned(
  gPlanned: MutableState<Boolean>,
  gReminderOn: MutableState<Boolean>,
  context: Context,
  permLauncher: ManagedActivityResultLauncher<String, Boolean>,
  needsExactAlarm: MutableState<Boolean>,
  planned: Boolean,
) {
  // The planned flag is written first, so the content shows the reminder row in the same frame
  // that the reminder turns on.
  setGiftPlanned(gPlanned, planned)
  if (planned) {
    // Planning always turns the reminder on, even when it was switched off before. The user can
    // untick it afterwards.
    setReminderEnabled(gReminderOn, true)
    // The permissions are asked for each time planning is switched on, but the notification prompt
    // only appears while that permission is missing.
    askForReminderPermissions(context, permLauncher, needsExactAlarm)
  } else {
    // Turning planning off also turns the reminder off, so submit will not schedule one for a gift
    // that is not planned.
    setReminderEnabled(gReminderOn, false)
  }
}

/** Clear the gift form so the next one is quick. */
private fun resetGiftForm(
  gId: MutableState<Long>,
  gAmountText: MutableState<String>,
  gRecipient: MutableState<String>,
  gRhythmStorage: MutableState<String>,
  gNotes: MutableState<String>,
  gPlanned: MutableState<Boolean>,
  gReminderOn: MutableState<Boolean>,
  err: MutableState<String>,
) {
  // The reminder minute is not cleared, so the next planned gift starts with the last choice.
  setGiftId(gId, -1L)
  // Each text field goes back to empty. The rhythm storage becomes the same empty text that the
  // One off tick writes.
  setGiftAmount(gAmountText, "")
  setGiftRecipient(gRecipient, "")
  setGiftRhythm(gRhythmStorage, "")
  setGiftNotes(gNotes, "")
  // Planned and reminder both go back to false, so the reminder row disappears until the next gift
  // is planned.
  setGiftPlanned(gPlanned, false)
  setReminderEnabled(gReminderOn, false)
  // Clearing the shared error here also clears a message that the other form may have shown.
  setError(err, "")
}

/** Clear the receipt form for the next one. */
private fun resetReceiptForm(
  rId: MutableState<Long>,
  rAmountText: MutableState<String>,
  rFrom: MutableState<String>,
  rNote: MutableState<String>,
  err: MutableState<String>,
) {
  // -1 puts the receipt form back into add mode, so the button reads Add received again and Cancel
  // disappears.
  setReceiptId(rId, -1L)
  setReceiptAmount(rAmountText, "")
  setReceiptFrom(rFrom, "")
  setReceiptNote(rNote, "")
  // The error text is shared with the gift form, so resetting either form clears it for both.
  setError(err, "")
}

/**
 * File the gift — add it fresh, or, when one was tapped to be corrected, update that one in place — then schedule the
 * planned reminder, clear the form, and mark it submitted.
 */
private fun submitGift(
  gifts: List<Gift>,
  onAddGift: (Long, String, Rhythm, String, Boolean, Int) -> Unit,
  gRhythm: Rhythm,
  onUpdateGift: (Gift) -> Unit,
  onDefaultReminderMinuteChanged: (Int) -> Unit,
  submitted: MutableState<Boolean>,
  gAmountText: MutableState<String>,
  gRecipient: MutableState<String>,
  err: MutableState<String>,
  gPlanned: MutableState<Boolean>,
  gReminderOn: MutableState<Boolean>,
  gReminderMinute: MutableState<Int>,
  gId: MutableState<Long>,
  gNotes: MutableState<String>,
  gRhythmStorage: MutableState<String>,
) {
  // While the 400 ms lock is held, a second submit from the button or the keyboard Done action
  // returns before any validation, so one tap cannot file the gift twice.
  if (readSubmitted(submitted)) return
  // parseToCents can return null for text it cannot read. That case falls into the same error as a
  // zero amount.
  val cents = Money.parseToCents(readGiftAmount(gAmountText))
  val recipientName = readGiftRecipient(gRecipient).trim()
  // Returning the setError call both shows the message and stops the submit. Busy is not taken,
  // and the form keeps its text for correction.
  if (cents == null || cents <= 0L) return setError(err, "Enter an amount")
  // The recipient is trimmed first, so a name of only spaces counts as empty and shows this error.
  if (recipientName.isEmpty()) return setError(err, "Say who received it")
  // -1 when no reminder is set
  val minute = if (readGiftPlanned(gPlanned) && readReminderEnabled(gReminderOn)) readReminderMinute(gReminderMinute) else -1
  // When no gift in the current list has the stored id, for example because it was deleted while
  // it was loaded, the form is filed as a new gift.
  val editing = gifts.firstOrNull { gift -> gift.id == readGiftId(gId) }
  if (editing != null) {
    // copy keeps every other field of the loaded gift and replaces only the ones edited in the
    // form. The note is trimmed in the same way as for a new gift.
    onUpdateGift(
      editing.copy(
        amountCents = cents,
        recipient = recipientName,
        rhythm = gRhythm,
        note = readGiftNotes(gNotes).trim(),
        planned = readGiftPlanned(gPlanned),
        reminderMinute = minute,
      ),
    )
  } else {
    // The arguments follow onAddGift's order: amount in cents, trimmed recipient, rhythm, trimmed
    // note, planned flag and reminder minute, with -1 for no reminder.
    onAddGift(cents, recipientName, gRhythm, readGiftNotes(gNotes).trim(), readGiftPlanned(gPlanned), minute)
  }
  // Storing the default has to come before the reset, because the reset clears the planned and
  // reminder flags this reads. This uses the same condition that set minute, so a stored -1 never
  // becomes the default.
  if (readGiftPlanned(gPlanned) && readReminderEnabled(gReminderOn)) onDefaultReminderMinuteChanged(readReminderMinute(gReminderMinute))
  // The reset also sets the editing id back to -1, so after a Save the form returns to add mode.
  resetGiftForm(gId, gAmountText, gRecipient, gRhythmStorage, gNotes, gPlanned, gReminderOn, err)
  // Setting the lock last means a failed validation never disables the button. The LaunchedEffect
  // in DaySheet clears it again.
  setSubmitted(submitted, true)
}

/** File the receipt, or update the one that was tapped to be corrected, then clear it. */
private fun submitReceipt(
  receipts: List<Receipt>,
  onAddReceipt: (Long, String, String) -> Unit,
  onUpdateReceipt: (Receipt) -> Unit,
  submitted: MutableState<Boolean>,
  rAmountText: MutableState<String>,
  rFrom: MutableState<String>,
  err: MutableState<String>,
  rId: MutableState<Long>,
  rNote: MutableState<String>) {
  // Uses the same busy flag as gifts, so a gift submit also holds off a receipt submit for 400 ms.
  if (readSubmitted(submitted)) return
  // The amount goes through the same parse as gifts. Null, zero or a negative amount is rejected
  // before anything is filed.
  val cents = Money.parseToCents(readReceiptAmount(rAmountText))
  val from = readReceiptFrom(rFrom).trim()
  if (cents == null || cents <= 0L) return setError(err, "Enter an amount")
  // A source of only spaces is rejected after trimming, just like the gift recipient.
  if (from.isEmpty()) return setError(err, "Say who it came from")
  // No matching receipt id, including the add-mode value of -1 when no receipt has that id, makes
  // this an add.
  val editing = receipts.firstOrNull { receipt -> receipt.id == readReceiptId(rId) }
  if (editing != null) {
    // Only the amount, the source and the trimmed note change. All other fields of the loaded
    // receipt are kept by copy.
    onUpdateReceipt(editing.copy(amountCents = cents, source = from, note = readReceiptNote(rNote).trim()))
  } else {
    onAddReceipt(cents, from, readReceiptNote(rNote).trim())
  }
  // The form is cleared before the lock is set, in the same order as submitGift.
  resetReceiptForm(rId, rAmountText, rFrom, rNote, err)
  setSubmitted(submitted, true)
}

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
    // imePadding lifts the content above the keyboard, and verticalScroll lets a long list plus
    // the form be scrolled within the sheet.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(bottom = 28.dp),
    ) {
        // The heading shows the full weekday, the full month name and the day number, using the
        // device's current default locale.
        Text(date.format(sheetDate.withLocale(Locale.getDefault())), style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(12.dp))
        // The two segments choose which list and form are shown below. Both forms keep their text
        // while hidden, because their state lives in DaySheet.
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
            // itemShape(0, 2) gives the first of two segments its rounded left end, and
            // itemShape(1, 2) gives the second its right end.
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

        // Only one branch is composed at a time. The gift form and the receipt form never appear
        // together.
        if (entryMode.value == EntryMode.GIVING) {
            if (gifts.isEmpty()) {
                Text("Nothing given this day.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                // Each row has a tappable text column that takes the spare width, the amount, a
                // Check button for planned gifts and a Delete button.
                gifts.forEach { gift ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clickable {
                                    // Load the tapped gift into the form for editing.
                                    editingGiftId.value = gift.id
                                    // The stored cents are turned back into text the amount field
                                    // can edit and parseToCents can read again on Save.
                                    amountText.value = Money.formatEditable(gift.amountCents)
                                    recipient.value = gift.recipient
                                    // Writing the storage text makes rhythm, which is derived from
                                    // it, match the loaded gift on the next recomposition.
                                    rhythmStorage.value = gift.rhythm.storage()
                                    giftNote.value = gift.note
                                    planned.value = gift.planned
                                    hasReminder.value = gift.hasReminder
                                    // A gift without a reminder loads the default minute, so
                                    // ticking Remind me while editing starts from the default
                                    // time, not a leftover one.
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
                            // Checked in order: planned with reminder, then planned, then
                            // continuous, then plain. Example: a planned gift with a reminder at
                            // minute 1230 reads "Plan to give · Reminder 20:30", and a continuous
                            // weekly gift shows a check mark before its rhythm label.
                            val statusLabel = if (gift.planned && gift.hasReminder) {
                                "Plan to give · Reminder ${reminderLabel(gift.reminderMinute)}"
                            } else if (gift.planned) {
                                "Plan to give"
                            } else if (gift.continuous) {
                                "✓ ${gift.rhythm.label}"
                            } else {
                                gift.rhythm.label
                            }
                            // Planned gifts take the tertiary colour here and in the amount, which
                            // sets them apart from gifts already counted.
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
                        // Only planned gifts offer the Check button, which hands the gift to the
                        // caller to be marked given.
                        if (gift.planned) {
                            IconButton(onClick = { onMarkGiftGiven(gift) }) {
                                Icon(Icons.Filled.Check, contentDescription = "Mark ${gift.recipient} as given")
                            }
                        }
                        // Delete goes straight to the callback without a confirmation. A gift
                        // loaded in the form stays there until Save or Cancel.
                        IconButton(onClick = { onDeleteGift(gift) }) {
                            Icon(Icons.Filled.Delete, contentDescription = "Delete ${gift.recipient}")
                        }
                    }
                }
            }

            Spacer(Modifier.height(8.dp))
            // Keeps only digits, dots and commas, then cuts the text to 14 characters. Example:
            // "1a2.5x0" becomes "12.50". Whether the result is a valid amount is only checked on
            // submit.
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
            // The shared error text appears under this field for both gift errors, the amount
            // error included, because the amount field shows no supporting text.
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
            // Done on the keyboard calls the same submit as the button, and it is held back by the
            // same busy guard inside submitGift.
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
            // FlowRow wraps the three ticks onto another line when the sheet is too narrow.
            FlowRow {
                // One off always writes empty storage. It does not toggle, so tapping it again
                // keeps it selected.
                RhythmTick("One off", rhythm == Rhythm.NONE) { rhythmStorage.value = "" }
                // Tapping a selected Weekly clears it, which writes the same empty storage that
                // One off writes.
                RhythmTick("Weekly", rhythm == Rhythm.WEEKLY) {
                    rhythmStorage.value = if (rhythm == Rhythm.WEEKLY) "" else Rhythm.WEEKLY.storage()
                }
                RhythmTick("Monthly", rhythm == Rhythm.MONTHLY) {
                    rhythmStorage.value = if (rhythm == Rhythm.MONTHLY) "" else Rhythm.MONTHLY.storage()
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both the box and the label go through setPlanned, so either one turns the
                // reminder on with planning, asks for permissions, or turns both off together.
                Checkbox(checked = planned.value, onCheckedChange = { setPlanned(it) })
                Text(
                    "Plan to give (not counted yet)",
                    modifier = Modifier
                        .clickable { setPlanned(!planned.value) }
                        .padding(end = 8.dp),
                    color = if (planned.value) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.onSurface,
                )
            }
            // The reminder controls exist only for planned gifts. Unplanning also turns the
            // reminder off through setPlanned.
            if (planned.value) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Ticking asks for permissions again. Unticking only clears the flag and asks
                    // for nothing.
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
                                // The label toggles first and then reads the new value, so
                                // permissions are asked for only when the reminder has just been
                                // turned on.
                                hasReminder.value = !hasReminder.value
                                if (hasReminder.value) askForReminderPermissions()
                            }
                            .padding(end = 8.dp),
                    )
                    // The time button stays active even while Remind me is off, so a time can be
                    // picked before the reminder is ticked.
                    TextButton(onClick = { showReminderTimePicker.value = true }) {
                        Text(reminderLabel(reminderMinute.value))
                    }
                }
                // The hint shows the chosen minute as a clock time together with this sheet's
                // date.
                if (hasReminder.value) {
                    Text(
                        "Remind at ${reminderLabel(reminderMinute.value)} on " +
                            "${date.format(shortDate.withLocale(Locale.getDefault()))}, then daily until marked given.",
                        modifier = Modifier.padding(start = 4.dp, bottom = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Shown only after the system request came back denied. It goes away once a later
                // request is granted.
                if (notificationsDenied.value) {
                    Text(
                        "Notifications are off. Allow them in system settings to see reminders.",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // Hides the chip that already matches the typed name, ignoring case and surrounding
            // spaces. Example: typing " ann " hides "Ann".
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
            // The button is disabled during the 400 ms lock, and the submit guard covers the
            // keyboard Done action as well.
            Button(
                onClick = submitGift,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = !busy.value,
            ) {
                // Edit mode wins over planned: a planned gift that was loaded for editing reads
                // Save, not Add plan.
                val label = if (editingGiftId.value >= 0L) {
                    "Save"
                } else if (planned.value) {
                    "Add plan"
                } else {
                    "Add gift"
                }
                Text(label)
            }
            // Cancel appears only while editing and clears the whole gift form through
            // resetGiftForm, not just the editing id.
            if (editingGiftId.value >= 0L) {
                TextButton(onClick = resetGiftForm, modifier = Modifier.fillMaxWidth()) {
                    Text("Cancel")
                }
            }
        } else {
            // The received branch mirrors the gift branch, but receipts have no rhythm, planning
            // or reminder.
            if (receipts.isEmpty()) {
                Text("Nothing received this day.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                receipts.forEach { receipt ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clickable {
                                    // Loading a receipt fills all three fields and clears the
                                    // shared error, so Save works on the tapped receipt.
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
                        // Receipt amounts always use the secondary colour, since receipts have no
                        // planned state.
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
            // The same filter and 14-character cap as the gift amount keep only digits, dots and
            // commas.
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
            // Receipt errors show under this field, in the same way that gift errors show under
            // Gave to.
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
            // Done files the receipt through submitReceipt, with the same busy guard as the
            // button.
            OutlinedTextField(
                value = receiptNote.value,
                onValueChange = { receiptNote.value = it.take(120); formError.value = "" },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Purpose / intention (optional)") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { submitReceipt() }),
                singleLine = true,
            )
            // The same matching as the recipient chips: the source already typed, ignoring case
            // and surrounding spaces, is left out.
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
            // Shares the busy flag with the gift button, so a submit on either form disables both
            // for 400 ms.
            Button(
                onClick = submitReceipt,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = !busy.value,
            ) {
                // Receipts have no planned state, so the label only tells adding apart from
                // editing.
                val label = if (editingReceiptId.value >= 0L) {
                    "Save"
                } else {
                    "Add received"
                }
                Text(label)
            }
            // Cancel clears the receipt fields and the shared error through resetReceiptForm and
            // returns the form to add mode.
            if (editingReceiptId.value >= 0L) {
                TextButton(onClick = resetReceiptForm, modifier = Modifier.fillMaxWidth()) {
                    Text("Cancel")
                }
            }
        }
    }
}
