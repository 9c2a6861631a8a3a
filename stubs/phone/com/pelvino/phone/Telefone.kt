package com.pelvino.phone

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import androidx.media3.ui.PlayerView
import androidx.test.platform.app.InstrumentationRegistry
import com.pelvino.app.MainActivity
import com.pelvino.app.ServiceHost
import com.pelvino.app.data.formatDuration
import com.pelvino.app.ui.login.LoginActivity
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.system.exitProcess

/**
 * Stand-in for a phone with a person at it: the app started as Android starts it (PelvinoApp, then
 * MainActivity from the manifest, with [Aparelho] and [ServiceHost] doing the host's part), then
 * commands from standard input, one a line, each answered on standard output and closed by a line
 * "ok COMMAND" or "error COMMAND: why". Run by stubs/phone/run.sh; not a test (no *Test name).
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [PacedShadowAudioTrack::class], // Aparelho, Instalador and Equalizador: robolectric.properties
    instrumentedPackages = ["androidx.media3.common.util"],
    // 320 dp wide: any wider and a dialog with a text field never lets Compose get idle (Robolectric issue 8460)
    qualifiers = "h740dp-xhdpi",
)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Telefone {
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(ServiceHost()).around(compose)

    private val app get() = compose.activity.application
    private var toastsVistos = 0
    private var login: Intent? = null
    /** Activities the app started, not yet shown by `screen`. */
    private val iniciadas = mutableListOf<Intent>()
    /** The app's own activities open over MainActivity, bottom to top. */
    private val abertas = mutableListOf<ActivityController<out Activity>>()

    @Test
    fun sessao() {
        val linhas = LinkedBlockingQueue<String>()
        thread(isDaemon = true, name = "stdin") {
            System.`in`.bufferedReader().lineSequence().forEach { linhas.put(it) }
            linhas.put("quit")
        }
        atividades()
        println("phone ready: ${System.getenv("PELVINO_SERVIDOR")}; commands: $AJUDA")
        while (true) {
            // The test thread is the main looper's: keep its due work running between commands.
            val linha = linhas.poll(50, TimeUnit.MILLISECONDS)?.trim() ?: run { shadowOf(Looper.getMainLooper()).idle(); null }
            if (linha.isNullOrEmpty()) continue
            val cmd = linha.substringBefore(' ')
            val arg = linha.substringAfter(' ', "").trim()
            try {
                if (!comando(cmd, arg)) { println("ok quit"); System.out.flush(); return }
                compose.waitForIdle()
                atividades()
                println("ok $linha")
            } catch (e: Throwable) {
                println("error $linha: ${e.toString().lineSequence().take(3).joinToString(" | ")}")
            }
            System.out.flush()
        }
    }

    /** Runs one command; false to end the session. */
    private fun comando(cmd: String, arg: String): Boolean {
        when (cmd) {
            "screen" -> tela()
            "tap" -> mostrar(no(arg)).performClick()
            "long" -> mostrar(no(arg)).performTouchInput { longClick() }
            "type" -> campo().performTextInput(arg)
            "clear" -> campo().performTextClearance()
            "enter" -> campo().performImeAction()
            "back" -> voltar()
            "touch" -> arg.split(' ').map { it.toFloat() }.let { (x, y) -> tocar(x, y) }
            "allow", "deny" -> responder(cmd == "allow")
            "network" -> Aparelho.rede(app, arg)
            "wait" -> esperar(arg.toLong())
            "shot" -> foto(arg.ifEmpty { "target/shots/screen.png" })
            "share" -> entregar(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, arg))
            "open-player" -> entregar(Intent().putExtra(MainActivity.EXTRA_OPEN_PLAYER, true))
            "open-downloads" -> entregar(Intent().putExtra(MainActivity.EXTRA_OPEN_DOWNLOADS, true))
            "signin" -> entrar()
            "allow-install" -> permitirInstalar()
            "help" -> println(AJUDA)
            "quit" -> return false
            else -> error("unknown command; commands: $AJUDA")
        }
        return true
    }

    /** In Android's settings, "allow from this source" turned on for the app; then back to it (paused, resumed). */
    private fun permitirInstalar() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
    }

    /** Plays the sign-in web page for the LoginActivity the app started (see [paginaDeLogin]). */
    private fun entrar() {
        val pedido = login ?: error("no sign-in page open: tap the YouTube Music card first")
        login = null
        paginaDeLogin(pedido)
    }

    /**
     * The node (merged tree) whose text or description is [alvo], else one containing it, as a finger finds it: in the
     * topmost window that shows one (a sheet or dialog over the screen), the last drawn whose middle is on screen and
     * not [coberto] (the full player over the mini one; not a row under the bottom bar); else the first, to be scrolled to.
     */
    private fun no(alvo: String): SemanticsNodeInteraction {
        val exato = hasText(alvo) or hasContentDescription(alvo)
        val parte = hasText(alvo, substring = true, ignoreCase = true) or
            hasContentDescription(alvo, substring = true, ignoreCase = true)
        for (m in listOf(exato, parte)) {
            val achados = compose.onAllNodes(m)
            val nos = achados.fetchSemanticsNodes()
            if (nos.isEmpty()) continue
            val deCima = deCima(nos)
            val naTela = deCima.lastOrNull { raiz(nos[it]).boundsInRoot.contains(nos[it].boundsInRoot.center) && coberto(nos[it]) == null }
            return achados[naTela ?: deCima.first()]
        }
        error("no node shows \"$alvo\"")
    }

    /** What tappable thing drawn after [n] (not inside it) lies over its middle, if any. */
    private fun coberto(n: SemanticsNode): SemanticsNode? {
        fun todos(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::todos)
        val ordem = todos(raiz(n))
        val meio = n.boundsInRoot.center
        return ordem.drop(ordem.indexOfFirst { it.id == n.id } + 1).firstOrNull { o ->
            SemanticsActions.OnClick in o.config && o.boundsInRoot.contains(meio) && generateSequence(o) { it.parent }.none { it.id == n.id }
        }
    }

    /**
     * Scrolls [n] into view as a finger would: each scrolling container holding it, outermost first, then the node;
     * then, while it sits under something (a list running behind the mini player or the bottom bar), its list a little
     * further once the scroll has settled.
     */
    private fun mostrar(n: SemanticsNodeInteraction): SemanticsNodeInteraction {
        val id = n.fetchSemanticsNode().id
        val dentro = compose.onAllNodes(hasScrollAction() and hasAnyDescendant(SemanticsMatcher("id $id") { it.id == id }))
        val listas = dentro.fetchSemanticsNodes()
        for (i in listas.indices) runCatching { dentro[i].performScrollTo() }
        runCatching { n.performScrollTo() }
        compose.waitForIdle() // where the scroll settles, not where it began
        val lista = listas.indices.lastOrNull { SemanticsProperties.VerticalScrollAxisRange in listas[it].config } ?: return n
        // At the list's end it can't go further until the page it asks for comes: then again, as a finger would.
        repeat(10) {
            val no = n.fetchSemanticsNode()
            val sobre = coberto(no) ?: return n
            dentro[lista].performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, no.boundsInRoot.bottom - sobre.boundsInRoot.top) }
            compose.waitForIdle()
            if (coberto(n.fetchSemanticsNode()) != null) esperar(300)
        }
        error("it stays under something tappable (the list goes no further)")
    }

    /** The text field a person types into: in the topmost window that has one (a dialog over the screen), the focused one, else the first. */
    private fun campo(): SemanticsNodeInteraction {
        val campos = compose.onAllNodes(hasSetTextAction())
        val nos = campos.fetchSemanticsNodes()
        check(nos.isNotEmpty()) { "no text field on screen" }
        val topo = deCima(nos)
        return campos[topo.firstOrNull { nos[it].config.getOrNull(SemanticsProperties.Focused) == true } ?: topo.first()]
    }

    private fun raiz(n: SemanticsNode): SemanticsNode = n.parent?.let(::raiz) ?: n

    /** Which of [nos] are in the topmost window that holds any of them (windows stack in the order they opened). */
    private fun deCima(nos: List<SemanticsNode>): List<Int> {
        val raizes = compose.onAllNodes(isRoot()).fetchSemanticsNodes().map { it.id }
        val janela = nos.map { raizes.indexOf(raiz(it).id) }
        val topo = janela.max()
        return nos.indices.filter { janela[it] == topo }
    }

    /** Lets [ms] pass: Android's clock (main looper) and Compose's, in steps, with a little real time for HTTP. */
    private fun esperar(ms: Long) {
        val inicio = compose.mainClock.currentTime
        var passado = 0L
        while (passado < ms) {
            val passo = minOf(ms - passado, 100L)
            Thread.sleep(passo / 4)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passo))
            passado += passo
            // Compose's clock moves in whole frames: keep it level with Android's, not ahead.
            val atras = passado - (compose.mainClock.currentTime - inicio)
            if (atras > 0) compose.mainClock.advanceTimeBy(atras)
        }
    }

    /** As Android delivers an intent to the running singleTop MainActivity (and Robolectric's ActivityController.newIntent). */
    private fun entregar(intent: Intent) {
        val activity = compose.activity
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent.setClass(activity, MainActivity::class.java))
    }

    /** The screen as a person sees it: each window on screen at its place, a dialog's dim behind it. */
    private fun foto(caminho: String) {
        val janelas = janelas()
        val bitmap = Bitmap.createBitmap(janelas[0].width, janelas[0].height, Bitmap.Config.ARGB_8888)
        val tela = Canvas(bitmap)
        for (janela in janelas) {
            val lp = janela.layoutParams as WindowManager.LayoutParams
            if (lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) tela.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            val parte = Bitmap.createBitmap(janela.width, janela.height, Bitmap.Config.ARGB_8888)
            var resultado = -1
            val superficie = ReflectionHelpers.getField<Surface>(janela.viewRootImpl, "mSurface")
            PixelCopy.request(superficie, null, parte, { resultado = it }, Handler(Looper.getMainLooper()))
            shadowOf(Looper.getMainLooper()).idle()
            check(resultado == PixelCopy.SUCCESS) { "PixelCopy result $resultado" }
            val xy = lugar(janela, janelas[0])
            tela.drawBitmap(parte, xy[0].toFloat(), xy[1].toFloat(), null)
        }
        val arquivo = File(caminho).absoluteFile
        arquivo.parentFile?.mkdirs()
        arquivo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote $arquivo ${bitmap.width}x${bitmap.height}")
    }

    /**
     * The screen as text: each window's semantics tree (or the app's own activity on top, as its views show it), then a
     * pending permission request, new toasts, started activities, notifications.
     */
    @Suppress("DEPRECATION") // Bundle.get: the extras are shown whatever their type
    private fun tela() {
        val cima = abertas.lastOrNull()?.get()
        if (cima != null) {
            println("activity: ${cima.javaClass.name}")
            imprimirView(cima.window.decorView, 1)
        } else for (raiz in compose.onAllNodes(isRoot()).fetchSemanticsNodes()) imprimir(raiz, 0)
        pedidoPendente()?.let { println("permission request: ${it.requestedPermissions.joinToString()} (allow | deny)") }
        val toasts = ShadowToast.shownToastCount()
        if (toasts > toastsVistos) println("toast: ${ShadowToast.getTextOfLatestToast()}")
        toastsVistos = toasts
        for (i in iniciadas) {
            val extras = i.extras?.let { x -> x.keySet().joinToString { k -> "$k=${x.get(k).let { (it as? Array<*>)?.contentToString() ?: it }}" } }
            println("started activity: ${i.component?.className ?: i.action} ${i.data ?: ""} ${extras ?: ""}".trimEnd())
        }
        iniciadas.clear()
        val nm = app.getSystemService(NotificationManager::class.java)
        for (n in shadowOf(nm).allNotifications) {
            val x = n.extras
            val max = x.getInt(Notification.EXTRA_PROGRESS_MAX)
            val progresso = if (max > 0) " (${x.getInt(Notification.EXTRA_PROGRESS)}/$max)" else ""
            println("notification [${n.channelId}]: ${x.getCharSequence(Notification.EXTRA_TITLE) ?: ""} | " +
                "${x.getCharSequence(Notification.EXTRA_TEXT) ?: ""}$progresso")
        }
    }

    private fun imprimir(node: SemanticsNode, nivel: Int) {
        val c = node.config
        val partes = buildList {
            c.getOrNull(SemanticsProperties.Role)?.let { add("<$it>") }
            c.getOrNull(SemanticsProperties.Text)?.forEach { add("\"$it\"") }
            c.getOrNull(SemanticsProperties.EditableText)?.let { add("field=\"$it\"") }
            c.getOrNull(SemanticsProperties.ContentDescription)?.forEach { add("desc=\"$it\"") }
            c.getOrNull(SemanticsProperties.ToggleableState)?.let { add(if (it == ToggleableState.On) "[on]" else "[off]") }
            if (c.getOrNull(SemanticsProperties.Selected) == true) add("[selected]")
            if (c.getOrNull(SemanticsProperties.Focused) == true) add("[focused]")
            if (SemanticsProperties.Disabled in c) add("[disabled]")
            c.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.let {
                add(if (it.range.endInclusive <= it.range.start) "[progress]" else "[progress ${it.current}/${it.range.endInclusive}]")
            }
            if (SemanticsProperties.IsDialog in c) add("[dialog]")
            if (SemanticsProperties.VerticalScrollAxisRange in c || SemanticsProperties.HorizontalScrollAxisRange in c) add("[scrolls]")
        }
        val mostra = partes.isNotEmpty()
        if (mostra) {
            val toque = if (SemanticsActions.OnClick in c) "* " else ""
            println("  ".repeat(nivel) + toque + partes.joinToString(" "))
        }
        for (filho in node.children) imprimir(filho, if (mostra) nivel + 1 else nivel)
    }

    /** A view-based screen as text: its views with text or a description, and what a player in it is doing. */
    private fun imprimirView(v: View, nivel: Int) {
        if (!v.isShown) return
        val partes = buildList {
            (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { add("\"$it\"") }
            v.contentDescription?.let { add("desc=\"$it\"") }
            (v as? PlayerView)?.player?.let { p ->
                add("[video ${if (p.isPlaying) "playing" else "paused"} ${formatDuration(p.currentPosition / 1000)}/${formatDuration(p.duration.coerceAtLeast(0) / 1000)}]")
            }
        }
        if (partes.isNotEmpty()) println("  ".repeat(nivel) + (if (v.hasOnClickListeners()) "* " else "") + partes.joinToString(" "))
        if (v is ViewGroup) for (i in 0 until v.childCount) imprimirView(v.getChildAt(i), if (partes.isEmpty()) nivel else nivel + 1)
    }

    /**
     * As Android does with the activities the app starts: its own come up over MainActivity (which stops), LoginActivity
     * excepted (its web page is [entrar]'s); all are listed by `screen`. One that finished goes, and the one below resumes.
     */
    private fun atividades() {
        while (true) {
            val i = shadowOf(app).nextStartedActivity ?: break
            iniciadas += i
            val classe = i.component?.takeIf { it.packageName == app.packageName }?.className
            if (classe == LoginActivity::class.java.name) login = i
            else if (classe != null && classe != MainActivity::class.java.name) {
                if (abertas.isEmpty()) compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
                @Suppress("UNCHECKED_CAST")
                abertas += Robolectric.buildActivity(Class.forName(classe) as Class<Activity>, i).setup()
            }
        }
        val fechadas = abertas.filter { it.get().isFinishing }
        if (fechadas.isEmpty()) return
        fechadas.forEach { it.pause().stop().destroy() }
        abertas -= fechadas.toSet()
        if (abertas.isEmpty()) compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()
    }

    /** The windows on screen, bottom to top: the topmost activity's, then every sheet, dialog or popup over it. */
    private fun janelas(): List<View> {
        val todas = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews")
            .filter { it.isAttachedToWindow && it.visibility == View.VISIBLE && it.width > 0 }
        val base = todas.indexOfLast { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION }
        return todas.drop(base.coerceAtLeast(0))
    }

    /**
     * Where [janela] sits on the screen of [tela] (the bottom window), as the window manager places it by its gravity
     * (Robolectric leaves every one at 0,0).
     */
    private fun lugar(janela: View, tela: View): IntArray {
        val lp = janela.layoutParams as WindowManager.LayoutParams
        val r = Rect()
        Gravity.apply(lp.gravity, janela.width, janela.height, Rect(0, 0, tela.width, tela.height), lp.x, lp.y, r)
        return intArrayOf(r.left, r.top)
    }

    /** Android's back key, to the topmost window: it closes a sheet, dialog or popup, else goes to the activity. */
    private fun voltar() {
        val janela = janelas().last()
        for (acao in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) janela.dispatchKeyEvent(KeyEvent(acao, KeyEvent.KEYCODE_BACK))
    }

    /** A finger's tap at ([x], [y]) of the screen (`shot`'s pixels), to the topmost window there or one that takes every touch. */
    private fun tocar(x: Float, y: Float) {
        val janelas = janelas()
        val (janela, xy) = janelas.asReversed().map { it to lugar(it, janelas[0]) }.first { (j, xy) ->
            (j.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL == 0 ||
                x >= xy[0] && y >= xy[1] && x < xy[0] + j.width && y < xy[1] + j.height
        }
        val inicio = SystemClock.uptimeMillis()
        for ((acao, depois) in listOf(MotionEvent.ACTION_DOWN to 0L, MotionEvent.ACTION_UP to 80L)) {
            val e = MotionEvent.obtain(inicio, inicio + depois, acao, x - xy[0], y - xy[1], 0)
            e.source = InputDevice.SOURCE_TOUCHSCREEN
            janela.dispatchTouchEvent(e)
            e.recycle()
        }
    }

    /** The permission request that Android's dialog is asking the person about, if any (one at a time). */
    private fun pedidoPendente(): ShadowActivity.PermissionsRequest? = compose.activity.takeIf {
        ReflectionHelpers.getField<Boolean>(it, "mHasCurrentPermissionsRequest")
    }?.let { shadowOf(it).lastRequestedPermission }

    /** Answers the pending permission request as the person would in Android's dialog: granted or not, then the app's callback. */
    private fun responder(permitir: Boolean) {
        val pedido = pedidoPendente() ?: error("no permission request pending")
        val nomes = pedido.requestedPermissions
        if (permitir) shadowOf(app).grantPermissions(*nomes) else shadowOf(app).denyPermissions(*nomes)
        val resultado = Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, nomes)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(nomes.size) {
                if (permitir) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            })
        // What the permission dialog's result does in Android: Activity.dispatchActivityResult for its request.
        ReflectionHelpers.callInstanceMethod<Unit>(compose.activity, "dispatchActivityResult",
            ClassParameter.from(String::class.java, "@android:requestPermissions:"),
            ClassParameter.from(Int::class.javaPrimitiveType, pedido.requestCode),
            ClassParameter.from(Int::class.javaPrimitiveType, Activity.RESULT_OK),
            ClassParameter.from(Intent::class.java, resultado),
            ClassParameter.from(String::class.java, "phone"))
    }

    companion object {
        const val AJUDA = "screen | tap TEXT | long TEXT | type TEXT | clear | enter | back | wait MS | shot FILE.png | " +
            "touch X Y | allow | deny | network wifi|mobile|none | share TEXT | open-player | open-downloads | signin | allow-install | help | quit"
    }
}

