package com.pelvino.app.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient

/**
 * Cliente do YouTube Music (InnerTube): conta, prateleiras da home, páginas, curtidas e rádio.
 * A sessão fica salva só neste celular.
 */
class YtMusic(
    private val context: Context,
    private val http: OkHttpClient,
) {
    private val _account = MutableStateFlow<YtmAccount?>(null)
    /** A conta conectada; null = sem login. */
    val account: StateFlow<YtmAccount?> = _account

    val loggedIn: Boolean get() = _account.value != null

    /** Prateleiras da home do YouTube Music. Vazias até a issue 10 trazer o feed. */
    suspend fun home(): List<YtmShelf> = emptyList()

    /** Curte (ou tira a curtida) no YouTube Music. */
    suspend fun like(videoId: String, like: Boolean) {
        TODO("YouTube Music: sign-in, home shelves, browse pages, likes, radio queue, account playlists")
    }

    /** A fila de uma playlist (ex.: "RDAMVM<id>" = rádio a partir de [videoId]). */
    suspend fun queue(playlistId: String, videoId: String? = null): List<Track> =
        TODO("YouTube Music: sign-in, home shelves, browse pages, likes, radio queue, account playlists")

    /** Abre um browseId e lista as faixas; com [continuation], puxa a próxima página. */
    suspend fun browse(browseId: String, continuation: String? = null): YtmPage? =
        TODO("YouTube Music: sign-in, home shelves, browse pages, likes, radio queue, account playlists")

    /** Se logado, lista as playlists da conta + curtidas. */
    suspend fun libraryPlaylists(): List<YtmCard> =
        TODO("YouTube Music: sign-in, home shelves, browse pages, likes, radio queue, account playlists")

    /** Sai da conta. */
    fun logout() {
        _account.value = null
    }
}
