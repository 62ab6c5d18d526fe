/*
 * Keeps single shared composable lambdas that draw arrow icons and a text label for navigation
 * buttons.
 */
package app.ixvitra.giving.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas for the navigation buttons of the overview screens
object OverviewButtonContent {
  /**
   * The content description gives screen readers text, since the arrow alone has none.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Back")
  }

  internal val backToYearsIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Back to years")
  }

  /**
   * Same left arrow as the back icons; only the description differs.
   */
  internal val previousYearIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous year")
  }

  /**
   * AutoMirrored arrows flip in right-to-left layouts.
   */
  internal val nextYearIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next year")
  }

  /**
   * The RowScope receiver fits row-scoped content slots, such as a Material3 Button's.
   */
  internal val yearsLabel: @Composable RowScope.() -> Unit = {
    Text("Years")
  }
}