/**
 * The web page's part of the sign-in, for the LoginActivity started by [pedido]: the activity comes up (its WebView
 * asks for the sign-in page), the page is fetched from the stand-in server as the WebView would, the cookies it sets
 * go into CookieManager for YouTube Music (where the page continues), and the page load finishes there. Returns once
 * the activity has finished (it hands the session to YtMusic, which reads the account).
 */
fun paginaDeLogin(pedido: Intent) {
    val tela = Robolectric.buildActivity(LoginActivity::class.java, pedido).setup()
    val web = tela.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
    val url = URL(shadowOf(web).lastLoadedUrl)
    val pagina = URL(System.getenv("PELVINO_SERVIDOR").trimEnd('/') + "/" + url.host + url.file).openConnection() as HttpURLConnection
    pagina.inputStream.use { it.readBytes() }
    val volta = Uri.parse(url.toString()).getQueryParameter("continue")!!
    for ((nome, valores) in pagina.headerFields) if (nome.equals("Set-Cookie", true)) valores.forEach { CookieManager.getInstance().setCookie(volta, it) }
    shadowOf(web).webViewClient.onPageFinished(web, volta)
    val ate = System.currentTimeMillis() + 15_000
    while (!tela.get().isFinishing) {
        check(System.currentTimeMillis() < ate) { "the sign-in page did not close" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
    tela.pause().stop().destroy()
}

/** java -cp <test class path> com.pelvino.phone.TelefoneKt < commands (see stubs/phone/run.sh) */
fun main() {
    val resultado = JUnitCore.runClasses(Telefone::class.java)
    resultado.failures.forEach { System.err.println(it.trace) }
    System.out.flush()
    exitProcess(if (resultado.wasSuccessful()) 0 else 1) // Robolectric and Compose leave threads behind
}
