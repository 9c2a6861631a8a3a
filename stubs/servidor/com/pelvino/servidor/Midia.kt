// Stand-in for YouTube's media (googlevideo's /videoplayback) and thumbnails (i.ytimg.com): PCM WAV tones of each
// track's exact length, video-only MP4 made with Debian's ffmpeg, solid-colour PNGs.
package com.pelvino.servidor

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.io.RandomAccessFile
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin

class Midia(private val cat: Catalogo) {
    private val cache = File(System.getProperty("java.io.tmpdir"), "pelvino-servidor")
    /** How long a stream link lives, in seconds (YouTube's are about six hours); /_controle/validade sets it. */
    @Volatile var validade = 6 * 3600L

    fun rotas(r: MutableMap<String, Handler>) {
        r["/videoplayback"] = ::videoplayback
        r["/i.ytimg.com/"] = ::miniatura
    }

    fun url(base: String, f: Faixa, itag: Int): String {
        val tamanho = AUDIO[itag]?.let { tamanhoWav(f, it) } ?: mp4(f, VIDEO.getValue(itag)).length()
        val expira = System.currentTimeMillis() / 1000 + validade
        return "$base/videoplayback?id=${f.id}&itag=$itag&clen=$tamanho&expire=$expira&c=WEB"
    }

    private fun videoplayback(p: Pedido): Resposta {
        val f = cat.faixa(p.p("id")) ?: return Resposta.naoAchou
        val itag = p.p("itag")?.toIntOrNull()
        AUDIO[itag]?.let { hz -> return Resposta(200, "audio/wav", wav(f, hz)) }
        val alt = VIDEO[itag] ?: return Resposta.naoAchou
        val arq = mp4(f, alt)
        return Resposta(200, "video/mp4", Corpo(arq.length()) { out, de, ate ->
            RandomAccessFile(arq, "r").use { raf ->
                raf.seek(de)
                copiar(out, de, ate) { buf, n -> raf.readFully(buf, 0, n) }
            }
        })
    }

    /** 8-bit mono PCM: a 44-byte header, then one byte per sample of a sine whose pitch is the track's own. */
    private fun wav(f: Faixa, hz: Int): Corpo {
        val dados = hz.toLong() * f.duration
        val cab = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt((36 + dados).toInt()).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(hz).putInt(hz).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(dados.toInt()).array()
        val freq = 220.0 * 2.0.pow(f.indice / 12.0)
        return Corpo(44 + dados) { out, de, ate ->
            var pos = de
            copiar(out, de, ate) { buf, n ->
                for (i in 0 until n) {
                    val k = pos + i
                    buf[i] = if (k < 44) cab[k.toInt()]
                    else (128 + 50 * sin(2 * PI * freq * (k - 44) / hz)).roundToInt().toByte()
                }
                pos += n
            }
        }
    }

    private fun copiar(out: OutputStream, de: Long, ate: Long, encher: (ByteArray, Int) -> Unit) {
        val buf = ByteArray(64 * 1024)
        var falta = ate - de
        while (falta > 0) {
            val n = minOf(falta, buf.size.toLong()).toInt()
            encher(buf, n)
            out.write(buf, 0, n)
            falta -= n
        }
    }

    /** Video-only MP4 (H.264, solid colour of the track, 5 fps), made once and kept in java.io.tmpdir. */
    @Synchronized
    fun mp4(f: Faixa, altura: Int): File {
        val arq = File(cache, "${f.id}_${altura}p_${f.duration}s.mp4")
        if (arq.isFile) return arq
        cache.mkdirs()
        val tmp = File.createTempFile("gerando", ".mp4", cache)
        val cor = "0x%06x".format(cor(f.id).rgb and 0xffffff)
        val proc = ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
            "-i", "color=c=$cor:s=${largura(altura)}x$altura:r=5:d=${f.duration}",
            "-c:v", "libx264", "-preset", "ultrafast", "-g", "10", "-pix_fmt", "yuv420p", "-movflags", "+faststart",
            "-f", "mp4", tmp.path).redirectErrorStream(true).start()
        val saida = proc.inputStream.readBytes().decodeToString()
        check(proc.waitFor() == 0) { "ffmpeg: $saida" }
        tmp.renameTo(arq)
        return arq
    }

    /** Any i.ytimg.com path: a 480x360 PNG in the colour of the video id (vi/ID/...), or of the whole path. */
    private fun miniatura(p: Pedido): Resposta {
        val id = p.caminho.substringAfter("/vi/", "").substringBefore('/').ifEmpty { p.caminho }
        System.setProperty("java.awt.headless", "true")
        val img = BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().run { color = cor(id); fillRect(0, 0, 480, 360); dispose() }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        return Resposta(200, "image/png", Corpo.de(bytes))
    }

    companion object {
        /** itag -> sample rate (8-bit mono, so kbps = kHz x 8). */
        val AUDIO = mapOf(139 to 8000, 140 to 16000)
        /** itag -> height. */
        val VIDEO = mapOf(160 to 144, 133 to 240)

        fun largura(altura: Int) = altura * 16 / 9 / 2 * 2
        fun tamanhoWav(f: Faixa, hz: Int) = 44L + hz.toLong() * f.duration
        fun cor(id: String) = Color(Color.HSBtoRGB((id.hashCode() and 0xffff) / 65535f, 0.55f, 0.8f))
    }
}
