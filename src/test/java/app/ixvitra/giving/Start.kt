/*
 * Starts the app the way a launcher would and saves a PNG of its first screen. The test asks the
 * package manager for the launch intent and starts MainActivity with it through ActivityScenario.
 * It then waits for Compose to go idle and captures the root node to the path in the start.picture
 * system property, or target/start.png when that property is not set.
 */
package app.ixvitra.giving

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README): Robolectric is its host. It creates IxviTraApp as Android would, opens
 * MainActivity through the launcher intent and writes a picture of what shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    /**
     * An empty rule, because ActivityScenario starts the activity and the rule only finds its
     * compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Throws if the manifest declares no launcher activity for the package.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<MainActivity>(launch).use {
            // Lets the first composition and layout finish, so the picture shows a settled frame.
            compose.waitForIdle()
            val picture = File(System.getProperty("start.picture", "target/start.png")).absoluteFile
            picture.outputStream().use { out ->
                compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            println("IxviTra is running; its screen is in $picture")
        }
    }
}
