/*
 * Turns the NewPipe extractor's YouTube service into app-level operations: search, suggestions,
 * player details, playlist paging and a music "radio", each mapped into Track, ResultItem and
 * PlaylistRef models. Creating an instance initializes NewPipe globally, so that must happen
 * before any extractor call. Suspend functions push the blocking extractor calls onto the IO
 * dispatcher through io. details and radio read stream info through a small time-limited cache.
 * Paged calls return a nextPage token only when Page.isValid accepts it; passing that token back
 * loads the following page.
 */
package com.pelvino.app.data

import android.util.LruCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.localization.ContentCountry
import org.schabi.newpipe.extractor.localization.Localization
import org.schabi.newpipe.extractor.playlist.PlaylistInfo
import org.schabi.newpipe.extractor.playlist.PlaylistInfoItem
import org.schabi.newpipe.extractor.search.SearchInfo
import org.schabi.newpipe.extractor.services.youtube.YoutubeService
import org.schabi.newpipe.extractor.stream.AudioStream
import org.schabi.newpipe.extractor.stream.AudioTrackType
import org.schabi.newpipe.extractor.stream.DeliveryMethod
import org.schabi.newpipe.extractor.stream.StreamInfo
import org.schabi.newpipe.extractor.stream.StreamInfoItem
import org.schabi.newpipe.extractor.stream.StreamType

/**
 * Camada de dados sobre o YouTube usando o extractor NewPipe com downloader OkHttp.
 *
 * As funções suspend executam o trabalho bloqueante em [Dispatchers.IO].
 */
class YouTube(client: OkHttpClient) {

    /**
     * Every link handler, search handler and suggestion extractor used below comes from this one
     * service object.
     */
    private val yt: YoutubeService = ServiceList.YouTube

    /**
     * NewPipe.init sets process-wide state, so each new instance re-initializes the extractor with
     * its own client.
     */
    init {
        // Init global do NewPipe, com localização e país PT-BR.
        NewPipe.init(NewPipeDownloader(client), Localization("pt", "BR"), ContentCountry("BR"))
    }

    /** videoId de uma URL do YouTube; null se não for reconhecida. */
    fun videoId(url: String): String? = runCatching { yt.streamLHFactory.getId(url) }.getOrNull()

    /**
     * Used both as the address handed to the extractor and as the Track.url stored in the models.
     */
    fun watchUrl(id: String) = "https://www.youtube.com/watch?v=$id"

    // --- info do stream (cache de 20 min por id) ---
    private val infoCache = LruCache<String, Pair<Long, StreamInfo>>(40)

    /**
     * Blocking, so call it off the main thread; the cache holds up to 40 ids and evicts the least
     * recently used. Unless fresh is true, an entry younger than 20 minutes (1,200,000 ms) is
     * returned without a network call. For example, info stored at 0 min is reused at 19 min and
     * refetched at 21 min.
     */
    fun streamInfoBlocking(id: String, fresh: Boolean = false): StreamInfo {
        val now = System.currentTimeMillis()
        if (!fresh) infoCache.get(id)?.let { if (now - it.first < 20 * 60 * 1000L) return it.second }
        // If getInfo throws, the exception propagates and the cache keeps its previous entry.
        val info = StreamInfo.getInfo(yt, watchUrl(id))
        infoCache.put(id, now to info)
        return info
    }

    // --- busca ----------------------------------------------------------------
    suspend fun search(query: String, filter: SearchFilter, page: Page? = null): ResultPage =
        io {
            // Maps the app's filter onto the YouTube content-filter names that the query handler
            // expects; the sort filter passed below is empty.
            val yf = when (filter) {
                SearchFilter.SONGS -> "music_songs"
                SearchFilter.VIDEOS -> "videos"
                SearchFilter.ALBUMS -> "music_albums"
                SearchFilter.PLAYLISTS -> "playlists"
            }
            val qh = yt.searchQHFactory.fromQuery(query, listOf(yf), "")
            // A continuation page must be requested with the same query and filter that produced
            // it, because the handler is rebuilt from them on every call.
            if (page == null) {
                val info = SearchInfo.getInfo(yt, qh)
                // mapNotNull drops channels, live streams and items without a recognizable id, so
                // a page may hold fewer results than the extractor returned.
                ResultPage(info.relatedItems.mapNotNull { it.toResult() }, info.nextPage.takeIf { Page.isValid(it) })
            } else {
                val more = SearchInfo.getMoreItems(yt, qh, page)
                ResultPage(more.items.mapNotNull { it.toResult() }, more.nextPage.takeIf { Page.isValid(it) })
            }
        }

