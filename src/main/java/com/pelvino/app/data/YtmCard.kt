package com.pelvino.app.data

/**
 * Um cartão do feed que leva a outra página.
 *
 * Traz o `browseId` da página de destino e, quando existe, o [playlistId]
 * da lista por trás do cartão.
 */
data class YtmCard(val title: String, val subtitle: String, val thumb: String?, val browseId: String?, val playlistId: String?)
