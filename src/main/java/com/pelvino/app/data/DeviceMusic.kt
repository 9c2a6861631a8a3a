package com.pelvino.app.data

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore

import androidx.core.content.ContextCompat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Lê as músicas salvas no aparelho via MediaStore.
 *  Só música (is_music) e com 30s ou mais. */
class DeviceMusic(private val context: Context) {

    /** A permissão que o app precisa pedir pra ler a biblioteca local (varia por versão do Android). */
    val permission: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // READ_MEDIA_AUDIO exists only from Android 13 (TIRAMISU); older versions use storage read
        // permission.
        Manifest.permission.READ_MEDIA_AUDIO
    } else {
        Manifest.permission.READ_EXTERNAL_STORAGE
    }

    fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** Lista as músicas do celular (vazia se a permissão não foi concedida). */
    suspend fun load(): List<Track> = withContext(Dispatchers.IO) {
        // Without the permission, returns an empty list rather than querying.
        if (!hasPermission()) return@withContext emptyList()
        val collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID,
        )
        // DURATION is in milliseconds, so 30000 keeps only audio of 30 seconds or more.
        val selection =
            "${MediaStore.Audio.Media.IS_MUSIC} != 0 AND ${MediaStore.Audio.Media.DURATION} >= 30000"
        val out = mutableListOf<Track>()
        // Newest files come first; a null cursor leaves the list empty.
        context.contentResolver.query(
            collection, projection, selection, null,
            "${MediaStore.Audio.Media.DATE_ADDED} DESC",
        )?.use { c ->
            val colId = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
            val colTitle = c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
            val colArtist = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
            val colDur = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
            val colAlbum = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)
            while (c.moveToNext()) {
                val id = c.getLong(colId)
                // The same content URI serves as both the playback and download address.
                val uri = ContentUris.withAppendedId(collection, id).toString()
                // Duration goes from milliseconds to whole seconds (215400 → 215). The "<unknown>"
                // artist becomes an empty string.
                out.add(
                    Track(
                        id = "dev-$id",
                        url = uri,
                        title = c.getString(colTitle) ?: "Sem título",
                        artist = c.getString(colArtist)?.takeIf { it != "<unknown>" } ?: "",
                        durationSec = c.getLong(colDur) / 1000,
                        thumb = "content://media/external/audio/albumart/${c.getLong(colAlbum)}",
                        localUri = uri,
                    )
                )
            }
        }
        out
    }
}
