package com.pelvino.app.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object Cores {
    // Observável: trocar a cor ou o tom redesenha a interface inteira.
    var paleta: Paleta by mutableStateOf(Paleta(CorDestaque.VIOLETA, FundoTema.ESCURO))

    /**
     * These getters read paleta on every access, so composables using them recompose whenever
     * paleta is replaced.
     */
    val fundo: Color get() = paleta.fundo
    val superficie: Color get() = paleta.superficie
    val superficie2: Color get() = paleta.superficie2
    val borda: Color get() = paleta.borda

    /**
     * Text, erro and ok colors are fixed and ignore both the accent and the tone.
     */
    val texto = Color(0xFFF3F3F6)
    val textoFraco = Color(0xFF9A9CAB)
    val textoApagado = Color(0xFF62646F)
    // Texto suave (dicas de campo, ícones discretos): o mesmo tom apagado.
    val suave: Color get() = textoApagado

    val acento: Color get() = paleta.acento
    val magenta: Color get() = paleta.segunda
    // Destaque (progresso da SeekBar do player) é o acento da paleta.
    val destaque: Color get() = acento

    val erro = Color(0xFFFF5470)
    val ok = Color(0xFF4BD28F)

    // Gradiente entre o acento e a segunda cor da paleta ativa.
    val gradienteAcento get() = Brush.linearGradient(listOf(acento, magenta))
}
