package com.pelvino.app.ui

import android.content.Context
import android.content.Intent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pelvino.app.Graph
import com.pelvino.app.PelvinoApp
import com.pelvino.app.data.AppUpdate
import com.pelvino.app.data.Track
import com.pelvino.app.data.YtmShelf
import com.pelvino.app.data.db.PlaylistWithCount
import com.pelvino.app.download.DownloadOptions
import com.pelvino.app.player.PlayerConnection
import com.pelvino.app.player.PlayerState

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Camada fina sobre o grafo de dependências: expõe os fluxos para a UI e concentra
 * as ações globais (menu de opções, download com opções, mensagens).
 */
class MainViewModel : ViewModel() {
    val graph: Graph = PelvinoApp.graph
    val player: PlayerConnection = graph.player
    val playerState: StateFlow<PlayerState> = player.state
    /**
     * Eagerly keeps these values current from creation, because the toggles below read .value
     * synchronously.
     */
    val favoriteIds: StateFlow<Set<String>> =
        graph.library.favoriteIds.stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())
    val downloadedIds: StateFlow<Set<String>> =
        graph.downloads.downloadedIds.stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())
    val playlists: StateFlow<List<PlaylistWithCount>> =
        graph.library.playlists.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val online = graph.network.online
    val dislikedIds = graph.library.dislikedIds.stateIn(
        viewModelScope, SharingStarted.Eagerly, emptySet(),
    )

    // Estado transitório de UI ligado ao reprodutor
    val showEqualizer = MutableStateFlow(false)

    // Estado do YouTube Music logado
    /** Prateleiras da home do YouTube Music. Ficam em cache por conta. */
    val ytmHome = MutableStateFlow<List<YtmShelf>>(emptyList())

    /** A última conta em que carregamos, pra recarregar quando trocar. */
    private var ytmHomeFor: String? = null

    /**
     * Carrega o feed do YouTube Music (prateleiras). Se a conta mudou desde a última
     * carga, recarrega; senão mantém o que tem.
     */
    fun loadYtmHome(force: Boolean = false) {
        // A logged-out session is cached under "anonimo", so logging in or switching accounts
        // changes the key and forces a reload.
        val handle = graph.ytMusic.account.value?.handle ?: "anonimo"
        // An empty result never counts as cached, so an empty feed is fetched again on the next
        // call.
        if (!force && ytmHomeFor == handle && ytmHome.value.isNotEmpty()) return
        viewModelScope.launch {
            // Failures are silent when logged out; the toast only appears for a logged-in account.
            runCatching { graph.ytMusic.home() }
                .onSuccess {
                    ytmHome.value = it
                    // The account is recorded only on success, so a failed load is retried on the
                    // next call.
                    ytmHomeFor = handle
                }
                .onFailure { if (graph.ytMusic.loggedIn) toast(it.message ?: "YouTube Music não respondeu") }
        }
    }
    /** Faixa alvo do menu "opções da música". */
    val menuTrack = MutableStateFlow<Track?>(null)
    /** Pedido de download para o diálogo de opções (uma ou várias faixas). */
    val downloadRequest = MutableStateFlow<DownloadRequest?>(null)
    /** Faixas para adicionar a uma playlist (via menu de opções). */
    val addToPlaylist = MutableStateFlow<List<Track>?>(null)
    /** Tela de reprodução ampliada (cobre toda a navegação). */
    val playerExpanded = MutableStateFlow(false)

    /**
     * With 4 extra slots, tryEmit never suspends. A message is dropped when the buffer is full, or
     * when nobody is collecting.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val messages: SharedFlow<String> = _messages.asSharedFlow()

    fun toast(text: String) {
        _messages.tryEmit(text)
    }

    fun play(tracks: List<Track>, index: Int = 0, shuffle: Boolean = false) =
        player.play(tracks, index, shuffle)

    fun play(t: Track) = play(listOf(t))

    fun playQueue(tracks: List<Track>, index: Int) = play(tracks, index)

    fun playRadio(t: Track) = player.playRadio(t)

    fun openTrackMenu(t: Track) {
        menuTrack.value = t
    }

    fun playNext(t: Track) {
        player.playNext(t)
        toast("Vai tocar a seguir")
    }

    fun enqueue(t: Track) = addToQueue(listOf(t))

    fun addToQueue(t: List<Track>) {
        player.addToQueue(t)
        toast(if (t.size == 1) "Adicionada à fila" else "${t.size} adicionadas à fila")
    }

    // ---- Downloads ----

    /** Inicia o download: pergunta as opções ou usa as padrão, conforme a configuração. */
    fun download(tracks: List<Track>, title: String) {
        if (tracks.isEmpty()) return
        if (graph.prefs.askEveryTime) {
            downloadRequest.value = DownloadRequest(tracks, title)
        } else {
            // Without the ask-every-time preference, the dialog is skipped and the saved defaults
            // are used directly.
            enqueue(tracks, DownloadOptions.defaults(graph.prefs))
        }
    }

    fun download(t: Track) = download(listOf(t), t.title)

    /** Baixa com as opções já escolhidas no diálogo. */
    fun download(tracks: List<Track>, title: String, options: DownloadOptions) = enqueue(tracks, options)

    /** Enfileira o download com as opções escolhidas e registra como "último usado". */
    fun enqueue(tracks: List<Track>, options: DownloadOptions) {
        // Only the settings for the chosen kind are overwritten, so the last audio settings
        // survive a video download and vice versa.
        graph.prefs.lastKindVideo = options.video
        if (options.video) {
            graph.prefs.videoHeight = options.videoHeight
            graph.prefs.videoContainer = options.videoContainer
        } else {
            graph.prefs.audioFormat = options.audioFormat
            graph.prefs.audioKbps = options.audioKbps
        }
        viewModelScope.launch {
            graph.downloads.enqueue(tracks, options)
            toast(
                if (tracks.size == 1) "Download na fila: ${options.label}"
                else "${tracks.size} downloads na fila",
            )
        }
    }

    // ---- Biblioteca ----

    fun toggleFavorite(t: Track) {
        // The previous state is read before launching and is passed on as is. The library toggle,
        // the remote like and the toast all agree on it even if the flow updates later.
        val wasFav = favoriteIds.value.contains(t.id)
        viewModelScope.launch { graph.library.toggleFavorite(t, wasFav) }

        // Se logado, reflete o like no YouTube Music também.
        if (graph.ytMusic.loggedIn && !isDeviceOrExternal(t)) {
            // A failed remote like is swallowed, so the local favorite stays changed without a
            // message.
            viewModelScope.launch { runCatching { graph.ytMusic.like(t.id, !wasFav) } }
        }

        // Se ligado e a música não está no aparelho nem é local/externa, põe pra baixar
        // com as opções padrão de áudio.
        val shouldDownload = !wasFav
            && graph.prefs.autoDownloadFavorites
            && t.localUri == null
            && t.id !in downloadedIds.value
            && !isDeviceOrExternal(t)
        // This is only true when adding a favorite. Removing one never deletes or enqueues
        // anything.
        if (shouldDownload) {
            viewModelScope.launch {
                graph.downloads.enqueue(listOf(t), DownloadOptions.defaults(graph.prefs, video = false))
            }
        }
        toast(
            when {
                wasFav -> "Removida das favoritas"
                shouldDownload -> "Salva nas favoritas e baixando"
                else -> "Salva nas favoritas"
            },
        )
    }

    fun toggleDislike(t: Track) {
        val was = t.id in dislikedIds.value
        viewModelScope.launch { graph.library.setDisliked(t, !was) }
        if (!was) {
            // Se essa era a música que estava rolando, pula pra não continuar tocando o que odeia.
            val playing = player.state.value.current
            // The track is skipped only when the disliked one is the one now playing. Undoing a
            // dislike never touches playback.
            if (playing?.id == t.id) player.next()
        }
        toast(if (!was) "Entendido: essa não aparece mais no rádio e nos mixes" else "Ok, desfeito")
    }

    /** Apaga os arquivos baixados da música. */
    fun deleteFromDevice(t: Track) {
        viewModelScope.launch { graph.downloads.deleteTrackFiles(t.id) }
        toast("Apagada do aparelho")
    }

    /** Salva a fila tocando agora como uma playlist nova. */
    fun saveQueueAsPlaylist(name: String) {
        val queue = player.state.value.queue
        if (queue.isNotEmpty()) createPlaylist(name, queue)
    }

    /** Adiciona as faixas a uma playlist existente e avisa quantas entraram. */
    fun addTracksToPlaylist(id: Long, tracks: List<Track>) {
        viewModelScope.launch {
            val added = graph.library.addToPlaylist(id, tracks)
            // Example: 5 tracks with 3 added gives dupes = 2 and "3 adicionadas · 2 já estavam".
            val dupes = tracks.size - added
            toast(
                when {
                    added == 0 -> if (tracks.size == 1) "Essa já está na playlist" else "Todas já estavam na playlist"
                    dupes > 0 -> "${plural(added, "adicionada", "adicionadas")} · $dupes já estavam"
                    tracks.size == 1 -> "Adicionada à playlist"
                    else -> "${plural(added, "adicionada", "adicionadas")} à playlist"
                },
            )
        }
    }

    fun createPlaylist(name: String, tracks: List<Track>, onCreated: ((Long) -> Unit)? = null) {
        viewModelScope.launch {
            val id = graph.library.createPlaylist(name)
            // An empty list creates only the playlist, with no insert.
            if (tracks.isNotEmpty()) graph.library.addToPlaylist(id, tracks)
            toast(if (tracks.isEmpty()) "Playlist criada" else "Playlist criada com ${tracks.size} faixas")
            // The callback runs inside the coroutine, after the playlist exists, so the id is
            // valid.
            onCreated?.invoke(id)
        }
    }

    /**
     * Example: plural(1, ...) gives "1 adicionada", and 0 or 2 take the plural form.
     */
    private fun plural(n: Int, one: String, many: String) = "$n " + if (n == 1) one else many

    // ---- Atualização do app ----

    /**
     * Baixa + instala de uma vez: se a versão nova já está baixada, instala na hora;
     * senão baixa e já abre o instalador.
     */
    fun atualizarApp(context: Context) {
        val atualizador = graph.update
        viewModelScope.launch {
            // Pronta is installed as is and Disponivel is downloaded first. Falhou retries only
            // when it still carries a version. Any other state, or a download that doesn't end as
            // Pronta, stops here silently.
            var pronta = when (val e = atualizador.estado.value) {
                is AppUpdate.Estado.Pronta -> e
                is AppUpdate.Estado.Disponivel ->
                    atualizador.baixar(e.v) as? AppUpdate.Estado.Pronta
                is AppUpdate.Estado.Falhou ->
                    e.v?.let { atualizador.baixar(it) as? AppUpdate.Estado.Pronta }
                else -> null
            } ?: return@launch
            // A thrown error means the installer couldn't open. A false result means installing
            // from this source isn't allowed yet.
            val ok = runCatching {
                atualizador.instalar(context, pronta.arquivo)
            }.getOrElse {
                toast("Não deu pra abrir o instalador"); return@launch
            }
            if (!ok) {
                toast("Ligue \"Permitir desta fonte\" e volte: a instalação continua sozinha")
            }
        }
    }

    /**
     * These prefixes mark tracks that aren't YouTube entries. Those tracks are never liked
     * remotely or auto-downloaded.
     */
    fun isDeviceOrExternal(t: Track) =
        t.id.startsWith("dev-") || t.id.startsWith("ext-")

    fun share(context: Context, t: Track) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "${t.title} - ${t.url}")
        // NEW_TASK lets this start from a non-Activity context.
        context.startActivity(Intent.createChooser(send, "Compartilhar").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Recebe um texto compartilhado de outro app (YouTube, etc.). Acha o primeiro link
     * dentro do texto; se for uma playlist, abre com [openPlaylist]; senão prepara o
     * download (do vídeo do YouTube ou do próprio link).
     */
    fun handleSharedText(text: String, openPlaylist: (String) -> Unit) {
        // Only the first http(s) run up to whitespace is taken, so trailing punctuation stays in
        // the link.
        val link = Regex("""https?://\S+""").find(text)?.value
        if (link == null) {
            toast("Não achei um link aí")
            return
        }
        // Link com "list=" só abre como playlist se não apontar pra um vídeo.
        if ("list=" in link && "watch?v=" !in link && "youtu.be/" !in link) {
            openPlaylist(link)
            return
        }
        val videoId = graph.youtube.videoId(link)
        // For other links, the id is "ext-" plus the unsigned hex of the link's hashCode. For
        // example, a hashCode of -1 gives "ext-ffffffff", and the same link always gets the same
        // id.
        if (videoId == null) {
            // Não é vídeo do YouTube: pede o download do link como está.
            val t = Track(id = "ext-${link.hashCode().toUInt().toString(16)}", url = link, title = link,
                artist = "", durationSec = 0, thumb = null)
            downloadRequest.value = DownloadRequest(listOf(t), title = "Link compartilhado", chooseFormat = true)
            return
        }
        viewModelScope.launch {
            // Tenta achar o título real do vídeo; se falhar, usa um genérico.
            val t = runCatching { graph.youtube.details(videoId).track }.getOrElse {
                Track(id = videoId, url = graph.youtube.watchUrl(videoId), title = "Vídeo do YouTube",
                    artist = "", durationSec = 0, thumb = "https://i.ytimg.com/vi/$videoId/hqdefault.jpg")
            }
            downloadRequest.value = DownloadRequest(listOf(t), title = t.title, chooseFormat = true)
        }
    }
}
