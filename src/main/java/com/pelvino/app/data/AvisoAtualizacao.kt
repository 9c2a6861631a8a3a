package com.pelvino.app.data

/** Aviso de atualização: título, texto, ação opcional e progresso opcional. */
data class AvisoAtualizacao(val titulo: String, val texto: String, val acao: String?, val progresso: Float? = null)
