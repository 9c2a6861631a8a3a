package com.pelvino.app.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Informa se ha internet. Ao criar, e quando a rede aparece ou cai, confere a
 * capacidade INTERNET da rede ativa; quando as capacidades mudam, usa VALIDATED
 * (o sistema confirmou que consegue sair pra internet).
 */
class Network(context: Context) {
    private val cm = context.getSystemService(ConnectivityManager::class.java)!!

    /**
     * Must stay below cm: properties initialise in order, so check() would find cm null if it were
     * declared later.
     */
    private val _online = MutableStateFlow(check())
    val online: StateFlow<Boolean> = _online

    init {
        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: android.net.Network) { _online.value = check() }
            override fun onLost(network: android.net.Network) { _online.value = check() }
            override fun onCapabilitiesChanged(
                network: android.net.Network,
                caps: NetworkCapabilities,
            ) {
                // This uses VALIDATED while check() uses INTERNET, so a network with internet but
                // not yet validated reads online at start and offline here.
                _online.value = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
        })
    }

    private fun check(): Boolean {
        // No active network or no capabilities counts as offline.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
