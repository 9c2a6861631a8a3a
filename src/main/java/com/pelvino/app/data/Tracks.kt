package com.pelvino.app.data

import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata

/** Faixa online (sem cópia local e fora dos ids "dev-" / "ext-"), que pode ter vídeo. */
val Track.hasOnlineVideo: Boolean
    get() = localUri == null && !id.startsWith("dev-") && !id.startsWith("ext-")

/**
 * Monta a [MediaItem] da faixa. Sem cópia local, usa a Uri sintética `yt://<id>`,
 * com `?v=<altura>` quando um vídeo foi pedido. Os dados da faixa vão nos extras.
 */
fun Track.toMediaItem(videoHeight: Int = 0): MediaItem {
    // A local copy always wins. The video height is only appended when hasOnlineVideo holds and
    // the height is positive.
    val uri = Uri.parse(
        localUri ?: if (videoHeight > 0 && hasOnlineVideo) "yt://$id?v=$videoHeight" else "yt://$id"
    )
    val extras = Bundle()
    extras.putString("id", id)
    extras.putString("url", url)
    extras.putLong("dur", durationSec)
    extras.putString("local", localUri)
    val metadata = MediaMetadata.Builder()
        .setTitle(title)
        .setArtist(artist)
        .setArtworkUri(thumb?.let { Uri.parse(it) })
        .setExtras(extras)
        .build()
    return MediaItem.Builder()
        .setMediaId(if (localUri != null) "local:$id" else id)
        .setUri(uri)
        .setMediaMetadata(metadata)
        .setRequestMetadata(MediaItem.RequestMetadata.Builder().setMediaUri(uri).build())
        .build()
}

/** Reconstrói a [Track] a partir dos metadados gravados por [toMediaItem]. */
fun MediaItem.toTrack(): Track {
    val metadata = mediaMetadata
    val extras = metadata.extras
    // Without extras, the id comes from mediaId, minus the "local:" prefix that toMediaItem adds
    // for local copies.
    val id = extras?.getString("id") ?: mediaId.removePrefix("local:")
    return Track(
        id = id,
        url = extras?.getString("url") ?: "https://www.youtube.com/watch?v=$id",
        title = metadata.title?.toString() ?: "",
        artist = metadata.artist?.toString() ?: "",
        durationSec = extras?.getLong("dur") ?: 0L,
        thumb = metadata.artworkUri?.toString(),
        localUri = extras?.getString("local"),
    )
}

/**
 * Examples: 3725 gives "1:02:05" and 125 gives "2:05". Zero or negative gives "".
 */
fun formatDuration(sec: Long): String {
    if (sec <= 0L) return ""
    val hours = sec / 3600
    val minutes = sec % 3600 / 60
    val seconds = sec % 60
    return if (hours > 0L) {
        "%d:%02d:%02d".format(hours, minutes, seconds)
    } else {
        "%d:%02d".format(minutes, seconds)
    }
}

/**
 * Example: 5242880 gives "5.0 MB", with the decimal separator of the default locale.
 */
fun formatBytes(bytes: Long): String = when {
    bytes <= 0L -> ""
    bytes < 1048576L -> "%.0f KB".format(bytes / 1024.0)
    bytes < 1073741824L -> "%.1f MB".format(bytes / 1048576.0)
    else -> "%.2f GB".format(bytes / 1073741824.0)
}
