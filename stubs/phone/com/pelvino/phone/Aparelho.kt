package com.pelvino.phone

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.pelvino.servidor.Servidor
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.nio.file.Files

/**
 * Stand-in for the device around the app (Robolectric plays Android itself): what a phone has ready
 * before the app's own onCreate runs. The stand-in server is up (this machine answering for the
 * internet, at PELVINO_SERVIDOR), the active network is a validated Wi-Fi with internet (Robolectric's
 * has no capabilities, which reads as offline) and the executables an APK ships beside its code are in
 * `applicationInfo.nativeLibraryDir`, as the package installer leaves them: Debian's ffmpeg as
 * libffmpeg.so and stubs/yt-dlp as libytdlp.so (only those that exist).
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
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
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
        /** Name in the APK's lib/ folder -> the program on this machine (paths from the repo root). */
        val EXECUTAVEIS = mapOf("libffmpeg.so" to "/usr/bin/ffmpeg", "libytdlp.so" to "stubs/yt-dlp")
    }
}
