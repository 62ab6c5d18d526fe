package app.ixvitra.giving.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas for the navigation buttons of the overview screens
object `ComposableSingletons$OverviewScreensKt` {
  /**
   * Stored as vals in an object, so each lambda is created once and the same instance is reused on
   * every recomposition.
   */
  internal val `lambda$1030732949`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Back")
  }

  internal val `lambda$_586067068`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Back to years")
  }

  /**
   * AutoMirrored icons flip in right-to-left layouts, so previous and next keep their reading
   * direction.
   */
  internal val `lambda$1840413357`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous year")
  }

  internal val `lambda$_1283345268`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next year")
  }

  /**
   * Needs a RowScope receiver, so it fits only RowScope content slots.
   */
  internal val `lambda$1717876293`: @Composable RowScope.() -> Unit = {
    Text("Years")
  }
}
