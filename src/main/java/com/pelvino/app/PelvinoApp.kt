/*
 * The Application entry point. It builds the Graph, exposes it through a static accessor, creates
 * the notification channels and starts background work on the graph's app scope.
 */
package com.pelvino.app

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PelvinoApp : Application() {
    lateinit var graph: Graph
        private set

    override fun onCreate() {
        super.onCreate()
        // graph throws until it is assigned on the next line.
        instance = this
        graph = Graph(this)
        Notifications.createChannels(this)

        // Two separate IO coroutines are used, so download recovery does not wait for the ytdlp
        // steps. Inside this one, each call is wrapped in runCatching, so if ensureReady fails,
        // updateIfStale still runs and no exception escapes.
        graph.appScope.launch(Dispatchers.IO) {
            runCatching { graph.ytdlp.ensureReady() }
            runCatching { graph.ytdlp.updateIfStale(graph.prefs) }
        }
        // Recupera os downloads ao iniciar o app.
        graph.appScope.launch(Dispatchers.IO) {
            runCatching { graph.downloads.recover() }
        }
    }

    companion object {
        /**
         * Set in onCreate, so getInstance and graph throw if read before then.
         */
        private lateinit var instance: PelvinoApp
        fun getInstance(): PelvinoApp = instance
        val graph: Graph get() = instance.graph
    }
}
