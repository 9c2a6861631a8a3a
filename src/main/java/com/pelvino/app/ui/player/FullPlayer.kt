/*
 * Draws the expanded now-playing screen from MainViewModel state. It collects the player state,
 * playback position, the favorite, disliked and downloaded id sets and the video mode as Compose
 * state, then stacks a blurred-cover background, a colour veil and a column holding the top bar,
 * cover or video area, title row, seek bar, transport controls, action row and an up-next strip.
 * Taps and drags go to the view model's player (toggle, next, previous, seekTo, setShuffle,
 * cycleRepeat, setVideoMode) or set view-model flags such as playerExpanded, showEqualizer,
 * menuTrack and addToPlaylist. Three local flags open the queue, sleep and lyrics sheets, which
 * are composed after the main Box.
 */
package com.pelvino.app.ui.player

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.PlaylistAdd
import androidx.compose.material.icons.automirrored.rounded.QueueMusic
import androidx.compose.material.icons.rounded.Bedtime
import androidx.compose.material.icons.rounded.DownloadDone
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Equalizer
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.Lyrics
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.RepeatOne
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material.icons.rounded.ThumbDown
import androidx.compose.material.icons.rounded.ThumbDownOffAlt
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import coil.compose.AsyncImage
import com.pelvino.app.data.hasOnlineVideo
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.Artwork
import com.pelvino.app.ui.components.rememberArtworkColor
import com.pelvino.app.ui.theme.Cores
import kotlin.math.abs

