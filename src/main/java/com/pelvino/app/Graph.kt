/*
 * Builds the app's shared dependencies once: a single OkHttp client, database, preferences and
 * coroutine scope are created here and passed into the data, download and player components. When
 * the PELVINO_SERVIDOR environment variable parses as a URL, an interceptor on that client sends
 * every request to that server instead. Later fields take earlier ones as arguments, and Kotlin
 * initializes properties top to bottom. Moving a field above one it uses would pass an
 * uninitialized null.
 */
package com.pelvino.app

import android.content.Context
import com.pelvino.app.data.AppUpdate
import com.pelvino.app.data.DeviceMusic
import com.pelvino.app.data.LibraryRepo
import com.pelvino.app.data.Lyrics
import com.pelvino.app.data.MixRepo
import com.pelvino.app.data.Network
import com.pelvino.app.data.Prefs
import com.pelvino.app.data.YouTube
import com.pelvino.app.data.YtMusic
import com.pelvino.app.data.db.AppDatabase
import com.pelvino.app.download.DownloadRepo
import com.pelvino.app.download.NativeYouTubeDownloader
import com.pelvino.app.engine.FFmpegRunner
import com.pelvino.app.engine.YtDlp
import com.pelvino.app.player.AudioEffects
import com.pelvino.app.player.PlayerConnection
import com.pelvino.app.player.StreamResolver
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/** PELVINO_SERVIDOR, quando definido: o servidor desta máquina que atende no lugar de todos os hosts. */
private val servidor = System.getenv("PELVINO_SERVIDOR")?.toHttpUrlOrNull()

/**
 * Manda cada requisição pro [base], com o host original como primeiro segmento do caminho
 * (https://lrclib.net/api/get?x vira base/lrclib.net/api/get?x); as que já vão pra ele passam iguais.
 */
private fun paraServidor(base: HttpUrl) = Interceptor { chain ->
    val url = chain.request().url
    // Requests already aimed at the server's own host and port pass through, so they are not
    // prefixed with that host again.
    if (url.host == base.host && url.port == base.port) return@Interceptor chain.proceed(chain.request())
    val novo = base.newBuilder()
        .addPathSegment(url.host)
        .addEncodedPathSegments(url.encodedPath.removePrefix("/"))
        .encodedQuery(url.encodedQuery)
        .build()
    // Only the URL changes; the request's method, headers and body carry over through newBuilder.
    chain.proceed(chain.request().newBuilder().url(novo).build())
}

/**
 * Contêiner de dependências do app: instancia tudo 1x,
 * sempre com o contexto da aplicação.
 */
class Graph(context: Context) {
    /**
     * Keeping the application context rather than the caller's means the graph never holds an
     * Activity alive.
     */
    val context: Context = context.applicationContext
    /**
     * With SupervisorJob, one failing child coroutine does not cancel the others in this
     * main-thread scope that downloads and the player share.
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val prefs = Prefs(this.context)

    // ---------- Infra ----------
    val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .apply { servidor?.let { addInterceptor(paraServidor(it)) } }
        .build()
    val db = AppDatabase.build(this.context)

    // ---------- Dados ----------
    val youtube = YouTube(http)
    val ytdlp = YtDlp(this.context)
    val ffmpeg = FFmpegRunner(this.context)
    val nativeDownloader = NativeYouTubeDownloader(youtube, http, ffmpeg)
    val resolver = StreamResolver(youtube, ytdlp, prefs)
    val library = LibraryRepo(db)
    val downloads = DownloadRepo(this.context, db, prefs, appScope)
    val network = Network(this.context)
    val lyrics = Lyrics(http)
    val deviceMusic = DeviceMusic(this.context)
    /**
     * The player needs downloads and network, so both must stay declared above it.
     */
    val player = PlayerConnection(this.context, appScope, prefs, downloads, network)
    val effects = AudioEffects(this.context)
    val mixes = MixRepo(youtube, library)
    val ytMusic = YtMusic(this.context, http)
    val update = AppUpdate(this.context, http, prefs)
}