    suspend fun suggestions(query: String): List<String> = io {
        // Any failure yields an empty list instead of an exception, unlike search.
        runCatching { yt.suggestionExtractor.suggestionList(query) }.getOrDefault(emptyList())
    }

    // --- detalhes (player) ----------------------------------------------------
    suspend fun details(id: String): Details = io {
        // Goes through the cache, so reopening the same video within 20 minutes skips the network.
        val info = streamInfoBlocking(id)
        // Qualidades de vídeo progressivas, agrupadas por altura, com o maior
        // itagItem.contentLength de cada grupo; da maior altura para a menor.
        val qualities = info.videoOnlyStreams
            .filter { it.deliveryMethod == DeliveryMethod.PROGRESSIVE_HTTP && it.height > 0 }
            .groupBy { it.height }
            .map { (h, list) -> VideoQuality(h, list.maxOf { it.itagItem?.contentLength ?: 0L }) }
            .sortedByDescending { it.height }
        val audio = pickAudio(info, high = true)
        // bestAudioKbps treats an averageBitrate above 1000 as bits per second and divides it, so
        // 128000 becomes 128 while 128 stays 128; with no audio the value is 0. Only stream items
        // survive in related.
        Details(
            track = Track(
                id = id,
                url = watchUrl(id),
                title = info.name,
                artist = cleanArtist(info.uploaderName),
                durationSec = info.duration,
                thumb = bestThumb(info.thumbnails, id),
            ),
            videoQualities = qualities,
            bestAudioBytes = audio?.itagItem?.contentLength ?: 0L,
            bestAudioKbps = audio?.averageBitrate?.takeIf { it > 1000 }?.let { it / 1000 }
                ?: (audio?.averageBitrate ?: 0),
            related = info.relatedItems.mapNotNull { (it.toResult() as? ResultItem.Song)?.track },
        )
    }

    // --- playlist / álbum -------------------------------------------------------
    suspend fun playlist(url: String, page: Page? = null, ref: PlaylistRef? = null): PlaylistPage =
        io {
            // Continuation needs both page and ref, and ref is reused as the header. A page passed
            // without ref is ignored and the first page is loaded.
            if (page != null && ref != null) {
                val more = PlaylistInfo.getMoreItems(yt, url, page)
                return@io PlaylistPage(ref, more.items.mapNotNull { it.toTrack() },
                    more.nextPage.takeIf { Page.isValid(it) })
            }
            val info = PlaylistInfo.getInfo(yt, url)
            val header = PlaylistRef(url, info.name, cleanArtist(info.uploaderName ?: ""),
                bestThumb(info.thumbnails, null), info.streamCount)
            PlaylistPage(header, info.relatedItems.mapNotNull { it.toTrack() },
                info.nextPage.takeIf { Page.isValid(it) })
        }

    // --- rádio de trilhas parecidas ---------------------------------------------
    // Monta a rádio a partir da playlist automática "Mix" do próprio vídeo
    // (youtube.com/watch?v=<id>&list=RDAMVM<id>). Fallback: relacionados do vídeo.
    // Sempre sem o próprio id e filtrado por looksLikeMusic.
    suspend fun radio(id: String): List<Track> {
        // Any failure of the Mix playlist becomes an empty list, and only its first page is used.
        val fromMix = runCatching {
            playlist("https://www.youtube.com/watch?v=$id&list=RDAMVM$id").tracks
        }.getOrDefault(emptyList())
        // Falls back to the video's related items only when the Mix yields no tracks at all,
        // including when it failed.
        val pool = fromMix.ifEmpty { runCatching { details(id).related }.getOrDefault(emptyList()) }
        return pool.filter { it.id != id && looksLikeMusic(it) }
    }

