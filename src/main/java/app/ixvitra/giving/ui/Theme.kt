/*
 * The theme defines one fixed light and one fixed dark Material 3 color scheme from a private
 * palette, and picks between them by the system dark-mode setting. Green is used for primary, blue
 * for secondary and amber for tertiary. Each accent has a container colour, soft in light and deep
 * in dark, with the accent itself as the text colour on it. No dynamic color is used.
 */
package app.ixvitra.giving.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * These palette values are referenced only by the two schemes below; Paper is also the dark
 * scheme's text colour.
 */
private val Ink = Color(0xFF1C1B19)
private val Paper = Color(0xFFF6F3EC)
private val Green = Color(0xFF1F6B4A)
private val GreenSoft = Color(0xFFE5F2EB)
private val Line = Color(0xFFE4DDD2)
private val Amber = Color(0xFF8A5A00)
private val AmberSoft = Color(0xFFFFF2D6)
private val Blue = Color(0xFF1E5AA8)
private val BlueSoft = Color(0xFFE6EEF9)
private val Night = Color(0xFF141614)
private val NightSurface = Color(0xFF1E2420)
private val Mist = Color(0xFF8FCBB0)
private val NightLine = Color(0xFF2C3530)
private val AmberNight = Color(0xFFFFC46B)
private val AmberNightContainer = Color(0xFF3B2A0A)
private val BlueNight = Color(0xFF9CC3FF)
private val BlueNightContainer = Color(0xFF12304F)

/**
 * Container roles take the soft tint with the full accent as their on-colour; outline and
 * outlineVariant share Line, so dividers and borders match.
 */
private val LightColors = lightColorScheme(
    primary = Green,
    onPrimary = Color.White,
    primaryContainer = GreenSoft,
    onPrimaryContainer = Green,
    secondary = Blue,
    onSecondary = Color.White,
    secondaryContainer = BlueSoft,
    onSecondaryContainer = Blue,
    tertiary = Amber,
    onTertiary = Color.White,
    tertiaryContainer = AmberSoft,
    onTertiaryContainer = Amber,
    background = Paper,
    onBackground = Ink,
    surface = Color.White,
    onSurface = Ink,
    surfaceVariant = Paper,
    onSurfaceVariant = Color(0xFF5C574F),
    outline = Line,
    outlineVariant = Line,
)

/**
 * Roles not set here keep darkColorScheme's defaults. Background and surfaceVariant are both
 * Night, while cards use the lighter NightSurface.
 */
private val DarkColors = darkColorScheme(
    primary = Mist,
    onPrimary = Color(0xFF083322),
    primaryContainer = Color(0xFF144833),
    onPrimaryContainer = Mist,
    secondary = BlueNight,
    onSecondary = Color(0xFF06233F),
    secondaryContainer = BlueNightContainer,
    onSecondaryContainer = BlueNight,
    tertiary = AmberNight,
    onTertiary = Color(0xFF3A2600),
    tertiaryContainer = AmberNightContainer,
    onTertiaryContainer = AmberNight,
    background = Night,
    onBackground = Paper,
    surface = NightSurface,
    onSurface = Paper,
    surfaceVariant = Night,
    onSurfaceVariant = Color(0xFFC9C2B6),
    outline = NightLine,
    outlineVariant = NightLine,
)

/**
 * isSystemInDarkTheme is read during composition, so a change of the system setting makes the
 * theme switch schemes on recomposition.
 */
@Composable
fun IxviTraTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors,
        content = content,
    )
}
