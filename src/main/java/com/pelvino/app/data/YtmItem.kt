package com.pelvino.app.data

/**
 * Um item da aba do YouTube Music: uma faixa que toca direto, ou um cartão
 * que leva a outra página.
 */
sealed interface YtmItem {
    /**
     * Card opens another page; Song plays its track directly.
     */
    data class Card(val card: YtmCard) : YtmItem
    data class Song(val track: Track) : YtmItem
}
