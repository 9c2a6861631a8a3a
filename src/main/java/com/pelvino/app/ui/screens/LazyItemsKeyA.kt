/*
 * Key function that returns null for every value it receives.
 */
package com.pelvino.app.ui.screens

internal object LazyItemsKeyA : (Any?) -> Any? {
    override fun invoke(v: Any?) = null
}
