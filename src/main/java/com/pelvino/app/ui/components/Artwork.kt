package com.pelvino.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import coil.compose.SubcomposeAsyncImage
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.pelvino.app.PelvinoApp
import com.pelvino.app.ui.theme.Cores
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Capa recortada no formato pedido; sem imagem (ou com erro) mostra a nota musical. */
@Composable
fun Artwork(url: String?, modifier: Modifier = Modifier, shape: Shape = RoundedCornerShape(10.dp)) {
    SubcomposeAsyncImage(
        model = url,
        contentDescription = null,
        modifier = modifier.clip(shape).background(Cores.superficie2),
        contentScale = ContentScale.Crop,
        error = { ComponentsErrorIcon(this, it) },
    )
}

/**
 * Cor predominante da capa, calculada fora da thread principal. Sem capa, enquanto calcula ou com
 * "cores da capa" desligado, devolve o acento.
 */
@Composable
fun rememberArtworkColor(url: String?): Color {
    val context = LocalContext.current
    // coresDaCapa is a plain read; reading version makes a change in Ajustes apply at once.
    PelvinoApp.graph.prefs.version.collectAsState().value
    val usarCapa = PelvinoApp.graph.prefs.coresDaCapa
    var cor by remember(url, usarCapa) { mutableStateOf<Color?>(null) }
    LaunchedEffect(url, usarCapa) {
        if (url == null || !usarCapa) return@LaunchedEffect
        val request = ImageRequest.Builder(context).data(url).size(128).allowHardware(false).build()
        val bmp = (context.imageLoader.execute(request) as? SuccessResult)?.drawable?.toBitmap()
            ?: return@LaunchedEffect
        val rgb = withContext(Dispatchers.Default) {
            val p = artworkPalette(bmp)
            p.getVibrantColor(p.getDominantColor(0))
        }
        if (rgb != 0) cor = Color(rgb)
    }
    return cor ?: Cores.acento
}
