/*
 * Click action that opens search with the genre's busca string.
 */
package com.pelvino.app.ui.screens

internal class SearchGenreAction(
    private val openSearch: (String) -> Unit,
    private val genero: Genero,
) : () -> Unit {
  override fun invoke(): Unit = openSearch.invoke(genero.busca)
}
