package com.pelvino.phone

import android.app.Application
import android.content.pm.ProviderInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.provider.MediaStore
import com.pelvino.servidor.Servidor
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.nio.file.Files

/**
 * Stand-in for the device around the app (Robolectric plays Android itself): what a phone has ready
 * before the app's own onCreate runs. The stand-in server is up (this machine answering for the
 * internet, at PELVINO_SERVIDOR), the active network is a validated Wi-Fi with internet (Robolectric's
 * has no capabilities, which reads as offline; [rede] changes it) and the executables an APK ships beside its code are in
 * `applicationInfo.nativeLibraryDir`, as the package installer leaves them: Debian's ffmpeg as
 * libffmpeg.so and stubs/yt-dlp as libytdlp.so (only those that exist). The media provider ([Midias])
 * answers for "media", as the system's providers do before any app starts.
 *
 * Robolectric leaves nativeLibraryDir unset and creates the Application before any rule runs, so this
 * is a shadow of Application: PelvinoApp.onCreate calls super.onCreate() first, which lands here.
 * Listed in robolectric.properties (every test and the phone); the media session binding is [com.pelvino.app.ServiceHost].
 */
@Implements(Application::class)
class Aparelho : ShadowApplication() {
    @field:RealObject
    private lateinit var app: Application

    @Implementation
    protected fun onCreate() {
        Servidor.garantir()
        rede(app, "wifi")
        val midias = Midias().apply { attachInfo(app, ProviderInfo().apply { authority = MediaStore.AUTHORITY }) }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, midias)
        val info = app.applicationInfo
        if (info.nativeLibraryDir == null) {
            val dir = Files.createTempDirectory("pelvino-lib").toFile().apply { deleteOnExit() }
            for ((nome, origem) in EXECUTAVEIS) {
                val fonte = File(origem).absoluteFile
                val link = File(dir, nome).apply { deleteOnExit() } // removed before its folder
                if (fonte.isFile && fonte.canExecute()) Files.createSymbolicLink(link.toPath(), fonte.toPath())
            }
            info.nativeLibraryDir = dir.path
        }
    }

    companion object {
        /**
         * The active network becomes [tipo]: "wifi" or "mobile" (validated, with internet) or "none", and the app's
         * network callbacks run as Android runs them for the default network: Robolectric's for a new network
         * (available, capabilities), these for none (lost; Robolectric's only for a network it announced itself).
         */
        fun rede(app: Application, tipo: String) {
            val cm = app.getSystemService(ConnectivityManager::class.java)!!
            val antes = cm.activeNetwork
            if (tipo == "none") {
                shadowOf(cm).setActiveNetworkInfo(null)
                if (antes != null) shadowOf(cm).networkCallbacks.forEach { it.onLost(antes) }
                return
            }
            val (tipoAntigo, transporte) = when (tipo) {
                "wifi" -> ConnectivityManager.TYPE_WIFI to NetworkCapabilities.TRANSPORT_WIFI
                "mobile" -> ConnectivityManager.TYPE_MOBILE to NetworkCapabilities.TRANSPORT_CELLULAR
                else -> error("network wifi|mobile|none")
            }
            @Suppress("DEPRECATION") // NetworkInfo: what Robolectric's active network is made from
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, tipoAntigo, 0, true, NetworkInfo.State.CONNECTED))
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(transporte)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        }

        /** Name in the APK's lib/ folder -> the program on this machine (paths from the repo root). */
        val EXECUTAVEIS = mapOf("libffmpeg.so" to "/usr/bin/ffmpeg", "libytdlp.so" to "stubs/yt-dlp")
    }
}
