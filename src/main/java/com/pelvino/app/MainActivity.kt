package com.pelvino.app

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import com.pelvino.app.data.PlaylistRef
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.theme.PelvinoTheme
import kotlinx.coroutines.flow.MutableStateFlow

/** Activity principal: hospeda a UI em Compose. */
class MainActivity : ComponentActivity() {

    private val vm: MainViewModel by viewModels()
    // Rota pendente a ser aberta pela UI (compartilhamento ou Downloads).
    private val pendingRoute = MutableStateFlow<String?>(null)

    /**
     * Registered as a property initializer because registration has to happen before the Activity
     * is started. The result is ignored, so the app runs whether or not the permissions are
     * granted.
     */
    private val askPermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { /* resultado ignorado */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // POST_NOTIFICATIONS is requested only from API 33 on. WRITE_EXTERNAL_STORAGE is requested
        // only below API 29.
        val needed = buildList {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // Skipped when the list is empty, so no request is launched on versions that need neither
        // permission.
        if (needed.isNotEmpty()) askPermissions.launch(needed.toTypedArray())

        setContent {
            PelvinoTheme { AppRoot(vm = vm, pendingRoute = pendingRoute) }
        }
        // Trata o Intent de abertura só na criação inicial.
        if (savedInstanceState == null) handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Retoma a atualização do app pendente.
        PelvinoApp.graph.update.retomar(this)
    }

    override fun onStart() {
        super.onStart()
        // Garante a conexão com o tocador.
        vm.player.connect()
    }

    /**
     * Intents delivered to the running instance arrive here instead of in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Processa o Intent da Activity:
     *  - [Intent.ACTION_SEND] (compartilhar URL): navega para a playlist compartilhada.
     *  - extra [EXTRA_OPEN_PLAYER]: expande o tocador por cima de qualquer tela.
     *  - extra [EXTRA_OPEN_DOWNLOADS]: navega para Downloads.
     */
    private fun handleIntent(intent: Intent?) {
        intent ?: return
        // Only the first matching branch runs, so a SEND intent never also opens the player or
        // Downloads.
        when {
            intent.action == Intent.ACTION_SEND -> {
                // A share with no text is ignored.
                val text = intent.getStringExtra(Intent.EXTRA_TEXT) ?: return
                vm.handleSharedText(text) { url ->
                    pendingRoute.value = playlistRoute(PlaylistRef(url, "Playlist", "", null, 0L))
                }
            }
            intent.getBooleanExtra(EXTRA_OPEN_PLAYER, false) -> {
                vm.playerExpanded.value = true
            }
            intent.getBooleanExtra(EXTRA_OPEN_DOWNLOADS, false) -> {
                pendingRoute.value = "downloads"
            }
        }
    }

    companion object {
        /** Extra do Intent: expande o player por cima de qualquer tela. */
        const val EXTRA_OPEN_PLAYER    = "abrir_player"
        /** Extra do Intent: navega para Downloads. */
        const val EXTRA_OPEN_DOWNLOADS = "abrir_downloads"
    }
}
