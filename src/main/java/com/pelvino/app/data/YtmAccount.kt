package com.pelvino.app.data

/** A conta autenticada do YouTube Music. */
data class YtmAccount(val name: String, val handle: String, val photo: String?)
