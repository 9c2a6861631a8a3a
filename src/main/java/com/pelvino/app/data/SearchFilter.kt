/*
 * Defines the search categories, each paired with a display label.
 */
package com.pelvino.app.data

enum class SearchFilter(val label: String) { SONGS("Músicas"), VIDEOS("Vídeos"), ALBUMS("Álbuns"), PLAYLISTS("Playlists") }
