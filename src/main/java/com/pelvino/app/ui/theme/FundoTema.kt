/*
 * Enumerates the background tones, each giving a label and four grays for background, surface,
 * second surface and border; de resolves a stored name to an entry.
 */
package com.pelvino.app.ui.theme

import androidx.compose.ui.graphics.Color

enum class FundoTema(
    val label: String,
    val fundo: Color,
    val superficie: Color,
    val superficie2: Color,
    val borda: Color,
) {
    ESCURO("Escuro", Color(0xFF0D0E12), Color(0xFF16171D), Color(0xFF1F2028), Color(0xFF2A2C36)),
    AMOLED("Preto", Color(0xFF000000), Color(0xFF0E0E11), Color(0xFF18181D), Color(0xFF24242B)),
    GRAFITE("Grafite", Color(0xFF1A1B21), Color(0xFF23242C), Color(0xFF2C2E37), Color(0xFF3A3C47)),
    /** Mesmos cinzas do Escuro; ganha o tom da cor de destaque. */
    TINGIDO("Tingido", Color(0xFF0D0E12), Color(0xFF16171D), Color(0xFF1F2028), Color(0xFF2A2C36));

    companion object {
        /**
         * Lookup uses the constant name, so "AMOLED" matches while its label "Preto" does not; any
         * other text gives ESCURO.
         */
        fun de(nome: String): FundoTema = entries.firstOrNull { it.name == nome } ?: ESCURO
    }
}
