package com.pelvino.app.data

/** Uma página da aba do YouTube Music, com suas faixas e a continuação, se houver. */
class YtmPage(val title: String, val subtitle: String, val thumb: String?, val tracks: List<Track>, val continuation: String?)
