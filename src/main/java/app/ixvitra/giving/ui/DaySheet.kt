package app.ixvitra.giving.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.format.DateTimeFormatter

// ---------------------------------------------------------------------------
// Day sheet — log or amend a single date.
// ---------------------------------------------------------------------------

private val sheetDate = DateTimeFormatter.ofPattern("EEEE, MMMM d")
private val shortDate = DateTimeFormatter.ofPattern("MMM d")

// Checkbox with a label; tapping either the box or the label fires onClick.
@Composable
private fun RhythmTick(label: String, checked: Boolean, onClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // The new Boolean from the box is discarded, so the tick only changes when the caller
        // flips the state that feeds checked.
        Checkbox(checked = checked, onCheckedChange = { onClick() })
        // Clickable comes before padding, so the 8dp gap after the label also registers taps.
        Text(label, modifier = Modifier.clickable(onClick = onClick).padding(end = 8.dp))
    }
}
