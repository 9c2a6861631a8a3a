/*
 * Builds the app's Material 3 theme from user preferences: a dark color scheme from the chosen
 * accent and background, a fixed sans-serif typography, and a text-size multiplier. PelvinoTheme
 * reads the preferences, combines accent and background into a Paleta, publishes it to
 * Cores.paleta, and turns it into a color scheme through esquema. Text size is never applied to
 * the typography itself. It is applied by multiplying the fontScale of LocalDensity, so every sp
 * size grows or shrinks together.
 */
package com.pelvino.app.ui.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp

import com.pelvino.app.PelvinoApp

/**
 * Tema do Pelvino: esquema de cores escuro montado a partir da paleta
 * escolhida e tipografia sem serifa.
 */
private val base = FontFamily.SansSerif

/**
 * These are base sizes. PelvinoTheme scales them through fontScale, so they stay fixed across
 * text-size options.
 */
private val tipografia = Typography(
    displaySmall = TextStyle(fontFamily = base, fontWeight = FontWeight.Black, fontSize = 34.sp, lineHeight = 38.sp, letterSpacing = (-1).sp),
    headlineMedium = TextStyle(fontFamily = base, fontWeight = FontWeight.ExtraBold, fontSize = 26.sp, lineHeight = 30.sp, letterSpacing = (-0.6).sp),
    headlineSmall = TextStyle(fontFamily = base, fontWeight = FontWeight.ExtraBold, fontSize = 22.sp, lineHeight = 27.sp, letterSpacing = (-0.4).sp),
    titleLarge = TextStyle(fontFamily = base, fontWeight = FontWeight.Bold, fontSize = 19.sp, lineHeight = 24.sp, letterSpacing = (-0.2).sp),
    titleMedium = TextStyle(fontFamily = base, fontWeight = FontWeight.SemiBold, fontSize = 15.sp, lineHeight = 20.sp),
    titleSmall = TextStyle(fontFamily = base, fontWeight = FontWeight.SemiBold, fontSize = 13.sp, lineHeight = 18.sp),
    bodyLarge = TextStyle(fontFamily = base, fontWeight = FontWeight.Normal, fontSize = 15.sp, lineHeight = 21.sp),
    bodyMedium = TextStyle(fontFamily = base, fontWeight = FontWeight.Normal, fontSize = 13.sp, lineHeight = 18.sp),
    bodySmall = TextStyle(fontFamily = base, fontWeight = FontWeight.Normal, fontSize = 12.sp, lineHeight = 16.sp),
    labelLarge = TextStyle(fontFamily = base, fontWeight = FontWeight.Bold, fontSize = 14.sp, letterSpacing = 0.2.sp),
    labelMedium = TextStyle(fontFamily = base, fontWeight = FontWeight.SemiBold, fontSize = 12.sp, letterSpacing = 0.3.sp),
    labelSmall = TextStyle(fontFamily = base, fontWeight = FontWeight.Bold, fontSize = 10.sp, letterSpacing = 1.2.sp),
)

/** Monta o esquema de cores a partir da paleta escolhida pelo usuário. */
private fun esquema(p: Paleta) = darkColorScheme(
    primary = p.acento,
    onPrimary = Color.White,
    primaryContainer = lerp(p.fundo, p.acento, 0.25f),
    onPrimaryContainer = p.segunda,
    secondary = p.segunda,
    onSecondary = Color.White,
    background = p.fundo,
    onBackground = Cores.texto,
    surface = p.fundo,
    onSurface = Cores.texto,
    surfaceVariant = p.superficie2,
    onSurfaceVariant = Cores.textoFraco,
    error = Cores.erro,
    outline = p.borda,
    outlineVariant = p.borda,
    surfaceContainer = p.superficie,
    surfaceContainerHigh = p.superficie2,
    surfaceContainerHighest = lerp(p.superficie2, Color.White, 0.04f),
    surfaceContainerLow = p.superficie,
    surfaceContainerLowest = p.fundo,
)

/** Fator multiplicador do tamanho do texto para a opção escolhida. */
fun escalaTexto(nome: String): Float = when (nome) {
    "pequeno" -> 0.90f
    "grande" -> 1.12f
    else -> 1.00f
}

/**
 * Wraps content in the themed MaterialTheme. It must sit above any composable that reads
 * Cores.paleta, MaterialTheme colors or scaled text.
 */
@Composable
fun PelvinoTheme(content: @Composable () -> Unit) {
    // Preferences come from the app-wide graph. The values read below are plain properties, so
    // only the version subscription makes this function recompose when they change.
    val prefs = PelvinoApp.graph.prefs
    // Lê a versão das preferências para recompor quando elas mudarem.
    prefs.version.collectAsState().value

    // Converts the stored preference values into the accent and background types that Paleta
    // takes.
    val destaque = CorDestaque.de(prefs.temaCor)
    val tema = FundoTema.de(prefs.temaFundo)
    val paleta = remember(destaque, tema) { Paleta(destaque, tema) }
    // Publica a paleta ativa em Cores.
    if (Cores.paleta != paleta) Cores.paleta = paleta

    // Rebuilds the color scheme only when the palette changes.
    val scheme = remember(paleta) { esquema(paleta) }
    // Captured before the override below, so the device's pixel density and its system font scale
    // are preserved.
    val densidade = LocalDensity.current
    // With a system fontScale of 1.0, "grande" gives 1.12, so bodyLarge at 15.sp renders as
    // 16.8sp. Any unrecognised name falls back to 1.0.
    val escala = escalaTexto(prefs.tamanhoTexto)
    MaterialTheme(colorScheme = scheme, typography = tipografia) {
        // Placed inside MaterialTheme, so content sees this content color and the scaled density.
        CompositionLocalProvider(
            LocalContentColor provides Cores.texto,
            LocalDensity provides Density(densidade.density, densidade.fontScale * escala),
            content = content,
        )
    }
}
