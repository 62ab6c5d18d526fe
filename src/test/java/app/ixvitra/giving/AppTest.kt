package app.ixvitra.giving

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.ixvitra.giving.data.AppDatabase
import app.ixvitra.giving.ui.GivingViewModel
import app.ixvitra.giving.ui.UiState
import java.time.LocalDate
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Runs the app from MainActivity under Robolectric, with a fresh database for each test. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp") // a width here stalls text fields in dialogs (Robolectric #8460)
abstract class AppTest {
    /** Outside the activity's rule: closes this test's database once the activity is gone. */
    @get:Rule(order = 0)
    val database = object : ExternalResource() {
        override fun after() = closeDatabase()
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** The activity's own view model, as GivingViewModelFactory built it. */
    val viewModel: GivingViewModel get() = ViewModelProvider(compose.activity)[GivingViewModel::class.java]

    fun awaitState(check: (UiState) -> Boolean) = compose.waitUntil(5_000) { check(viewModel.uiState.value) }

    /** Opens a day of the shown month from the calendar. */
    fun openDay(date: LocalDate) = compose.onNodeWithText(date.dayOfMonth.toString()).performClick()

    fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    fun click(text: String) = compose.onNodeWithText(text).performClick()

    fun clickIcon(description: String) = compose.onNodeWithContentDescription(description).performClick()
}

/** AppDatabase keeps one instance per process; each test gets its own. */
fun closeDatabase() {
    val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
}
