package com.pelvino.app.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

/** Quadro de cores numa tacada só: o fundo vem do tom, o destaque do escolhido. */
class Paleta(cor: CorDestaque, tom: FundoTema) {
    // No tom Tingido, os cinzas puxam levemente para o acento.
    val fundo = if (tom == FundoTema.TINGIDO) lerp(tom.fundo, cor.acento, 0.07f) else tom.fundo
    /**
     * Fractions rise 0.07, 0.09, 0.11, 0.14 from fundo to borda, so lighter layers take more
     * accent; 0.09 means 9% accent, 91% grey.
     */
    val superficie = if (tom == FundoTema.TINGIDO) lerp(tom.superficie, cor.acento, 0.09f) else tom.superficie
    val superficie2 = if (tom == FundoTema.TINGIDO) lerp(tom.superficie2, cor.acento, 0.11f) else tom.superficie2
    val borda = if (tom == FundoTema.TINGIDO) lerp(tom.borda, cor.acento, 0.14f) else tom.borda
    val acento = cor.acento
    val segunda = cor.segunda
}
