/*
 * Hosts the Compose UI and routes a tapped reminder's day into it. The day read from the launching
 * intent or a later one is held in observable state and passed to GivingApp, which clears it
 * through onPendingDayConsumed, so each reminder tap is handled once.
 */
package app.ixvitra.giving

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.ixvitra.giving.ui.IxviTraTheme
import app.ixvitra.giving.ui.GivingApp
import app.ixvitra.giving.ui.GivingViewModel
import app.ixvitra.giving.ui.GivingViewModelFactory

class MainActivity : ComponentActivity() {
    private val viewModel: GivingViewModel by viewModels { GivingViewModelFactory(application) }
    /**
     * Compose state, so a write from onNewIntent recomposes the content with the new day; null
     * means nothing is pending.
     */
    private val pendingEpochDay = mutableStateOf<Long?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        pendingEpochDay.value = intent?.reminderEpochDay()
        setContent {
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            IxviTraTheme {
                GivingApp(
                    state = uiState,
                    viewModel = viewModel,
                    pendingEpochDay = pendingEpochDay.value,
                    onPendingDayConsumed = { pendingEpochDay.value = null }
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the newest intent.
        setIntent(intent)
        // Only a valid day overwrites the pending value, so a non-reminder intent leaves an
        // unconsumed day in place.
        intent.reminderEpochDay()?.let { pendingEpochDay.value = it }
    }

    // A missing or negative extra means the intent did not come from a reminder
    private fun Intent.reminderEpochDay(): Long? = getLongExtra(EXTRA_EPOCH_DAY, -1L).takeIf { it >= 0 }

    companion object {
        const val EXTRA_EPOCH_DAY = "epoch_day"
    }
}
