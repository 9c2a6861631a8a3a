package com.pelvino.app.data

import java.util.Locale

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Monta as "Mixes feitas pra você" com base no que você já ouviu:
 *  - "Músicas curtidas": seus favoritos.
 *  - "Mix <artista>": a rádio de até 4 faixas de artistas diferentes entre as
 *    suas mais tocadas, curtidas e histórico, começando pela própria faixa.
 *  - "Descobertas": faixas dessas rádios que não estão no seu histórico.
 *  - "Repeteco": as suas mais tocadas. "Pra relembrar": velhos conhecidos parados.
 * Tudo derivado do seu uso. Cacheia por 3 horas.
 */
class MixRepo(
    private val youtube: YouTube,
    private val library: LibraryRepo
) {
    private val _mixes = MutableStateFlow<List<Mix>>(emptyList())
    val mixes: StateFlow<List<Mix>> = _mixes
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    private var builtAt = 0L
    private val mutex = Mutex()

    fun get(key: String): Mix? = _mixes.value.find { it.key == key }

    suspend fun refresh(force: Boolean = false) {
        // Concurrent callers queue here; a caller that waited then sees the fresh cache and
        // returns.
        mutex.withLock {
            // Rebuilds when forced, when the last result was empty, or when 3 h (3*60*60*1000 =
            // 10,800,000 ms) have passed; builtAt starts at 0, so the first call always builds.
            if (!force && _mixes.value.isNotEmpty() && System.currentTimeMillis() - builtAt < 3 * 60 * 60 * 1000) return
            _loading.value = true
            try {
                val favorites = library.favorites.first()
                val most = library.mostPlayed(50).first()
                val history = library.history(300).first()
                val dislikedIds = library.dislikedIds.first()
                val historyIds = history.map { it.id }.toSet()

                // Candidatos: sem não-gostei, sem faixas de DEV, só músicas do YouTube.
                val isRecom: (Track) -> Boolean = { t ->
                    t.id !in dislikedIds &&
                        !t.id.startsWith("dev-") &&
                        !t.id.startsWith("ext-") &&
                        YouTube.looksLikeMusic(t)
                }

                // Sementes: no máximo uma faixa por artista, priorizando as mais tocadas.
                val seeds = (most + favorites + history)
                    .filter(isRecom)
                    .distinctBy { it.artist.lowercase(Locale.ROOT) }
                    .take(4)

                // Rádio de cada semente em paralelo; falha vira lista vazia.
                val related = coroutineScope {
                    // A failing radio becomes an empty list, so awaitAll never fails for one seed
                    // and the other seeds still produce mixes.
                    seeds.map { s ->
                        async { s to runCatching { youtube.radio(s.id) }.getOrDefault(emptyList()) }
                    }.awaitAll()
                }

                val result = ArrayList<Mix>()

                // 1) Curtidas — os seus favoritos, direto.
                if (favorites.isNotEmpty()) {
                    result += Mix("curtidas", "Músicas curtidas", "${favorites.size} faixas", favorites.first().thumb, favorites)
                }

                // 2) Um mix por semente: a própria faixa e depois a rádio dela.
                related.forEachIndexed { i, (seed, radio) ->
                    val picks = (listOf(seed) + radio.filter(isRecom)).distinctBy { it.id }.take(30)
                    // The seed is always first in picks, so this needs at least 4 distinct radio
                    // tracks.
                    if (picks.size >= 5) {
                        val name = seed.artist.ifBlank { seed.title }
                        // The key follows the seed's position, so "mix0" can name a different
                        // artist after a rebuild.
                        result += Mix("mix$i", "Mix $name", "Com ${seed.title} e parecidas", seed.thumb, picks)
                    }
                }

                // 3) Descobertas: faixas das rádios que nunca passaram pelo seu histórico.
                val discoveries = related.flatMap { it.second }
                    .filter { isRecom(it) && it.id !in historyIds }
                    .distinctBy { it.id }
                    .shuffled()
                    .take(30)
                if (discoveries.size >= 8) {
                    result += Mix("descobertas", "Descobertas", "Coisas novas no seu estilo", discoveries.first().thumb, discoveries)
                }

                // 4) "Repeteco" — as que você de fato não larga, o seu ranking de uso.
                if (most.size >= 5) {
                    result += Mix("repeteco", "Repeteco", "As que você não larga", most.first().thumb, most.take(40))
                }

                // 5) "Pra relembrar" — velhos conhecidos que você ouviu faz tempo e parou.
                val relembrar = history.drop(60).filter(isRecom).distinctBy { it.id }.shuffled().take(30)
                // Skips the first 60 history entries, so at most 240 of the 300 can qualify.
                if (relembrar.size >= 10) {
                    result += Mix("relembrar", "Pra relembrar", "Faz tempo que você não ouve", relembrar.first().thumb, relembrar)
                }

                // Published only after every step succeeds; if a library call throws, the old
                // mixes and builtAt stay.
                _mixes.value = result
                builtAt = System.currentTimeMillis()
            } finally {
                // Runs even on failure, so loading never stays true.
                _loading.value = false
            }
        }
    }
}
