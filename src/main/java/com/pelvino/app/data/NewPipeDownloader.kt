package com.pelvino.app.data

import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.downloader.Request
import org.schabi.newpipe.extractor.downloader.Response
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException

/**
 * Ponte entre o OkHttp e o Downloader que o NewPipeExtractor pede pra fazer
 * requisicoes. Os headers vem da propria requisicao do extrator; antes deles
 * vai um User-Agent padrao, que um header da requisicao com o mesmo nome substitui.
 */
class NewPipeDownloader(private val client: OkHttpClient) : Downloader() {

    override fun execute(request: Request): Response {
        val data = request.dataToSend()
        val body = when {
            data != null -> data.toRequestBody(null)
            // OkHttp refuses a POST with a null body, so an empty body is sent when the extractor
            // gives no data.
            request.httpMethod() == "POST" -> ByteArray(0).toRequestBody(null)
            else -> null
        }
        val builder = okhttp3.Request.Builder()
            .url(request.url())
            .method(request.httpMethod(), body)
            .header("User-Agent", USER_AGENT)

        for ((name, values) in request.headers()) {
            // Drop the default first so a header from the request replaces it instead of adding a
            // second value; several values under one name are all kept.
            builder.removeHeader(name)
            for (v in values) builder.addHeader(name, v)
        }

        client.newCall(builder.build()).execute().use { resp ->
            if (resp.code == 429) {
                // A 429 is reported as reCaptcha so the extractor handles rate limits the way it
                // handles a captcha.
                throw ReCaptchaException("reCaptcha", request.url())
            }
            return Response(
                resp.code,
                resp.message,
                resp.headers.toMultimap(),
                resp.body?.string(),
                resp.request.url.toString(),
            )
        }
    }

    companion object {
        const val USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:128.0) Gecko/20100101 Firefox/128.0"
    }
}
