/*
 * Builds the app's root screen: a Scaffold whose bottom bar stacks the mini player over a four-tab
 * bar, a NavHost with one destination per route pattern, and overlays for the full player, global
 * sheets and the news screen. Route strings built by playlistRoute and openYtmCard have to match
 * the patterns registered in the NavHost, and tab taps go through goTab, which saves and restores
 * each tab's back stack. LaunchedEffect blocks connect view-model flows to the UI. Messages and
 * player errors become snackbars, pending external routes are navigated to and then cleared, and
 * update confirmations launch the installer intent. Each destination wrapper reads the current
 * NavBackStackEntry and passes it to a destination object.
 */
package com.pelvino.app

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.pelvino.app.data.PlaylistRef
import com.pelvino.app.data.YtmCard
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.NovidadesTela
import com.pelvino.app.ui.components.TextoLinha
import com.pelvino.app.ui.deveMostrarNovidades
import com.pelvino.app.ui.player.FullPlayer
import com.pelvino.app.ui.player.MiniPlayer
import com.pelvino.app.ui.sheets.GlobalSheets
import com.pelvino.app.ui.theme.Cores
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * BottomBar compares route with the current route to highlight the tab and passes it to goTab.
 * label is both the visible text and the icon's content description.
 */
private data class Tab(val route: String, val label: String, val icon: ImageVector)

/**
 * List order is the left-to-right order in the bar. Each route must resolve to a NavHost
 * destination without extra arguments. Plain "search" works because its q argument is nullable
 * with a null default.
 */
private val tabs = listOf(
    Tab("home", "Início", Icons.Rounded.Home),
    Tab("search", "Buscar", Icons.Rounded.Search),
    Tab("library", "Biblioteca", Icons.Rounded.LibraryMusic),
    Tab("downloads", "Downloads", Icons.Rounded.Download),
)

/** Rota navegável de uma PlaylistRef. Todos os 4 campos sempre presentes. */
fun playlistRoute(p: PlaylistRef): String {
    /**
     * Each value is percent-encoded so characters such as & = ? stay inside one argument. For
     * example, title "Rock & Roll" becomes "Rock%20%26%20Roll" and cannot split into an extra
     * query parameter.
     */
    val u = Uri.encode(p.url)
    val t = Uri.encode(p.title)
    /**
     * A null thumb becomes an empty string, which is also the destination's declared default, so
     * the screen gets "" for a missing thumbnail either way.
     */
    val th = Uri.encode(p.thumb ?: "")
    val up = Uri.encode(p.uploader)
    /**
     * Parameter names must match the
     * "ytplaylist?url={url}&title={title}&thumb={thumb}&uploader={uploader}" pattern registered in
     * the NavHost.
     */
    return "ytplaylist?url=$u&title=$t&thumb=$th&uploader=$up"
}

/** Abre um card do YouTube Music: canais viram busca; álbuns/playlists abrem a tela dedicada. */
internal fun NavHostController.openYtmCard(card: YtmCard) {
    // Canais chegam com browseId UC… e sem playlistId: abrem a busca pelo título.
    val b = card.browseId
    // Example: browseId "UCabc" with playlistId null counts as an artist and goes to search. The
    // same browseId with playlistId "PL1" opens the ytm screen. A null browseId is never treated
    // as an artist.
    val isArtist = b != null && b.startsWith("UC") && card.playlistId == null
    if (isArtist) {
        // The encoded title fills q in the "search?q={q}" destination, so the search screen opens
        // with the card title as its query.
        navigate("search?q=" + Uri.encode(card.title))
        return
    }
    // Missing ids and thumb become "", matching the "" defaults of the ytm arguments, so the
    // destination receives empty strings rather than nulls.
    val id = Uri.encode(b ?: "")
    val pl = Uri.encode(card.playlistId ?: "")
    val ti = Uri.encode(card.title)
    val th = Uri.encode(card.thumb ?: "")
    navigate("ytm?browse=$id&playlist=$pl&title=$ti&thumb=$th")
}

