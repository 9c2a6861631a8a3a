/*
 * Function object that ignores its argument and always returns null.
 */
package com.pelvino.app.ui.screens

private class DefaultContentType : (Any?) -> Any? {
    override operator fun invoke(some: Any?): Any? = null
}
