package com.pelvino.phone

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException
import java.nio.file.Files

/**
 * Stand-in for the phone's media provider (MediaStore, authority "media") with a few sound files of the
 * device's own: its audio table (`external/audio/media`, one row per file, `/<id>` for one) answered with
 * SQL over the caller's projection, selection and sort order; an item's file and an album's cover
 * (`external/audio/albumart/<album_id>`) opened read-only, as the provider opens them. Three songs over
 * 30 s added on different days, a 12 s jingle and a ringtone (not music). The files are made on this
 * machine with ffmpeg the first time one is opened, once per JVM in a temporary folder: mono MP3s of each
 * row's length tagged with its title, artist and album, and a solid-colour PNG per album.
 * Registered by [Aparelho] for every test and the phone (a test may register its own provider for "media").
 */
class Midias : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT, title TEXT," +
                " artist TEXT, album TEXT, album_id INTEGER, duration INTEGER, is_music INTEGER, is_ringtone INTEGER, date_added INTEGER)",
        )
        val agora = System.currentTimeMillis() / 1000
        for (s in SONS) db.insert("audio", null, ContentValues().apply {
            put("_id", s.id); put("_data", File(PASTA, "${s.id}.mp3").path); put("_display_name", "${s.titulo}.mp3")
            put("mime_type", "audio/mpeg"); put("title", s.titulo); put("artist", s.artista); put("album", s.album)
            put("album_id", s.albumId); put("duration", s.segundos * 1000L); put("is_music", if (s.musica) 1 else 0)
            put("is_ringtone", if (s.musica) 0 else 1); put("date_added", agora - s.diasAtras * 86_400L)
        })
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val qb = SQLiteQueryBuilder().apply { tables = "audio" }
        return when (ROTAS.match(uri)) {
            AUDIO -> qb.query(db, projection, selection, args, null, null, sort)
            AUDIO_ITEM -> qb.query(db, projection, DatabaseUtils.concatenateWhere(selection, "_id = ?"),
                DatabaseUtils.appendSelectionArgs(args, arrayOf(ContentUris.parseId(uri).toString())), null, null, sort)
            else -> throw IllegalArgumentException("Unknown URL $uri")
        }
    }

    override fun getType(uri: Uri): String? = when (ROTAS.match(uri)) {
        AUDIO -> "vnd.android.cursor.dir/audio"
        AUDIO_ITEM -> coluna(uri, "mime_type")
        CAPA -> "image/png"
        else -> null
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        if (mode != "r") throw FileNotFoundException("$uri opens read-only here")
        val arquivo = when (ROTAS.match(uri)) {
            AUDIO_ITEM -> coluna(uri, "_data")?.let(::File)
            CAPA -> File(PASTA, "capa-${ContentUris.parseId(uri)}.png").takeIf {
                DatabaseUtils.queryNumEntries(db, "audio", "album_id = ?", arrayOf(ContentUris.parseId(uri).toString())) > 0
            }
            else -> null
        } ?: throw FileNotFoundException("Nothing at $uri")
        fazerArquivos()
        return ParcelFileDescriptor.open(arquivo, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /** One column of the row at [uri] (an item's URI), or null when there is no such row. */
    private fun coluna(uri: Uri, nome: String): String? =
        db.query("audio", arrayOf(nome), "_id = ?", arrayOf(ContentUris.parseId(uri).toString()), null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) else null }

    override fun insert(uri: Uri, values: ContentValues?): Uri = throw UnsupportedOperationException("The device's media are read-only here")
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int =
        throw UnsupportedOperationException("The device's media are read-only here")
    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int =
        throw UnsupportedOperationException("The device's media are read-only here")

    /** A sound file on the device: its row, and the tone ffmpeg makes it from. */
    private class Som(
        val id: Long, val titulo: String, val artista: String, val album: String, val albumId: Long,
        val segundos: Int, val musica: Boolean, val diasAtras: Int, val hz: Int,
    )

    companion object {
        private const val AUDIO = 1
        private const val AUDIO_ITEM = 2
        private const val CAPA = 3
        private val ROTAS = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(MediaStore.AUTHORITY, "external/audio/media", AUDIO)
            addURI(MediaStore.AUTHORITY, "external/audio/media/#", AUDIO_ITEM)
            addURI(MediaStore.AUTHORITY, "external/audio/albumart/#", CAPA)
        }

        private val SONS = listOf(
            Som(1, "Estrada Velha", "Rita Azevedo", "Poeira", 2, 38, true, 10, 196),
            Som(2, "Lua de Vidro", "Banda Quintal", "Quintal", 1, 34, true, 3, 330),
            Som(3, "Toque Sino", "<unknown>", "Toques", 3, 35, false, 2, 880),
            Som(4, "Café Amargo", "Banda Quintal", "Quintal", 1, 31, true, 1, 262),
            Som(5, "Vinheta", "Banda Quintal", "Quintal", 1, 12, true, 0, 392),
        )

        /** Each album's cover colour. */
        private val CAPAS = mapOf(1L to "0x2EC4B6", 2L to "0xE8A33D", 3L to "0x6C6C80")

        private val PASTA: File = Files.createTempDirectory("pelvino-midias").toFile().apply { deleteOnExit() }
        private var feitos = false

        /** Makes every file in [PASTA] with one ffmpeg run, the first time. */
        @Synchronized
        private fun fazerArquivos() {
            if (feitos) return
            val entradas = mutableListOf<String>()
            val saidas = mutableListOf<String>()
            SONS.forEachIndexed { i, s ->
                entradas += listOf("-f", "lavfi", "-i", "sine=frequency=${s.hz}:beep_factor=2:sample_rate=16000:duration=${s.segundos}")
                saidas += listOf("-map", "$i:a", "-ac", "1", "-b:a", "32k", "-metadata", "title=${s.titulo}",
                    "-metadata", "artist=${s.artista}", "-metadata", "album=${s.album}", File(PASTA, "${s.id}.mp3").path)
            }
            CAPAS.entries.forEachIndexed { i, (album, cor) ->
                entradas += listOf("-f", "lavfi", "-i", "color=c=$cor:s=128x128:d=0.04") // one frame
                saidas += listOf("-map", "${SONS.size + i}:v", "-frames:v", "1", "-update", "1", File(PASTA, "capa-$album.png").path)
            }
            val ffmpeg = Aparelho.EXECUTAVEIS.getValue("libffmpeg.so")
            val p = ProcessBuilder(listOf(ffmpeg, "-hide_banner", "-loglevel", "error", "-nostdin", "-y") + entradas + saidas)
                .redirectErrorStream(true).start()
            val saida = p.inputStream.bufferedReader().readText()
            if (p.waitFor() != 0) throw FileNotFoundException("ffmpeg could not make the device's files: $saida")
            PASTA.listFiles()!!.forEach { it.deleteOnExit() } // removed before their folder
            feitos = true
        }
    }
}
