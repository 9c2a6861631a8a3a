/*
 * Content-type function that returns null for any item it is given.
 */
package com.pelvino.app.ui.screens

private object NoContentType : ((Any?) -> Any?) {

    override fun invoke(item: Any?) = null

}
