/*
 * Checks the library layer as the app graph wires it. This covers playlists, favourites, dislikes,
 * play history and generated mixes on Room, device music read through MediaStore, and the messages
 * MainViewModel emits for these actions. Repository calls run directly inside runBlocking, while
 * ViewModel actions run on viewModelScope and are driven by idling Robolectric's main looper in
 * await. A SQLite-backed ContentProvider registered under the MediaStore authority supplies audio
 * rows, so DeviceMusic's filtering and mapping can be checked.
 */
package com.pelvino.app.library

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelvino.app.PelvinoApp
import com.pelvino.app.data.Track
import com.pelvino.app.data.db.PlaylistWithCount
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.screens.removeTracksFromPlaylist
import com.pelvino.app.ui.screens.renameLocalPlaylist
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The library as Graph joins it: LibraryRepo and MixRepo on Room, DeviceMusic on MediaStore, MainViewModel's messages. */
@RunWith(AndroidJUnit4::class)
class LibraryTest {
    private val graph get() = PelvinoApp.graph
    private val library get() = graph.library

    /**
     * Builds a catalogue track whose URL and thumbnail are both derived from the id. The duration
     * is in seconds and defaults to 200.
     */
    private fun t(id: String, title: String, artist: String, sec: Long = 200) =
        Track(id, "https://www.youtube.com/watch?v=$id", title, artist, sec, "https://i.ytimg.com/vi/$id/hqdefault.jpg")

    private val neon = t("k3XbQ9fLm2A", "Neon Rain", "Aurora Vale", 214)
    private val glass = t("Tz4pW8cRv1E", "Glass Horizon", "Aurora Vale", 187)
    private val coracao = t("Cq8dN3wZa7P", "Coração de Vidro", "Os Ventanias", 198)
    private val lanterns = t("Ez7qI4nOw2T", "Lanterns", "Kenji Mori", 176)
    private val farol = t("Ud2kZ7gLo4N", "Farol", "Os Ventanias", 174)

