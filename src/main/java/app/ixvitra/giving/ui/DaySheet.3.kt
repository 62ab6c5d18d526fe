package app.ixvitra.giving.ui

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import app.ixvitra.giving.domain.Gift
import app.ixvitra.giving.domain.Money
import app.ixvitra.giving.domain.Receipt
import app.ixvitra.giving.domain.Rhythm

private fun readEntryMode(state: MutableState<EntryMode>): EntryMode = state.value

private fun readGiftAmount(state: MutableState<String>): String = state.value

private fun readGiftFrom(state: MutableState<String>): String = state.value

private fun readGiftOccasion(state: MutableState<String>): String = state.value

private fun readGiftNotes(state: MutableState<String>): String = state.value

private fun readRepeatGift(state: MutableState<Boolean>): Boolean = state.value

private fun setRepeatGift(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readReminderEnabled(state: MutableState<Boolean>): Boolean = state.value

private fun setReminderEnabled(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readReminderDays(state: MutableState<Int>): Int = state.value

private fun setReminderDays(state: MutableState<Int>, value: Int) { state.value = value }

private fun readGiftId(state: MutableState<Long>): Long = state.value

private fun setGiftId(state: MutableState<Long>, value: Long) { state.value = value }

private fun readReceiptAmount(state: MutableState<String>): String = state.value

private fun readReceiptFrom(state: MutableState<String>): String = state.value

private fun readReceiptNote(state: MutableState<String>): String = state.value

private fun readReceiptId(state: MutableState<Long>): Long = state.value

private fun setReceiptId(state: MutableState<Long>, value: Long) { state.value = value }

private fun readError(state: MutableState<String>): String = state.value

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
  // Notification permission is asked for at runtime only from Android 13 on, and only when it has
  // not been granted yet.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
    context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
  ) {
    permLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
  }
  // Exact-alarm access can only be checked from Android 12 on.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
    val mgr = context.getSystemService(AlarmManager::class.java)
    // A null AlarmManager compares as not false, so it never raises the flag. The flag is only
    // ever set to true here.
    if (mgr?.canScheduleExactAlarms() == false) setExactAlarmNeeded(needsExactAlarm, true)
  }
}

/** Mark the gift as planned, turning its reminder on and asking for permissions, or turn both off again. */
private fun setPlanned(
  gRepeat: MutableState<Boolean>,
  gReminderOn: MutableState<Boolean>,
  context: Context,
  permLauncher: ManagedActivityResultLauncher<String, Boolean>,
  needsExactAlarm: MutableState<Boolean>,
  planned: Boolean,
) {
  setRepeatGift(gRepeat, planned)
  if (planned) {
    setReminderEnabled(gReminderOn, true)
    askForReminderPermissions(context, permLauncher, needsExactAlarm)
  } else {
    // Turning planning off also turns the reminder off, so submit will not schedule one for a gift
    // that does not repeat.
    setReminderEnabled(gReminderOn, false)
  }
}

/** Clear the gift form so the next one is quick. */
private fun resetGiftForm(
  gId: MutableState<Long>,
  gAmountText: MutableState<String>,
  gFrom: MutableState<String>,
  gOccasion: MutableState<String>,
  gNotes: MutableState<String>,
  gRepeat: MutableState<Boolean>,
  gReminderOn: MutableState<Boolean>,
  err: MutableState<String>,
) {
  // The reminder day count is not cleared, so the next planned gift starts with the last choice.
  setGiftId(gId, -1L)
  setGiftAmount(gAmountText, "")
  setGiftFrom(gFrom, "")
  setGiftOccasion(gOccasion, "")
  setGiftNotes(gNotes, "")
  setRepeatGift(gRepeat, false)
  setReminderEnabled(gReminderOn, false)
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
  setReceiptId(rId, -1L)
  setReceiptAmount(rAmountText, "")
  setReceiptFrom(rFrom, "")
  setReceiptNote(rNote, "")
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
  onScheduleReminder: (Int) -> Unit,
  submitted: MutableState<Boolean>,
  gAmountText: MutableState<String>,
  gFrom: MutableState<String>,
  err: MutableState<String>,
  gRepeat: MutableState<Boolean>,
  gReminderOn: MutableState<Boolean>,
  gReminderDays: MutableState<Int>,
  gId: MutableState<Long>,
  gNotes: MutableState<String>,
  gOccasion: MutableState<String>,
) {
  // While the flag is set, further taps do nothing, so a double tap cannot file the same gift
  // twice. The flag is set only after a successful filing, and it has to be cleared elsewhere
  // before the next one.
  if (readSubmitted(submitted)) return
  val cents = Money.parseToCents(readGiftAmount(gAmountText))
  val giver = readGiftFrom(gFrom).trim()
  // A failed check shows its message and returns with the form untouched. Text that will not parse
  // and amounts of zero or less are both refused, and the amount is checked before the name.
  if (cents == null || cents <= 0L) return setError(err, "Enter an amount")
  if (giver.isEmpty()) return setError(err, "Say who received it")
  // -1 when no reminder is set
  val days = if (readRepeatGift(gRepeat) && readReminderEnabled(gReminderOn)) readReminderDays(gReminderDays) else -1
  // After a reset the id is -1, so this falls through to adding unless some gift carries that id.
  val editing = gifts.firstOrNull { gift -> gift.id == readGiftId(gId) }
  if (editing != null) {
    onUpdateGift(
      editing.copy(
        cents = cents,
        giver = giver,
        rhythm = gRhythm,
        occasion = readGiftNotes(gNotes).trim(),
        repeat = readRepeatGift(gRepeat),
        reminderDays = days,
      ),
    )
  } else {
    onAddGift(cents, giver, gRhythm, readGiftNotes(gNotes).trim(), readRepeatGift(gRepeat), days)
  }
  // Scheduling has to come before the reset, because the reset clears the repeat and reminder
  // flags this reads. This uses the same condition that set days, so a stored -1 never gets a
  // reminder.
  if (readRepeatGift(gRepeat) && readReminderEnabled(gReminderOn)) onScheduleReminder(readReminderDays(gReminderDays))
  resetGiftForm(gId, gAmountText, gFrom, gOccasion, gNotes, gRepeat, gReminderOn, err)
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
  // This is the same double-tap guard as for gifts, and the same flag is shared if both forms are
  // given it.
  if (readSubmitted(submitted)) return
  val cents = Money.parseToCents(readReceiptAmount(rAmountText))
  val from = readReceiptFrom(rFrom).trim()
  if (cents == null || cents <= 0L) return setError(err, "Enter an amount")
  if (from.isEmpty()) return setError(err, "Say who it came from")
  // The id is -1 after a reset, which makes this an add rather than an update.
  val editing = receipts.firstOrNull { receipt -> receipt.id == readReceiptId(rId) }
  if (editing != null) {
    onUpdateReceipt(editing.copy(cents = cents, from = from, note = readReceiptNote(rNote).trim()))
  } else {
    onAddReceipt(cents, from, readReceiptNote(rNote).trim())
  }
  resetReceiptForm(rId, rAmountText, rFrom, rNote, err)
  setSubmitted(submitted, true)
}
