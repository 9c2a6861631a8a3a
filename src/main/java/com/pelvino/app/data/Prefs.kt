package com.pelvino.app.data

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Um unico lugar pras preferencias salvas (SharedPreferences por padrao). */
class Prefs(context: Context) {
    /**
     * Changing this file name or any key below makes the saved values read as their defaults.
     */
    private val sp = context.getSharedPreferences("ajustes", Context.MODE_PRIVATE)

    /**
     * Sobe um numero toda vez que uma preferencia e gravada por putStr, putBool
     * ou putInt, pra quem observa refletir o valor novo na hora.
     */
    private val _version = MutableStateFlow(0)
    /**
     * Only putStr, putBool and putInt bump this. putLong and novidadesVistas write without it, so
     * watching version never shows those changes.
     */
    val version: StateFlow<Int> = _version

    /**
     * Falls back to def even if a null was stored under the key.
     */
    private fun str(key: String, def: String) = sp.getString(key, def) ?: def
    private fun putStr(key: String, v: String) {
        // edit applies without waiting for disk. Reads from sp see the new value at once, so
        // observers woken by the bump below read it correctly.
        sp.edit { putString(key, v) }
        _version.value++
    }

    private fun bool(key: String, def: Boolean) = sp.getBoolean(key, def)
    private fun putBool(key: String, v: Boolean) {
        sp.edit { putBoolean(key, v) }
        _version.value++
    }

    private fun int(key: String, def: Int) = sp.getInt(key, def)
    private fun putInt(key: String, v: Int) {
        sp.edit { putInt(key, v) }
        _version.value++
    }

    private fun long(key: String, def: Long) = sp.getLong(key, def)
    /**
     * No bump here, so lastYtdlpUpdate changes reach no one watching version.
     */
    private fun putLong(key: String, v: Long) {
        sp.edit { putLong(key, v) }
    }

    // qualidade que sai ao transmitir; padrao "alta"
    var streamQuality: String
        get() = str("stream_quality", "alta")
        set(v) { putStr("stream_quality", v) }

    var autoRadio: Boolean
        get() = bool("auto_radio", true)
        set(v) { putBool("auto_radio", v) }

    var preferYtDlpPlayback: Boolean
        get() = bool("ytdlp_playback", false)
        set(v) { putBool("ytdlp_playback", v) }

    var offlineMode: Boolean
        get() = bool("offline_mode", false)
        set(v) { putBool("offline_mode", v) }

    /**
     * Separate from videoHeight: this caps streamed video at 720 by default, videoHeight caps
     * downloads at 1080.
     */
    var onlineVideoHeight: Int
        get() = int("online_video_h", 720)
        set(v) { putInt("online_video_h", v) }

    var askEveryTime: Boolean
        get() = bool("ask_every_time", true)
        set(v) { putBool("ask_every_time", v) }

    var lastKindVideo: Boolean
        get() = bool("last_kind_video", false)
        set(v) { putBool("last_kind_video", v) }

    // formato do audio baixado
    var audioFormat: String
        get() = str("audio_format", "mp3")
        set(v) { putStr("audio_format", v) }

    // qualidade do audio em kbps
    var audioKbps: Int
        get() = int("audio_kbps", 320)
        set(v) { putInt("audio_kbps", v) }

    // teto de altura do video
    var videoHeight: Int
        get() = int("video_h", 1080)
        set(v) { putInt("video_h", v) }

    // contêiner de saída do vídeo; padrão mp4
    var videoContainer: String
        get() = str("video_container", "mp4")
        set(v) { putStr("video_container", v) }

    // embute a capa no arquivo; ligado por padrão
    var embedThumb: Boolean
        get() = bool("embed_thumb", true)
        set(v) { putBool("embed_thumb", v) }

    // embute legenda; desligado por padrão
    var embedSubs: Boolean
        get() = bool("embed_subs", false)
        set(v) { putBool("embed_subs", v) }

    var sponsorBlock: Boolean
        get() = bool("sponsorblock", false)
        set(v) { putBool("sponsorblock", v) }

    // baixa usando aria2
    var aria2: Boolean
        get() = bool("aria2", false)
        set(v) { putBool("aria2", v) }

    // baixa sozinho os favoritos
    var autoDownloadFavorites: Boolean
        get() = bool("auto_dl_favorites", false)
        set(v) { putBool("auto_dl_favorites", v) }

    // baixa SO com WI-FI. Padrão DESLIGADO, assim o download funciona em qualquer rede.
    var wifiOnly: Boolean
        get() = bool("wifi_only", false)
        set(v) { putBool("wifi_only", v) }

    /**
     * Stored as plain text. A value the reader does not recognise is kept as it is, not corrected.
     */
    var temaCor: String
        get() = str("tema_cor", "VIOLETA")
        set(v) { putStr("tema_cor", v) }

    var temaFundo: String
        get() = str("tema_fundo", "ESCURO")
        set(v) { putStr("tema_fundo", v) }

    var barraEstilo: String
        get() = str("barra_estilo", "degrade")
        set(v) { putStr("barra_estilo", v) }

    var coresDaCapa: Boolean
        get() = bool("cores_da_capa", true)
        set(v) { putBool("cores_da_capa", v) }

    var tamanhoTexto: String
        get() = str("tamanho_texto", "normal")
        set(v) { putStr("tamanho_texto", v) }

    var procurarAtualizacao: Boolean
        get() = bool("procurar_atualizacao", true)
        set(v) { putBool("procurar_atualizacao", v) }

    var baixarAtualizacao: Boolean
        get() = bool("baixar_atualizacao", true)
        set(v) { putBool("baixar_atualizacao", v) }

    /** Até qual versao das novidades a pessoa ja viu (guarda o codigo visto).
     *  Gravar aqui nao sobe `version`. */
    var novidadesVistas: Int
        get() = sp.getInt("novidades_vistas", 0)
        set(v) { sp.edit { putInt("novidades_vistas", v) } }

    /** Motor usado pro YouTube; padrão "direto". */
    var ytEngine: String
        get() = str("yt_engine", "direto")
        set(v) { putStr("yt_engine", v) }

    /** Timestamp da ultima atualizacao do yt-dlp (0 = nunca). */
    var lastYtdlpUpdate: Long
        get() = long("ytdlp_last_update", 0L)
        set(v) { putLong("ytdlp_last_update", v) }

    /** Canal de atualizacao; padrao "stable". */
    var updateChannel: String
        get() = str("update_channel", "stable")
        set(v) { putStr("update_channel", v) }
}
