package com.pelvino.app.player

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * MediaSource.Factory do player: as Uris sintéticas `yt://<id>` (e `?v=<altura>`) viram a URL
 * real do stream, com os headers dela, só quando o DataSource abre, na thread de carregamento
 * (nada de rede na thread do player). Cópias locais (file://, content://) passam direto.
 * Cada abertura resolve de novo, então um id marcado como quebrado vai pro yt-dlp na nova tentativa.
 * Um vídeo (`?v=`) toca junto com o áudio do id, salvo quando o yt-dlp já o devolveu com áudio (muxed).
 */
@UnstableApi
class YtMediaSourceFactory(
    context: Context,
    private val resolver: StreamResolver,
) : MediaSource.Factory {

    private val http = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)

    private val dataSource = ResolvingDataSource.Factory(DefaultDataSource.Factory(context, http)) { spec ->
        resolve(spec)
    }

    private val delegate = DefaultMediaSourceFactory(dataSource)

    /** Ids cujo vídeo veio com áudio junto. */
    private val muxed = ConcurrentHashMap.newKeySet<String>()

    private fun resolve(spec: DataSpec): DataSpec {
        if (spec.uri.scheme != "yt") return spec
        // Any failure (yt-dlp included) becomes a source error the player reports, never a crash of the loader.
        val stream = try { resolver.resolve(spec.uri) } catch (e: Throwable) { throw e as? IOException ?: IOException(e) }
        if (stream.muxed) spec.uri.host?.let { muxed.add(it) }
        return spec.withUri(Uri.parse(stream.url)).withAdditionalHeaders(stream.headers)
    }

    override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider): MediaSource.Factory {
        delegate.setDrmSessionManagerProvider(drmSessionManagerProvider)
        return this
    }

    override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): MediaSource.Factory {
        delegate.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
        return this
    }

    override fun getSupportedTypes(): IntArray = delegate.supportedTypes

    override fun createMediaSource(mediaItem: MediaItem): MediaSource {
        val uri = mediaItem.localConfiguration?.uri
        val id = uri?.host
        if (uri?.scheme != "yt" || uri.getQueryParameter("v") == null || id == null || id in muxed) {
            return delegate.createMediaSource(mediaItem)
        }
        val audio = mediaItem.buildUpon().setUri(Uri.parse("yt://$id")).build()
        return MergingMediaSource(delegate.createMediaSource(mediaItem), delegate.createMediaSource(audio))
    }
}
