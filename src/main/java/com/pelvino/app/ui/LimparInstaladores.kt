/*
 * Finds leftover installer APKs through MediaStore and deletes them from a Compose button. When
 * the scan finds none, it falls back to a document picker. procurar fills the achados state once
 * on entry and again after both scan-based delete paths, so the button label and count follow what
 * is still on disk. On Android 11 and later, deletion goes through a system confirmation whose
 * result returns to the apagar launcher; older versions delete rows directly. Each candidate,
 * scanned or picked, must pass ehDoNxMusic before removal.
 */
package com.pelvino.app.ui

import android.app.Activity
import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.pelvino.app.ui.components.TextoLinha
import com.pelvino.app.ui.theme.Cores
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import android.content.Context

// Apaga os APKs do NX Music que ficaram em Downloads. O app instalado não é tocado.
private const val APK = "application/vnd.android.package-archive"

/**
 * Both checks ignore case, so a lowercase copy of the prefix with an uppercase .APK suffix passes,
 * while a name ending in .apk.part fails on the suffix; null fails too.
 */
private fun ehDoNxMusic(nome: String?): Boolean =
    nome != null && nome.startsWith("NX-Music", ignoreCase = true) &&
        nome.endsWith(".apk", ignoreCase = true)

private fun procurar(context: Context): List<Uri> {
    // The Downloads collection only exists from Android 10; below that, the scan covers the whole
    // external Files collection.
    val base = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        MediaStore.Downloads.EXTERNAL_CONTENT_URI
    } else {
        MediaStore.Files.getContentUri("external")
    }
    val achados = mutableListOf<Uri>()
    // Any exception from the query is swallowed, and whatever was collected before it is returned,
    // which may be an empty list.
    runCatching {
        context.contentResolver.query(
            base,
            arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME),
            "${MediaStore.Files.FileColumns.DISPLAY_NAME} LIKE ?",
            arrayOf("NX-Music%.apk"),
            null,
        )?.use { c ->
            while (c.moveToNext()) {
                // Index 1 is DISPLAY_NAME and index 0 is _ID, following the order of the
                // projection above.
                val nome = c.getString(1)
                // Confere o nome inteiro: o LIKE deixa passar coisa parecida.
                if (ehDoNxMusic(nome)) {
                    // The id is appended to the same collection URI that was queried, giving the
                    // item URI that both delete paths accept.
                    achados.add(ContentUris.withAppendedId(base, c.getLong(0)))
                }
            }
        }
    }
    return achados
}

/** Nome de exibição do arquivo, ou null se não der para ler. */
private fun nomeDe(context: Context, uri: Uri): String? =
    runCatching {
        // A null here makes ehDoNxMusic reject the file, so an unreadable pick is counted as
        // refused.
        context.contentResolver.query(
            uri, arrayOf(MediaStore.Files.FileColumns.DISPLAY_NAME), null, null, null,
        )?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
    }.getOrNull()

@Composable
fun LimparInstaladores(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    var achados by remember { mutableStateOf<List<Uri>>(emptyList()) }

    // Runs once when the composable enters composition; until it finishes, the list is empty and
    // the button shows the generic label.
    LaunchedEffect(Unit) { achados = procurar(context) }

    val apagar = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(),
    ) { r ->
        if (r.resultCode == Activity.RESULT_OK) {
            // The count is the size of the list sent in the request, read before the rescan below
            // replaces it.
            aviso(context, "${achados.size} instaladores apagados")
        }
        // Rescans whether the user confirmed or cancelled, so the label reflects what remains.
        achados = procurar(context)
    }

    // Quando a busca não acha nada, o usuário marca os arquivos ele mesmo.
    val selecionar = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments(),
    ) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        var apagados = 0
        var recusados = 0
        for (uri in uris) {
            // O seletor deixa escolher qualquer arquivo, então só apaga o que
            // for instalador do NX Music.
            if (!ehDoNxMusic(nomeDe(context, uri))) {
                recusados++
                continue
            }
            // deleteDocument can signal failure by throwing, so an exception is counted as not
            // deleted.
            val ok = runCatching {
                DocumentsContract.deleteDocument(context.contentResolver, uri)
            }.getOrDefault(false)
            if (ok) apagados++
        }
        val texto = buildString {
            // For example, 3 deleted and 2 refused gives the plural count followed by a note about
            // the 2 files left in place.
            append(if (apagados == 1) "1 instalador apagado" else "$apagados instaladores apagados")
            if (recusados > 0) append(" ($recusados não eram do NX Music e ficaram)")
        }
        aviso(context, texto)
    }

    Column(modifier = modifier) {
        OutlinedButton(onClick = {
            if (achados.isEmpty()) {
                aviso(context, "Marque os arquivos NX-Music (segure um pra marcar vários) e confirme")
                // The picker is limited to the APK MIME type, but the name check in its callback
                // still applies to every pick.
                selecionar.launch(arrayOf(APK))
                return@OutlinedButton
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val pedido = MediaStore.createDeleteRequest(context.contentResolver, achados)
                apagar.launch(IntentSenderRequest.Builder(pedido.intentSender).build())
            } else {
                var apagados = 0
                achados.forEach {
                    // A positive row count means the file was removed; an exception counts as a
                    // failure.
                    if (runCatching { context.contentResolver.delete(it, null, null) > 0 }
                            .getOrDefault(false)) {
                        apagados++
                    }
                }
                aviso(context, if (apagados == 1) "1 instalador apagado" else "$apagados instaladores apagados")
                // Refreshes the state so the button label drops the deleted files.
                achados = procurar(context)
            }
        }) {
            TextoLinha(
                text = if (achados.isEmpty()) "Apagar instaladores antigos"
                       else "Apagar ${achados.size} instaladores antigos",
                color = Cores.texto,
            )
        }
        Text(
            "Os APKs do NX Music que ficaram em Downloads. O app instalado continua igual.",
            color = Cores.textoFraco,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Long toast shared by every result and hint message.
 */
private fun aviso(context: Context, texto: String) {
    Toast.makeText(context, texto, Toast.LENGTH_LONG).show()
}
