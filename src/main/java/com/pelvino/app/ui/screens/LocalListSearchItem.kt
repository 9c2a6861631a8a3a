/*
 * Renders the search box and, for most list kinds, a row of sort pills, writing the user's choices
 * straight into the two MutableState holders the caller owns. The caller reads query and sort to
 * filter and order its list, while this function reads them only to show the current text and
 * which pill is selected.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvino.app.ui.components.Pill
import com.pelvino.app.ui.theme.Cores

@Composable
internal fun LocalListSearchItem(kind: String, query: MutableState<String>, sort: MutableState<String>) {
    Column(Modifier.padding(horizontal = 16.dp)) {
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Pesquisar…", color = Cores.suave) },
            leadingIcon = { Icon(Icons.Rounded.Search, null, tint = Cores.suave) },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Cores.acento, unfocusedBorderColor = Cores.borda,
                cursorColor = Cores.acento
            ),
        )
        // For "playlist" and "top" the sort row is replaced by an 8dp gap, but sort keeps whatever
        // value it already had, so the caller decides whether ordering applies to these kinds.
        if (kind == "playlist" || kind == "top") {
            Spacer(Modifier.height(8.dp))
        } else {
            Row(Modifier.padding(vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each pill is selected only when sort equals its key ("padrao", "az" or
                // "artista"), so any other string leaves none highlighted, and tapping the
                // selected pill just writes the same value again.
                Pill("Recentes", sort.value == "padrao", { sort.value = "padrao" })
                Pill("A-Z", sort.value == "az", { sort.value = "az" })
                Pill("Artista", sort.value == "artista", { sort.value = "artista" })
            }
        }
    }
}
