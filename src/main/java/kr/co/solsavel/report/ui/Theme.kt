/*
 * Defines one fixed light Material 3 theme for the app. A set of named navy and blue colors is
 * mapped onto color-scheme roles, and rounded shapes and a type scale are defined alongside it.
 * SolsavelTheme passes all three to MaterialTheme. The colors are internal, so other code in the
 * module can use them directly. No dark scheme exists, so these colors apply whatever the system
 * setting is.
 */
package kr.co.solsavel.report.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/* ── 팔레트: 네이비 / 액센트 블루 ── */
internal val CtNavy = Color(0xFF1F3764)
internal val CtNavyDeep = Color(0xFF16294B)
internal val CtAccent = Color(0xFF2E74B5)
internal val CtAccentSoft = Color(0xFFEAF1F9)
internal val CtBg = Color(0xFFEEF1F6)
internal val CtSurface = Color(0xFFFFFFFF)
internal val CtInk = Color(0xFF1F2430)
internal val CtMuted = Color(0xFF6B7280)
internal val CtLine = Color(0xFFE3E7EE)
/**
 * The error role is mapped to this muted orange-brown rather than a red.
 */
internal val CtDanger = Color(0xFFB0653A)
internal val CtOk = Color(0xFF1A7F37)

/**
 * Roles not given here keep the lightColorScheme defaults. surfaceVariant is the only color
 * written inline instead of as a named constant.
 */
private val CtColors: ColorScheme = lightColorScheme(
    primary = CtNavy,
    onPrimary = Color.White,
    primaryContainer = CtAccentSoft,
    onPrimaryContainer = CtNavy,
    secondary = CtAccent,
    onSecondary = Color.White,
    background = CtBg,
    onBackground = CtInk,
    surface = CtSurface,
    onSurface = CtInk,
    surfaceVariant = Color(0xFFF3F5F9),
    onSurfaceVariant = CtMuted,
    error = CtDanger,
    outline = CtLine,
    outlineVariant = CtLine,
)

/**
 * extraLarge is not set, so it keeps the Material default.
 */
private val CtShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(14.dp),
    large = RoundedCornerShape(18.dp),
)

/** 앱 전체 타입 스케일. */
private val CtType = Typography(
    titleLarge = ko(22, FontWeight.Bold, 28),
    titleMedium = ko(17, FontWeight.SemiBold, 24),
    titleSmall = ko(15, FontWeight.SemiBold, 20),
    bodyLarge = ko(15, FontWeight.Normal, 22),
    bodyMedium = ko(14, FontWeight.Normal, 20),
    bodySmall = ko(12, FontWeight.Normal, 17),
    labelLarge = ko(14, FontWeight.SemiBold, 18),
    labelSmall = ko(11, FontWeight.Medium, 15, 0.2),
)

/**
 * Sizes are in sp, so text follows the user's font-scale setting. For example, labelSmall becomes
 * 11sp text with a 15sp line height and 0.2sp letter spacing. Other styles get 0 spacing.
 */
private fun ko(size: Int, weight: FontWeight, line: Int, spacing: Double = 0.0) =
    TextStyle(fontSize = size.sp, fontWeight = weight, lineHeight = line.sp, letterSpacing = spacing.sp)

@Composable
fun SolsavelTheme(content: @Composable () -> Unit) {
    // Children read these values through MaterialTheme, so they only apply inside this wrapper.
    MaterialTheme(colorScheme = CtColors, shapes = CtShapes, typography = CtType, content = content)
}
