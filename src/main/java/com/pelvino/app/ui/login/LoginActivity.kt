/*
 * Opens the login page in a WebView and, after each page load, reads the cookies for
 * YtMusic.ORIGEM. Once they contain SAPISID, it passes the whole cookie string to ytMusic.login
 * and then closes, showing a message if that call fails.
 */
package com.pelvino.app.ui.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.pelvino.app.PelvinoApp
import com.pelvino.app.data.YtMusic
import kotlinx.coroutines.launch

/** Login com o Google numa página web, pra conectar a conta do YouTube Music. */
class LoginActivity : ComponentActivity() {
    /**
     * Set on the first page that has the session cookie, so later page loads cannot start a second
     * login. It is never reset, because the activity then finishes.
     */
    private var entrando = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        CookieManager.getInstance().setAcceptCookie(true)
        web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Depois do login o Google volta pro YouTube Music com a sessão (SAPISID) nos cookies.
                val cookies = CookieManager.getInstance().getCookie(YtMusic.ORIGEM) ?: return
                if (entrando || !cookies.contains("SAPISID=")) return
                entrando = true
                lifecycleScope.launch {
                    runCatching { PelvinoApp.graph.ytMusic.login(cookies) }
                        .onFailure { Toast.makeText(this@LoginActivity, "Não deu pra conectar: ${it.message}", Toast.LENGTH_LONG).show() }
                    // Runs after a success and after a caught failure alike.
                    finish()
                }
            }
        }
        setContentView(web)
        // The client is set before loading, so the first page already goes through onPageFinished.
        web.loadUrl(YtMusic.LOGIN_URL)
    }
}