    /** Runs the main looper (where viewModelScope resumes) until [cond] holds. */
    private fun await(cond: () -> Boolean) {
        // Gives up after 10 s with "timed out". Each round idles the main looper so queued
        // viewModelScope work runs, then sleeps 10 ms to let work on other threads progress.
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** A MainViewModel and the messages it shows. */
    private fun model(): Pair<MainViewModel, List<String>> {
        val vm = MainViewModel()
        val msgs = mutableListOf<String>()
        // Unconfined starts collecting at once on this thread, so every message emitted afterwards
        // is captured, in emission order.
        CoroutineScope(Dispatchers.Unconfined).launch { vm.messages.collect { msgs += it } }
        return vm to msgs
    }

    @Test
    fun playlistIsCreatedFilledRenamedReorderedTrimmedAndDeleted() = runBlocking {
        // The returned id is used for every later call on this playlist.
        val id = library.createPlaylist("  Viagem ")
        // addToPlaylist returns how many tracks were actually added: 3 here, since none were
        // present yet.
        assertEquals(3, library.addToPlaylist(id, listOf(neon, glass, coracao)))
        renameLocalPlaylist(library, id, "Estrada")
        // The row's up button on the third track: the order with it moved one up.
        library.reorder(id, listOf(neon.id, coracao.id, glass.id))
        assertEquals(listOf(neon.id, coracao.id, glass.id), library.playlistTracks(id).first().map { it.id })
        // The listing row carries the new name, the track count and the first track's thumbnail as
        // its cover.
        assertEquals(listOf(PlaylistWithCount(id, "Estrada", 3, neon.thumb)), library.playlists.first())
        // Added after a reorder, it goes last.
        library.addToPlaylist(id, listOf(lanterns))
        // Removing neon and glass leaves Coração then Lanterns, and the cover follows the new
        // first track.
        removeTracksFromPlaylist(library, id, listOf(neon.id, glass.id))
        assertEquals(listOf(coracao.id, lanterns.id), library.playlistTracks(id).first().map { it.id })
        assertEquals(coracao.thumb, library.playlists.first().single().cover)
        // After deletion, the playlist, its listing row and its tracks are all gone.
        library.deletePlaylist(id)
        assertNull(library.playlist(id).first())
        assertTrue(library.playlists.first().isEmpty())
        assertTrue(library.playlistTracks(id).first().isEmpty())
    }

    @Test
    fun addingDuplicatesSaysHowManyWereAlreadyThere() {
        val (vm, msgs) = model()
        val id = runBlocking { library.createPlaylist("P") }
        // Each call waits for its message before the next one starts, so messages and database
        // writes stay in call order.
        vm.addTracksToPlaylist(id, listOf(neon, glass))
        await { msgs.size == 1 }
        vm.addTracksToPlaylist(id, listOf(neon, glass, coracao))
        await { msgs.size == 2 }
        vm.addTracksToPlaylist(id, listOf(neon, coracao))
        await { msgs.size == 3 }
        vm.addTracksToPlaylist(id, listOf(neon))
        await { msgs.size == 4 }
        // Worked through: {neon, glass} adds 2. {neon, glass, coracao} adds 1 with 2 already
        // there. {neon, coracao} adds none. {neon} alone, already present, gets the singular
        // wording. The playlist ends with 3 tracks.
        assertEquals(
            listOf("2 adicionadas à playlist", "1 adicionada · 2 já estavam", "Todas já estavam na playlist", "Essa já está na playlist"),
            msgs,
        )
        assertEquals(3, runBlocking { library.playlistTracks(id).first() }.size)
    }

    @Test
    fun favouritesAndDislikesToggleBothWays() {
        // Switched off before favouriting, so the auto-download path for favourites stays out of
        // this test.
        graph.prefs.autoDownloadFavorites = false
        val (vm, msgs) = model()
        vm.toggleFavorite(neon)
        // favoriteIds only changes once the write lands, so await idles the looper until it does.
        await { vm.favoriteIds.value == setOf(neon.id) }
        assertEquals(listOf(neon), runBlocking { library.favorites.first() })
        vm.toggleFavorite(neon)
        await { vm.favoriteIds.value.isEmpty() }
        // Nothing plays here, so the dislike skips nothing.
        vm.toggleDislike(farol)
        await { vm.dislikedIds.value == setOf(farol.id) }
        // No track is current, so there is nothing for the dislike to skip.
        assertNull(vm.playerState.value.current)
        vm.toggleDislike(farol)
        await { vm.dislikedIds.value.isEmpty() }
        // Each toggle emits exactly one message, and the second toggle of each kind undoes the
        // first.
        assertEquals(
            listOf("Salva nas favoritas", "Removida das favoritas", "Entendido: essa não aparece mais no rádio e nos mixes", "Ok, desfeito"),
            msgs,
        )
    }

    @Test
    fun historyCountsPlaysAndRanksTheMostPlayed() = runBlocking {
        // Sleeping 2 ms between plays gives each record a distinct timestamp, which the recency
        // order depends on.
        for (tr in listOf(neon, neon, neon, glass, coracao, coracao)) {
            library.recordPlay(tr)
            Thread.sleep(2)
        }
        // History is ordered newest first by last play: coracao (6th), glass (4th), neon (3rd).
        // mostPlayed ranks by count: neon 3, coracao 2, glass 1.
        assertEquals(listOf(coracao.id, glass.id, neon.id), library.history().first().map { it.id })
        assertEquals(listOf(neon.id, coracao.id, glass.id), library.mostPlayed().first().map { it.id })
        // Repeated plays update a single history row, whose playCount reaches 3.
        assertEquals(3, graph.db.library().historyItem(neon.id)!!.playCount)
        library.clearHistory()
        assertTrue(library.history().first().isEmpty())
    }

    @Test
    fun mixesComeFromTheHistoryAndTheStandInRadio() = runBlocking {
        // Play counts are neon 3, coracao 2 and lanterns 1, so the artists rank Aurora Vale, Os
        // Ventanias, Kenji Mori.
        for (tr in listOf(neon, neon, neon, coracao, coracao, lanterns)) library.recordPlay(tr)
        // glass ends up as the only track of the first mix, curtidas, even though it was never
        // played.
        library.toggleFavorite(glass, false)
        library.setDisliked(farol, true)
        graph.mixes.refresh()
        val mixes = graph.mixes.mixes.value
        // Keys are curtidas first, then one mix per artist numbered from mix0, then descobertas.
        assertEquals(listOf("curtidas", "mix0", "mix1", "mix2", "descobertas"), mixes.map { it.key })
        assertEquals(listOf(glass), mixes[0].tracks)
        // One mix per artist, most played first: the seed, then its radio (the artist's others first).
        assertEquals(listOf("Mix Aurora Vale", "Mix Os Ventanias", "Mix Kenji Mori"), mixes.subList(1, 4).map { it.title })
        // mix0 starts with the top artist's seed, neon, followed by glass from the same artist,
        // then tracks from the radio.
        assertEquals(listOf(neon.id, glass.id, "Hn2sY7uJq5K", "Bv6rL1oXe9M"), graph.mixes.get("mix0")!!.tracks.take(4).map { it.id })
        // descobertas leaves out every track already in the history.
        assertTrue(mixes[4].tracks.none { it.id in setOf(neon.id, coracao.id, lanterns.id) })
        // The disliked track leaves every mix, and the radio's teaser (40 s, not music) never comes.
        assertFalse(mixes.any { m -> m.tracks.any { it.id == farol.id || it.id == "Ya5wS2hEq7C" } })
    }

    /** MediaStore's audio table as a provider: the rows the test inserts, queried with SQL. */
    class AudioProvider : ContentProvider() {
        /**
         * An in-memory database (create(null)), so its rows vanish with the provider.
         */
        private lateinit var db: SQLiteDatabase
        override fun onCreate(): Boolean {
            db = SQLiteDatabase.create(null)
            // Holds columns for exactly the fields the test inserts.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, duration INTEGER, album_id INTEGER, is_music INTEGER, date_added INTEGER)")
            return true
        }
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            db.query("audio", projection, selection, args, null, null, sort)
        /**
         * Appends the new row id to the uri. Rows are numbered from 1 in insert order, which is
         * why the fourth row, Nova, gets id 4.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert("audio", null, values))
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun deviceMusicListsOnlyMusicOfThirtySecondsOrMore() = runBlocking {
        // Registers the provider under MediaStore.AUTHORITY so the app's content resolver queries
        // reach it.
        Robolectric.buildContentProvider(AudioProvider::class.java).create(MediaStore.AUTHORITY)
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        fun row(title: String, artist: String, ms: Long, music: Int, added: Long) = resolver.insert(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply {
                put("title", title); put("artist", artist); put("duration", ms)
                put("album_id", 7); put("is_music", music); put("date_added", added)
            },
        )
        // Velha is exactly 30 s and is kept. Vinheta is 29,999 ms and is dropped. Gravação has
        // is_music 0 and is dropped. Nova has the newest date_added and is listed first.
        row("Velha", "<unknown>", 30_000, 1, 1)
        row("Vinheta", "Banda", 29_999, 1, 2)
        row("Gravação", "Eu", 120_000, 0, 3)
        row("Nova", "Banda", 215_400, 1, 4)
        val device = graph.deviceMusic
        // Without the permission nothing is read.
        assertTrue(device.load().isEmpty())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val tracks = device.load()
        assertEquals(listOf("Nova", "Velha"), tracks.map { it.title })
        val nova = tracks[0]
        // The id is "dev-" plus the row's _id.
        assertEquals("dev-4", nova.id)
        // 215,400 ms becomes 215 s, with the fraction dropped.
        assertEquals(215L, nova.durationSec)
        // localUri is the audio content uri with the row id appended. thumb puts album_id 7 under
        // albumart.
        assertEquals("content://media/external/audio/media/4", nova.localUri)
        assertEquals("content://media/external/audio/albumart/7", nova.thumb)
        // The "<unknown>" artist comes back as an empty string.
        assertEquals("", tracks[1].artist)
    }
}
