/*
 * Key function that ignores its argument and always returns null.
 */
package com.pelvino.app.ui.screens

object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