/// Navegação entre as abas com estado preservado; a Home volta ao início do próprio grafo.
private fun NavHostController.goTab(
    route: String,
) {
    // "home" is also the NavHost startDestination, so this branch returns to the root instead of
    // navigating to it.
    if (route == "home") {
        // Home is never pushed again. With inclusive false the start destination stays on the
        // stack, and everything above it is dropped with its state saved for restoreState.
        popBackStack(graph.startDestinationId, false, saveState = true)
    } else {
        // popUpTo drops everything above home and saves its state, launchSingleTop avoids a
        // duplicate entry when the tab is already on top, and restoreState brings back the stack
        // last saved for this tab.
        navigate(route) {
            popUpTo(graph.startDestinationId) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }
}

@Composable
fun AppRoot(vm: MainViewModel, pendingRoute: MutableStateFlow<String?>) {
    val nav = rememberNavController()
    val host = remember { SnackbarHostState() }
    val expanded by vm.playerExpanded.collectAsState()
    val ps by vm.playerState.collectAsState()
    val pending by pendingRoute.collectAsState()
    val backStack by nav.currentBackStackEntryAsState()
    // destination.route is the registered pattern, not the filled-in path. Cutting at '?' turns
    // "ytm?browse={browse}&…" into "ytm" and "list/{kind}?id={id}" into "list/{kind}", the forms
    // BottomBar compares against.
    val current = backStack?.destination?.route?.substringBefore('?')

    // Runs for the life of the composition. showSnackbar suspends until the snackbar is dismissed,
    // so messages appear one at a time.
    LaunchedEffect(Unit) {
        vm.messages.collect { host.showSnackbar(it) }
    }
    // Uma busca de atualização assim que o app abre.
    LaunchedEffect(Unit) { vm.graph.update.aoAbrir() }

    // Abre o instalador da atualização quando há uma confirmação pendente.
    val contexto = LocalContext.current
    val confirmacao by vm.graph.update.confirmacao.collectAsState()
    // Keyed on the intent, so each new confirmation reruns the effect. Resetting the value to null
    // before starting the activity keeps the installer from opening again, and the rerun caused by
    // the null returns at once.
    LaunchedEffect(confirmacao) {
        val intent = confirmacao ?: return@LaunchedEffect
        vm.graph.update.confirmacao.value = null
        // A failure to start the activity, such as no matching handler, is caught and shown as a
        // toast instead of crashing.
        runCatching { contexto.startActivity(intent) }
            .onFailure { vm.toast("Não deu pra abrir o instalador") }
    }

    // Novidades: decide uma vez, ao compor, se a tela de novidades aparece.
    val prefs = vm.graph.prefs
    // Read once at first composition. Later changes to the preference during this composition are
    // not passed to NovidadesTela.
    val novidadesVistas = remember { prefs.novidadesVistas }
    // Computed only on first composition. It turns false only through NovidadesTela's close
    // callback.
    var novidades by remember { mutableStateOf(deveMostrarNovidades(contexto, prefs)) }

    // Qualquer falha do player vira um aviso na tela atual.
    LaunchedEffect(ps.error) {
        // dismissError clears the error after the snackbar closes, so the same error is not shown
        // twice. The key change to null restarts this effect, which then does nothing. A new error
        // arriving while a snackbar is up cancels this run and starts a fresh one.
        ps.error?.let {
            host.showSnackbar(it)
            vm.player.dismissError()
        }
    }
    // Rota pendente recebida de fora: fecha o player cheio e navega até ela.
    LaunchedEffect(pending) {
        // The full player is collapsed first so the new destination is not hidden under it. The
        // flow is reset to null so the same route is not navigated to again.
        pending?.let {
            vm.playerExpanded.value = false
            nav.navigate(it) { launchSingleTop = true }
            pendingRoute.value = null
        }
    }

    // Player cheio só quando está expandido e há uma faixa atual.
    val showFull = expanded && ps.current != null

    // Children draw in order, so the full player, the sheets and the news screen each cover what
    // came before.
    Box(Modifier.fillMaxSize().background(Cores.fundo)) {
        // Zero insets mean the Scaffold adds no system-bar padding itself. BottomBar applies
        // navigationBarsPadding on its own.
        Scaffold(
            containerColor = Cores.fundo,
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
            snackbarHost = { SnackbarHost(host) },
            bottomBar = {
                // Lê a versão das preferências para recompor a barra quando elas mudam.
                vm.graph.prefs.version.collectAsState().value
                val estilo = vm.graph.prefs.barraEstilo
                Column {
                    // No estilo degradê, uma faixa esmaece o conteúdo acima da barra.
                    if (estilo == "degrade") {
                        // An 18dp strip fades from transparent to 0.82 alpha, matching the first
                        // color of the default background below.
                        Box(
                            Modifier.fillMaxWidth().height(18.dp).background(
                                Brush.verticalGradient(
                                    listOf(Cores.fundo.copy(alpha = 0f), Cores.fundo.copy(alpha = 0.82f)),
                                ),
                            ),
                        )
                    }
                    // "solida" gives a flat surface, and "vidro" goes from transparent to opaque.
                    // Any other value, "degrade" included, uses the default gradient starting at
                    // 0.82 alpha.
                    val fundo = when (estilo) {
                        "solida" -> Brush.verticalGradient(listOf(Cores.superficie, Cores.superficie))
                        "vidro" -> Brush.verticalGradient(
                            listOf(Cores.fundo.copy(alpha = 0f), Cores.fundo.copy(alpha = 0.55f), Cores.fundo),
                        )
                        else -> Brush.verticalGradient(
                            listOf(
                                Cores.fundo.copy(alpha = 0.82f),
                                Cores.fundo.copy(alpha = 0.95f),
                                Cores.fundo,
                            ),
                        )
                    }
                    Column(Modifier.background(fundo)) {
                        if (estilo == "solida") {
                            // A 1dp top border is drawn only in the solid style.
                            Box(Modifier.fillMaxWidth().height(1.dp).background(Cores.borda))
                        }
                        // The top padding is 6dp except in the degrade style, where the mini
                        // player sits directly under the fade strip.
                        MiniPlayer(
                            vm,
                            Modifier.padding(top = if (estilo == "degrade") 0.dp else 6.dp),
                        )
                        BottomBar(current) { nav.goTab(it) }
                    }
                }
            },
        ) { inner ->
            val pv = PaddingValues(bottom = inner.calculateBottomPadding() + 8.dp)
            // The pv padding passed to every screen is the Scaffold's bottom padding plus 8dp, so
            // content can scroll clear of the mini player and tab bar.
            NavHost(navController = nav, startDestination = "home") {
                composable("home") { HomeScreen(vm, pv, nav) }
                // All four arguments are strings defaulting to "", so a route that leaves some of
                // them out still matches. openYtmCard always supplies all four.
                composable(
                    "ytm?browse={browse}&playlist={playlist}&title={title}&thumb={thumb}",
                    arguments =
                        listOf("browse", "playlist", "title", "thumb").map {
                            navArgument(it) {
                                type = NavType.StringType
                                defaultValue = ""
                            }
                        },
                ) { YtmScreen(vm, pv, nav) }
                composable("mix/{key}") { MixScreen(vm, pv, nav) }
                // Because q is nullable with a null default, the Search tab opens with no query,
                // while "search?q=…" from openYtmCard pre-fills it.
                composable(
                    "search?q={q}",
                    arguments = listOf(navArgument("q") { type = NavType.StringType; nullable = true; defaultValue = null }),
                ) { SearchScreen(vm, pv, nav) }
                composable("library") { LibraryScreen(vm, pv, nav) }
                // id is parsed as a Long, so callers must put a numeric playlist id in the path.
                composable("addsongs/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) {
                    AddSongsScreen(vm, pv, nav)
                }
                composable("downloads") { DownloadsScreen(vm, pv) }
                composable("settings") { SettingsScreen(vm, pv, nav) }
                // kind is a required path segment. id is optional and falls back to 0L, so
                // "list/x" alone resolves with id 0.
                composable(
                    "list/{kind}?id={id}",
                    arguments =
                        listOf(
                            navArgument("kind") { type = NavType.StringType },
                            navArgument("id") { type = NavType.LongType; defaultValue = 0L },
                        ),
                ) { ListScreen(vm, pv, nav) }
                // Same pattern that playlistRoute produces. Every argument defaults to "".
                composable(
                    "ytplaylist?url={url}&title={title}&thumb={thumb}&uploader={uploader}",
                    arguments =
                        listOf("url", "title", "thumb", "uploader").map {
                            navArgument(it) {
                                type = NavType.StringType
                                defaultValue = ""
                            }
                        },
                ) { YtPlaylistScreen(vm, pv, nav) }
            }
        }

        // Player cheio: entra e sai deslizando na vertical.
        AnimatedVisibility(
            visible = showFull,
            enter = slideInVertically(initialOffsetY = { it }),
            exit = slideOutVertically(targetOffsetY = { it }),
        ) { FullPlayer(vm) }

        // Menus modais sobrepostos.
        GlobalSheets(vm)

        // Novidades por cima de tudo.
        if (novidades) {
            NovidadesTela(novidadesVistas) { novidades = false }
        }
    }
}

@Composable
private fun BottomBar(
    current: String?,
    onTab: (String) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // current is the query-stripped pattern from AppRoot, which is why it is compared with
        // "ytm" and "list/{kind}". A null route or "addsongs/{id}" highlights no tab.
        tabs.forEach { tab ->
            // A aba também fica marcada nas telas que pertencem a ela: listas na Biblioteca,
            // Configurações e mix na Home.
            val sel =
                current == tab.route ||
                    (tab.route == "library" && (current == "list/{kind}" || current == "ytplaylist" || current == "ytm")) ||
                    (tab.route == "home" && (current == "settings" || current == "mix/{key}"))
            // weight(1f) splits the row width equally among the tabs.
            Column(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable { onTab(tab.route) }
                    .padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Pílula translúcida do acento atrás do ícone da aba ativa.
                Box(
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .background(
                            if (sel) Cores.acento.copy(alpha = 0.16f) else Cores.fundo.copy(alpha = 0f),
                        )
                        .padding(horizontal = 18.dp, vertical = 4.dp),
                ) {
                    // The label doubles as the content description, so screen readers announce the
                    // tab name.
                    Icon(
                        tab.icon,
                        tab.label,
                        Modifier.size(24.dp),
                        tint = if (sel) Cores.acento else Cores.textoFraco,
                    )
                }
                Spacer(Modifier.height(3.dp))
                TextoLinha(
                    tab.label,
                    color = if (sel) Cores.texto else Cores.textoFraco,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

/** A entrada da rota em composição: o NavHost a entrega como dona do conteúdo de cada destino. */
@Composable
private fun entry() = LocalViewModelStoreOwner.current as NavBackStackEntry

/**
 * Each wrapper builds its destination object during composition, without remember, and invokes it
 * with the entry from entry().
 */
@Composable
private fun HomeScreen(vm: MainViewModel, pad: PaddingValues, nav: NavHostController) =
    HomeDestination(vm, pad, nav).invoke(entry())

@Composable
private fun YtmScreen(vm: MainViewModel, pad: PaddingValues, nav: NavHostController) =
    YtmBrowseDestination(vm, pad, nav).invoke(entry())

/**
 * These four wrappers take AnimatedContentScope as a receiver, which the NavHost composable lambda
 * supplies. with(...) adds the route object as a second receiver so its invoke can be called with
 * both in scope.
 */
@Composable
private fun AnimatedContentScope.MixScreen(vm: MainViewModel, pad: PaddingValues, nav: NavHostController) =
    with(MixScreenRoute(vm, pad, nav)) { invoke(entry()) }

@Composable
private fun AnimatedContentScope.SearchScreen(vm: MainViewModel, pad: PaddingValues, nav: NavHostController) =
    with(SearchScreenRoute(vm, pad, nav)) { invoke(entry()) }

@Composable
private fun AnimatedContentScope.LibraryScreen(vm: MainViewModel, pad: PaddingValues, nav: NavHostController) =
    with(LibraryScreenRoute(vm, pad, nav)) { invoke(entry()) }

@Composable
private fun AnimatedContentScope.AddSongsScreen(vm: MainViewModel, pad: PaddingValues, nav: NavHostController) =
    with(AddSongsScreenRoute(vm, pad, nav)) { invoke(entry()) }

/**
 * Unlike the other destinations, Downloads gets no NavHostController.
 */
@Composable
private fun DownloadsScreen(vm: MainViewModel, pad: PaddingValues) =
    DownloadsDestination(vm, pad).invoke(entry())

@Composable
private fun SettingsScreen(vm: MainViewModel, pad: PaddingValues, nav: NavHostController) =
    SettingsDestination(vm, pad, nav).invoke(entry())

@Composable
private fun ListScreen(vm: MainViewModel, pad: PaddingValues, nav: NavHostController) =
    LocalListDestination(vm, pad, nav).invoke(entry())

@Composable
private fun YtPlaylistScreen(vm: MainViewModel, pad: PaddingValues, nav: NavHostController) =
    YtPlaylistDestination(vm, pad, nav).invoke(entry())