@Composable
fun FullPlayer(main: MainViewModel) {
    // ps is the single snapshot that drives the current track, duration, shuffle, repeat,
    // buffering, sleep timer and queue shown below, so any change to it recomposes the whole
    // screen.
    val ps by main.playerState.collectAsState()
    val position by main.player.position.collectAsState()
    val favoriteIds by main.favoriteIds.collectAsState()
    val dislikedIds by main.dislikedIds.collectAsState()
    val downloadedIds by main.downloadedIds.collectAsState()
    val videoMode by main.player.videoMode.collectAsState()
    val context = LocalContext.current
    // The current track may be null, for example when nothing is loaded; the early return further
    // down handles that case.
    val track = ps.current
    // These three sheet flags live only while FullPlayer is composed, so collapsing and reopening
    // the player closes any open sheet.
    var showQueue by remember { mutableStateOf(false) }
    var showSleep by remember { mutableStateOf(false) }
    var showLyrics by remember { mutableStateOf(false) }

    // Botão voltar do sistema recolhe o player (não fecha o app)
    BackHandler { main.playerExpanded.value = false }

    // Se a faixa some, recolhe automaticamente
    LaunchedEffect(track) {
        // The effect is keyed on track, so it runs again on each track change and collapses the
        // player as soon as the current track becomes null.
        if (track == null) main.playerExpanded.value = false
    }
    // Returning here comes after BackHandler and the effect are set up, so both stay active
    // without a track. Everything below, including the three sheets, can treat track as non-null.
    if (track == null) return

    // When track.thumb changes, the extracted artwork colour fades from the old colour to the new
    // one over 700 ms. The result tints the top of the veil and is passed to the video content.
    val tint by animateColorAsState(
        rememberArtworkColor(track.thumb),
        animationSpec = tween(700), label = "tint"
    )
    // Modo vídeo só fica ativo se a música tem vídeo online (senão usa a capa)
    val isVideo = videoMode && track.hasOnlineVideo

    // The root Box layers three children in order: the blurred cover, then the gradient veil, then
    // the content column on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Cores.fundo)
            .clickable(enabled = false) {}
    ) {
        // Fundo: capa desfocada da faixa
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Modifier.blur only takes effect on Android 12 (API 31) and up, so older devices skip
            // this image and get only the solid background under the veil.
            AsyncImage(
                model = track.thumb,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxSize()
                    .blur(90.dp)
                    .alpha(0.55f)
            )
        }
        // Véu vertical: cor predominante no topo, escurecendo até o fundo neutro
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to tint.copy(alpha = 0.5f),
                        0.45f to Cores.fundo.copy(alpha = 0.55f),
                        1f to Cores.fundo
                    )
                )
        )

        // The status and navigation bar paddings keep the controls clear of the system bars. The
        // centre area below takes weight(1f), so it absorbs whatever height the fixed rows leave.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Topo
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only collapses the player by setting playerExpanded to false; playback is not
                // touched.
                IconButton(onClick = { main.playerExpanded.value = false }) {
                    Icon(Icons.Rounded.KeyboardArrowDown, "Recolher", tint = Cores.texto)
                }
                Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    // ModeSwitch gets both the stored videoMode and whether this track has online
                    // video. Its callback writes straight to the player, while isVideo still
                    // requires both to be true before the video is shown.
                    ModeSwitch(videoMode, track.hasOnlineVideo) { main.player.setVideoMode(it) }
                }
                // Only raises the view model's showEqualizer flag; the equalizer is not drawn
                // here.
                IconButton(onClick = { main.showEqualizer.value = true }) {
                    Icon(Icons.Rounded.Equalizer, "Equalizador", tint = Cores.textoFraco)
                }
                // Hands the current track to the view model's menuTrack.
                IconButton(onClick = { main.menuTrack.value = track }) {
                    Icon(Icons.Rounded.MoreVert, "Mais", tint = Cores.texto)
                }
            }

            // Área central: capa gigante ou vídeo
            BoxWithConstraints(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .pointerInput(track.id) {
                        // Arrastar pra baixo recolhe; pros lados troca de faixa
                        var dx = 0f
                        // dx and dy add up the total movement of one drag in pixels and are reset
                        // at each drag start. Keying pointerInput on track.id restarts this block,
                        // with fresh totals, when the track changes.
                        var dy = 0f
                        // On release, a downward move wins only if dy is over 220 px and larger
                        // than the sideways movement. Otherwise a sideways move beyond 160 px
                        // picks next (left) or previous (right). For example, dy=300 with dx=50
                        // collapses, dy=300 with dx=-400 skips to next, and dx=120 does nothing.
                        // Thresholds are raw pixels, so the finger distance needed changes with
                        // screen density. Each change is consumed so outer handlers do not react
                        // to the same drag.
                        detectDragGestures(
                            onDragStart = {
                                dx = 0f
                                dy = 0f
                            },
                            onDragEnd = {
                                if (dy > 220f && dy > abs(dx)) main.playerExpanded.value = false
                                else if (dx < -160f) main.player.next()
                                else if (dx > 160f) main.player.previous()
                            },
                            onDrag = { change, amount ->
                                change.consume()
                                dx += amount.x
                                dy += amount.y
                            }
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                // The square side is the smaller free dimension minus 8 dp; in a 360×420 dp area
                // it comes to 352 dp.
                val size = (minOf(maxWidth, maxHeight) - 8.dp)
                // AnimatedContent cross-fades between the video and the cover whenever isVideo
                // flips, with a 300 ms fade-in and a 200 ms fade-out. The video branch receives
                // ps, position and tint wrapped in rememberUpdatedState, so it reads their latest
                // values.
                AnimatedContent(
                    targetState = isVideo,
                    transitionSpec = { fadeIn(tween(300)) togetherWith fadeOut(tween(200)) },
                    label = "capa"
                ) { showVideo ->
                    if (showVideo) {
                        // Vídeo do próprio player (modo vídeo) em 16:9, com o botão de tela cheia.
                        FullPlayerAnimatedContent(
                            track, size, main, rememberUpdatedState(ps), context,
                            rememberUpdatedState(position), rememberUpdatedState(tint),
                        ).invoke(this, true)
                    } else {
                        // The shadow is applied before the clip so it is drawn outside the rounded
                        // 12 dp corners instead of being cut off by them.
                        AsyncImage(
                            model = track.thumb,
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .size(size)
                                .shadow(8.dp, RoundedCornerShape(12.dp))
                                .clip(RoundedCornerShape(12.dp))
                        )
                    }
                }
            }

            // Título + favorito
            Row(Modifier.fillMaxWidth().padding(top = 18.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // Long titles scroll by marquee instead of being cut off, while the artist
                    // line is ellipsized.
                    Text(track.title, style = MaterialTheme.typography.headlineSmall, maxLines = 1, modifier = Modifier.basicMarquee())
                    Text(track.artist, style = MaterialTheme.typography.bodyLarge, color = Cores.textoFraco, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // The thumb state comes from membership in the collected dislikedIds, so the icon
                // changes only after the view model's set is updated, not on the tap itself.
                val disliked = track.id in dislikedIds
                IconButton(onClick = { main.toggleDislike(track) }) {
                    Icon(
                        if (disliked) Icons.Rounded.ThumbDown else Icons.Rounded.ThumbDownOffAlt,
                        "Não curti",
                        tint = if (disliked) Cores.texto else Cores.textoFraco
                    )
                }
                val liked = track.id in favoriteIds
                // Damping 0.35 lets the spring overshoot, so the heart briefly bounces past 1.15
                // when liked and springs back to 1 when unliked.
                val likeScale by animateFloatAsState(
                    if (liked) 1.15f else 1f,
                    animationSpec = spring(dampingRatio = 0.35f),
                    label = "fav"
                )
                IconButton(onClick = { main.toggleFavorite(track) }) {
                    Icon(
                        if (liked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
                        "Curtir", modifier = Modifier.size(30.dp).scale(likeScale),
                        tint = if (liked) Cores.magenta else Cores.texto
                    )
                }
            }

            // Seek bar
            SeekBar(
                position,
                ps.durationMs,
                main.player::seekTo,
                Modifier.fillMaxWidth().padding(top = 10.dp)
            )

            // Controles: aleatório, anterior, tocar, próxima, repetir
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Shuffle is toggled by sending the negation of the state just collected; the
                // accent tint follows ps.shuffle once the player reports it.
                IconButton(onClick = { main.player.setShuffle(!ps.shuffle) }) {
                    Icon(
                        Icons.Rounded.Shuffle, "Aleatório",
                        tint = if (ps.shuffle) Cores.acento else Cores.textoFraco
                    )
                }
                IconButton(
                    onClick = main.player::previous,
                    modifier = Modifier.size(58.dp)
                ) {
                    Icon(Icons.Rounded.SkipPrevious, "Anterior", modifier = Modifier.size(38.dp), tint = Cores.texto)
                }
                // The play button rests at 1.06 scale while paused and shrinks to 1 while playing,
                // springing between the two with damping 0.5.
                val playScale by animateFloatAsState(
                    if (ps.isPlaying) 1f else 1.06f,
                    animationSpec = spring(dampingRatio = 0.5f),
                    label = "p"
                )
                // Scale is applied before shadow, clip and background, so the whole glowing circle
                // grows and shrinks together, and the full circle is the tap target for toggle.
                Box(
                    modifier = Modifier
                        .size(78.dp)
                        .scale(playScale)
                        .shadow(20.dp, CircleShape, ambientColor = Cores.acento, spotColor = Cores.magenta)
                        .clip(CircleShape)
                        .background(Cores.gradienteAcento)
                        .clickable(onClick = main.player::toggle),
                    contentAlignment = Alignment.Center
                ) {
                    // While buffering, the spinner replaces the play or pause icon, but the circle
                    // stays clickable.
                    if (ps.isBuffering) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(30.dp),
                            color = Color.White,
                            strokeWidth = 3.dp
                        )
                    } else {
                        Icon(
                            if (ps.isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                            "Tocar/pausar", modifier = Modifier.size(44.dp), tint = Color.White
                        )
                    }
                }
                IconButton(
                    onClick = main.player::next,
                    modifier = Modifier.size(58.dp)
                ) {
                    Icon(Icons.Rounded.SkipNext, "Próxima", modifier = Modifier.size(38.dp), tint = Cores.texto)
                }
                // Only REPEAT_MODE_ONE shows the RepeatOne icon, and only REPEAT_MODE_OFF is
                // dimmed, so the other repeat mode shows the plain Repeat icon in the accent
                // colour.
                IconButton(onClick = main.player::cycleRepeat) {
                    Icon(
                        if (ps.repeatMode == Player.REPEAT_MODE_ONE)
                            Icons.Rounded.RepeatOne else Icons.Rounded.Repeat,
                        "Repeat",
                        tint = if (ps.repeatMode == Player.REPEAT_MODE_OFF)
                            Cores.textoFraco else Cores.acento
                    )
                }
            }

            // Ações: baixar, letra, playlist, timer, fila
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                // A "dev-" id prefix only changes the label text; the download decision below
                // rests on localUri and downloadedIds.
                val onDevice = track.id.startsWith("dev-")
                // A track counts as downloaded if it has a local URI or its id is in the collected
                // downloadedIds. A device track with a localUri is therefore labelled "No celular"
                // and its tap does nothing.
                val downloaded = track.localUri != null || track.id in downloadedIds
                val downloadIcon = if (downloaded) Icons.Rounded.DownloadDone else Icons.Rounded.Download
                val downloadLabel = if (onDevice) "No celular" else if (downloaded) "Baixada" else "Baixar"
                // The third argument marks the action as active. The tap calls download only when
                // the track is not already downloaded, so repeated taps on a downloaded track do
                // nothing.
                Action(downloadIcon, downloadLabel, downloaded, Modifier.weight(1f)) {
                    if (!downloaded) main.download(track)
                }
                // Only opens the lyrics sheet through the local flag; the sheet itself gets the
                // track further down.
                Action(Icons.Rounded.Lyrics, "Letra", false, Modifier.weight(1f)) { showLyrics = true }
                Action(Icons.AutoMirrored.Rounded.PlaylistAdd, "Playlist", false, Modifier.weight(1f)) {
                    // The playlist picker is fed a one-item list holding the current track.
                    main.addToPlaylist.value = listOf(track)
                }
                // Any sleepAt above zero is taken as a running timer and formatted by sleepLabel;
                // zero shows the plain "Timer" label and leaves the action inactive.
                val sleepText = if (ps.sleepAt > 0L) sleepLabel(ps.sleepAt) else "Timer"
                Action(Icons.Rounded.Bedtime, sleepText, ps.sleepAt > 0L, Modifier.weight(1f)) { showSleep = true }
                Action(Icons.AutoMirrored.Rounded.QueueMusic, "Fila", false, Modifier.weight(1f)) { showQueue = true }
            }

            // Próxima da fila
            val next = ps.queue.getOrNull(ps.nextIndex)
            // next comes from getOrNull, so a nextIndex outside the queue, such as -1 or one past
            // the end, gives null and the strip shows the end-of-queue text instead of throwing.
            // Tapping anywhere on the strip opens the queue sheet.
            Row(
                modifier = Modifier
                    .padding(top = 10.dp, bottom = 8.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color.White.copy(alpha = 0.06f))
                    .clickable { showQueue = true }
                    .padding(horizontal = 12.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With a next track, the strip shows its artwork and a single ellipsized "title ·
                // artist" line under the "A SEGUIR" label.
                if (next != null) {
                    Artwork(next.thumb, Modifier.size(34.dp), RoundedCornerShape(7.dp))
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        Text("A SEGUIR", color = Cores.acento, style = MaterialTheme.typography.labelSmall)
                        Text(
                            "${next.title}  ·  ${next.artist}",
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                } else {
                    // With no next track, the message depends on the autoRadio preference: one
                    // text says auto radio will add tracks, the other marks the end of the queue.
                    Text(
                        if (main.graph.prefs.autoRadio) "Rádio automático: as próximas entram sozinhas" else "Fim da fila",
                        modifier = Modifier.weight(1f),
                        color = Cores.textoFraco,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // The queue icon is drawn in both cases as a hint that the strip opens the queue.
                Icon(
                    Icons.AutoMirrored.Rounded.QueueMusic, null,
                    modifier = Modifier.size(20.dp), tint = Cores.textoFraco
                )
            }
        }
    }

    // The sheets are composed after the root Box, and each gets a dismiss lambda that clears only
    // its own flag, so more than one can be open if their flags are set together.
    if (showQueue) {
        QueueSheet(main, { showQueue = false })
    }
    if (showSleep) {
        SleepSheet(main, { showSleep = false })
    }
    if (showLyrics) {
        // The lyrics sheet is passed the track captured in this composition, which the earlier
        // return guarantees is non-null.
        LyricsSheet(main, track, { showLyrics = false })
    }
}