    // --- mapeadores NewPipe → modelo ---------------------------------------------
    private fun StreamInfoItem.toTrack(): Track? {
        // Live streams and items whose URL gives no video id are skipped, so callers receive only
        // playable, identifiable tracks.
        if (streamType == StreamType.LIVE_STREAM || streamType == StreamType.AUDIO_LIVE_STREAM) return null
        val vid = videoId(url) ?: return null
        return Track(vid, watchUrl(vid), name, cleanArtist(uploaderName ?: ""), duration, bestThumb(thumbnails, vid))
    }

    /**
     * Only stream and playlist items map to results; every other item type becomes null and is
     * dropped by the callers' mapNotNull.
     */
    private fun InfoItem.toResult(): ResultItem? = when (this) {
        is StreamInfoItem -> toTrack()?.let { ResultItem.Song(it) }
        is PlaylistInfoItem ->
            ResultItem.Playlist(PlaylistRef(url, name, cleanArtist(uploaderName ?: ""), bestThumb(thumbnails, null), streamCount))
        else -> null
    }

    companion object {
        /** "Artist - Topic" → "Artist". */
        fun cleanArtist(name: String): String = name.removeSuffix(" - Topic").trim()

        /**
         * The duration must fall within 60–720 seconds inclusive. For example, a 200 s title "Song
         * (Official Video)" passes, while a 45 s clip or a 200 s "Song react" fails.
         */
        fun looksLikeMusic(t: Track): Boolean {
            if (t.durationSec !in 60L..720L) return false
            val title = t.title.lowercase()
            return NOT_MUSIC.none { title.contains(it) }
        }
        /**
         * Matched as substrings of the lowercased title, so each entry also matches inside longer
         * words and phrases.
         */
        private val NOT_MUSIC = listOf(
            "explained", "explica", "por que", "porque ", "react", "reagindo", "review",
            "podcast", "entrevista", "tutorial", "gameplay", "trailer", "documentário",
            "documentary", "notícia", "news", "live stream", "ao vivo com",
        )

        // Thumb de maior área; URLs com o padrão =w..-h.. são forçadas a 600px.
        // Sem imagem, monta a thumb hqdefault pelo id do vídeo, se houver.
        fun bestThumb(images: List<Image>, id: String?): String? {
            // Area is computed as Long so that width times height cannot overflow Int. For
            // example, "...=w120-h120-l90" becomes "...=w600-h600-l90".
            val u = images.maxByOrNull { it.width.toLong() * it.height }?.url
            if (u != null) return u.replace(Regex("=w\\d+-h\\d+"), "=w600-h600")
            return id?.let { "https://i.ytimg.com/vi/$it/hqdefault.jpg" }
        }

        /**
         * Faixa de áudio progressiva, preferindo ORIGINAL (ou sem tipo) sobre as demais;
         * com [high], a de maior bitrate; senão, a de menor bitrate com ao menos 48 kbps.
         */
        fun pickAudio(info: StreamInfo, high: Boolean): AudioStream? {
            // Only progressive streams with a direct URL are kept; if none of them is ORIGINAL or
            // untyped, every one of them stays a candidate.
            val candidates = info.audioStreams
                .filter { it.deliveryMethod == DeliveryMethod.PROGRESSIVE_HTTP && it.isUrl }
                .let { list -> list.filter { it.audioTrackType == null || it.audioTrackType == AudioTrackType.ORIGINAL }
                    .ifEmpty { list } }
            // The 48 threshold compares averageBitrate in kbps and bitrate in bps. With candidates
            // at 50 and 130 kbps, low picks 50; if only 32 kbps exists, the final fallback still
            // returns it.
            return if (high) candidates.maxByOrNull { maxOf(it.averageBitrate, it.bitrate) }
            else candidates.filter { it.averageBitrate >= 48 || it.bitrate >= 48000 }
                .minByOrNull { maxOf(it.averageBitrate, it.bitrate) }
                ?: candidates.minByOrNull { maxOf(it.averageBitrate, it.bitrate) }
        }
    }

    /**
     * Every suspend call goes through this, so the block runs on Dispatchers.IO and its exceptions
     * reach the caller.
     */
    private suspend fun <T> io(block: () -> T): T =
        withContext(Dispatchers.IO) { block() }
}
