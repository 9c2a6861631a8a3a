/*
 * Holds the search screen's state as state flows and updates it from coroutine jobs. Query edits
 * fetch debounced suggestions. Submitting, or changing the filter, starts a fresh first-page
 * search, and loadMore appends later pages using the stored page token. Each new search cancels
 * the running search and pagination jobs and resets results, error, loading and the token, so
 * stale responses cannot overwrite newer ones. Results are deduplicated by resultKey after every
 * page.
 */
package com.pelvino.app.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pelvino.app.PelvinoApp
import com.pelvino.app.data.ResultItem
import com.pelvino.app.data.SearchFilter
import com.pelvino.app.data.YouTube

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import org.schabi.newpipe.extractor.Page

class SearchViewModel : ViewModel() {

    private val yt = PelvinoApp.graph.youtube

    val query = MutableStateFlow("")
    val submitted = MutableStateFlow("")
    val filter = MutableStateFlow(SearchFilter.SONGS)
    val results = MutableStateFlow<List<ResultItem>>(emptyList())
    val suggestions = MutableStateFlow<List<String>>(emptyList())
    val loading = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)

    private var next: Page? = null
    private var searchJob: Job? = null
    private var suggestJob: Job? = null
    private var moreJob: Job? = null
    private var loadingMore = false

    fun onQueryChange(q: String) {
        query.value = q
        suggestJob?.cancel()    // cancela sugestão anterior em andamento
        // A blank query clears suggestions at once, with no delay and no request.
        if (q.isBlank()) { suggestions.value = emptyList(); return }
        suggestJob = viewModelScope.launch {        // nova sugestão substitui a anterior
            delay(250)                              // debounce
            suggestions.value = yt.suggestions(q).take(8)
        }
    }

    /**
     * Defaults to the current query and ignores input that is blank after trimming. Otherwise the
     * trimmed text replaces the query and becomes the term that load and loadMore read.
     */
    fun submit(q: String = query.value) {
        val text = q.trim()
        if (text.isEmpty()) return
        query.value = text
        submitted.value = text
        suggestions.value = emptyList()
        suggestJob?.cancel()
        load()
    }

    fun setFilter(f: SearchFilter) {
        // Picking the same filter again does nothing. A new filter reloads only if a search has
        // already been submitted.
        if (filter.value == f) return
        filter.value = f
        if (submitted.value.isNotEmpty()) load()
    }

    // Sempre CANCELA a busca anterior (e a paginação em voo): uma nova busca substitui a antiga
    // por inteiro — filtros/queries que o usuário já largou não podem voltar a popular a lista.
    private fun load() {
        searchJob?.cancel()
        moreJob?.cancel()
        loadingMore = false
        results.value = emptyList()
        error.value = null
        loading.value = true
        next = null
        searchJob = viewModelScope.launch {
            runCatching { yt.search(submitted.value, filter.value) }
                .onSuccess { page ->
                    results.value = page.items.distinctBy { resultKey(it) }
                    next = page.next
                }
                .onFailure {
                    // Rethrowing skips both the error message and the loading reset below. That
                    // leaves the state set by the newer load intact.
                    if (it is CancellationException) throw it
                    error.value = "Não deu pra buscar agora. Confira a internet e tente de novo."
                }
            loading.value = false
        }
    }

    fun loadMore() {
        // A missing token means there is no further page. This also blocks paging before the first
        // page arrives, because load clears next.
        val pageToken = next ?: return
        // load resets loadingMore when it cancels moreJob, so a cancelled page fetch cannot keep
        // paging blocked.
        if (loadingMore || loading.value) return
        loadingMore = true
        moreJob = viewModelScope.launch {
            runCatching { yt.search(submitted.value, filter.value, pageToken) }
                .onSuccess { page ->
                    results.value = (results.value + page.items).distinctBy { resultKey(it) }
                    next = page.next
                }
            loadingMore = false
        }
    }

    fun clear() {
        // Only the query text and suggestions are cleared; submitted, filter and results stay as
        // they were.
        query.value = ""
        suggestions.value = emptyList()
    }
}
