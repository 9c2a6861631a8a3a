package com.pelvino.app.ui

/** Uma versão do app: código, nome, data e a lista de novidades. */
class Versao(val codigo: Int, val nome: String, val data: String, val itens: List<String>)
