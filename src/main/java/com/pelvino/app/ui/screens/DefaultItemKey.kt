/*
 * Function object that ignores whatever it is given and always returns null.
 */
package com.pelvino.app.ui.screens

private class DefaultItemKey : (Any?) -> Any? {
    override operator fun invoke(some: Any?): Any? = null
}
