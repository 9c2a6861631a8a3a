/*
 * Draws the top block shared by collection screens and sends playback to MainViewModel.play.
 * CollectionHeader first picks one cover URL and one track list from its optional inputs. It then
 * lays out a column with the back button, artwork, title and subtitle, followed by a row holding
 * play, shuffle and up to three caller-supplied slots. Both playback buttons send the chosen list
 * starting at index 0, and shuffle also passes shuffle = true. CollectionActions forwards to
 * MixIconButton, and SaveAsPlaylistIcon supplies the icon for saving as a playlist.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.PlaylistAdd
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.Artwork
import com.pelvino.app.ui.theme.Cores

/**
 * Cabeçalho das telas de coleção (mix, playlist do YouTube, página do YouTube Music): voltar,
 * capa, título, subtítulo ("X  ·  N faixas"), tocar, aleatório e um espaço pra ações extras.
 * A capa vem de artUrl, thumb ou accentUrl, e as faixas de playTracks ou tracks, conforme a tela.
 */
@Composable
fun CollectionHeader(
    title: String,
    subtitle: String,
    main: MainViewModel,
    onBack: () -> Unit,
    artUrl: String? = null,
    thumb: String? = null,
    accentUrl: String? = null,
    playTracks: List<Track> = emptyList(),
    tracks: List<Track> = emptyList(),
    actions: (@Composable () -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
    extraActions: (@Composable () -> Unit)? = null,
) {
    // The first non-null value wins: if artUrl is null and thumb is set, thumb is used even when
    // accentUrl is also set. If all three are null, Artwork receives null.
    val art = artUrl ?: thumb ?: accentUrl
    // playTracks is used only when it is non-empty. For example, with playTracks empty and tracks
    // holding 12 items, the header plays those 12, so a screen can fill either parameter.
    val list = playTracks.ifEmpty { tracks }
    // statusBarsPadding is applied before the 16dp padding, so the back button sits below the
    // status bar with the normal margin added on top.
    Column(Modifier.fillMaxWidth().statusBarsPadding().padding(16.dp)) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Voltar") }
        Artwork(art, Modifier.size(180.dp).align(Alignment.CenterHorizontally), RoundedCornerShape(16.dp))
        Spacer(Modifier.height(14.dp))
        Text(title, style = MaterialTheme.typography.titleLarge, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // isNotBlank also hides a subtitle made only of spaces, so it leaves no empty line behind.
        if (subtitle.isNotBlank()) {
            Text(subtitle, color = Cores.textoFraco, style = MaterialTheme.typography.bodyMedium,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.height(12.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Disabled while empty, so play is never called with an empty list.
            Button(
                onClick = { main.play(list, 0) },
                enabled = list.isNotEmpty(),
                colors = ButtonDefaults.buttonColors(containerColor = Cores.acento, contentColor = Color.White),
            ) {
                Icon(Icons.Rounded.PlayArrow, null)
                Spacer(Modifier.width(6.dp))
                Text("Tocar")
            }
            // This uses the same guard as Tocar: it is disabled on an empty list and calls the
            // same play method from index 0, adding only shuffle = true.
            IconButton(onClick = { main.play(list, 0, shuffle = true) }, enabled = list.isNotEmpty()) {
                Icon(Icons.Rounded.Shuffle, "Aleatório")
            }
            // The three optional slots render in this fixed order after shuffle, in the same row
            // with 8dp spacing. A null slot adds nothing.
            actions?.invoke()
            content?.invoke()
            extraActions?.invoke()
        }
    }
}

/** Ações da coleção: salvar a lista como playlist (abre o NameDialog pela tela). */
@Composable
fun CollectionActions(tracks: List<Track>, saving: MutableState<Boolean>) {
    // All the behaviour lives in MixIconButton; the saving flag is passed through unchanged and
    // stays owned by the caller.
    MixIconButton(tracks, saving)
}

/** Ícone do botão de salvar como playlist. */
@Composable
internal fun SaveAsPlaylistIcon() {
    Icon(Icons.AutoMirrored.Rounded.PlaylistAdd, "Salvar como playlist")
}
