package com.pelvino.app.ui.login

import android.os.Bundle
import androidx.activity.ComponentActivity

/** Login com o Google numa página web, pra conectar a conta do YouTube Music. */
class LoginActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TODO("YouTube Music: sign-in, home shelves, browse pages, likes, radio queue, account playlists")
    }
}
