/*
 * Enumerates the accent choices, each pairing a display label with a main accent and a second
 * color; de maps a stored name back to an entry.
 */
package com.pelvino.app.ui.theme

import androidx.compose.ui.graphics.Color

enum class CorDestaque(
    val label: String,
    val acento: Color,
    val segunda: Color,
) {
    VIOLETA("Violeta", Color(0xFFA64DFF), Color(0xFFE040FB)),
    ROSA("Rosa", Color(0xFFFF4F9A), Color(0xFFFF8A5B)),
    AZUL("Azul", Color(0xFF4D8DFF), Color(0xFF8A5CFF)),
    CIANO("Ciano", Color(0xFF22C7E0), Color(0xFF4D8DFF)),
    VERDE("Verde", Color(0xFF35D07F), Color(0xFF1FB5A8)),
    LARANJA("Laranja", Color(0xFFFF8A3D), Color(0xFFFF4F6A)),
    VERMELHO("Vermelho", Color(0xFFFF4D5E), Color(0xFFFF4FB0)),
    DOURADO("Dourado", Color(0xFFF2B33D), Color(0xFFFF7A3D));

    companion object {
        /**
         * Matching is on the exact constant name, not the label, so "ROSA" resolves but "Rosa" or
         * any unknown text falls back to VIOLETA.
         */
        fun de(nome: String): CorDestaque = entries.firstOrNull { it.name == nome } ?: VIOLETA
    }
}
